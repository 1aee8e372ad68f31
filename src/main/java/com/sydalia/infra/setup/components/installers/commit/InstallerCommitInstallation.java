/*
 * Commits one component installation to the database and deletes pending action items that match
 * it. Install and edit do nothing until PMDB is ready. When it is, they add the installation
 * through its type, keep the stored record when the add reports a new entry so rollbackWorker can
 * remove it, optionally clear matching action items, and report TIME_FOR_COMMIT progress.
 * Uninstall clears matching items and then marks the installation not monitored, and delete clears
 * them and then removes the installation through its type. Priority is chosen from the mode, the
 * installation type and, for uninstall, the kind of setup process.
 */
package com.sydalia.infra.setup.components.installers.commit;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeInterpoint;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerCommitInstallation extends InstallerComponent {
    /**
     * Returned as the estimate for install, edit and uninstall, and reported as progress by
     * install and delete; doUninstall reports none.
     */
    private static final int TIME_FOR_COMMIT = 3;
    /**
     * Stays null unless the type's add returned true, so rollback never removes an installation
     * that existed before this run.
     */
    private DbInstallation m_installationForRollback = null;

    public InstallerCommitInstallation(SetupProcess setupProcess, ComponentInstallation componentInstallation)
            throws PssInternalException {
        super(setupProcess, componentInstallation);
    }

    @Override
    protected void doInstall() throws PssInternalException {
        doInstall(true);
    }
    
    /**
     * The subclass passes false so that it can run its own narrower, per-instance action item
     * deletion instead of this installation-wide one.
     */
    protected void doInstall(boolean isSendActionItemEvent) throws PssInternalException {
        // Returning here reports no progress and records nothing for rollback.
        if (!PmdbManager.getInstance().isReady()) {
            return;
        }
        ComponentInstallationType type = getComponentInstallation().getComponentInstallationType();
        boolean added = type.add(getSetupProcess(), getComponentInstallation().getServer());
        if (added) {
            // only a newly added installation is removed on rollback
            m_installationForRollback = getComponentInstallation().getDbInstallation(false, true); 
        }
        if (isSendActionItemEvent) {
            sendActionItemsEvent();
        }
        getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "commit of " + getComponentInstallation().toString());
    }

    @Override
    protected void doUninstall() throws PssInternalException {
        sendActionItemsEvent();
        ComponentInstallationType type = getComponentInstallation().getComponentInstallationType();
        type.setNotMonitored(getComponentInstallation().getServer());
    }
    
    /**
     * Pending items are narrowed by server proxy and name, then by product code, then by
     * installation code, and the remainder get invokeDeletePerEvent with this component's mode; if
     * no stored installation is found, nothing is deleted.
     */
    private void sendActionItemsEvent() throws PssInternalException {
        // the installation may already be removed
        DbInstallation dbInstallation = getComponentInstallation().getDbInstallation(true, false);
        if (dbInstallation == null) {
            return;
        }
        ActionItems items = ActionItems.getPendingItems();
        items = items.filterByInstallationServer(dbInstallation.getProxy(), dbInstallation.getServer().getName());
        items = items.filterByInstallationProduct(dbInstallation.getProduct().getProductCode());
        items = items.filterByInstallationType(dbInstallation.getType().getInstallationCode());
        items.invokeDeletePerEvent(getComponentInstallation().getMode());
        
    }

    @Override
    protected void doEdit() throws PssInternalException {
        doInstall();
    }

    /**
     * Example: an uninstall of a non-BA type inside a SetupProcessIndepthFocal whose product and
     * installation codes form a framework installation gives COMMIT_UNINSTALL_FRAMEWORK_FOCAL,
     * while the same type in any other process gives COMMIT_UNINSTALL_COLLECTOR.
     */
    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        ComponentInstallationType type = getComponentInstallation().getComponentInstallationType();
        if (getComponentInstallation().getMode() instanceof SetupModeUninstall) {
            if (type.equals(RegisteredProductInfrastructure.TYPE_BA)) {
                return InstallerPriority.COMMIT_UNINSTALL_BA;
            } else {
                if (getSetupProcess() instanceof SetupProcessIndepthFocal) {
                    if (SetupProcessFramework.isFrameworkInstallation(type.getProductCode(),type.getInstallationCode())) {
                        return InstallerPriority.COMMIT_UNINSTALL_FRAMEWORK_FOCAL;
                    } else {
                        return InstallerPriority.COMMIT_UNINSTALL_FOCAL;
                    }
                } else {
                    return InstallerPriority.COMMIT_UNINSTALL_COLLECTOR;
                }
            }
        } else {
            // Checks run in order, so the BA type wins even if its installation code were FOCAL,
            // and an Interpoint type only reaches COMMIT_INSTALL_ADD_ON when it is neither BA nor
            // FOCAL.
            if (type.equals(RegisteredProductInfrastructure.TYPE_BA)) {
                return InstallerPriority.COMMIT_INSTALL_BA;
            } else if (type.getInstallationCode().equals(InstallationCode.FOCAL)) {
                return InstallerPriority.COMMIT_INSTALL_FOCAL;
            } else  if (type instanceof ComponentInstallationTypeInterpoint) {
                return InstallerPriority.COMMIT_INSTALL_ADD_ON;
            } else {
                return InstallerPriority.COMMIT_INSTALL_COLLECTOR;
            }
        }
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return getTimeEstimationInstall();
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return TIME_FOR_COMMIT;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return TIME_FOR_COMMIT;
    }         
    
    @Override
    protected void rollbackWorker() throws PssInternalException {
        if (m_installationForRollback == null) {
            return;
        }
        // The description is read before removal so the trace can still name the installation
        // afterwards.
        String description = m_installationForRollback.getNiceDescription();
        new EntityInstallation(m_installationForRollback).remove(true);
        SetupLogger.trace("installation " + description + " rolledback");
    }

    @Override
    protected void doDelete() throws PssInternalException {
        // Action items are handled before the type removes the installation, because
        // sendActionItemsEvent looks the installation up and skips deletion once it is gone.
        ComponentInstallationType type = getComponentInstallation().getComponentInstallationType();
        sendActionItemsEvent();
        type.remove(getSetupProcess(), getComponentInstallation().getServer());
        getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "commit of " + getComponentInstallation().toString());
    }
}
