/*
 * Handles add-cluster: after a permission check it creates a cluster with the given name from the
 * instance ids that RequestHelper reads from the request.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Adds cluster.
 */
public class RequestAddCluster extends GuiApi {

  public static final String REQUEST_TYPE = "add-cluster";

  @Override
  public void performRequest(Element request, Element response) throws Throwable {
    // The permission check runs before any input is read.
    RequestHelper.verifyPermissions(request);
    String name = XmlUtility.getChildTextMandatory(request, "cluster-name");
    LinkedList<Integer> instances = RequestHelper.getInstances(request);
    ClusterManager.add(name, instances);
  }
}
