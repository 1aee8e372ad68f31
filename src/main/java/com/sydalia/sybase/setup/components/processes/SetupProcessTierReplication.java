package com.sydalia.sybase.setup.components.processes;

import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationCollectorServer;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationDetectDb;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationDetectDbWithOs;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationI3User;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationInstanceNameSuffix;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationInstanceNameValidate;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationInstanceServer;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationPort;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationRssdDatabase;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationRssdHost;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationRssdI3User;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationRssdInstanceName;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationRssdPort;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationSqlIniPath;
import com.sydalia.sybase.setup.components.entries.apptier.replication.EntryReplicationVerifyDatabase;
import com.sydalia.sybase.setup.components.installers.InstallerInstanceReplication;

/**
 * Setup process for a Sybase Replication Server instance monitored through a collector server,
 * together with its RSSD database. The instance name is "SERVER\SUFFIX"; a collector on another
 * server than the instance connects with an OS account.
 */
public class SetupProcessTierReplication extends SetupProcessTierRemote implements InterfaceSetupProcessWithOsAuthetication
{
	public static final String PARAMETER_INSTANCE_NAME_SUFFIX = "sybase-replication-server-instance-name";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductSybase.TECHNOLOGY_REPLICATION;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductSybase.TYPE_REPLICATION_SERVER;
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
		
		entries.addEntry(new EntryReplicationCollectorServer(this));
		entries.addEntry(new EntryReplicationInstanceServer(this));
		entries.addEntry(new EntryReplicationInstanceNameSuffix(this));
		entries.addEntry(new EntryReplicationPort(this));
		entries.addEntry(new EntryReplicationI3User(this));
		entries.addEntry(new EntryReplicationSqlIniPath(this));
		// The detection sets the instance name and the RSSD instance and database.
		entries.addEntry(new EntryReplicationDetectDb(this));
		entries.addEntry(new EntryReplicationDetectDbWithOs(this));
		entries.addEntry(new EntryReplicationInstanceNameValidate(this));
		entries.addEntry(new EntryReplicationRssdInstanceName(this));
		entries.addEntry(new EntryReplicationRssdDatabase(this));
		entries.addEntry(new EntryReplicationRssdHost(this));
		entries.addEntry(new EntryReplicationRssdPort(this));
		entries.addEntry(new EntryReplicationRssdI3User(this));
		entries.addEntry(new EntryReplicationVerifyDatabase(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductSybase.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductSybase.TYPE_FOCAL, RegisteredProductSybase.TECHNOLOGY_REPLICATION));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductSybase.TECHNOLOGY_REPLICATION));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductSybase.TYPE_REPLICATION_SERVER);
		installations.addComponentInstallation(installation);
		return installations;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		SetupProcessTierRemote.loadInstanceNameSuffix(getParameters(), PARAMETER_INSTANCE_NAME_SUFFIX);
		new InstallerInstanceReplication(this).registryLoad(loadPasswords);
	}
	
	/**
	 * A collector on another server than the instance needs an OS account. In silent mode missing
	 * server names mean "not required" instead of an error.
	 */
	@Override
	public boolean isOsAuthenticationRequired(boolean isSilent) throws PssInternalException
	{
		String instanceServer = getParameters().getParameterValue(PARAMETER_SERVER_INSTANCE, !isSilent);
		String collectorServer = getParameters().getParameterValue(PARAMETER_SERVER_COLLECTOR, !isSilent);
		if (instanceServer == null || collectorServer == null) return false;
		return !instanceServer.equalsIgnoreCase(collectorServer);
	}
	
	/**
	 * For example collector "srv1" and instance "DB01\SYB1" give
	 * "/registry/instances/sybase-replication/srv1/DB01\RS1".
	 */
	public String getInstanceRegistryPath() throws PssInternalException
	{
		return RegisteredProductSybase.REGISTRY_RS_INSTANCES + getCollectorServerName() + "/" + getInstanceName();
	}
	
	/**
	 * For example "/registry/products/indepth-sybase-replication/hosts/srv1/DB01\RS1".
	 */
	public String getProductRegistryPath() throws PssInternalException
	{
		return RegisteredProductSybase.REGISTRY_PRODUCTS_RS_HOSTS + getCollectorServerName() + "/" + getInstanceName();
	}
}
