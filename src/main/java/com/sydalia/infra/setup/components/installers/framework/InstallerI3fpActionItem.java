/*
 * Manages action items for the i3fp service on a component's server. Install appends an
 * add-to-machine-startup item for Unix servers, then deletes pending i3fp removal items whose
 * folder matches this server's installation folder; edit appends the startup item only when none
 * exists yet for the server. Uninstall appends a removal item, choosing the Windows or Unix
 * resource by OS flavor, plus a remove-from-startup item on Unix, unless the proxy is main and
 * more than one proxy exists. New items go onto the setup process's action item list, and each
 * operation reports two time units.
 */
package com.sydalia.infra.setup.components.installers.framework;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.InstallerServerActionItems;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerI3fpActionItem extends InstallerComponent {
    private static final int TIME = 2;
    /**
     * Resource ids of the removal message for Windows and Unix servers; install clears pending
     * items of both.
     */
    private static final int ACTION_ITEM_REMOVE_I3FP_WIN = 17599;
    private static final int ACTION_ITEM_REMOVE_I3FP_UNIX = 17579;

    public InstallerI3fpActionItem(SetupProcess setupProcess, ComponentInstallation componentInstallation)
            throws PssInternalException {
        super(setupProcess, componentInstallation);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return TIME;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return TIME;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return TIME;
    }

    @Override
    protected void doInstall() throws PssInternalException {
        addToMachineStartup();
        // remove Existing Uninstall Action Item
        removeExistingUninstallActionItem(ACTION_ITEM_REMOVE_I3FP_UNIX);
        removeExistingUninstallActionItem(ACTION_ITEM_REMOVE_I3FP_WIN);

        getSetupProcess().progressReportCompleted(TIME, "action item");
    }

    private void removeExistingUninstallActionItem(int resourceId) throws PssInternalException {
        final DbServer server = getComponentInstallation().getServer();
        ActionItems actionItems = ActionItems.getPendingItems(resourceId);
        // Keeps only items tied to this server's name, so pending removals for other servers are
        // untouched.
        actionItems = actionItems.filterByInstallationServerGlobal(server.getName());
        for (ActionItem actionItem : actionItems.getItems()) {
            boolean toRemove = false;
            // The folder parameter of the item's message is compared with the server's
            // installation folder: exactly on Unix, ignoring case on any other flavor. For
            // example, C:\App and c:\app match on Windows, while /opt/App and /opt/app differ on
            // Unix.
            String folder = actionItem.getResource().getParameters().getParameterValue("folder", true);
            if (server.getOsFlavor() instanceof OsFlavorUnix) {
                if (folder.equals(server.getInstallationFolder())) {
                    toRemove = true;
                }
            } else {
                if (folder.equalsIgnoreCase(server.getInstallationFolder())){
                    toRemove = true;
                }
            }
            if (toRemove) {
                actionItem.delete();
            }
        }

    }

    private void addToMachineStartup() throws PssInternalException {

        // No startup item is added when move-pw-db is true, when the operation mode is RENAME, or
        // when the server's flavor is not the UNIX flavor.
        if (getParameters().getParameterValueAsBooleanWithDefault("move-pw-db", false)) {
            return;
        }

        ServerOperationMode operationMode = ServerOperationMode.produce(getSetupProcess().getParameters());
        if (operationMode.equals(ServerOperationMode.RENAME)) {
            return;
        }
        final DbServer dbServer = getComponentInstallation().getServer();
        if (!dbServer.getOsFlavor().equals(FactoryOsFlavor.UNIX)) {
            return;
        }
        final UiMessage message = new UiMessage(InstallerServerActionItems.ADD_TO_MACHINE_STARTUP);
        message.setParameter("server", dbServer.getName());
        message.setParameter("folder", dbServer.getInstallationFolder());
        ActionItem actionItem = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
        getSetupProcess().getActionItems().add(actionItem);
    }

    @Override
    protected void doUninstall() throws PssInternalException {
        final DbProxy proxy = getSetupProcess().getProxy();
        // Example: main with three proxies returns here, while main as the only proxy continues;
        // non-main proxies always continue. The early return also skips the progress report.
        if (proxy.equals(RegisteredProductInfrastructure.TYPE_MAIN.getProxy()) && DbProxies.loadAll(true).size() > 1) {
            // do not add the action item when uninstalling main, unless it is a single area
            return;
        }

        final DbServer server = getComponentInstallation().getServer();
        // Defaults to the Unix resource; only a Windows flavor switches it, so any other flavor
        // gets the Unix message.
        int resourceId = ACTION_ITEM_REMOVE_I3FP_UNIX;

        if (server.getOsFlavor() instanceof OsFlavorWindows) {
            resourceId = ACTION_ITEM_REMOVE_I3FP_WIN;
        }
        UiMessage message = new UiMessage(resourceId, "remove i3fp service");
        message.setParameter("folder", server.getInstallationFolder());
        ActionItem actionItem = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
        getSetupProcess().getActionItems().add(actionItem);

        // Unix servers also get a remove-from-startup item, matching the startup item that install
        // adds.
        if (server.getOsFlavor() instanceof OsFlavorUnix){
            message = new UiMessage(InstallerServerActionItems.REMOVE_FROM_MACHINE_STARTUP);
            message.setParameter("server", server.getName());
            message.setParameter("folder", server.getInstallationFolder());
            actionItem = new ActionItem(getComponentInstallation(), getSetupProcess(), message);
            getSetupProcess().getActionItems().add(actionItem);
        }

        getSetupProcess().progressReportCompleted(TIME, "action item");
    }

    @Override
    protected void doEdit() throws PssInternalException {
        // Counts existing add-to-machine-startup items for this server across all action items; a
        // new one is appended only when there are none, so repeated edits do not add duplicates.
        if (ActionItems.getAllItems().filterByResourceId(InstallerServerActionItems.ADD_TO_MACHINE_STARTUP)
                .filterByInstallationServer(getComponentInstallation().getServer()).getSize() == 0) {
            addToMachineStartup();
        }
        getSetupProcess().progressReportCompleted(TIME, "action item");
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        return InstallerPriority.INSTALL_NORMAL;
    }
}
