/*
 * Installer for the Tpm focal component. It adds no behaviour of its own: it passes the Tpm focal
 * type, together with the process and component, to the standard focal installer.
 */
package com.sydalia.tpm.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class InstallerTpmFocal extends InstallerFocalStandard {

    public InstallerTpmFocal(SetupProcess process, ComponentInstallation component) throws PssInternalException {
        super(RegisteredProductTpm.TYPE_FOCAL, process, component);
    }
}
