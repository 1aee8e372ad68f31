/*
 * Standard focal installer set up for the Foresight focal component type. It runs its script only
 * on Windows, installs through fs-create-service and uninstalls through fs-uninstall. It gives no
 * uninstall action-items service and runs at below-normal priority.
 */
package com.sydalia.foresight.setup.components.installers;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerForesightFocal extends InstallerFocalStandard
{
	public InstallerForesightFocal(SetupProcess process, ComponentInstallation component) throws PssInternalException
	{
		// Binds the installer to the Foresight focal component type.
		super(RegisteredProductForesight.TYPE_FOCAL, process, component);
	}

	@Override
	protected boolean runScriptOnlyOnWindows()
	{
		return true;
	}

	@Override
	protected String getInstallServiceId() throws PssInternalException
	{
		return "fs-create-service";
	}

	@Override
	protected String getUninstallServiceId() throws PssInternalException
	{
		return "fs-uninstall";
	}
	
	@Override
	protected String getUninstallActionItemsServiceId()
	{
		// Returns no service id for uninstall action items.
		return null;
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_BELOW_NORMAL;
	}
}
