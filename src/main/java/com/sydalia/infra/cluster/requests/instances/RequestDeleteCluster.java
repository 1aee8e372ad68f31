/*
 * Handles delete-cluster: checks permissions, builds a ClusterManager for the numeric cluster-id
 * and deletes that cluster, writing nothing to the response.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Deletes cluster.
 */
public class RequestDeleteCluster implements InterfaceRequestXml {

  public static final String REQUEST_TYPE = "delete-cluster";

  @Override
  public void doWork(Element request, Element response) throws Throwable {
    RequestHelper.verifyPermissions(request);
    String id = XmlUtility.getChildTextMandatory(request, "cluster-id");
    // A non-numeric cluster-id makes parseInt throw NumberFormatException before any cluster is
    // touched.
    ClusterManager cluster = new ClusterManager(Integer.parseInt(id));
    cluster.delete();
  }

  @Override
  public InputStream getReturnedStream() throws Throwable {
    return null;
  }
}
