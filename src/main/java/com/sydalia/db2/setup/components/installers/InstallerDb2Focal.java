/*
 * Binds the standard focal installer to the Db2 focal component type. The constructor passes
 * RegisteredProductDb2.TYPE_FOCAL ahead of the process and installation, and the base class does
 * the install, edit and uninstall work.
 */
package com.sydalia.db2.setup.components.installers;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDb2Focal extends InstallerFocalStandard
{
	public InstallerDb2Focal(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(RegisteredProductDb2.TYPE_FOCAL, setupProcess, componentInstallation);
	}
}
