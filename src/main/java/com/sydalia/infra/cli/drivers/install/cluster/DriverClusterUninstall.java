/*
 * Uninstalls one cluster and reports the action items the uninstall produces. The cluster is found
 * by the technology and cluster name arguments under the proxy given on the command line. It then
 * goes to a ClusterManager, whose uninstall returns action items that are passed to the report
 * rather than thrown. The argument names registered in addValidArguments are the same ones
 * doWorkOnMainJvm reads.
 */
package com.sydalia.infra.cli.drivers.install.cluster;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverClusterUninstall extends DriverRunThroughMainLocally
{
  
  @Override
  protected void addValidArguments() throws PssInternalException
  {
    super.addValidArguments();
    getArguments().addValidArgument("internal-action-items-auto-mode");
    getArguments().addValidArgument("cluster-name");
    getArguments().addValidArgument("proxy-alias");
    getArguments().addValidArgument("technology");
    getArguments().addValidArgument("show-historical-data");
  }
  
  @Override
  protected void doWorkOnMainJvm() throws PssInternalException
  {
    String technology = getArguments().getArgument("technology", true);
    String name = getArguments().getArgument("cluster-name", true);
    boolean showHistoricalData = getArguments().getArgumentAsBoolean("show-historical-data", true);
    
    // The free-text technology argument is turned into a TechnologyCode through the registered
    // products, so the lookup below uses a code and not the raw string.
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
    DbProxy dbProxy = getArguments().getProxy();
    DbCluster dbCluster = DbCluster.loadByProxyTechnologyAndName(dbProxy, technologyCode, name, true);
    ClusterManager cluster = new ClusterManager(dbCluster);
    
    // The user id from the driver is passed along with the historical-data flag, and the resulting
    // items go unchanged to actionItemsReport.
    ActionItems items = cluster.uninstall(showHistoricalData, getUserId(), null);
    
    actionItemsReport(items);
    
  }
}
