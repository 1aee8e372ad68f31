/*
 * Installer step that runs the alerts attach on install and the matching detach on uninstall,
 * through Attach.alertsAttach with the setup process's proxy and GUI API. The last argument is
 * false for install and true for uninstall. Both directions share isRequired, which skips the call
 * during a focal move, when the manual schema is enabled, during a pw database move, or in any
 * server operation mode other than NONE. Progress is reported as completed whether or not the call
 * ran. Edit does nothing.
 */
package com.sydalia.alerts.setup.components.installers;

import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerAlertsAttach extends InstallerComponent
{
    /**
     * These constants feed both the time estimates and progressReportCompleted, so the reported
     * progress matches the estimate.
     */
    private static final int TIME_INSTALL = 120;
    private static final int TIME_UNINSTALL = 5;

    //====================================================================================================================
    // General
    //====================================================================================================================
    public InstallerAlertsAttach(SetupProcess process, ComponentInstallation installation) throws PssInternalException
    {
        super(process, installation);
    }

    //====================================================================================================================
    // Implementation - operations
    //====================================================================================================================
    @Override
    protected void doEdit() throws PssInternalException
    {
    }

    /**
     * Returns false on the first match, in this order: admin mode MOVE (NONE when the parameter is
     * absent), the registry manual-schema flag, move-pw-db true (false when absent), then a
     * non-NONE operation mode. For example, a plain install with none of these set reaches the
     * final else and returns true.
     */
    private boolean isRequired() throws PssInternalException
    {
        // No attach on focal move, manual schema, pw database move or any server operation
        String adminMode = getParameters().getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE);
        if (FocalAdminMode.MOVE.equals(adminMode))
            return false;
        if (SchemaInstallScript.isManualSchemaEnabledInRegistry(getSetupProcess().getProxy()))
            return false;
        boolean movePwResources = getParameters().getParameterValueAsBooleanWithDefault("move-pw-db", false);
        if (movePwResources)
            return false;
        else if (!ServerOperationMode.produce(getParameters()).equals(ServerOperationMode.NONE))
            return false;
        else
            return true;
    }

    @Override
    protected void doInstall() throws PssInternalException
    {
        // The same check guards uninstall, so a detach is skipped under exactly the conditions
        // that skip the attach.
        if (isRequired())
        {
            Attach.alertsAttach(getSetupProcess().getProxy(), getSetupProcess().getGuiApi(), false);
        }
        // This is reported even when isRequired is false, so the progress total still adds up to
        // TIME_INSTALL.
        getSetupProcess().progressReportCompleted(TIME_INSTALL, "alerts attach");
    }

    @Override
    protected void doUninstall() throws PssInternalException
    {
        if (isRequired())
        {
            // Passes true instead of the false used in doInstall; the progress label below calls
            // this the detach.
            Attach.alertsAttach(getSetupProcess().getProxy(), getSetupProcess().getGuiApi(), true);
        }
        getSetupProcess().progressReportCompleted(TIME_UNINSTALL, "alerts detach");
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException
    {
        // This step uses POST_COMMIT_INSTALL_AFTER_SYNC, while the focal and point installers use
        // INSTALL_BELOW_NORMAL and INSTALL_NORMAL.
        return InstallerPriority.POST_COMMIT_INSTALL_AFTER_SYNC;
    }

    //====================================================================================================================
    // Implementation - time estimation
    //====================================================================================================================
    @Override
    protected int getTimeEstimationEdit() throws PssInternalException
    {
        // doEdit is empty, so no edit time is estimated.
        return 0;
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException
    {
        return TIME_INSTALL;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException
    {
        return TIME_UNINSTALL;
    }
}
