/*
 * Handles the cluster-instance-install request by reading the server, technology, instance and
 * cluster names from the request XML and resolving the server under the sending proxy. It stops
 * with an exception unless that server runs the same version as main. It then looks up the cluster
 * instance in main and installs it only when no id exists and waiting is allowed. Any resulting id
 * is returned as the instance's translated id.
 */
package com.sydalia.infra.cluster.requests;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.cluster.core.install.ClusterInstance;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

@SuppressWarnings("MagicNumber")
public class RequestClusterInstanceInstall extends MainRedirectedRequest {

  public static final String REQUEST_TYPE = "cluster-instance-install";

  /**
   * Child element names read from the request; INSTANCE_ID is the only one written to the
   * response.
   */
  public static final String SERVER = "server-name";
  public static final String TECHNOLOGY = "technology";
  public static final String INSTANCE = "instance-name";
  public static final String CLUSTER = "cluster-name";
  public static final String WAIT_ALLOWED = "wait-allowed";
  public static final String INSTANCE_ID = "instance-id";

  @Override
  protected String getRequestType() {
    return REQUEST_TYPE;
  }

  @Override
  protected String getServiceId() {
    return "in-cluster-simple";
  }

  @Override
  protected void realDoWork(int sendingProxyId, Element request, Element response)
      throws PssInternalException {
    String serverName = XmlUtility.getChildTextMandatory(request, SERVER);
    String technology = XmlUtility.getChildTextMandatory(request, TECHNOLOGY);
    String instanceName = XmlUtility.getChildTextMandatory(request, INSTANCE);
    String cluster = XmlUtility.getChildTextMandatory(request, CLUSTER);
    boolean waitAllowed = XmlUtility.getChildTextMandatoryAsBoolean(request, WAIT_ALLOWED);
    // Parameters built from the request element are used only as overrides when install runs
    // below.
    Parameters override = ParametersXml.produce(request);

    DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);
    DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);
    // The version check runs before the instance lookup, so a server on a different version never
    // gets an instance installed; the request fails instead.
    verifyServerVersion(dbServer);
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);

    ClusterInstance instance = new ClusterInstance(dbServer, technologyCode, cluster, instanceName);
    Integer instanceIdInMain = instance.getId(false);
    // Install happens only when main has no id and the caller allows waiting; with wait-allowed
    // false and no id, the response gets no instance-id element.
    if (instanceIdInMain == null && waitAllowed) {
      instanceIdInMain = instance.install(override);
    }

    if (instanceIdInMain != null) {
      // The response carries the stored instance's translated id, not the raw id from main.
      DbInstance dbInstance = DbInstance.loadById(instanceIdInMain, true);
      response.addContent(new Element(INSTANCE_ID).setText(Integer.toString(dbInstance.getTranslatedId())));
    }
  }

  /**
   * Returns quietly when the versions are equal; otherwise it adds an action item to the server's
   * infrastructure installation and then throws, so the item stays recorded although the request
   * fails.
   */
  private void verifyServerVersion(DbServer dbServer) throws PssInternalException {
    ServersVersions versions = UpdatesCache.getServersVersions(false);
    UpdateVersion mainVersion = versions.getMainServerVersion();
    UpdateVersion serverVersion = versions.getServerVersion(dbServer);

    // Server is on the same version as main, nothing to do
    if (serverVersion.equals(mainVersion)) {
      return;
    }

    UiMessage message = new UiMessage(17759, "upgrade server");
    message.setParameter("server", dbServer.getName());
    message.setParameter("server-version", serverVersion.toString());
    message.setParameter("main-version", mainVersion.toString());
    DbInstallation infra = RegisteredProductInfrastructure.getInfraInstallation(dbServer, false, true);
    ActionItem item = new ActionItem(infra, null, ActionItemOrigin.INSTALL, null, message, null);
    item.add();

    // The exception carries the same server name and both versions as the action item message.
    InfraException e = new InfraException(17758, "server version too low");
    e.setParameter("server", dbServer.getName());
    e.setParameter("server-version", serverVersion.toString());
    e.setParameter("main-version", mainVersion.toString());
    throw e;
  }
}
