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
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseCollectorServer;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseInstanceNameSuffix;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseInstanceNameValidate;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseInstanceServerName;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseOsConnectionVerify;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseServerPort;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseUser;
import com.sydalia.sybase.setup.components.entries.apptier.sybase.EntrySybaseVerifyInstance;
import com.sydalia.sybase.setup.components.installers.InstallerInstanceSybase;

/**
 * Setup process for a Sybase instance monitored through a collector server. The instance name is
 * "SERVER\SUFFIX"; a collector on another server than the instance connects with an OS account.
 */
public class SetupProcessTierSybase extends SetupProcessTierRemote implements InterfaceSetupProcessWithOsAuthetication
{
	public static final String PARAMETER_INSTANCE_NAME_SUFFIX = "sybase-instance-name";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductSybase.TECHNOLOGY_SYBASE;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductSybase.TYPE_COLLECTOR;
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
		
		entries.addEntry(new EntrySybaseCollectorServer(this));
		entries.addEntry(new EntrySybaseInstanceServerName(this));
		entries.addEntry(new EntrySybaseInstanceNameSuffix(this));
		entries.addEntry(new EntrySybaseServerPort(this));
		entries.addEntry(new EntrySybaseUser(this));
		// The verification sets the instance name from the server and suffix.
		entries.addEntry(new EntrySybaseVerifyInstance(this));
		entries.addEntry(new EntrySybaseOsConnectionVerify(this));
		entries.addEntry(new EntrySybaseInstanceNameValidate(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductSybase.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductSybase.TYPE_FOCAL, RegisteredProductSybase.TECHNOLOGY_SYBASE));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductSybase.TECHNOLOGY_SYBASE));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductSybase.TYPE_COLLECTOR);
		installations.addComponentInstallation(installation);
		return installations;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		SetupProcessTierRemote.loadInstanceNameSuffix(getParameters(), PARAMETER_INSTANCE_NAME_SUFFIX);
		new InstallerInstanceSybase(this).registryLoad(loadPasswords);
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
	 * "/registry/instances/sybase/srv1/DB01\SYB1".
	 */
	public String getInstanceRegistryPath() throws PssInternalException
	{
		return RegisteredProductSybase.REGISTRY_SY_INSTANCES + getCollectorServerName() + "/" + getInstanceName();
	}
	
	/**
	 * For example "/registry/products/indepth-sybase/hosts/srv1/DB01\SYB1".
	 */
	public String getProductRegistryPath() throws PssInternalException
	{
		return RegisteredProductSybase.REGISTRY_PRODUCTS_SY_HOSTS + getCollectorServerName() + "/" + getInstanceName();
	}
}
