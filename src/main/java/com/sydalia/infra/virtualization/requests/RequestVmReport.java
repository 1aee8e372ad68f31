/*
 * Reconciles the list of servers reported for an instance with the monitored servers already
 * recorded as its dependents. The reported names that are not yet recorded each get an add-style
 * VmReportRequestsTask. Recorded servers that are missing from the report each get a removal-style
 * task. All tasks run in one pool. Afterwards the instance is linked to the environments of the
 * reported servers. Only if some task was queued are the caches and products refreshed and the
 * delayed servers informed. The response tells the caller whether the list changed.
 */
package com.sydalia.infra.virtualization.requests;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.setup.components.installers.general.InstallerUpdateI3FocalPoint;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.recommend.RecommendVc;
import com.sydalia.infra.virtualization.core.InformDelayedServers;
import com.sydalia.infra.virtualization.core.VmReportRequestsTask;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestVmReport extends MainRedirectedRequest {

  public static final String REQUEST_TYPE = "vm-report";

  public static final String SERVERS = "servers";
  public static final String SERVER = "server";
  public static final String SERVER_NAME = "server-name";
  public static final String INSTANCE_ID = "instance-id";
  public static final String IS_VIRTUAL_SERVER = "is-virtual-server";

  /**
   * This is set by either addTasks method when a task is queued, and read after the pool has run.
   * It is volatile because it is shared across the steps of a request.
   */
  private volatile boolean m_vmReportServersListChanged;

  @Override
  protected String getRequestType() {
    return (REQUEST_TYPE);
  }

  @Override
  protected String getServiceId() {
    return ("in-virtualization-simple");
  }

  @Override
  protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
    // Resetting here makes the flag reflect only the current request.
    m_vmReportServersListChanged = false;
    handleReport(request, sendingProxyId);
    // The text is "true" or "false", as produced by Boolean.toString.
    Element server = new Element("vm-report-servers-list-changed");
    server.setText(Boolean.toString(m_vmReportServersListChanged));
    response.addContent(server);
  }

  private void handleReport(Element request, int sendingProxyId) throws PssInternalException {
    DbInstance vcInstance = getVcInstance(sendingProxyId, request);
    DbServers existingServers = getExistingVmServers(vcInstance);

    // This collects every distinct reported name, lower-cased, including names already recorded.
    // The removal check and the environment linking both rely on the full list.
    LinkedList<String> newServers = new LinkedList<String>();
    InformDelayedServers vmInformServers = new InformDelayedServers();
    RunnableListRunAndCheck pool = new RunnableListRunAndCheck(
        "/registry/products/infrastructure/virtualization/settings/vm-report-pool-size");
    // New servers must be gathered first, because the removal step checks recorded servers against
    // the complete reported list.
    addTasksNewServers(request, existingServers, newServers, pool, vcInstance);
    addTasksRemoveVms(existingServers, newServers, vmInformServers, pool, vcInstance);
    pool.runAndCheck(true);
    // This runs after the pool, so servers added by the tasks can be loaded when their
    // environments are gathered.
    connectVcToEnvironments(vcInstance, newServers);
    updateSyncAndInform(vcInstance.getProxy(), vmInformServers);
  }

  private void updateSyncAndInform(DbProxy proxy, InformDelayedServers vmInformServers) throws PssInternalException {
    // When no task was queued, the cache update, product update and server sync are all skipped.
    if (!m_vmReportServersListChanged) {
      return;
    }

    new CacheUpdate().updateLocalOnly();
    InstallerUpdateI3FocalPoint.updateProducts(proxy);
    vmInformServers.syncAndInform(proxy.getId());
  }

  private void connectVcToEnvironments(DbInstance vcInstance, LinkedList<String> newServers) throws PssInternalException {
    DbEnvironments requiredEnvironments = getRequiredEnvironments(vcInstance, newServers);
    DbEnvironments currentEnvironments = vcInstance.getAppTiers().getApptiers().getEnvironments();
    // This leaves only the environments that are not yet connected. For example, required {A, B}
    // and current {B} results in connecting only A.
    requiredEnvironments.removeAll(currentEnvironments);
    for (DbEnvironment addEnvironment : requiredEnvironments) {
      connectVcToEnvironment(vcInstance, addEnvironment);
    }
  }

  private DbEnvironments getRequiredEnvironments(DbInstance vcInstance, LinkedList<String> newServers) throws PssInternalException {
    DbProxy dbProxy = vcInstance.getProxy();
    DbEnvironments requiredEnvironments = new DbEnvironments();
    for (String newServer : newServers) {
      DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, newServer, true, false);
      // Reported names that do not load as a server are skipped instead of failing the request.
      if (dbServer == null) {
        continue;
      }
      for (DbInstance dbInstance : dbServer.getInstances(true)) {
        requiredEnvironments.addIfNotExist(dbInstance.getAppTiers().getApptiers().getEnvironments());
      }
    }
    return requiredEnvironments;
  }

  private void connectVcToEnvironment(DbInstance vcInstance, DbEnvironment dbEnvironment) throws PssInternalException {
    DbAppTier dbAppTier = RecommendVc.getOrCreateTier(dbEnvironment);
    new EntityInstanceTier(vcInstance, dbAppTier).add(false);
  }

  private DbInstance getVcInstance(int sendingProxyId, Element request) throws PssInternalException {
    DbProxy dbProxy = DbProxy.loadById(sendingProxyId, true);
    // The request carries the proxy-side instance id, which is translated into the stored
    // instance.
    int proxyInstanceId = XmlUtility.getChildTextMandatoryAsInt(request, INSTANCE_ID);
    return DbInstance.loadByProxyAndTranslatedId(dbProxy, proxyInstanceId, true);
  }

  private void addTasksNewServers(Element request, DbServers installedServers, List<String> newServers,
                                  RunnableListRunAndCheck pool, DbInstance vcInstance) throws PssInternalException {
    Element servers = XmlUtility.getChildMandatory(request, SERVERS);
    for (Element child : XmlUtility.getChildren(servers, SERVER)) {
      // Names are lower-cased before the duplicate check, so "VM1" and "vm1" count as one server.
      String serverName = EnhancedString.lower(XmlUtility.getChildTextMandatory(child, SERVER_NAME));
      if (newServers.contains(serverName)) {
        continue;
      }
      newServers.add(serverName);
      // This is read before the recorded-server check, so is-virtual-server is mandatory even for
      // servers already known. A repeated name never reaches this line.
      String VirtualServer = XmlUtility.getChildTextMandatory(child, IS_VIRTUAL_SERVER);
      if (installedServers.contains(serverName)) {
        continue;
      }
      // After trimming and lower-casing, only "true" counts as virtual. For example, " TRUE "
      // gives true and "yes" gives false.
      boolean isVirtualServer = EnhancedString.lower(VirtualServer.trim()).equals("true");
      // For a new server the informer argument is null and the final flag is true.
      VmReportRequestsTask vmRequestsTask = new VmReportRequestsTask(vcInstance, serverName, isVirtualServer, null, true);
      pool.addItem(vmRequestsTask);
      m_vmReportServersListChanged = true;
    }
  }

  protected void addTasksRemoveVms(DbServers installedServers, List<String> newServersList, InformDelayedServers vmInformServers,
                                   RunnableListRunAndCheck pool, DbInstance vcInstance) throws PssInternalException {
    for (DbServer installedServer : installedServers) {
      if (newServersList.contains(installedServer.getName())) {
        continue;
      }
      // The removal-style task gets false for the virtual flag and for the final flag. It shares
      // vmInformServers, which is synced after the pool when the list changed.
      VmReportRequestsTask vmRequestsTask = new VmReportRequestsTask(vcInstance, installedServer.getName(), false, vmInformServers, false);
      pool.addItem(vmRequestsTask);
      m_vmReportServersListChanged = true;
    }
  }

  private DbServers getExistingVmServers(DbInstance vcInstance) throws PssInternalException {
    DbServers installedServersList = new DbServers();
    for (DbInstanceDependency depend : vcInstance.getDependentMinorInstances()) {
      DbInstance vmInstance = depend.getMinorInstance();
      // Only monitored dependents count as existing. An unmonitored server that is reported is
      // therefore treated as new.
      if (vmInstance.getMonitored()) {
        installedServersList.add(vmInstance.getServer());
      }
    }
    return installedServersList;
  }

}
