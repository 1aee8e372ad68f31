/*
 * Deletes the prepared uninstall action item at the COMMIT_UNINSTALL_ACTION_ITEMS stage and
 * reports its two time units as completed, relying on InstallerFocalRemovalState to build the item
 * and to run this step once.
 */
package com.sydalia.infra.setup.components.installers.focal;

import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerFocalRemovalStateRemove extends InstallerFocalRemovalState {

    public InstallerFocalRemovalStateRemove(SetupProcess setupProcess) throws PssInternalException {
	super(setupProcess);
    }

    @Override
    protected void doWorkOnce() throws PssInternalException {
	m_actionItem.delete();
	getSetupProcess().progressReportCompleted(UNINSTALL_TIME_ESTIMATION,
		"finish removing the uninstall action item");
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
	return InstallerPriority.COMMIT_UNINSTALL_ACTION_ITEMS;
    }

}
