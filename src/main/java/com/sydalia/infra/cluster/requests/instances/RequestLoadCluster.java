/*
 * Handles load-cluster: checks permissions, loads the cluster for the numeric cluster-id and
 * returns its XML in the default UI language. It keeps the ClusterManager in the session.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Loads existing cluster.
 */
public class RequestLoadCluster extends GuiApi {

  public static final String REQUEST_TYPE = "load-cluster";

  @Override
  public void performRequest(Element request, Element response) throws Throwable {
    RequestHelper.verifyPermissions(request);
    String id = XmlUtility.getChildTextMandatory(request, "cluster-id");
    ClusterManager cluster = new ClusterManager(Integer.parseInt(id));
    response.addContent(cluster.toXml(UiLanguage.DEFAULT));
    // Stored by class after the XML is added, which is how get-instances-per-database reads it
    // back.
    getSession().setSessionObjectByClass(cluster);
  }

}
