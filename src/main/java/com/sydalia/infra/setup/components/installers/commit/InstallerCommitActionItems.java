/*
 * Commits pending action items once per run: when the PMDB manager reports ready, it calls
 * invokeAdd on the setup process's action items, has the cached server versions (fetched with
 * false) handle action items, and reports WEIGHT progress. When it is not ready, the whole commit
 * is delegated to PmdbManager.actionItemsCommit with the setup process. Edit runs the install path
 * directly, while delete and uninstall share doRemoveWorkOnce and the m_done flag, so only the
 * first of them does the work. Priority depends only on whether the setup mode is an uninstall.
 */
package com.sydalia.infra.setup.components.installers.commit;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerCommitActionItems extends InstallerProcessOnce {
    /**
     * Used both as the progress reported after a commit and as the estimate for every mode, so
     * estimates and reported progress agree.
     */
    private static final int WEIGHT = 1;
    /**
     * Set only after doInstall returns normally; if doInstall throws, the flag stays false and a
     * later delete or uninstall on this instance tries again.
     */
    private boolean m_done = false;

    public InstallerCommitActionItems(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected void doEdit() throws PssInternalException {
        doInstall();
    }

    @Override
    protected void doInstall() throws PssInternalException {
        PmdbManager pmdb = PmdbManager.getInstance();
        if (pmdb.isReady()) {
            commit();
            getSetupProcess().progressReportCompleted(WEIGHT, "action items commit");
        } else {
            // No progress is reported here in this branch; the delegated call receives the setup
            // process instead.
            pmdb.actionItemsCommit(getSetupProcess());
        }
    }

    @Override
    protected void doDelete() throws PssInternalException {
        doRemoveWorkOnce();
    }    
        
    
    @Override
    protected void doUninstall() throws PssInternalException {
        doRemoveWorkOnce();
    }

    /**
     * Delete and uninstall can both reach this on the same installer, and the flag turns the
     * second call into a no-op.
     */
    private void doRemoveWorkOnce() throws PssInternalException {
        if (m_done) {
            return;
        } else {
            doInstall();
            m_done = true;
        }
    }
    
    private void commit() throws PssInternalException {
        // Items are added first, and only then are the cached server versions asked to handle
        // action items.
        getSetupProcess().getActionItems().invokeAdd();
        UpdatesCache.getServersVersions(false).handleActionItems();
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
            return InstallerPriority.COMMIT_UNINSTALL_ACTION_ITEMS;                         
        } else {
            return InstallerPriority.COMMIT_INSTALL_ACTION_ITEMS;
        }
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return getTimeEstimationInstall();
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return WEIGHT;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return getTimeEstimationInstall();
    }    
}
