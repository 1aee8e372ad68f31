/*
 * Configures the remote variant of the J2EE tier setup, which installs no components, requires no
 * other processes, adds a remote-setup-mode validation entry, reports the J2EE remote collector
 * type and adds a remote instance installer. Its parameter loading runs a static shared step
 * before the base class loading. The shared step rejects the EXTRICATE password mode, detects the
 * proxy, and, when the proxy has no consumer server, stores the name of the focal server installed
 * for that proxy as the collector server machine name.
 */
package com.sydalia.j2ee.setup.components.processes;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.entries.process.EntryProxyId;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRemoteSetupModeValidate;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.installers.InstallerInstanceJ2eeRemote;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierJ2eeRemote extends SetupProcessTierRemote
{
	/**
	 * Name this process reports through getName.
	 */
	public static String PROCESS_NAME = "apptier-je-remote";

	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductJ2ee.TECHNOLOGY_J2EE;
	}

	public String getName()
	{
		return PROCESS_NAME;
	}
	
	/**
	 * Returns null: the remote tier declares no components of its own.
	 */
	protected ComponentsInstallations getComponents()	throws PssInternalException
	{
		return null;
	}

	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		entries.addEntry(new EntryTierRemoteSetupModeValidate(this));
		return entries;
	}

	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
			return RegisteredProductJ2ee.TYPE_REMOTE_COLLECTOR;
	}
	
	protected Installers getSelfInstallers() throws PssInternalException
	{
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerInstanceJ2eeRemote(this));
		return installers;
	}
	
	protected void loadSelfParameters(LoadPasswords loadPasswords,boolean blockUpgradeByMismatchInCollectorServerVersion) throws PssInternalException
	{
		
		// The shared step runs before base loading, so an EXTRICATE request throws before any base
		// parameters are loaded.
		loadSelfParametersShared(loadPasswords,blockUpgradeByMismatchInCollectorServerVersion,getParameters());

		super.loadSelfParameters(loadPasswords,blockUpgradeByMismatchInCollectorServerVersion);
	}	

	/**
	 * Static and given the Parameters explicitly, so it can fill any parameter set, not just this
	 * process's own.
	 */
	public static void loadSelfParametersShared(LoadPasswords loadPasswords,boolean blockUpgradeByMismatchInCollectorServerVersion,Parameters parameters) throws PssInternalException
	{
		
		// EXTRICATE loading is rejected with InfraException code 11309 before any proxy or server
		// lookup.
		if(  loadPasswords.equals(LoadPasswords.EXTRICATE) ) 
		{
			throw new InfraException(11309,"not supported");
		}
	
		DbProxy dbProxy = EntryProxyId.detectProxy(parameters,true);
		// Keeps only the servers for this proxy that are marked as consumers.
		DbServers DbServersMaster = DbServers.loadByProxy(dbProxy,true,false).filterByConsumer(true);
		
		// With at least one consumer server, the method returns and leaves
		// collector-server-machine-name as it was.
		if( DbServersMaster.size() > 0 )
		{

			return;
		}
			
		// With no consumer server, the focal server installed for this proxy supplies the
		// collector server machine name.
		parameters.setParameter("collector-server-machine-name",RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(dbProxy).getName());
		
	}
	
	
}
