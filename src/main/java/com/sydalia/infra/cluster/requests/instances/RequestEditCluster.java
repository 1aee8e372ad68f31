/*
 * Handles edit-cluster: checks permissions, reads the instance id list and the cluster-id, then
 * passes the list to update on that cluster's ClusterManager.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Updates existing cluster.
 */
public class RequestEditCluster extends GuiApi {

  public static final String REQUEST_TYPE = "edit-cluster";

  @Override
  public void performRequest(Element request, Element response) throws Throwable {
    RequestHelper.verifyPermissions(request);
    LinkedList<Integer> instances = RequestHelper.getInstances(request);
    String id = XmlUtility.getChildTextMandatory(request, "cluster-id");
    // A non-numeric cluster-id makes parseInt throw before update runs.
    ClusterManager cluster = new ClusterManager(Integer.parseInt(id));
    cluster.update(instances);
  }

}
