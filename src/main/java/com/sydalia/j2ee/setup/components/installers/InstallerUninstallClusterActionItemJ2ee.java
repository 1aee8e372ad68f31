/*
 * Reuses the base cluster action-item uninstaller for J2EE and only chooses which component
 * installation it works on: the one registered under the J2EE collector type in the setup process.
 * Everything else comes from InstallerUninstallClusterActionItem.
 */
package com.sydalia.j2ee.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerUninstallClusterActionItem;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerUninstallClusterActionItemJ2ee extends InstallerUninstallClusterActionItem
{

	public InstallerUninstallClusterActionItemJ2ee(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected ComponentInstallation getComponentInstallation() throws PssInternalException
	{
		return getSetupProcess().getComponentsInstallations().getComponentInstallation(RegisteredProductJ2ee.TYPE_COLLECTOR);
	}

}
