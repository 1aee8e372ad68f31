/*
 * Connects an instance to the alerts add-on through InstallerInstanceAddOnConnection. The only
 * override supplies the framework installation type, the alerts focal TYPE_FOCAL, so all other
 * connection behavior comes from the base class.
 */
package com.sydalia.alerts.setup.components.installers;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceAddOnConnection;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceConnectionAlerts extends InstallerInstanceAddOnConnection
{

    public InstallerInstanceConnectionAlerts(SetupProcess process) throws PssInternalException
    {
        super(process);
    }

    @Override
    protected ComponentInstallationType getFrameworkInstallationType()
    {
        return RegisteredProductAlertsFocal.TYPE_FOCAL;
    }
}
