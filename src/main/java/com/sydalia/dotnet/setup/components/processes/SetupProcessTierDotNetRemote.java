/*
 * Defines the remote variant of the .NET tier setup process, known by the name
 * "apptier-dn-remote". It installs no components and declares no prerequisites. Its only extra
 * collection entry validates the remote setup mode. Its collector type is the remote .NET type,
 * and its self installers gain InstallerInstanceDotnetRemote, which does no registry work.
 * Parameters are first loaded through the shared helper of SetupProcessTierJ2eeRemote, and then by
 * the base class.
 */
package com.sydalia.dotnet.setup.components.processes;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.dotnet.setup.components.installers.InstallerInstanceDotnetRemote;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRemoteSetupModeValidate;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2eeRemote;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierDotNetRemote extends SetupProcessTierRemote
{
	/**
	 * getName returns this field, so it is the name the process is known by.
	 */
	public static String PROCESS_NAME = "apptier-dn-remote";

	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductDotNet.TECHNOLOGY_DOTNET;
	}

	@Override
	public String getName()
	{
		return PROCESS_NAME;
	}

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		// Returns null because the process installs no components of its own. Its installer work
		// comes from getSelfInstallers.
		return null;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries collectionEntries = super.getCollectionEntries();
		// The setup-mode validation entry is appended after the entries of the base remote tier.
		collectionEntries.addEntry(new EntryTierRemoteSetupModeValidate(this));
		return collectionEntries;
	}

	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductDotNet.TYPE_REMOTE;
	}

	@Override
	protected Installers getSelfInstallers() throws PssInternalException
	{
		// The remote instance installer is appended after whatever installers the base class
		// supplies.
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerInstanceDotnetRemote(this));
		return installers;
	}

	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean mustReloadParameters) throws PssInternalException
	{
		// The shared J2EE remote loader receives this process's Parameters and runs before the
		// base loader. This is the reverse of the local .NET tier, which calls super first.
		SetupProcessTierJ2eeRemote.loadSelfParametersShared(loadPasswords, mustReloadParameters, getParameters());
		super.loadSelfParameters(loadPasswords, mustReloadParameters);
	}
}
