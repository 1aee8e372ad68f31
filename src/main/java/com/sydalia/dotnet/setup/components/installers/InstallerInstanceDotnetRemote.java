/*
 * Instance installer for the remote .NET tier. It keeps the base InstallerInstance behaviour,
 * except that registry add, remove and edit all have empty bodies. Unlike InstallerInstanceDotNet,
 * it leaves the application code and vendor to the base class and adds no recommendation.
 */
package com.sydalia.dotnet.setup.components.installers;

import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceDotnetRemote extends InstallerInstance
{
	public InstallerInstanceDotnetRemote(SetupProcess process) throws PssInternalException
	{
		super(process);
	}

	@Override
	protected void registryAdd() throws PssInternalException
	{
		// intentionally empty
	}

	@Override
	protected void registryRemove() throws PssInternalException
	{
		// intentionally empty
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		// intentionally empty
	}
}
