package com.sydalia.sqlserver.setup.components.installers.focals;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

/**
 * Focal installer for the SQL Server focal type; the standard focal installer does the work with
 * the "sq-fp-*" service ids.
 */
public class InstallerSqlServerFocal extends InstallerFocalStandard
{
	public InstallerSqlServerFocal(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(RegisteredProductSqlServer.TYPE_FOCAL, setupProcess, componentInstallation);
	}
}
