/*
 * Joins a list of instances, given by numeric id, to a named cluster under the command-line proxy.
 * The ids are parsed into an ordered list, with an optional template instance moved to the front.
 * The list, the upgrade flag and an optional installation CD path then go to ClusterJoin, whose
 * action items are reported.
 */
package com.sydalia.infra.cli.drivers.install.cluster;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.cluster.core.install.ClusterJoin;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class DriverJoinInstancesToCluster extends DriverRunThroughMainLocally
{
  @Override
  protected void addValidArguments() throws PssInternalException
  {
    super.addValidArguments();
    getArguments().addValidArgument("installation-cd-path");
    getArguments().addValidArgument("proxy-alias");
    getArguments().addValidArgument("instances-ids");
    getArguments().addValidArgument("cluster-name");
    getArguments().addValidArgument("upgrade-mode");
    getArguments().addValidArgument("template");
    getArguments().addValidArgument("internal-action-items-auto-mode");
  }
  
  @Override
  protected void doWorkOnMainJvm() throws PssInternalException
  {
    DbProxy dbProxy = getArguments().getProxy();
    String clusterName = getArguments().getArgument("cluster-name", true);
    // Upgrade mode is optional and counts as false when absent.
    boolean upgradeMode = getArguments().getArgumentAsBooleanWithDefault("upgrade-mode", false);
    // The CD path is optional, so it may be null when passed to ClusterJoin.
    String cdPath = getArguments().getArgument("installation-cd-path", false);
    LinkedList<Integer> instances = getInstances();
    
    ActionItems items = new ClusterJoin(dbProxy, upgradeMode, instances, clusterName, cdPath).invoke();
    
    actionItemsReport(items);
    
  }
  
  /**
   * Splits the instances-ids text with EnhancedList.fromNiceString and parses each piece with
   * Integer.parseInt. A non-numeric id therefore ends the run with a NumberFormatException. Order
   * is kept as given, apart from the template handling.
   */
  private LinkedList<Integer> getInstances() throws PssInternalException
  {
    String instancesCommaSeparated = getArguments().getArgument("instances-ids", true);
    List<String> instancesString = EnhancedList.fromNiceString(instancesCommaSeparated).getRaw();
    LinkedList<Integer> instances = new LinkedList<>();
    for (String id : instancesString)
    {
      instances.add(Integer.parseInt(id));
    }
    
    // the template instance, if given, is moved to the head of the list
    Integer templateInstance = getArguments().getArgumentAsInteger("template", false);
    if (templateInstance != null)
    {
      // Because templateInstance is an Integer, remove(Object) drops the first matching id rather
      // than removing by index. For ids 5,7,9 with template 7 the list becomes 7,5,9. A template
      // id not in the list is still added, so template 3 gives 3,5,7,9.
      instances.remove(templateInstance);
      instances.addFirst(templateInstance);
    }
    
    return instances;
  }
}
