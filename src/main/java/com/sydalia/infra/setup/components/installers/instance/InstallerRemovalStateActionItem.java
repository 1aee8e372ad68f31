/*
 * Base for installers that add or delete an uninstall action item for the tier instance; the item
 * points the user to a setup CLI uninstall of that instance. getTimeEstimationUninstall builds the
 * item as a side effect, so it must run before doDelete or doUninstall. Both of those call
 * doWorkOnce, which each subclass supplies and which uses m_actionItem. doWorkOnce runs at most
 * once per object, even when both delete and uninstall are invoked. Install and edit do nothing.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class InstallerRemovalStateActionItem extends InstallerProcessOnce
{
    /**
     * Null until getTimeEstimationUninstall runs; subclasses read it in doWorkOnce.
     */
    protected ActionItem m_actionItem;
    protected static final int UNINSTALL_TIME_ESTIMATION = 2;
    public static final int UNINSTALL_ACTION_ITEMS_RESOURCE = 17660;
    /**
     * Set only after doWorkOnce returns normally, so after an exception it stays false and a later
     * call tries again.
     */
    private boolean m_done = false;

    public InstallerRemovalStateActionItem(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
    }

    protected abstract void doWorkOnce() throws PssInternalException;

    @Override
    protected void doEdit() throws PssInternalException
    {
        // do nothing
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        // do nothing
    }

    @Override
    protected void doDelete() throws PssInternalException
    {
        doWork();
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        doWork();
    }
    
    private void doWork() throws PssInternalException
    {
        if (m_done)
        {
            return;
        }
        doWorkOnce();
        m_done = true;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        return 0;
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        // The cast requires a tier process that has an existing DbInstance.
        SetupProcessTier process = (SetupProcessTier) getSetupProcess();
        DbInstance instance = process.getDbInstance();

        UiMessage message = new UiMessage(UNINSTALL_ACTION_ITEMS_RESOURCE);
        message.setParameter("instance-name", instance.getName()); //$NON-NLS-1$
        message.setParameter("server", instance.getServer().getName()); //$NON-NLS-1$
        message.setParameter("technology-code", instance.getTechnologyCode()); //$NON-NLS-1$

        message.setParameter("cli-action", "setup");//$NON-NLS-1$ //$NON-NLS-2$
        message.setParameter("cli-dynamic-parameter-to-replace1", "setup-process=" + getSetupProcess().getName()); //$NON-NLS-1$ //$NON-NLS-2$
        message.setParameter("cli-dynamic-parameter-to-replace2", "setup-mode=" + FactorySetupMode.UNINSTALL); //$NON-NLS-1$ //$NON-NLS-2$
        // Example: an instance whose id is 42 puts instance-id=42 into the CLI command.
        message.setParameter("cli-dynamic-parameter-to-replace3", "instance-id=" + instance.getId()); //$NON-NLS-1$//$NON-NLS-2$

        // Attached to the main infrastructure installation and to the instance, with origin
        // UNINSTALL; each call replaces any item built by an earlier call.
        m_actionItem =
                new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), instance, ActionItemOrigin.UNINSTALL, null, message, null);
        return UNINSTALL_TIME_ESTIMATION;
    }
}
