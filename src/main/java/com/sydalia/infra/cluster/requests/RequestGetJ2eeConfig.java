package com.sydalia.infra.cluster.requests;

import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.types.ComponentInstallationTypeJ2eeCollector;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Request which returns J2EE config files of a cluster, named with xml extension
 */
public class RequestGetJ2eeConfig implements InterfaceRequestXml {

  public static final String REQUEST_TYPE = "j2ee-config";

  @Override
  public void doWork(Element request, Element response) throws Throwable {
    // Marks this thread as not the main thread before any database access.
    MainThread.setMainThread(false);

    // The cluster name comes in the "data" child, not a dedicated element.
    String clusterName = XmlUtility.getChildTextMandatory(request, "data");
    DbInstance dbInstance = getClusterForConfig(clusterName);
    addClusterFiles(dbInstance, response);
  }

  private void addClusterFiles(DbInstance dbInstance, Element response)
      throws PssInternalException {
    // When the registry setting is off, the response stays empty and the request still succeeds.
    if (!SetupRegistrySettings.getInstance().getSettingBoolean("get-j2ee-config-files")) {
      return;
    }

    String path = ComponentInstallationTypeJ2eeCollector.getClusterFolder(dbInstance);
    Element files = QuickRegistry.getTree(path);
    // Each child is detached through the iterator before being added to the response, because a
    // JDOM element can have only one parent; a for-each loop here would fail with a concurrent
    // modification.
    Iterator<Element> filesIterator = XmlUtility.getChildren(files).iterator();
    while (filesIterator.hasNext()) {
      Element file = filesIterator.next();
      // A file is renamed from its registry node name to a "file" element whose name attribute is
      // the node name plus ".xml", e.g. node "web" becomes file name="web.xml".
      file.setAttribute("name", file.getName() + ".xml");
      file.setName("file");
      filesIterator.remove();
      response.addContent(file);
    }
  }

  private DbInstance getClusterForConfig(String clusterName) throws PssInternalException {
    // Take cluster description from first instance of cluster. If this cluster is for STANDALONE
    // type (for example for J2EE instances), then don't use instance itself but's it's major
    // instances
    DbCluster dbCluster =
        DbCluster.loadByProxyTechnologyAndName(DbProxy.loadFirst(), RegisteredProductJ2ee.TECHNOLOGY_J2EE,
            clusterName, true);
    // Only the first instance is used; this assumes the cluster has at least one instance.
    DbInstance dbInstance = dbCluster.getInstances(false).getFirst();
    if (ClusterType.STANDALONE.equals(dbCluster.getType())) {
      DbInstances majors = dbInstance.getDependentMajorInstances().getMajorInstances()
          .filterByTechnology(RegisteredProductJ2ee.TECHNOLOGY_J2EE);
      // Without J2EE major instances the standalone instance itself is used.
      if (majors.size() > 0) {
        dbInstance = majors.getFirst();
      }
    }
    return dbInstance;
  }

  /**
   * Config is already added to response (even there is only close tag), therefore it always returns
   * null and no further printing is needed
   */
  @Override
  public InputStream getReturnedStream() throws Throwable { //NOSONAR
    return null;
  }

}
