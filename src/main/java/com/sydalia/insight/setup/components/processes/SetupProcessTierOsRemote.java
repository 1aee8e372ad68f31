/*
 * Defines the remote variant of the OS application-tier process, named apptier-os-remote. It
 * returns no components of its own and reports the remote collector type. It adds a remote
 * setup-mode validation entry and an InstallerInstanceOsRemote to what the base class supplies.
 * Parameters load through the J2EE remote tier's shared loader before the base loader.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.setup.components.entries.tier.EntryTierRemoteSetupModeValidate;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceOsRemote;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2eeRemote;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierOsRemote extends SetupProcessTierRemote
{
	// constants
	public static String PROCESS_NAME = "apptier-os-remote";
	
	@Override
	public TechnologyCode getInstanceTechnology() {
		return RegisteredProductInsight.TECHNOLOGY_OS;
	}
	
	@Override
	public String getName() {
		return PROCESS_NAME;
	}

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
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
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryTierRemoteSetupModeValidate(this));
		
		return entries;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		// The collector type is the remote type, not the OS type used by the local OS tier.
		return RegisteredProductInsight.TYPE_REMOTE;
	}
	
	@Override
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installer = super.getSelfInstallers();
		// The OS remote instance installer is appended after the installers the base class
		// returns.
		installer.addInstaller(new InstallerInstanceOsRemote(this));
		return installer;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords pLoadPasswords, boolean pBlockByServerVersion) throws PssInternalException
	{

		// The shared J2EE remote loader fills this process's parameters first, then the base
		// loader runs; both receive the same password and version-blocking arguments.
		SetupProcessTierJ2eeRemote.loadSelfParametersShared(pLoadPasswords, pBlockByServerVersion, getParameters());
		super.loadSelfParameters(pLoadPasswords, pBlockByServerVersion);
	}
}
