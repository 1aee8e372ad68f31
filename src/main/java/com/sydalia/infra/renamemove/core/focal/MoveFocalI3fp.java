package com.sydalia.infra.renamemove.core.focal;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.alerts.setup.components.installers.InstallerAlertsPoint;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.renamemove.core.server.RenameServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.dormant.DormantActionItem;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.infra.setup.core.server.I3FocalPointFile;
import com.sydalia.infra.time.core.ServersSynchronizerTask;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.time.EnhancedTime;

/**
 * move the focal for i3fp
 *
 */
public class MoveFocalI3fp extends MoveFocal {

	// implemented abstract methods
	@Override
	public void move() throws PssInternalException {
		
		// Database rows are moved to the new server before the old server is switched to BA, and
		// the new server row must exist before the proxy and server updates that follow.
		updateInfraDb(getProxy(), getOldServer(), getNewServer(), false);
		RenameServer.updateProxyEntry(getOldServer(), getNewServer(), getProxy());
		revertOldI3fp();
		DbServer newServer = DbServer.loadByProxyAndName(getProxy(), getNewServer(), false, true);
		updateProxiesMain(newServer);
		RenameServer.updateServers(getNewServer(), getProxy());
		// Must run after revertOldI3fp, while the old server still holds its installations for
		// counting.
		handleAlerts(); // see in the method documentation
		(new ServersSynchronizerTask()).run();
		
		// add action item
		DormantActionItem.createActionItem(newServer);
		
		// Pushes all the database changes made above to the proxy as the final step.
		SyncProxy.syncToProxy(getProxy().getId(), true, true, false, true, true);
	}
	
	// private 
	/**
	 * uninstall the alerts point from the old I3FP, only when the old server has exactly two installations
	 * and one of them is an alerts point installation
	 * @throws PssInternalException 
	 */
	private void handleAlerts() throws PssInternalException {
		
		DbServer oldServer = DbServer.loadByProxyAndName(getProxy(), getOldServer(), false, true);
		DbInstallations installations = oldServer.getInstallations(true);
		// The alerts point is removed only when the old server holds exactly two installations and
		// one of them is an alerts point; any other layout keeps it.
		if (installations.size() != 2) {
			return;
		}
		
		if (installations.filterByInstallationType(RegisteredProductAlertsPoint.INSTALLATION_POINT).size() == 0) {
			return;
		}
		
		// uninstall point - the agent & installations will be update on the DB
		uninstallAlerts(oldServer);
	}

	/**
	 * stop the alerts point agent and uninstall and remove the alerts point from the old server
	 * @param oldServer
	 * @throws PssInternalException
	 */
	private void uninstallAlerts(DbServer oldServer) throws PssInternalException {
		Agent agent = new Agent(oldServer, RegisteredProductAlertsPoint.TYPE_POINT);

		// Control errors are ignored so a stopped or unreachable agent does not stop the
		// uninstall.
		agent.setIgnoreControlErrors(true);
		agent.stopAndWaitForStatus(0L);
				
		// Gives the uninstaller a process context; action items gathered during removal are added
		// at the end.
		SetupProcessDummy process = new SetupProcessDummy(null);
		ComponentInstallation installation = new ComponentInstallation(RegisteredProductAlertsPoint.TYPE_POINT, oldServer);
		new InstallerAlertsPoint(process, installation).doUninstall();
		
		RegisteredProductAlertsPoint.TYPE_POINT.remove(process, oldServer);
		process.getActionItems().invokeAdd();
	}

	/**
	 * revert old i3fp to be ba
	 * @throws PssInternalException
	 */
	private void revertOldI3fp() throws PssInternalException {
		DbServer dbServer = DbServer.loadByProxyAndName(getProxy(), getOldServer(), false, true);

		I3FocalPointFile i3fpFile = new I3FocalPointFile(dbServer);
		i3fpFile.updateFileOnServer();

		// Asks the old server to switch to BA mode; the request body is a placeholder.
		ClientRequestor requestor = new ClientRequestor("in-switch-to-ba", "/server_id/" + dbServer.getId());
		ClientData data = new ClientData(new EnhancedString("dummy").getInputStream());
		try {
		    data = requestor.sendAndReceive(data);
		} catch (CommunicationException e) {
			// Only a connect failure aborts the move, since then the server cannot be reached at
			// all.
			if (CommunicationConnectException.isConnectError(e)) {
				throw e;
			} // other communication errors are ignored, the i3fp is still waited for and its file updated
		}

		// Gives the old server 10 seconds to begin its restart before its listener is polled.
		EnhancedTime.sleep(10000L);

		new ListenerStartupWait(dbServer.getFullName(), dbServer.getPort(), true, null, true).waitForStartup();
		
		// The focal point file is written a second time after the restart so the restarted server
		// reads the current file.
		new I3FocalPointFile(dbServer).updateFileOnServer();
	}
	
	/**
	 * update the infra db tables with the new server name 
	 * @param proxy 
	 * @param oldName
	 * @param newName
	 * @param isLocal 
	 * @throws PssInternalException 
	 */
	public static void updateInfraDb(DbProxy proxy, String oldName, String newName, boolean isLocal) throws
			PssInternalException {
		DbServer oldServer = DbServer.loadByProxyAndName(proxy, oldName, false, true); 
		
		// Order matters: the old focal is switched to BA before the new server gets its focal row,
		// the main installation is moved, and the update history is copied.
		updateInfraDbI3fpToBa(oldServer);
		DbServer newServer = updateInfraDbNewServer(proxy, oldServer, newName, isLocal);
		updateInfraDbMainInstallation(oldServer, newServer);
		updateUpdates(oldServer, newServer);
	}

	/**
	 * update updates table with the new server name
	 * @param oldServer
	 * @param newServer
	 * @throws PssInternalException
	 */
	private static void updateUpdates(DbServer oldServer, DbServer newServer) throws PssInternalException {
		
		// Every update done on the old server is recorded as completed on the new one, so it is
		// not applied again there.
		DbUpdates updates = DbUpdates.loadByServerSortedByTimeStartingFromNewest(oldServer);
		for (DbUpdate oldUpdate : updates) {
			DbUpdate newUpdate = new DbUpdate(newServer, oldUpdate.getUpdateId(), true);
			newUpdate.setCompleted(true);
			newUpdate.addOrUpdate();
		}
		DbUpdatesRequired oldUpdatesRequired = DbUpdatesRequired.loadByServer(oldServer);
		for (DbUpdateRequired oldRequired : oldUpdatesRequired) {
			// Pending required updates carry over unchanged to the new server.
			DbUpdateRequired newRequired = new DbUpdateRequired(newServer, oldRequired.getUpdateId(), true);
			newRequired.addOrUpdate();
		}
	}

	/**
	 * update the main installation table with the new server name (if needed)
	 * @param oldServer
	 * @param newServer
	 * @throws PssInternalException
	 */
	private static void updateInfraDbMainInstallation(DbServer oldServer, DbServer newServer)
			throws PssInternalException {
		DbInstallation mainInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
		// Only moves the main installation when it sat on the old server.
		if (mainInstallation.getServer().equals(oldServer)) {
			mainInstallation.setServer(newServer);
			mainInstallation.update();
		}
	}

	/**
	 * insert new focal point to the infra
	 * @param proxy
	 * @param oldServer
	 * @param newName
	 * @param isLocal in local mode the new server details are taken from the local machine
	 * @return
	 * @throws PssInternalException 
	 */
	private static DbServer updateInfraDbNewServer(DbProxy proxy, DbServer oldServer, String newName, boolean isLocal)
			throws PssInternalException {
		// An existing server row with the new name is reused; otherwise the old server row is
		// cloned under the new name.
		DbServer newServer = DbServer.loadByProxyAndName(proxy, newName, false, false);
		if (newServer == null) {
			EntityServer entityServer = new EntityServer(oldServer.getProxy(), newName, newName);
			newServer = entityServer.addClone(oldServer);
		}
		
		EntityInstallation entityInstallation;
		// The focal row is added only when missing, which keeps reruns from duplicating it.
		if (!RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(newServer, false)) {
			entityInstallation = new EntityInstallation(newServer, RegisteredProductInfrastructure.TYPE_FOCAL);
			entityInstallation.add(getVersion(oldServer));
		}
		
		// The proxy must see the new server before its OS details are read from it.
		SyncProxy.syncToProxy(newServer.getProxy().getId(), true, false, false, true, true);
		
		updateInfraDbNewServerDetails(newServer, isLocal);
		
		return newServer;
	}

	/**
	 * update new server with its os details and installation folder
	 * @param newServer
	 * @param isLocal 
	 * @throws PssInternalException 
	 */
	private static void updateInfraDbNewServerDetails(DbServer newServer, boolean isLocal) throws PssInternalException {

		GetOs getOs; 
		String folder; 
		// Local mode reads OS and folder from this machine; otherwise both are queried from the
		// new server's listener at its name and port.
		if (isLocal) {
			getOs = new GetOs();
			folder = EnhancedFile.getCurrentFolder();
		} else {
			getOs = new GetOs(newServer.getFullName(), newServer.getPort());
			ListenerIdCheck check = new ListenerIdCheck(newServer.getFullName(), newServer.getPort());
			folder = check.getFolder();
		}
		getOs.invoke();
		getOs.fillDbServer(newServer);
		
		newServer.setInstallationFolder(folder);
		newServer.update();
	}

	/**
	 * change the old i3fp installation type to BA
	 * @param oldServer
	 * @throws PssInternalException
	 */
	private static void updateInfraDbI3fpToBa(DbServer oldServer) throws PssInternalException {
		// A missing focal installation on the old server is tolerated and nothing is changed.
		DbInstallation oldI3fpInstallation = DbInstallation.loadByServerAndComponentInstallationType(oldServer,
				RegisteredProductInfrastructure.TYPE_FOCAL, false, false);
		if (oldI3fpInstallation != null) {
			oldI3fpInstallation.setType(DbInstallationType.loadByCode(
					RegisteredProductInfrastructure.INSTALLATION_BA, true));
			oldI3fpInstallation.update();
		}
	}

	/**
	 * get the version to be uses for new focal point
	 * @param oldServer
	 * @return
	 * @throws PssInternalException
	 */
	private static String getVersion(DbServer oldServer) throws PssInternalException {
		// The new focal takes the version of the first infrastructure installation found on the
		// old server.
		return oldServer.getInstallations(false).filterByProduct(
				RegisteredProductInfrastructure.PRODUCT_CODE).getFirst().getVersion();
	}
	
	/**
	 * update proxies definitions
	 * @param server 
	 * @throws PssInternalException 
	 */
	public static void updateProxiesMain(DbServer server) throws PssInternalException {
		
		RenameMoveLogger.getLogger().fine("update proxies");
		// Proxy definitions are only rewritten when this server holds the main installation.
		if (!RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(server, false)) {
			return; 
		}
		
		DbProxy mainProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
		
		DbProxies proxies = DbProxies.loadAll(true);
		for (DbProxy dbProxy : proxies) {
			boolean local = false;
			// The proxy that owns the main installation is marked local; all others are marked
			// remote.
			if (mainProxy.equals(dbProxy)) {
				local = true;
			}
			Attach.setProxyMain(dbProxy, local);
		}
	}
}
