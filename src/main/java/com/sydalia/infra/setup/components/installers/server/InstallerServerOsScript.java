/*
 * Runs the "in-os-configure" script on the component's server during install, and only when that
 * server has a Unix flavor. Edit repeats the same step only for FOCAL component installations;
 * uninstall does nothing.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerServerOsScript extends InstallerComponent {

	public InstallerServerOsScript(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	//*******************************************************************************************
	//overriding: InstallerComponent
	//*******************************************************************************************
	@Override
	protected void doEdit() throws PssInternalException {
		// Do similar action for EDIT and INSTALL
		// On EDIT this installer is only relevant for the FOCAL installation
		//
		if (getComponentInstallation().getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)) {
			// Delegating to doInstall keeps the Unix-only check in one place.
			doInstall();
		}
	}

	@Override
	protected void doInstall() throws PssInternalException {
		if (getComponentInstallation().getServer().getOsFlavor() instanceof OsFlavorUnix) {
			runScriptOnComponentServer("in-os-configure", null, false, false);
		}
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		// Nothing to do - no cleanup
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Edit estimates 5 even for non-FOCAL installations, where no script runs.
		return 5;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 5;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}
}
