/*
 * Represents one update package loaded from a folder and works out where it stands on each
 * database server. The manifest supplies the id, server filter, version rules, prerequisites,
 * colliding updates and packages; the resources supply per-language titles. Per-server status
 * comes from four sources: the filter, install history in DbUpdates, per-server "required" rows in
 * DbUpdatesRequired, and server versions, all widened by the newer cumulative updates known to
 * KnownUpdates. Derived answers are memoized in UpdatesCache, and updateInstallStart and
 * updateInstallComplete write history and then clear that cache so later queries recompute.
 * Installation gates, prerequisite nodes, package removal for colliding updates, permission checks
 * and GUI serialization sit on top of this.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.install.UpdateClassMode;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisite;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteAnotherUpdate;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteDynamic;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteMandatory;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.infra.update.core.server.ServerAndUpdateNodes;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.infra.update.core.version.ServerVersion;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.Random;

import org.jdom.Element;

/**
 * Equality, hash code and ordering all delegate to the UpdateId, so two instances built from
 * different folders with the same manifest id are equal and sort together.
 */
public class Update implements Comparable<Update>, InterfaceObjectWithParameters {

	/**
	 * Taken from the manifest, not from the folder path, so the folder name has no effect on
	 * identity.
	 */
	private UpdateId m_id;
	private UpdateManifest m_manifest;
	private UpdateResources m_resources;
	
	// Errors numbers
	public static final int ERROR_NO_SERVERS_VERSION_MATCH = 21314;
	/**
	 * ERROR_NO_SERVERS_VERSION_MATCH is thrown by isOkForInstallationNormal, and this one by
	 * isOkForInstallationUpgrade, both only when showWarning is true.
	 */
	public static final int ERROR_SOME_SERVERS_VERSION_NO_MATCH = 21315;
	
	public static final String MANIFEST = "manifest.xml";
	/**
	 * Setup parameter key that getExistingActionItems matches against the string "true" or "false"
	 * to separate pre-update action items from the others.
	 */
	public static final String PRE_ACTION_ITEM_PARAMETER = "pre-update-action-item";
	/**
	 * Parameter keys written by getParameters for the GUI view.
	 */
	public static final String UPDATE_ID = "update-id";
	public static final String DESCRIPTION = "description";
	
	/**
	 * The manifest is parsed first because the id is read from it; a parse or load failure in
	 * either part propagates and no instance is created.
	 */
	public Update(String folder) throws PssInternalException {
		m_manifest = new UpdateManifest(folder);
		m_id = m_manifest.getUpdateId();
		m_resources = new UpdateResources(folder);
	}

	public UpdateId getId() {
		return m_id;
	}
	
	/**
	 * The All variants wrap the KnownUpdates lookups named getAll...Than, while the Direct
	 * variants below wrap getDirect...Than; every caller in this class that walks cumulatives uses
	 * the All form.
	 */
	public UpdatesSet getAllCumulativeNewer() throws PssInternalException {
		return new UpdatesSet(KnownUpdates.getInstance().getAllNewerThan(m_id));
	}

	public UpdatesSet getAllCumulativeOlder() throws PssInternalException {
		return new UpdatesSet(KnownUpdates.getInstance().getAllOlderThan(m_id));
	}
	
	public UpdatesSet getDirectCumulativeNewer() throws PssInternalException {
		return new UpdatesSet(KnownUpdates.getInstance().getDirectNewerThan(m_id));
	}
	
	public UpdatesSet getDirectCumulativeOlder() throws PssInternalException {
		return new UpdatesSet(KnownUpdates.getInstance().getDirectOlderThan(m_id));
	}
	
	// may be null if none
	public Update getCumulativeNewest() throws PssInternalException {
		// KnownUpdates returns this update's own id when nothing newer exists, which is mapped to
		// null; otherwise the newest id is loaded from disk.
		UpdateId cumulative = KnownUpdates.getInstance().getNewest(m_id);
		if (cumulative.equals(m_id)) {
			return null;
		}
		return UpdateLoader.loadUpdate(cumulative);
	}
	
	/**
	 * True when other is among every cumulative update older than this one, meaning this update
	 * supersedes it; membership uses the id-based equals.
	 */
	public boolean isCumulativeNewerFor(Update other) throws PssInternalException {
		if (getAllCumulativeOlder().contains(other)) {
			return true;
		} 
		return false;
	}
	
	public UpdateManifest getManifest() {
		return m_manifest;
	}
	
	public String toString() {
		return m_id.toString();
	}
	
    @Override
	public int compareTo(Update other) {
		return m_id.compareTo(other.m_id);
	}

	/**
	 * The instanceof test makes null and non-Update objects compare unequal before the typed
	 * overload is reached.
	 */
	public boolean equals(Object object) {
		return object instanceof Update && equals((Update) object);
	}

	public boolean equals(Update other) {
		return m_id.equals(other.m_id);
	}

	/**
	 * Consistent with equals because both use only m_id, so Update works as a key in hash-based
	 * UpdatesSet and cache structures.
	 */
	public int hashCode() {
		return m_id.hashCode();
	}

	// get the list of servers on which the specified update new installation is required.
	// includes updates of the cumulative
	// this code is recursive and may be time consuming
	private DbServers getServersRequireInstall() throws PssInternalException {
		// Union of the per-proxy answers over every proxy the cache knows about.
		DbServers dbServers = new DbServers();
		for (DbProxy dbProxy : UpdatesCache.getAllProxies()) {
			dbServers.addAll(getServersRequireInstallPerProxy(dbProxy));
		}
		return dbServers;
	}

	/**
	 * Starts from every server of the proxy. It then intersects that set with the servers that
	 * still hold a required row for this update and for each newer cumulative that has completed
	 * somewhere on the proxy. Updates never completed there (time 0) do not narrow the set.
	 * Example: proxy servers {A,B,C}; this update completed with required rows {A,B}; a newer
	 * cumulative completed with required rows {B}; the result is {B}. If nothing has completed,
	 * all of {A,B,C} is returned.
	 */
	private DbServers getServersRequireInstallPerProxy(DbProxy dbProxy) throws PssInternalException {
		DbServers required = UpdatesCache.getAllServers(dbProxy);
		UpdatesSet checked = getAllCumulativeNewer(); 
		checked.add(this);
		for (Update update : checked) {
			if (update.getInstalledCompleteMinimumTime(dbProxy) == 0) {
				continue;
			}
			DbServers updateServers = DbUpdatesRequired.loadByUpdateIdAndProxy(update.getId(), dbProxy).getServers();
			required.retainAll(updateServers);
		}
		return required;
	}
	
	/**
	 * Returns the update time of the first completed record in time order for this proxy. 0 is the
	 * sentinel for "never completed on this proxy", and the rest of the class treats it as "not
	 * installed on this cluster". The sentinel is cached as well, so a miss is queried only once
	 * per cache lifetime.
	 */
	public long getInstalledCompleteMinimumTime(DbProxy dbProxy) throws PssInternalException {
		Long result = UpdatesCache.getInstalledCompleteMinimumTime(m_id, dbProxy);
		if (result != null) {
			return result;
		}
		DbUpdates updates = DbUpdates.loadByProxyUpdateIdAndCompletedOrderByTime(dbProxy, m_id, true);
		if (updates.size() > 0) {
			result = updates.getFirst().getUpdateTime();
		} else {
			result = 0L;
		}
		UpdatesCache.setInstalledCompleteMinimumTime(m_id, dbProxy, result);
		return result;
	}

	/**
	 * True as soon as one DbUpdates record for this id exists on any proxy.
	 */
	public boolean isInstalledOnAnyServer() throws PssInternalException {
		if (DbUpdates.loadByUpdateId(m_id).size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The cache key is only the update id, so on a hit the versions argument is ignored. The list
	 * keeps whatever versions produced it until UpdatesCache is cleared.
	 */
	public ServerUpdatePairList getServersPerUpdate(ServersVersions versions) throws PssInternalException {
		ServerUpdatePairList result = UpdatesCache.getUpdateServers(m_id);
		if (result != null) {
			return result;
		}
		result = getServersPerUpdateWorker(versions);
		UpdatesCache.setUpdateServers(m_id, result);
		return result;
	}

	// as a performance routine, calling caller should send server versions if exists.
	private ServerUpdatePairList getServersPerUpdateWorker(ServersVersions versions) throws PssInternalException {
		// The filter's non-mandatory query also returns mandatory servers, hence the removeAll
		// that makes the two sets disjoint. Their union bounds which history records count.
		DbServers mandatory = getServersByFilter(true, true);
		DbServers notMandatory = getServersByFilter(false, true);
		notMandatory.removeAll(mandatory);
		DbServers allServersByFilter = new DbServers();
		allServersByFilter.addAll(mandatory);
		allServersByFilter.addAll(notMandatory);
		// Servers with a relevant history record take their status from it and are removed from
		// both filter sets below, so a server is never classified twice.
		ServerUpdatePairList result = getExplicitInstalledAndFailedServers(allServersByFilter);
		DbServers explicit = result.getServers(); 
		if (UpdateLogger.isLoggerLevelEnabled(Level.FINEST)) {
			UpdateLogger.finest("filter for update " + this + ":\n" + "mandatory:\n" + mandatory.getNamesList() + "\n" + "not mandatory:\n" + notMandatory.getNamesList());
		}
		mandatory.removeAll(explicit);
		notMandatory.removeAll(explicit);
		// Of the remaining filter servers, only those that still need installation become
		// apply-mandatory or apply-required.
		DbServers requireInstall = getServersRequireInstall();
		mandatory.retainAll(requireInstall);
		notMandatory.retainAll(requireInstall);
		// Staging candidates are filter servers with no history record that no longer require
		// installation, that is, servers covered because the update completed elsewhere on their
		// proxy. Example: filter {A,B,C,D}, mandatory {A}, B has a completed record,
		// requireInstall {A,C}. Then A is mandatory, C is required, B is explicit, and D goes to
		// staging.
		DbServers staging = getServersByFilter(false, true);
		staging.removeAll(explicit);
		staging.removeAll(requireInstall);
			
		// Time 0 marks servers with no install record of their own.
		result.add(this, mandatory, ServerStatus.APPLY_MADATORY, 0);
		result.add(this, notMandatory, ServerStatus.APPLY_REQUIRED, 0);
		addServersUpToDateStaging(result, staging);
		// The refinements run in this order and each can overwrite the previous status: version
		// blocking and the upgrade-version override, then prerequisite blocking, then the
		// clean-version override.
		updateServersByVersion(result, versions);
		updateBlockedPrerequisites(result);
		updateCleanInstallServer(result);		
		
		if (UpdateLogger.isLoggerLevelEnabled(Level.FINEST)) {
			UpdateLogger.finest("servers per update " + this + ":\n" + result);
		}

		return result;
	}

	/**
	 * Runs last, so any server whose clean version is at or above the manifest's upgrade version
	 * ends as UP_TO_DATE_VERSION, even if it was blocked or explicitly installed. Without an
	 * upgrade version nothing changes.
	 */
	private void updateCleanInstallServer(ServerUpdatePairList result) throws PssInternalException {
		UpdateVersion upgrade = getManifest().getVersions().getI3UpgradeVersion();
		if (upgrade == null) {
			return;
		}
		for (ServerUpdatePair server : result) {
			UpdateVersion serverVersion = new UpdateVersion(server.getServer().getCleanVersion());
			if (upgrade.isLowerOrEqualThan(serverVersion)) {
				server.setStatus(ServerStatus.UP_TO_DATE_VERSION);
			}
		}
	}

	/**
	 * Only dynamic prerequisites that forbid bundling can block servers here; the other
	 * prerequisite kinds are handled when prerequisite nodes are built.
	 */
	private void updateBlockedPrerequisites(ServerUpdatePairList result) throws PssInternalException {
		for (UpdatePrerequisite prerequisite : m_manifest.getPrerequisites()) {
			if (!(prerequisite instanceof UpdatePrerequisiteDynamic)) {
				continue;
			}
			UpdatePrerequisiteDynamic dynamic = (UpdatePrerequisiteDynamic)prerequisite;
			if (!dynamic.isBundleAllowed()) {
				updateBlockedPrerequisites(result, dynamic);
			}
		}
	}

	/**
	 * Marks every pair the prerequisite reports as blocked. Pairs it does not report keep their
	 * current status.
	 */
	private void updateBlockedPrerequisites(ServerUpdatePairList myServers, UpdatePrerequisiteDynamic prerequisite) throws PssInternalException {
		for (ServerUpdatePair myPair : myServers) {
			if (prerequisite.isServerBlocked(myPair.getServer())) {
				myPair.setStatus(ServerStatus.BLOCKED_DUE_TO_PREREQUIREMENTS);
			}
			
		}
	}

	/**
	 * allReportedServers is shared between this update and each newer cumulative. A staging server
	 * is therefore reported once, under the first update in that walk that has completed on its
	 * proxy, starting with this update.
	 */
	private void addServersUpToDateStaging(ServerUpdatePairList result, DbServers stagingServers) throws PssInternalException {
		DbServers allReportedServers = new DbServers();
		addServersUpToDateStagingForThisUpdate(allReportedServers, result, stagingServers);
		for (Update cumulative : getAllCumulativeNewer())  {
			cumulative.addServersUpToDateStagingForThisUpdate(allReportedServers, result, stagingServers);
		}
	}

	private void addServersUpToDateStagingForThisUpdate(DbServers allReportedServers, ServerUpdatePairList result, DbServers stagingServers) throws PssInternalException {
		if (UpdateLogger.isLoggerLevelEnabled(Level.FINEST)) {
			UpdateLogger.finest("checking staging servers per update " + this + ":\n" + stagingServers.getNamesList());
		}
		for (DbProxy dbProxy : UpdatesCache.getAllProxies()) {
			DbServers proxyStagingServers = stagingServers.filterByProxy(dbProxy);
			addServersUpToDateStagingForThisUpdatePerProxy(dbProxy, allReportedServers, result, proxyStagingServers);
		}
	}

	/**
	 * The pair's time is the earliest completed install on the proxy, because a staging server has
	 * no install record of its own.
	 */
	private void addServersUpToDateStagingForThisUpdatePerProxy(DbProxy dbProxy, DbServers allReportedServers, ServerUpdatePairList result, DbServers proxyStagingServers) throws PssInternalException {
		long minimumInstallTime = getInstalledCompleteMinimumTime(dbProxy);
		if (minimumInstallTime == 0) {
			// not installed on this cluster
			return;
		}
		DbServers updatedServers = new DbServers();
		updatedServers.addAll(proxyStagingServers);
		updatedServers.removeAll(allReportedServers);
		result.add(this, updatedServers, ServerStatus.UP_TO_DATE_STAGING, minimumInstallTime);
		allReportedServers.addAll(updatedServers);
	}

	/**
	 * Records for this update and every newer cumulative are scanned newest first. Only the first
	 * record per filter server is used. A completed record of this update gives explicit, and a
	 * completed record of a cumulative gives implicit. An incomplete record gives apply-mandatory
	 * or apply-required by filter membership and is flagged failed. Example: server S completed
	 * cumulative X at t2 after this update failed on S at t1; the result is UP_TO_DATE_IMPLICIT
	 * with update X and time t2.
	 */
	private ServerUpdatePairList getExplicitInstalledAndFailedServers(DbServers allServersByFilter) throws PssInternalException {
		ServerUpdatePairList result = new ServerUpdatePairList();
		DbServers serversMandatory = getServersByFilter(true, true);
		// include also cumulatives, because a failure occurs when later update fails, where all proxy entries must exists
		UpdatesIds ids = getAllCumulativeNewer().getUpdatesIds();
		ids.add(m_id);
		// this list is sorted from latest to oldest
		for (DbUpdate dbUpdate : DbUpdates.loadByUpdatesIdsSortedByTimeStartingFromNewest(ids)) {
			// since only the latest entry is relevant and sorted, skip other entries
			if ((result.getFirstByServer(dbUpdate.getServer()) != null) ||
				(!allServersByFilter.contains(dbUpdate.getServer()))) {
				// Records for servers already classified or outside the filter are ignored.
				continue;
			}
			// The pair carries the update named by the record, which may be a cumulative rather
			// than this update.
			Update update = UpdateLoader.loadUpdate(dbUpdate.getUpdateId());
			ServerStatus status;
			if (dbUpdate.getCompleted()) {
				if (dbUpdate.getUpdateId().equals(m_id)) {
					status = ServerStatus.UP_TO_DATE_EXPLICIT;
				} else {
					status = ServerStatus.UP_TO_DATE_IMPLICIT;
				}
			} else {
				if (serversMandatory.contains(dbUpdate.getServer())) {
					status = ServerStatus.APPLY_MADATORY;
				} else {
					// its impossible to know if the update was cumulative or not for failed or started update (only for completed), so calling apply required for all.
					status = ServerStatus.APPLY_REQUIRED;
				}
			}
			ServerUpdatePair pair = new ServerUpdatePair(dbUpdate.getServer(), status, update, dbUpdate.getUpdateTime());
			if (!dbUpdate.getCompleted()) {
				pair.setFailed(true); 
			}
			result.add(pair);
		}
		return result;
	}

	// in case calling is null should query from db 
	private void updateServersByVersion(ServerUpdatePairList servers, ServersVersions calling) throws PssInternalException {	
		// A null argument means the versions are read from UpdatesCache, so callers that already
		// hold versions can avoid that lookup.
		ServersVersions serversVersions;
		if (calling == null) {
			serversVersions = UpdatesCache.getServersVersions(false); 
		} else {
			serversVersions = calling;
		}
		// Servers whose version the manifest does not apply to are blocked. The blocked status
		// keeps whether the server was already up to date, and the change is made through
		// ServerStatus.updateServer.
		for (ServerUpdatePair pair : servers) {
			if (!m_manifest.getVersions().appliesTo(serversVersions.getServerVersion(pair))) {
				if (pair.getStatus().isUpToDate()) {
					ServerStatus.BLOCKED_DUE_TO_VERSION_UP_TO_DATE.updateServer(pair);
				} else {
					ServerStatus.BLOCKED_DUE_TO_VERSION_NOT_UP_TO_DATE.updateServer(pair); 
				}
			}
		}
		// Runs after blocking, so a checked, non-failed server at or above the upgrade version can
		// move from blocked to UP_TO_DATE_STAGING.
		updateServersForUpgradeUpdate(servers, serversVersions);
	}

	private void updateServersForUpgradeUpdate(ServerUpdatePairList servers, ServersVersions serversVersions) throws PssInternalException {		
		UpdateVersion upgradeVersion = m_manifest.getVersions().getI3UpgradeVersion();
		if (upgradeVersion == null) {
			return;
		}
		for (ServerUpdatePair pair : servers) {
			if (!pair.isChecked() || pair.isFailed()) {
				// relate only to checked operations that did not fail
				continue;
			}
			if (upgradeVersion.isLowerOrEqualThan(serversVersions.getServerVersion(pair.getServer()))) {
				pair.setStatus(ServerStatus.UP_TO_DATE_STAGING);
			}
		}
	}

	/**
	 * Memoized per update id, server and includeCumulative flag, since the worker may touch the
	 * database for every cumulative.
	 */
	public boolean isServerRequireInstall(DbServer dbServer, boolean includeCumulative) throws PssInternalException {
		Boolean result = UpdatesCache.getIsServerRequireInstall(m_id, dbServer, includeCumulative);
		if (result != null) {
			return result;
		}
		result = isServerRequireInstallWorker(dbServer, includeCumulative);
		UpdatesCache.setIsServerRequireInstall(m_id, dbServer, includeCumulative, result);
		return result;
	}

	/**
	 * Walks this update, plus every newer cumulative when the flag is set, and returns false at
	 * the first update that shows the server is covered. That happens when the server version
	 * already reaches the update's upgrade version, or when the update completed on the server's
	 * proxy and no required row remains for the server. Updates not completed on the proxy are
	 * skipped, and a remaining required row means still pending.
	 */
	private boolean isServerRequireInstallWorker(DbServer dbServer, boolean includeCumulative) throws PssInternalException {
		UpdatesSet checked = new UpdatesSet();
		if (includeCumulative) {
			checked = getAllCumulativeNewer();
		}
		checked.add(this);
		for (Update update : checked) {
			// check for up to date by version is first since it should be fast and release us from other time consuming operations
			if (update.isServerUpToDateByVersion(dbServer)) {
				return false;
			}
			if (update.getInstalledCompleteMinimumTime(dbServer.getProxy()) == 0) { 
				// relate only to installed installations
				continue;
			}
			if (UpdatesCache.getUpdateRequiredEntryFound(update.getId(), dbServer)) {
				continue;
			}
			return false;
		}
		// neither this update nor any of the cumulatives is installed on this server
		return true;
	}

	/**
	 * Without an upgrade version a server is never considered up to date by version. Otherwise a
	 * server version equal to or above it counts.
	 */
	private boolean isServerUpToDateByVersion(DbServer dbServer) throws PssInternalException {
		UpdateVersion upgradeVersion = m_manifest.getVersions().getI3UpgradeVersion();
		if (upgradeVersion == null) {
			return false;
		}
		ServersVersions versions = UpdatesCache.getServersVersions(false);
		UpdateVersion serverVersion = versions.getServerVersion(dbServer);
		if (upgradeVersion.isHigherThan(serverVersion)) {
			return false;
		}
		return true;
	}
	
	// cumulative is not relevant for the prerequisites
	// mode specify since its relevant for the update tasks
	public ServerAndUpdateNodes getPrerequisitesAndUpdateToCumulative(AppliedUpdates appliedUpdates, DbServer dbServer, UpdateCheckedMode mode) throws PssInternalException {
		// Mandatory-server nodes are added first, then one node per manifest prerequisite. A
		// prerequisite that returns null adds nothing.
		ServerAndUpdateNodes prerequisites = new ServerAndUpdateNodes();
		addMadatoryPrerequisites(dbServer, prerequisites, mode);
		for (UpdatePrerequisite prerequisite : m_manifest.getPrerequisites()) {
			ServerAndUpdateNode requirement = prerequisite.getPrerequisitesAndUpdateToCumulative(appliedUpdates, dbServer, mode);
			if (requirement != null) {
				prerequisites.add(requirement);
			}
		}
		return prerequisites;
	}

	/**
	 * For each mandatory filter server on the same proxy as dbServer, other than dbServer itself,
	 * that still requires this update or a cumulative, it adds a node. The node takes the status
	 * and time from the cached per-server classification.
	 */
	private void addMadatoryPrerequisites(DbServer dbServer, ServerAndUpdateNodes prerequisites, UpdateCheckedMode mode) throws PssInternalException {
		for (DbServer mandatoryServer : getServersByFilter(true, true)) {
			if (mandatoryServer.equals(dbServer)) {
				// without prerequisite of itself
				continue;
			}
			// we want to act as someone is pointing to us
			if (!mandatoryServer.getProxy().equals(dbServer.getProxy())) {
				// relate only to same cluster
				continue;
			}
			if (!isServerRequireInstall(mandatoryServer, true)) {
				// already equal to mandatory server update or cumulative
				continue;
			}
			// note that we are calling for machine specific servers and only on the servers that require this update.
			ServerUpdatePair pair = getServersPerUpdate(null).getFirstByServer(mandatoryServer);
			ServerAndUpdateNode node = new ServerAndUpdateNode(mandatoryServer, pair.getStatus(), this, mode, new UpdatePrerequisiteMandatory(), pair.getUpdateTime());
			prerequisites.add(node);
		}
	}
	
	// force checking all servers agains their installed updates
	public void updateRequiredForAllProxiesServers() throws PssInternalException {
		// Refreshes required rows on every proxy. Proxies where this update has already completed
		// are left unchanged by updateRequiredTable.
		for (DbProxy dbProxy : DbProxies.loadAll(true)) {
			updateRequiredTable(true, this, null, dbProxy);
		}
	}
	
	// force checking all servers of proxy agains their installed updates
	public void updateRequiredForProxyServers(DbProxy dbProxy) throws PssInternalException {
		updateRequiredTable(true, this, null, dbProxy);
	}

	private void removeServerRequired(DbServer dbServer) throws PssInternalException {
		updateRequiredTable(false, this, dbServer, null);
	}
	
	/**
	 * Must run on the main thread and is synchronized across all updates. In add mode removeServer
	 * is ignored. Rows are written only while the update has no completed install on the proxy,
	 * one per filter server of that proxy, so they fix the set of servers that still need it. In
	 * remove mode dbProxy is ignored and the row for the given server is deleted if present.
	 */
	synchronized public static void updateRequiredTable(boolean addRowsMode, Update update, DbServer removeServer, DbProxy dbProxy) throws PssInternalException  {
		MainThread.verifyMainThread();
		if (addRowsMode) {
			if (update.getInstalledCompleteMinimumTime(dbProxy) != 0) { 
				// relate only to uninstalled at site updates
				return;
			}
			for (DbServer dbServer : update.getServersByFilter(false, true)) {
				if (dbServer.getProxy().equals(dbProxy)) {
					DbUpdateRequired dbUpdateRequired = new DbUpdateRequired(dbServer, update.getId(), true);
					dbUpdateRequired.addOrUpdate();
				}
			}
		} else {
			DbUpdateRequired dbUpdateRequired = DbUpdateRequired.load(update.getId(), removeServer, false);
			if (dbUpdateRequired != null) {
				dbUpdateRequired.delete();
			}
		}
	}
	
	/**
	 * Required rows are refreshed before the incomplete start record is written. A first install
	 * on the proxy still has minimum time 0 at that point, so the rows are created. Clearing the
	 * cache makes memoized times and statuses pick up the new record.
	 */
	public void updateInstallStart(DbServer dbServer) throws PssInternalException {
		MainThread.verifyMainThread();
		updateRequiredForProxyServers(dbServer.getProxy());
		DbUpdate dbUpdate = new DbUpdate(dbServer, m_id, true);
		dbUpdate.setCompleted(false);
		dbUpdate.addOrUpdate();
		UpdatesCache.clearCache();
	}
	
	/**
	 * After the completed record is written, this server's required row is removed, so
	 * required-row lookups no longer treat it as pending. The cache is cleared so the next queries
	 * see both changes.
	 */
	public void updateInstallComplete(DbServer dbServer) throws PssInternalException {
		MainThread.verifyMainThread();
		DbUpdate dbUpdate = new DbUpdate(dbServer, m_id, true);
		dbUpdate.setCompleted(true);
		dbUpdate.addOrUpdate();
		removeServerRequired(dbServer);
		UpdatesCache.clearCache();
	}

	/**
	 * Upgrade updates require every server to be acceptable, while normal updates require only one
	 * matching server. With showWarning false a failure returns false; otherwise an InfraException
	 * with an error number is thrown.
	 */
	public boolean isOkForInstallation(GuiApi guiApi, boolean showWarning) throws PssInternalException {
		if (m_manifest.getVersions().isUpgrade()) {
			return isOkForInstallationUpgrade(guiApi, showWarning);
		} else {
			return isOkForInstallationNormal(guiApi, showWarning);
		}
	}
	
	private boolean isOkForInstallationUpgrade(GuiApi guiApi, boolean showWarning) throws PssInternalException {	
		// A server is acceptable when it matches either the manifest versions or the ignored
		// versions. Example: three servers, two matching versions and one matching ignored
		// versions, gives true. If that third server matches neither, it is listed by name in the
		// exception.
		DbServers serversNotOk = new DbServers();
		for (ServerVersion server : UpdatesCache.getServersVersions(false).getServers()) {
			if (m_manifest.getVersions().appliesTo(server.getVersion())) {
				continue;
			}
			if (m_manifest.getVersionsIgnored().appliesTo(server.getVersion())) {
				continue;
			}
			serversNotOk.add(server.getServer());
		}
		if (serversNotOk.size() == 0) {
			return true;
		}
		
		if (!showWarning) {
			return false;
		}

		InfraException e = new InfraException(null, "some servers not match update version");
		e.setParameter("update", m_id.toString());
		e.setParameter("versions", m_manifest.getVersions().toString());
		e.setParameter("servers",  serversNotOk.getNamesList());
		e.setErrorNumber(Update.ERROR_SOME_SERVERS_VERSION_NO_MATCH);
		throw e;
	}

	private boolean isOkForInstallationNormal(GuiApi guiApi, boolean showWarning) throws PssInternalException {	
		// Returns true at the first server whose version the manifest applies to. An empty server
		// list falls through to the failure path.
		for (ServerVersion server : UpdatesCache.getServersVersions(false).getServers()) {
			if (m_manifest.getVersions().appliesTo(server.getVersion())) {
				return true;
			}
		}
				
		if (!showWarning) {
			return false;
		}
		
		InfraException e = new InfraException(null, "none of the servers match update version");
		e.setErrorNumber(Update.ERROR_NO_SERVERS_VERSION_MATCH);
		e.setParameter("update", m_id.toString());
		throw e;
	}

	public boolean isInstalledOnAllProxysServers() throws PssInternalException {
		// Updates shipped as part of the DVD count as installed everywhere without any database
		// check.
		if (isIncludedAsPartOfDvd()) {
			return true;
		}
		// its enough to check only the required since after all cumulative of the update are installed on the proxy all servers must have update install (so forget about diff)
		DbServers requireInstall = getServersRequireInstall();
		if (requireInstall.size() > 0) {
			return false;
		}
		return true;
	}

	public boolean isIncludedAsPartOfDvd() throws PssInternalException {
		// The registry value lists ids with each id wrapped in pipes. For "|A|B|", ids A and B
		// match, and an id that merely contains A as a substring does not match unless it is
		// delimited the same way.
		String included = UpdateRegistrySettings.getInstance().getIncludedUpdates();
		if (included.contains("|" + m_id + "|")) {
			return true;
		}
		return false;
	}
	
	public UpdateResources getResources() {
		return m_resources;
	}

	// checks only first level prerequisites, does not recurse.
	// also true when other is a cumulative update newer than a required update
	public boolean depends(Update other) throws PssInternalException {	
		// Only prerequisites naming another update count. A match is either that update itself or
		// an update cumulative-newer than it; for example, if this requires X and other supersedes
		// X, the method returns true.
		for (UpdatePrerequisite prerequisite : m_manifest.getPrerequisites()) {
			if (!(prerequisite instanceof UpdatePrerequisiteAnotherUpdate)) {
				continue;
			}
			UpdatePrerequisiteAnotherUpdate prerequisiteAnotherUpdate = (UpdatePrerequisiteAnotherUpdate)prerequisite;
			Update update = UpdateLoader.loadUpdate(prerequisiteAnotherUpdate.getUpdateId());
			if (update.equals(other)) {
				return true;
			}
			if (other.isCumulativeNewerFor(update)) {
				return true;
			}
		}
		return false;
	}

	public ActionItems getExistingActionItems(boolean pre) throws PssInternalException {
		// Pending items are narrowed to this update's id string and then to the pre or non-pre
		// flag rendered as "true" or "false".
		ActionItems items = ActionItems.getPendingItems();
		items = items.filterByUpdate(m_id.toString());
		items = items.filterBySetupParameter(PRE_ACTION_ITEM_PARAMETER, Boolean.toString(pre));
		return items;
	}
	
	public void print(UiLanguage language, PrintStream out) throws PssInternalException {
		// Uses the cached classification with versions read from the cache.
		ServerUpdatePairList list = getServersPerUpdate(null);
		out.println("Servers for update " + m_id + "\n");
		out.print(list.toString());
		out.print("\n\n");		
	}

	// auto staging servers are included only when the manifest allows auto staging
	public DbServers getServersByFilter(boolean onlyMandatory, boolean getAutoStaging) throws PssInternalException {
		// The caller's request for auto staging servers is honoured only if the manifest also
		// enables auto staging.
		getAutoStaging = getAutoStaging && m_manifest.isAutoStaging();
		return m_manifest.getFilter().getServers(onlyMandatory, getAutoStaging, true);
	}
	
	// return true, if this update collide with another
	public boolean isColliding(Update another) {
		// Collision is symmetric: it holds if either manifest lists the other's id.
		if (m_manifest.getColliding().contains(another.getId())) {
			return true;
		}
		if (another.m_manifest.getColliding().contains(getId())) {
			return true;
		}
		return false;
	}

	// this is the newer collider
	public void handlePackagesRemoval(DbProxy dbProxy) throws PssInternalException {
		// Packages of every colliding update and of every older cumulative are marked deleted on
		// the proxy under this update's id. After that, removeMarkDeleted is called on this
		// update's own package list for the same proxy.
		for (UpdateId collidingId : KnownUpdates.getInstance().getColliding(m_id)) {
			Update colliding = UpdateLoader.loadUpdate(collidingId);
			colliding.removeCollidingPackages(dbProxy, this);
		}
		for (UpdateId cumulativeOlderId : KnownUpdates.getInstance().getAllOlderThan(m_id)) {
			Update cumulativeOlder = UpdateLoader.loadUpdate(cumulativeOlderId);
			cumulativeOlder.removeCollidingPackages(dbProxy, this);			
		}
		m_manifest.getPackages().removeMarkDeleted(dbProxy);
	}
	
	private void removeCollidingPackages(DbProxy dbProxy, Update newInstalledCollidingUpdate) throws PssInternalException {
		m_manifest.getPackages().markDeleted(dbProxy, newInstalledCollidingUpdate.getId());
	}

	public void restart() throws PssInternalException {
		// The time stamp plus a random long give each call its own temp folder for classes, even
		// when two calls happen in the same second.
		String tempFolderForClasses = "./products/i3fp/update/temp/" + new EnhancedTime().getTimeForFileName() + "_" + new Random().nextLong();
		String cdVersion = getManifest().getVersions().getCdVersion();
		UpdatesApplyParameters parameters = new UpdatesApplyParameters(UpdateClassMode.RESTART, null, tempFolderForClasses, null, cdVersion, UiLanguage.DEFAULT, null, new UpdatesIds());
		// Runs the manifest's installer in RESTART mode, using the manifest's CD version, against
		// the main product's installed server.
		m_manifest.getInstaller().invoke(parameters, this, RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer());
	}

	/**
	 * Both public overloads only build the permissions manager, from a user id or from a request
	 * element, and share the check below.
	 */
	public static void verifyPermissions(int userId, boolean viewOnly) throws PssInternalException {
		UserPermissionsManager manager = new UserPermissionsManager(userId);
		verifyPermissions(manager, viewOnly);
	}

	public static void verifyPermissions(Element request, boolean viewOnly) throws PssInternalException {
		UserPermissionsManager manager = new UserPermissionsManager(request);
		verifyPermissions(manager, viewOnly);
	}

	/**
	 * View-only access needs ADMINISTRATE_VIEW, and anything else needs ADMINISTRATE_INSTALL, both
	 * on the technology resource type. The verify call on the manager decides what a missing
	 * permission leads to.
	 */
	private static void verifyPermissions(UserPermissionsManager manager, boolean viewOnly) throws PssInternalException {
		if (viewOnly) {
			manager.verifyPermission(ResourceTypeTechnology.getInstance(), "IN", new Permission[] {UserPermissionsManager.ADMINISTRATE_VIEW});
		} else {
			manager.verifyPermission(ResourceTypeTechnology.getInstance(), "IN", new Permission[] {UserPermissionsManager.ADMINISTRATE_INSTALL});
		}
	}

	// only for serializing to gui, since this is simply view of the update some order is not enforced/requested 
	@Override
	public Parameters getParameters(Object configuration) throws PssInternalException {
		// The configuration object must be a UiLanguage; any other type fails with a
		// ClassCastException.
		UiLanguage language = (UiLanguage)configuration;
		Parameters parameters = new Parameters();
		parameters.setParameter(UPDATE_ID, m_id.toString());
		parameters.setParameter(DESCRIPTION, getShortDescription(language, false));
		return parameters;
	}

	/**
	 * The result is built as optional bold tag, then the version description with the id in
	 * parentheses (or just the id when there is no upgrade version), then the closing tag, then "
	 * - " and the localized title. Example without an upgrade version, plain mode: "id - title".
	 */
	public String getShortDescription(UiLanguage language, boolean isHtml) throws PssInternalException {

		String description;
		if (isHtml) {
			description = "<B>"; 
		} else {
			description = "";
		}
		
		UpdateVersion version = m_manifest.getVersions().getI3UpgradeVersion();
		if (version != null) { 
			String versionDescription = UpdateBaseVersion.getVersionDescription(language, version);
			description += versionDescription + " (" + m_id + ")";
		} else {
			description += m_id.toString();
		}
		
		if (isHtml) {
			description += "</B>";
		}
		
		description += " - " + m_resources.getLanguageResource(language).getTitle();
		return description;		
	}

	/**
	 * Bundling must be allowed in both directions; if either manifest's prerequisites refuse the
	 * other's id, the result is false.
	 */
	public boolean isBundlingAllowed(Update other) throws PssInternalException {
		if (!m_manifest.getPrerequisites().isBundlingAllowed(other.getId())) {
			return false;
		}
		if (!other.getManifest().getPrerequisites().isBundlingAllowed(getId())) {
			return false;
		}
		return true;
	}
}
