/*
 * Sets up the standard focal installer for the Insight focal type. It installs at low priority
 * through the fixed service id "is-fp-install".
 */
package com.sydalia.insight.setup.components.installers.focals;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightFocal extends InstallerFocalStandard {

	public InstallerInsightFocal(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(RegisteredProductInsight.TYPE_FOCAL, setupProcess, componentInstallation);
	}

	@Override
	protected InstallerPriority getPriority() {
		// INSTALL_LOW sets where this installer falls in the run order relative to the other
		// installers' priorities.
		return InstallerPriority.INSTALL_LOW;
	}

	@Override
	protected String getInstallServiceId() throws PssInternalException {
		// The same id is returned for every installation; nothing here depends on server or
		// parameters.
		return "is-fp-install";
	}
	
}
