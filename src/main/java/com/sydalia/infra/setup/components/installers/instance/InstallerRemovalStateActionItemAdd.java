/*
 * Adds the uninstall action item built by the base class, at most once per object, and reports the
 * base class's two progress units. It runs in the UNINSTALL_ADD_ACTION_ITEMS priority slot.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerRemovalStateActionItemAdd extends InstallerRemovalStateActionItem
{
    public InstallerRemovalStateActionItemAdd(SetupProcess setupProcess_p) throws PssInternalException
    {
        super(setupProcess_p);
    }

    @Override
    protected void doWorkOnce() throws PssInternalException
    {
        // m_actionItem must already exist, so getTimeEstimationUninstall has to have run before
        // this call.
        m_actionItem.add();
        getSetupProcess().progressReportCompleted(UNINSTALL_TIME_ESTIMATION, "finish adding the uninstall action item");//$NON-NLS-1$
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        return InstallerPriority.UNINSTALL_ADD_ACTION_ITEMS;
    }
}
