/*
 * Streams the instances of one database, given by id and name, straight to the output instead of
 * filling a response element. It reads the ClusterManager that load-cluster stores in the session
 * by class. It passes that ClusterManager to Instances together with the proxy and the database.
 */
package com.sydalia.infra.cluster.requests.instances;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.cluster.core.instances.Instances;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * Gets instances per database.
 */
public class RequestGetInstancesPerDatabase implements InterfaceRequestStreaming {

  public static final String REQUEST_TYPE = "get-instances-per-database";

  @Override
  public void writeStreamingResult(Element request, PrintStream output) throws Throwable {
    RequestHelper.verifyPermissions(request);
    Session session = GuiApi.getSession(request);
    // The ClusterManager is fetched by class, which matches how load-cluster stores it.
    ClusterManager cluster = (ClusterManager) session.getSessionObject(ClusterManager.class, false);
    RequestHelper helper = new RequestHelper(request);
    String databaseId = XmlUtility.getChildTextMandatory(request, "id");
    String databaseName = XmlUtility.getChildTextMandatory(request, "name");
    Instances instances = new Instances(helper.getProxy(), databaseId, databaseName, cluster);
    instances.print(request, output);
  }

  @Override
  public InputStream getReturnedStream() throws Throwable {
    return null;
  }

}
