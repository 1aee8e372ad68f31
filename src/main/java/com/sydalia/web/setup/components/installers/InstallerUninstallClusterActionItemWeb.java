/*
 * Uninstall action for a web cluster; it keeps the base behaviour and only supplies the component
 * installation it acts on.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerUninstallClusterActionItem;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerUninstallClusterActionItemWeb extends InstallerUninstallClusterActionItem {

    public InstallerUninstallClusterActionItemWeb(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected ComponentInstallation getComponentInstallation() throws PssInternalException {
        // Resolved through InstallerWebGeneral for the current setup process.
        return InstallerWebGeneral.getComponentInstallation(getSetupProcess());
    }
}
