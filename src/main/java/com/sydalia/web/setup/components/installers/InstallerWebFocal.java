/*
 * Standard focal-point installer for the web product, which passes the web focal type to the base
 * class and names the install service it uses.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class InstallerWebFocal extends InstallerFocalStandard {

    @Override
    protected String getInstallServiceId() throws PssInternalException {
        // A fixed service id, the same for every instance of this installer.
        return "ww-install-fp";
    }

    public InstallerWebFocal(SetupProcess setupProcess, ComponentInstallation component) throws PssInternalException {
        super(RegisteredProductWeb.TYPE_FOCAL, setupProcess, component);
    }
}
