/*
 * Commits the link between a component installation and one database instance on top of the
 * installation-level commit it extends. Install first runs the parent's commit without its action
 * item event when a rerun is allowed or no stored installation is found. It then adds the instance
 * through the collector type, deletes action items matching both the installation and the
 * instance, and reports progress. Uninstall and delete clear the instance's action items and fall
 * through to the parent's installation-level work only for the last instance. The time estimates
 * add the parent's commit time to this class's own.
 */
package com.sydalia.infra.setup.components.installers.commit;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.components.ComponentInstallationPerInstance;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerCommitInstallationInstance extends InstallerCommitInstallation {
    /**
     * Separate from the parent's constant with the same value, so the summed estimates below come
     * to 3 + 3 = 6.
     */
    private static final int TIME_FOR_COMMIT = 3;
    /**
     * The same object handed to the parent, kept with its per-instance type so the instance
     * lookups and collector type need no casts.
     */
    private ComponentInstallationPerInstance m_installation;

    public InstallerCommitInstallationInstance(SetupProcess setupProcess, ComponentInstallationPerInstance componentInstallationPerInstance)
            throws PssInternalException {
        super(setupProcess, componentInstallationPerInstance);
        m_installation = componentInstallationPerInstance;
    }
    
    @Override
    protected InstallerPriority getPriority() {
        if (m_installation.getMode() instanceof SetupModeUninstall) {
            return InstallerPriority.COMMIT_UNINSTALL_FIRST;
        } else {
            // Fixed values override the parent's type-based choice, so every per-instance commit
            // gets the same priority within a mode.
            return InstallerPriority.COMMIT_INSTALL_CONNECTION;
        }
    }

    @Override
    protected void doInstall() throws PssInternalException {
        // When the parent commit runs, it reports its own TIME_FOR_COMMIT progress, which the
        // summed install estimate covers; the parent's doEdit also lands here through doInstall.
        if (isInstallationCommitRequired()) {
            super.doInstall(false);
        }
        ComponentInstallationTypeCollector type = m_installation.getComponentInstallationType();
        // The instance lookup includes unmonitored instances only when the server operation mode
        // allows a rerun.
        boolean includeUnmonitored = false;
        if (ServerOperationMode.produce(getParameters()).isAllowRerun()) {
            includeUnmonitored = true;
        }
        DbInstance dbInstance = m_installation.getDbInstance(includeUnmonitored, true);
        type.add(getSetupProcess(), getComponentInstallation().getServer(), dbInstance);
        sendActionItemsEvent(dbInstance);
        getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "commit of " + getComponentInstallation().toString() + " for instance " + dbInstance.getNiceDescription());
    }

    /**
     * A rerun always recommits the installation; otherwise the commit happens only when
     * getDbInstallation(false, false) finds no stored record.
     */
    private boolean isInstallationCommitRequired() throws PssInternalException {
        if (ServerOperationMode.produce(getParameters()).isAllowRerun()) {
            return true;
        }
        if (getComponentInstallation().getDbInstallation(false, false) == null) {
            return true;
        }
        return false;
    }

    /**
     * The three installation filters match the parent's, and then the instance name, instance
     * server proxy and name, and technology code narrow the set to this one instance.
     */
    private void sendActionItemsEvent(DbInstance dbInstance) throws PssInternalException {
        DbInstallation dbInstallation = getComponentInstallation().getDbInstallation(true, true);
        ActionItems items = ActionItems.getPendingItems();
        items = items.filterByInstallationServer(dbInstallation.getProxy(), dbInstallation.getServer().getName());
        items = items.filterByInstallationProduct(dbInstallation.getProduct().getProductCode());
        items = items.filterByInstallationType(dbInstallation.getType().getInstallationCode());
        
        items = items.filterByInstanceName(dbInstance.getName());
        items = items.filterByInstanceServer(dbInstance.getServer().getProxy(), dbInstance.getServer().getName());
        items = items.filterByTechnology(dbInstance.getTechnologyCode());
        items.invokeDeletePerEvent(m_installation.getMode());
    }
    
    @Override
    protected void doUninstall() throws PssInternalException {
        DbInstance dbInstance = m_installation.getDbInstance(false, true);
        sendActionItemsEvent(dbInstance);
        // Example: with three instances counted, only this instance's items are cleared; with
        // exactly one, the parent's uninstall also clears installation-wide items and marks the
        // installation not monitored.
        int numberOfInstancesConnected = getNumberOfMonitoredInstances();
        if (numberOfInstancesConnected == 1) {
            super.doUninstall();
        }
    }
    
    private int getNumberOfMonitoredInstances() throws PssInternalException {
        DbInstallation dbInstallation = getComponentInstallation().getDbInstallation(false, true);
        DbInstanceInstallations dbInstanceInstallations = dbInstallation.getInstallationInstances(false);
        int numberOfInstancesConnected = dbInstanceInstallations.size(); // we are un monitoring one instance.
        return numberOfInstancesConnected;
    }

    @Override
    protected void doDelete() throws PssInternalException {
        ComponentInstallationTypeCollector type = m_installation.getComponentInstallationType();
        DbInstance dbInstance = m_installation.getDbInstance(true, true);
        sendActionItemsEvent(dbInstance);
        type.remove(getSetupProcess(), getComponentInstallation().getServer(), dbInstance);
        getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "commit of " + getComponentInstallation().toString() + " for instance " + dbInstance.getNiceDescription());
       
        // Counted after the type removed this instance, so zero means none remain, and the
        // parent's uninstall and delete then both run; each deletes installation-wide items, and
        // delete removes the installation and reports another TIME_FOR_COMMIT.
        if (getComponentInstallation().getDbInstallation(true, true).getInstallationInstances(true).size() == 0){
            // Last instance removed
            super.doUninstall();
            super.doDelete();    
        }       
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        // Gives 3 + 3 = 6, and the parent's getTimeEstimationEdit calls this override, so edit is
        // estimated at 6 too.
        return TIME_FOR_COMMIT + super.getTimeEstimationInstall();
    }
    
    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return TIME_FOR_COMMIT + super.getTimeEstimationUninstall();
    }    
}
