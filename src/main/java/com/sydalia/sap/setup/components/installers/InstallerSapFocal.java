package com.sydalia.sap.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Focal installer for the SAP focal type; the standard focal installer does the work with the
 * product's default service ids (sp-fp-install, sp-fp-uninstall).
 */
public class InstallerSapFocal extends InstallerFocalStandard
{
	public InstallerSapFocal(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(RegisteredProductSap.TYPE_FOCAL, setupProcess, componentInstallation);
	}
}
