/*
 * Installs the alerts focal component through InstallerFocalStandard. It supplies the TYPE_FOCAL
 * installation type, the service ids "pu-fp-start" for install and "pu-fp-uninstall" for
 * uninstall, no action-items service, a Windows-only script flag and the INSTALL_BELOW_NORMAL
 * priority.
 */
package com.sydalia.alerts.setup.components.installers;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerAlertsFocal extends InstallerFocalStandard
{
    public InstallerAlertsFocal(SetupProcess process, ComponentInstallation installation) throws PssInternalException
    {
        // TYPE_FOCAL is the same installation type that InstallerInstanceConnectionAlerts returns
        // as its framework type.
        super(RegisteredProductAlertsFocal.TYPE_FOCAL, process, installation);
    }

    @Override
    protected String getInstallServiceId() throws PssInternalException
    {
        return "pu-fp-start";
    }

    @Override
    protected String getUninstallServiceId() throws PssInternalException 
    {
        return "pu-fp-uninstall";
    }

    @Override
    protected String getUninstallActionItemsServiceId()
    {
        return null; // no action items
    }
    
    @Override
    protected boolean runScriptOnlyOnWindows()
    {
        // Returns true for every server; how the flag is applied is left to
        // InstallerFocalStandard.
        return true;
    }
    
    @Override
    protected InstallerPriority getPriority()
    {
        return InstallerPriority.INSTALL_BELOW_NORMAL;
    }
}
