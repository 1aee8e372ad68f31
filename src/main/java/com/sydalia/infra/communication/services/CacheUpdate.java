/*
 * Clears and reloads the process's infrastructure caches, either when the "in-update-all" service
 * is called or when its methods are called directly, and sends the same request to other
 * listeners. serverClassFunction reads four boolean flags from the request XML and runs update,
 * which stamps the time and then refreshes each subsystem in a fixed order, starting with PMDB.
 * The static update(ClientRequestor, ...) builds the same four-flag XML and sends it, so one
 * update can fan out: the main JVM pushes to every other proxy, and with includeListeners set, the
 * I3FP process pushes to listeners on its local server's proxy. m_cacheUpdate is static state
 * shared by all instances.
 */
package com.sydalia.infra.communication.services;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.actionitem.core.dependency.SpecificDependency;
import com.sydalia.infra.actionitem.core.dependency.cluster.ClusterActionItemsDependency;
import com.sydalia.infra.actionitem.core.registry.ActionItemRegistry;
import com.sydalia.infra.agents.core.CachedAgents;
import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CachedParameters;
import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.infra.communication.core.RelayAliasTranslator;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.registry.MainRegistrySettings;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.editor.core.RegistryEditorPermissions;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.i3fp.CorrelationServersPullTask;
import com.sydalia.infra.sts.core.i3fp.ServersPullTask;
import com.sydalia.infra.thin.core.server.ThinCache;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.infra.thin.core.server.ThinRegistrySettings;
import com.sydalia.infra.tree.core.technology.InstancesAdditionalParameters;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.insight.smartlink.nrt.SmartLinkServersPullTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.PredefinedQueriesLoader;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.communication.TargetRouter;
import com.sydalia.shared.util.db.tables.InfraTables;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LoggerUpdate;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

public class CacheUpdate implements ServerClassInterface {
  /**
   * Serves both as this service's id and as the target service of every outgoing request built
   * below.
   */
  public static final String SERVICE_ID = "in-update-all";
  /**
   * These element names are read by serverClassFunction and written by the static update, so both
   * sides must use the same names.
   */
  private static final String INCLUDE_LISTENERS = "include-listeners";
  private static final String RUN_SYNC = "run-sync";
  private static final String LOCAL_ONLY = "local-only";
  private static final String PMDB_MANAGER = "pmdb-manager";
  /**
   * Milliseconds since the epoch at which the last update started, or 0 if none has run; volatile
   * so other threads calling getCahceUpdateTime see the latest value.
   */
  private static volatile long m_cacheUpdate = 0;

  @Override
  public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    Element root = data.getXml().getRootElement();
    // Defaults are false, true, false, false, so a request with an empty root acts like
    // updateStandard.
    boolean includeListeners = XmlUtility.getChildTextAsBooleanWithDefault(root, INCLUDE_LISTENERS, false);
    boolean runSync = XmlUtility.getChildTextAsBooleanWithDefault(root, RUN_SYNC, true);
    boolean localOnly = XmlUtility.getChildTextAsBooleanWithDefault(root, LOCAL_ONLY, false);
    boolean updatePmdbManager = XmlUtility.getChildTextAsBooleanWithDefault(root, PMDB_MANAGER, false);
    update(includeListeners, runSync, localOnly, updatePmdbManager);
    // The reply is a bare <OK/>; the sending side reads the reply but ignores its content.
    org.jdom.Document doc = new org.jdom.Document(new Element("OK"));
    data.putXml(doc);
  }

  public static long getCahceUpdateTime() {
    return m_cacheUpdate;
  }

  public void updateStandard() throws PssInternalException {
    update(false, true, false, false);
  }

  public void updateLocalOnly() throws PssInternalException {
    update(false, false, true, false);
  }

  public void update(boolean includeListeners, boolean runSync, boolean localOnly, boolean updatePmdbManager)
      throws PssInternalException {
    // Stamped before any refresh, so it marks the start and is set even if a later refresh throws.
    m_cacheUpdate = System.currentTimeMillis();
    // PMDB goes first; refreshCommunication later checks PmdbManager readiness before pushing to
    // any remote listener.
    refreshPmdb(updatePmdbManager);
    refreshCommunication(localOnly, includeListeners);
    refreshAgents();
    refreshRegistryProxySpecific();
    refreshLogger();
    refreshConnections();
    refreshQueries();
    refreshResources();
    refreshSetup();
    refreshUpdate();
    refreshUsers(runSync);
    refreshTree();
    refreshActionItems();
    refreshMain();
    refreshLdap();
    refreshThin();
    refreshSts();
    refreshEditor();
    // Logged only when every refresh above returns without throwing.
    new CommunicationLogger(null).logFine("1000197", "infra cache updated", null, null);
  }

  private void refreshEditor() throws PssInternalException {
    RegistryEditorPermissions.clearCahce();
  }

  private void refreshPmdb(boolean updatePmdbManager) throws PssInternalException {
    PmdbManager.clearCache(updatePmdbManager);
  }

  private void refreshSts() throws PssInternalException {
    StsLogger.getLoader().finer("1001347", "Handling request for Updating STS task pools.", null);
    StsRegistrySettings.refresh();
    ServersPullTask.clearCacheGeneral();
    CorrelationServersPullTask.clearCacheCorrelation();
    SmartLinkServersPullTask.clearCacheSmartlink();
    InfraTables.clear();
  }

  private void refreshThin() throws PssInternalException {
    ThinRegistrySettings.refresh();
    ThinCache.clearCache();
    ThinInstance.reset();
  }

  public void refreshConnections() throws PssInternalException {
    ConnectionManager.getInstance().refreshPools(null, false);
  }

  private void refreshMain() throws PssInternalException {
    MainRegistrySettings.refresh();
    MainRegistryDetails.clearCache();
    MainInformation.clearCache();
  }

  private void refreshActionItems() throws PssInternalException {
    ActionItemRegistry.refresh();
    ClusterActionItemsDependency.clearCache();
    SpecificDependency.clearCache();
  }

  private void refreshSetup() throws PssInternalException {
    SetupRegistrySettings.refresh();
    DistributionSource.clearCache();
    RegisteredProducts.clearCache();
  }

  public void refreshUpdate() throws PssInternalException {
    KnownUpdates.clearCache();
    UpdateRegistrySettings.refresh();
    UpdatesCache.clearCache();
  }

  private void refreshRegistryProxySpecific() throws PssInternalException {
    RegistryProxySpecificFiles.refresh();
  }

  private void refreshResources() throws PssInternalException {
    UiMessageConstants.clearCache();
  }

  private void refreshLdap() throws PssInternalException {
    LDAPServices.clearCache();
  }

  public void refreshLogger() throws PssInternalException {
    // The registry thread is relaunched before the loggers are updated.
    LoggerUpdate.relauchRegistryThread();
    new LoggerUpdate().updateLoggers(true);
  }

  public void refreshAgents() throws PssInternalException {
    CachedAgents.clearCache();
  }

  /**
   * Same as localOnly true: clears the local communication caches and never contacts proxies or
   * listeners.
   */
  public void refreshCommunication() throws PssInternalException {
    refreshCommunication(true, false);
  }

  public void refreshCommunication(boolean localOnly, boolean includeListeners) throws PssInternalException {
    MessageParms.clearCache();
    TargetRouter.clearCache();
    RelayAliasTranslator.clearCache();
    CachedParameters.clearCache();
    AliasTranslator.clearCache();
    SiteConfigParms.clearCache();
    CryptStreamFactory.clearCache();
    CommunicationConsts.reset();
    // The local caches above are always cleared; pushing further needs PMDB to be ready and
    // localOnly to be false.
    if (!PmdbManager.getInstance().isReady())
      return;
    if (localOnly)
      return;
    // updateProxies sets the main-thread flag to true and updateListeners sets it to false, so the
    // caller's value is saved here and restored in finally, even on exception.
    boolean main = MainThread.isMainThread();
    try {
      updateProxies(includeListeners);
      if (includeListeners)
        updateListeners();
    } finally {
      MainThread.setMainThread(main);
    }
  }

  private void updateProxies(boolean includeListeners) throws PssInternalException {
    // Only the main JVM pushes to proxies; elsewhere this returns before touching the flag.
    if (!MainThread.isMainJvm())
      return;
    MainThread.setMainThread(true);
    // With no unique main installation of the infrastructure product there is nothing to compare
    // against, so no proxy is updated.
    DbInstallation mainInstallation = DbInstallation.loadByProductAndTypeUnique(
       RegisteredProductInfrastructure.PRODUCT_CODE, RegisteredProductInfrastructure.INSTALLATION_MAIN,
       false, false);
    if (mainInstallation == null)
      return;
    for (DbProxy dbProxy : DbProxies.loadAll(false)) {
      // Skips the proxy that the main installation itself uses.
      if (dbProxy.equals(mainInstallation.getProxy()))
        continue;
      try {
        // Each proxy gets its own request with includeListeners and localOnly false; a failure is
        // logged at fine level and the loop goes on to the next proxy.
        updateListener(dbProxy.getFullName(), dbProxy.getPort(), null, false, false);
      } catch (Exception e) {
        new CommunicationLogger("local-run").logFine("error updating proxy" + dbProxy.getAlias(), e);
      }
    }
  }

  private void updateListeners() throws PssInternalException {
    // Listener fan-out happens only inside an I3FP process.
    if (!CommunicationForI3FP.inI3FP)
      return;
    MainThread.setMainThread(false);
    DbServer i3fpServer = new SiteConfigParms().getLocalDbServer();
    // Pushes to listeners of three installation types that sit on the local database server's
    // proxy.
    updateListeners(i3fpServer.getProxy(), RegisteredProductInfrastructure.INSTALLATION_BA);
    updateListeners(i3fpServer.getProxy(), InstallationCode.FOCAL);
    updateListeners(i3fpServer.getProxy(), RegisteredProductAlertsPoint.INSTALLATION_POINT);
  }

  private void updateListeners(DbProxy dbProxy, InstallationCode installationCode) throws PssInternalException {
    for (DbInstallation listener : DbInstallations.loadByProxyAndType(dbProxy, installationCode, false)) {
      // Skips listeners whose product is the infrastructure product and whose type is FOCAL.
      if (listener.getProduct().getCode().equals(CommunicationConsts.PRODUCTCODE_INFRA)
          && InstallationCode.FOCAL.equals(listener.getType().getCode()))
        continue;
      try {
        // Each listener is addressed by "/install_id/" plus its id and asked with localOnly true,
        // so it clears only its own caches and sends nothing further.
        ClientRequestor requestor = new ClientRequestor(SERVICE_ID, "/install_id/" + listener.getId());
        update(requestor, false, false, true, false);
      } catch (PssInternalException e) {
        new CommunicationLogger("local-run").logFine(
            "Unable to update " + listener.getNiceDescription() + " communication cache.", e);
      }
    }
  }

  private void refreshUsers(boolean runSync) throws PssInternalException {
    // Roles are cleared only in I3FP, and runSync is passed through unchanged.
    if (CommunicationForI3FP.inI3FP)
      RolesCache.clearCache(false, runSync, null);
  }

  private void refreshQueries() throws PssInternalException {
    PredefinedQueriesLoader.getInstance().refresh();
  }

  public void refreshTree() throws PssInternalException {
    InstancesAdditionalParameters.clearCache();
  }

  /**
   * Takes the host and port from the server and never asks it to include listeners.
   */
  public static void updateListener(DbServer server, String alternativeEncryptionFolder, boolean localOnly)
      throws PssInternalException {
    updateListener(server.getFullName(), server.getPort(), alternativeEncryptionFolder, false, localOnly);
  }

  public static void updateListener(String host, int port, String alternativeEncryptionFolder,
      boolean includeListeners, boolean localOnly) throws PssInternalException {
    ClientRequestor requestor = new ClientRequestor(SERVICE_ID, host, port);
    // The folder is set before sending; updateProxies passes null here.
    requestor.setEncryptionFolder(alternativeEncryptionFolder);
    update(requestor, includeListeners, false, localOnly, false);
  }

  /**
   * Sends localOnly true to the alias, so the target clears its own caches without fanning out.
   */
  public static void updateAlias(String alias) throws PssInternalException {
    ClientRequestor requestor = new ClientRequestor(SERVICE_ID, alias);
    update(requestor, false, false, true, false);
  }

  public static void updateMainStandard() throws PssInternalException {
    updateMain(false, true, false, false);
  }

  public static void updateMain(boolean includeListeners, boolean runSync, boolean localOnly, boolean updatePmdbManager)
      throws PssInternalException {
    // In the main JVM the update runs in-process. Elsewhere the request goes to "/main" first, and
    // then this process clears its own caches with updateLocalOnly (runSync false, localOnly
    // true).
    if (MainThread.isMainJvm())
      new CacheUpdate().update(includeListeners, runSync, localOnly, updatePmdbManager);
    else {
      ClientRequestor clientRequestor = new ClientRequestor(SERVICE_ID, "/main");
      update(clientRequestor, includeListeners, runSync, localOnly, updatePmdbManager);
      new CacheUpdate().updateLocalOnly();
    }
  }

  public static void updateI3fp(boolean includeListeners, boolean runSync, boolean localOnly, boolean updatePmdbManager)
      throws PssInternalException {
    // The requestor gets only the service id; routing is left to ClientRequestor's defaults.
    ClientRequestor clientRequestor = new ClientRequestor(SERVICE_ID);
    update(clientRequestor, includeListeners, runSync, localOnly, updatePmdbManager);
  }

  /**
   * Every exception inside the try is caught and logged, so a down or failing target never stops
   * the caller. Connect errors are logged at fine level and all others as a warning.
   */
  private static void update(ClientRequestor requestor, boolean includeListeners, boolean runSync, boolean localOnly,
      boolean updatePmdbManager) throws PssInternalException {
    try {
      Element root = new Element("root");
      root.addContent(new Element(INCLUDE_LISTENERS).setText(Boolean.toString(includeListeners)));
      root.addContent(new Element(RUN_SYNC).setText(Boolean.toString(runSync)));
      root.addContent(new Element(LOCAL_ONLY).setText(Boolean.toString(localOnly)));
      root.addContent(new Element(PMDB_MANAGER).setText(Boolean.toString(updatePmdbManager)));
      ClientData clientData = new ClientData(new org.jdom.Document(root));
      // The 30000 ms limit applies only without includeListeners; when the target must fan out to
      // its own listeners, the requestor's existing timeout is kept.
      if (!includeListeners)
        requestor.setTimeout(30000);
      requestor.setEncrypt(false);
      clientData = requestor.sendAndReceive(clientData);
      // The reply is read but its content is discarded; an exception from reading it lands in the
      // catch below.
      clientData.getReturnedXml();
    } catch (Exception e) {
      if (CommunicationConnectException.isConnectError(e))
        new CommunicationLogger(null).logFine("listener is down " + requestor.getRoutingDetails(), e);
      else
        new CommunicationLogger(null).logWarning("1000015", "ignoring error update of server", null, e);
    }
  }
}
