/*
 * Installer for a remote J2EE instance that keeps the whole InstallerInstance flow except the
 * registry steps. Its add, edit and remove registry hooks are empty, so no registry entries are
 * written or removed for it.
 */
package com.sydalia.j2ee.setup.components.installers;

import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceJ2eeRemote extends InstallerInstance
{

	public InstallerInstanceJ2eeRemote(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected void registryAdd() throws PssInternalException
	{
	}

	@Override
	protected void registryRemove() throws PssInternalException
	{
	}

	@Override
	protected void registryEdit() throws PssInternalException
	{
	}
}
