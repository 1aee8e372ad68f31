/*
 * Deletes the uninstall action item built by the base class, at most once per object, and reports
 * two progress units. It runs at COMMIT_UNINSTALL_ACTION_ITEMS priority.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerRemovalStateActionItemRemove extends InstallerRemovalStateActionItem
{

    public InstallerRemovalStateActionItemRemove(SetupProcess setupProcess_p) throws PssInternalException
    {
        super(setupProcess_p);
    }

    @Override
    protected void doWorkOnce() throws PssInternalException
    {
        // Deletes the item object built in getTimeEstimationUninstall, which must have run first;
        // it is not loaded from storage.
        m_actionItem.delete();
        getSetupProcess().progressReportCompleted(UNINSTALL_TIME_ESTIMATION, "finish removing the uninstall action item");//$NON-NLS-1$
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        return InstallerPriority.COMMIT_UNINSTALL_ACTION_ITEMS;
    }
}
