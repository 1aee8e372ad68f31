/*
 * Puts the instance id that later steps should use into the process parameter
 * allocated-instance-id. Install reuses a recovered id when one is supplied and otherwise draws a
 * new key. Uninstall, delete and edit take an explicit instance-id parameter, or fall back to the
 * id of the process's existing DbInstance. It runs first on uninstall and at high priority on
 * install, and it estimates no time.
 */
package com.sydalia.infra.setup.components.installers.instance;

import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdValidate;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceIdAllocation extends InstallerProcessOnce
{
    public InstallerInstanceIdAllocation(SetupProcess setupProcess_p) throws PssInternalException
    {
        super(setupProcess_p);
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        // Null when no recovered id was given, which leads to a freshly allocated id.
        Integer instanceId = EntryTierRecoveredInstanceIdValidate.getRecoveredInstanceId(getParameters());
        if (instanceId == null)
        {
            instanceId = DatabaseObjectKeyInteger.getNewId();
        }
        // Stored here as a String, while initInstanceId stores an int.
        getSetupProcess().getParameters().setParameter("allocated-instance-id", String.valueOf(instanceId)); //$NON-NLS-1$
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        initInstanceId();
    }

    @Override
    protected void doDelete() throws PssInternalException
    {
        initInstanceId();
    }

    @Override
    protected void doEdit() throws PssInternalException
    {
        initInstanceId();
    }

    private void initInstanceId() throws PssInternalException
    {
        // The cast requires a tier process; its DbInstance is only read when instance-id is
        // absent.
        SetupProcessTier processAppTier = (SetupProcessTier) getSetupProcess();
        Integer instanceId = getSetupProcess().getParameters().getParameterValueAsInteger("instance-id", false); //$NON-NLS-1$
        if (instanceId == null)
        {
            // Example: with no instance-id parameter and a process instance whose id is 42,
            // allocated-instance-id becomes 42.
            instanceId = processAppTier.getDbInstance().getId();
        }
        getSetupProcess().getParameters().setParameter("allocated-instance-id", instanceId.intValue()); //$NON-NLS-1$
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        if (getSetupProcess().getMode() instanceof SetupModeUninstall)
        {
            return InstallerPriority.UNINSTALL_FIRST;
        }
        return InstallerPriority.INSTALL_HIGH;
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
        return 0;
    }
}
