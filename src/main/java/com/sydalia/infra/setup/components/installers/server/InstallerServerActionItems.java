/*
 * Keeps the admin's pending action items (manual-step messages) for a server component in step
 * with edit, install and uninstall. Each item is a UiMessage identified by a resource id and
 * tagged with the server name and installation folder. addActionItem builds an item and queues it
 * on the setup process. removeExistingUninstallActionItem deletes pending items of one resource id
 * whose server and folder match. Install clears leftover uninstall-type items, uninstall queues
 * either full-removal items or an optional-uninstall item, and edit switches the
 * optional-uninstall and replace-IP items on or off.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.instance.InstanceUninstallErrorHandler;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerCheck;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerServerActionItems extends InstallerComponent {

	/**
	 * Progress units that install and uninstall report on completion and also return as their time
	 * estimates, so the reported and the estimated amounts match.
	 */
	private static final int TIME = 2;
	/**
	 * Resource ids for the messages. removeExistingUninstallActionItem looks pending items up by
	 * these same ids, so an id used to add an item must also be the one used to remove it.
	 */
	private static final int OPTIONAL_UNINSTALL = 17327;
	private static final int DELETE_FOLDER_WINDOWS = 17325;
	private static final int DELETE_FOLDER_UNIX = 17326;

	/**
	 * Public ids, so other classes can pass them to the public static
	 * removeExistingUninstallActionItem.
	 */
	public static final int ADD_TO_MACHINE_STARTUP = 17697;
	public static final int REMOVE_FROM_MACHINE_STARTUP = 17698;
	public static final int REMOVE_SERVER_LEFTOVERS_WIN = 17583;
	public static final int REMOVE_SERVER_LEFTOVERS_UNIX = 17584;
	public static final int REPLACE_IP_WITH_HOSTNAME = 17701;

	/**
	 * Parameter keys that addActionItem writes into every item and that isEqualServer and
	 * isEqualFolder read back. Renaming either key would stop existing items from matching.
	 */
	public static final String FOLDER = "folder";
	public static final String SERVER = "server";

	//*******************************************************************************************
	//constructor
	//*******************************************************************************************
	public InstallerServerActionItems(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	//*******************************************************************************************
	//overriding: InstallerComponent
	//*******************************************************************************************
	@Override
	protected void doEdit() throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();

		// If a product is installed on the server, delete the existing optional-uninstall item
		//
		if (RegisteredProductInfrastructure.containsProductInstallation(dbServer, false)) {
			removeExistingUninstallActionItem(dbServer, InstallerServerActionItems.OPTIONAL_UNINSTALL);
		}

		// Otherwise, create the optional-uninstall item,
		// unless this is a server-remover process
		//
		else if (!InstallerServer.isServerRemover(getSetupProcess())) {
			addActionItem(InstallerServerActionItems.OPTIONAL_UNINSTALL, getParametersForUninstallOptional(dbServer), ActionItemOrigin.UNINSTALL);
		}

		// The database flag is only the default. A parameter named after the server overrides it;
		// for server "srv1" the key is "server-machine-use-communication-relay-srv1".
		boolean bUseRelay = getComponentInstallation().getServer().getRelay();
		bUseRelay = getSetupProcess().getParameters().getParameterValueAsBooleanWithDefault("server-machine-use-communication-relay-" + dbServer.getName(), bUseRelay);
		if( bUseRelay ) {
			// When the relay is in use, the i3fp connection check is skipped. Any pending
			// replace-IP-with-hostname item for this server and folder is deleted.
			removeExistingUninstallActionItem(dbServer, REPLACE_IP_WITH_HOSTNAME);
		}else {
			handleI3fpResolving();
		}
	}

	/**
	 * Acts only on monitored servers whose i3fp connection check fails at the server's full name
	 * and port. It records the disabled direct indication and then queues the replace-IP item. A
	 * PssInternalException is swallowed when InstanceUninstallErrorHandler reports it handled, and
	 * rethrown otherwise.
	 */
	private void handleI3fpResolving() throws PssInternalException {
		try {
			DbServer dbServer = getComponentInstallation().getServer();
			if (!dbServer.getMonitored()) { //Not monitored server
				return;
			}

			ServerCheck serverCheck = new ServerCheck(dbServer.getFullName(), dbServer.getPort());
			if (serverCheck.canConnectToI3fp()) { // i3fp works fine
				return;
			}

			InstallerServerRelayAndJava.updateDisableDirectIndication(dbServer.getFullName(), dbServer.getPort(), true);
			// No extra parameters and no origin, so the item carries only the server, folder and
			// i3fp-server values that addActionItem sets.
			addActionItem(REPLACE_IP_WITH_HOSTNAME, null, null);
		}catch(PssInternalException pssInternalException) {
			final InstanceUninstallErrorHandler errorHandler = new InstanceUninstallErrorHandler(getSetupProcess());
			// A handled error is swallowed so that the edit goes on without the replace-IP item.
			if( errorHandler.handleError(pssInternalException)) {
				// Do Nothing
			}
			else {
				throw pssInternalException;
			}
		}
	}

	@Override
	protected void doInstall() throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();

		// If this is Unix, tell the admin to add the script of i3pss to the machine startup
		//
		if (dbServer.getOsFlavor() instanceof OsFlavorUnix) {
			// Null parameters and origin: the message gets only the standard server, folder and
			// i3fp-server values.
			addActionItem(ADD_TO_MACHINE_STARTUP, null, null);
		}

		// A fresh install makes uninstall-type items for the same server and folder obsolete, so
		// they are deleted. An example is a delete-folder item queued by an uninstall of that
		// folder.
		removeExistingUninstallActionItem(dbServer, DELETE_FOLDER_UNIX);
		removeExistingUninstallActionItem(dbServer, DELETE_FOLDER_WINDOWS);
		removeExistingUninstallActionItem(dbServer, REMOVE_FROM_MACHINE_STARTUP);
		removeExistingUninstallActionItem(dbServer, REMOVE_SERVER_LEFTOVERS_UNIX);
		removeExistingUninstallActionItem(dbServer, REMOVE_SERVER_LEFTOVERS_WIN);

		// Reports TIME units, which matches getTimeEstimationInstall.
		getSetupProcess().progressReportCompleted(TIME, "server action item");
	}

	/**
	 * Deletes only the pending items of this resource id whose server name and folder both match.
	 * For example, an item for the same server name but another installation folder is kept.
	 */
	public static void removeExistingUninstallActionItem(DbServer dbServer, int resourceId) throws PssInternalException {

		ActionItems ai = ActionItems.getPendingItems(resourceId);
		for (ActionItem actionItem : ai.getItems()) {
			// A mismatch on either the server or the folder skips the item.
			if (!isEqualServer(dbServer, actionItem) || !isEqualFolder(dbServer, actionItem)) {
				continue;
			}
			actionItem.delete();
		}
	}

	private static boolean isEqualServer(DbServer dbServer, ActionItem actionItem) throws PssInternalException {

		String server = actionItem.getResource().getParameters().getParameterValue(SERVER, true);
		// The stored server name is compared case-sensitively with the DbServer name.
		if (server.equals(dbServer.getName())) {
			return true;
		}

		return false;
	}

	private static boolean isEqualFolder(DbServer dbServer, ActionItem actionItem) throws PssInternalException {

		String installationFolder = actionItem.getResource().getParameters().getParameterValue(FOLDER, true);
		// Both folders go through the same getStandardName(false, false) call, so they are
		// compared in one form.
		installationFolder = (new EnhancedFile(installationFolder)).getStandardName(false, false);

		String serverFolder = (new EnhancedFile(dbServer.getInstallationFolder())).getStandardName(false, false);
		// Unix folders must match exactly. Other flavors ignore case, so "C:\App" matches "c:\app"
		// there, while "/opt/App" and "/opt/app" differ on Unix.
		if (dbServer.getOsFlavor() instanceof OsFlavorUnix) {
			if (installationFolder.equals(serverFolder)) {
				return true;
			}
		} else {
			if (installationFolder.equalsIgnoreCase(serverFolder)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		DbServer dbServer = getComponentInstallation().getServer();

		// If this server requires full removal, create the 'delete folder' item
		//
		if (InstallerServer.isUninstallRequired(getSetupProcess(), dbServer)) {
			// Unix gets a startup-removal item to pair with ADD_TO_MACHINE_STARTUP from install.
			// Other flavors get only the delete-folder item.
			if (dbServer.getOsFlavor() instanceof OsFlavorUnix) {
				addActionItem(DELETE_FOLDER_UNIX, null, null);
				addActionItem(REMOVE_FROM_MACHINE_STARTUP, null, null);
			} else {
				addActionItem(DELETE_FOLDER_WINDOWS, null, null);
			}
			// Full removal replaces the optional-uninstall choice, so any pending
			// optional-uninstall item for this server and folder is deleted.
			removeExistingUninstallActionItem(dbServer, OPTIONAL_UNINSTALL);
		}

		// Otherwise, create the optional-uninstall item
		//
		else {
			// Unlike the edit path, no origin is set on this item.
			addActionItem(OPTIONAL_UNINSTALL, getParametersForUninstallOptional(dbServer), null);
		}

		getSetupProcess().progressReportCompleted(TIME, "server action item");
	}

	//*******************************************************************************************
	//helpers
	//*******************************************************************************************
	private Parameters getParametersForUninstallOptional(DbServer dbServer) throws PssInternalException {
		// Builds the CLI arguments for an uninstall run. Pre-increment numbers the dynamic
		// parameters from 1 to 5: "cli-dynamic-parameter-to-replace1" is "setup-process=server",
		// and the fifth is "uninstall-ignore=false" when that parameter is absent.
		Parameters parameters = new Parameters();
		parameters.setParameter("cli-action", "setup");
		int index = 0;
		parameters.setParameter("cli-dynamic-parameter-to-replace" + (++index), "setup-process=server");
		parameters.setParameter("cli-dynamic-parameter-to-replace" + (++index), "setup-mode=" + FactorySetupMode.UNINSTALL);
		parameters.setParameter("cli-dynamic-parameter-to-replace" + (++index), "handle-server-machine-name=" + dbServer.getName());
		parameters.setParameter("cli-dynamic-parameter-to-replace" + (++index), "detected-proxy-id=" + dbServer.getProxy().getId());

		boolean ignore = getParameters().getParameterValueAsBooleanWithDefault("uninstall-ignore", false);
		parameters.setParameter("cli-dynamic-parameter-to-replace" + (++index), "uninstall-ignore=" + ignore);
		return parameters;
	}

	private void addActionItem(int resourceId, Parameters parameters, ActionItemOrigin origin) throws PssInternalException {
		// This parameter disables every action item this class would add, on all three paths.
		if (getParameters().getParameterValueAsBooleanWithDefault("disable-server-action-items", false)) {
			return;
		}
		DbServer dbServer = getComponentInstallation().getServer();
		UiMessage uiMessage = new UiMessage(resourceId);
		// The caller's parameters go in first. The server, folder and i3fp-server values are set
		// after them.
		if (parameters != null) {
			uiMessage.setParameters(parameters);
		}
		uiMessage.setParameter(SERVER, dbServer.getName());
		uiMessage.setParameter(FOLDER, dbServer.getInstallationFolder());
		// i3fp-server is the full name of the server where the FOCAL infrastructure for this
		// setup's proxy is installed.
		uiMessage.setParameter("i3fp-server", RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy()).getFullName());
		ActionItem actionItem = new ActionItem(getComponentInstallation(), getSetupProcess(), uiMessage);
		if (origin != null) {
			actionItem.setOrigin(origin);
		}
		getSetupProcess().getActionItems().add(actionItem);
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		// Runs after commit in both modes, with a separate priority for uninstall.
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.POST_COMMIT_UNINSTALL;
		} else {
			return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
		}
	}

	//*******************************************************************************************
	//overriding: InstallerComponent
	//*******************************************************************************************
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Edit reports no progress (doEdit never calls progressReportCompleted), so its estimate
		// is 0.
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME;
	}

}
