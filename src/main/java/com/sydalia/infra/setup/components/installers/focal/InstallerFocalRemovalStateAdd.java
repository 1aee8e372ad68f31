/*
 * Persists the prepared uninstall action item at the UNINSTALL_ADD_ACTION_ITEMS stage and reports
 * its two time units as completed; the item and the run-once guard come from
 * InstallerFocalRemovalState.
 */
package com.sydalia.infra.setup.components.installers.focal;

import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerFocalRemovalStateAdd extends InstallerFocalRemovalState {

    public InstallerFocalRemovalStateAdd(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected void doWorkOnce() throws PssInternalException {
        m_actionItem.add();
        getSetupProcess().progressReportCompleted(UNINSTALL_TIME_ESTIMATION, "finish adding the uninstall action item");
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        return InstallerPriority.UNINSTALL_ADD_ACTION_ITEMS;
    }

}
