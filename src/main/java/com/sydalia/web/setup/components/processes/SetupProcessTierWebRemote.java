package com.sydalia.web.setup.components.processes;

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
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.installers.InstallerInstanceWebRemote;

/**
 * Setup process for a web tier on a remote server; it installs no components itself and keeps
 * only the instance and its cluster.
 */
public class SetupProcessTierWebRemote extends SetupProcessTierRemote
{
	public static String PROCESS_NAME = "apptier-ww-remote";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductWeb.TECHNOLOGY_WEB;
	}
	
	@Override
	public String getName()
	{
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
		CollectionEntries collectionEntries = super.getCollectionEntries();
		collectionEntries.addEntry(new EntryTierRemoteSetupModeValidate(this));
		return collectionEntries;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductWeb.TYPE_REMOTE;
	}
	
	@Override
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerInstanceWebRemote(this));
		return installers;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// The collector server may have to be set before the base load reads it.
		SetupProcessTierJ2eeRemote.loadSelfParametersShared(loadPasswords, blockByServerVersion, getParameters());
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
	}
}
