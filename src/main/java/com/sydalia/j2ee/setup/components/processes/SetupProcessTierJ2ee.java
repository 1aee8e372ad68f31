/*
 * Sets up a local J2EE application-server tier: it reports the J2EE technology, assembles the
 * collection entries the setup walks through, preloads parameters before collection, declares one
 * mandatory collector component, and adds an installer that uninstalls cluster action items.
 * Cluster parameter loading and cleanup are handed to a SetupProcessTierWithCluster built around
 * this process in each of those two methods. loadSelfParameters runs the base loading first, then
 * seeds the J2EE defaults. If another major instance of the same technology depends on this one,
 * it switches shared configuration on and points it at the first such instance. Registry paths for
 * instances are built from a fixed technology folder, the collector server name and the instance
 * name.
 */
package com.sydalia.j2ee.setup.components.processes;

import com.sydalia.infra.cluster.core.install.InterfaceSetupProcessWithCluster;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.cluster.core.install.entries.EntryClusterName;
import com.sydalia.infra.cluster.core.install.entries.EntryClusterNameValidate;
import com.sydalia.infra.cluster.core.install.entries.EntryInstanceIdentifier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeAppTierSupportMatrix;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeDetectedApplicationInstance;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeForceAdvanceForSharedConfiguration;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeGetServers;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeIdentifierValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeInstanceName;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeInstanceNameValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeIsCluster;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeIsClusterValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeJavaHome;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeSharedConfigurationInstance;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeSharedConfigurationInstanceValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeType;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeTypeAndVersionValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeUseSharedConfiguration;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeUseSharedConfigurationValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeVersion;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeWeblogicServer;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeWeblogicStartedByNodeManager;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeWeblogicStartedByNodeManagerValidate;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeWebsphereServer;
import com.sydalia.j2ee.setup.components.installers.InstallerUninstallClusterActionItemJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class SetupProcessTierJ2ee extends SetupProcessTierLocal implements InterfaceSetupProcessWithCluster
{
	/**
	 * Keys under which J2EE values are stored in this process's parameters; loadSelfParameters
	 * writes the java-home, use-shared-configuration and shared-configuration-instance-id keys
	 * itself before collection.
	 */
	public static final String PARAMETER_J2EE_TYPE = "j2ee-type";
	public static final String PARAMETER_J2EE_VERSION = "j2ee-version";
	public static final String PARAMETER_J2EE_DETECT_APPLICATION_INSTANCE = "j2ee-application-instance";
	public static final String PARAMETER_J2EE_JAVA_HOME = "j2ee-java-home";
	public static final String PARAMETER_J2EE_WEBLOGIC_STARTED_BY_NODE_MANAGER = "j2ee-weblogic-started-by-node-manager";
	public static final String PARAMETER_J2EE_WEBLOGIC_SERVER = "j2ee-weblogic-server";
	public static final String PARAMETER_J2EE_WEBSPHERE_SERVER = "j2ee-websphere-server";
	public static final String PARAMETER_J2EE_USE_SHARED_CONFIGURATION = "j2ee-use-shared-configuration";
	public static final String PARAMETER_J2EE_SHARED_CONFIGURATION_INSTANCE_ID = "j2ee-shared-configuration-instance-id";

	/**
	 * Folder segment placed in every path from getInstanceRegistryPath, so changing it moves the
	 * registry location of every J2EE instance.
	 */
	public static final String INSTANCES_TECHNOLOGY_REGISTRY = "j2ee";
	
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductJ2ee.TECHNOLOGY_J2EE;
	}
	
	/**
	 * Returns null, so this process declares no prerequisite setup processes.
	 */
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}

	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		// Starts from the base class's entries and appends the J2EE ones in the order of these
		// calls; each entry is constructed with this process.
		CollectionEntries collectionEntries = super.getCollectionEntries();

		collectionEntries.addEntry(new EntryInstanceIdentifier(this));
		collectionEntries.addEntry(new EntryJ2eeIdentifierValidate(this));
		collectionEntries.addEntry(new EntryClusterName(this));
		collectionEntries.addEntry(new EntryClusterNameValidate(this));
		collectionEntries.addEntry(new EntryJ2eeIsCluster(this));
		collectionEntries.addEntry(new EntryJ2eeUseSharedConfiguration(this));
		collectionEntries.addEntry(new EntryJ2eeUseSharedConfigurationValidate(this));
		collectionEntries.addEntry(new EntryJ2eeSharedConfigurationInstance(this));
		collectionEntries.addEntry(new EntryJ2eeSharedConfigurationInstanceValidate(this));
		collectionEntries.addEntry(new EntryJ2eeForceAdvanceForSharedConfiguration(this));
		collectionEntries.addEntry(new EntryJ2eeIsClusterValidate(this));
		collectionEntries.addEntry(new EntryJ2eeInstanceName(this));
		collectionEntries.addEntry(new EntryJ2eeInstanceNameValidate(this));
		collectionEntries.addEntry(new EntryJ2eeAppTierSupportMatrix(this));
		collectionEntries.addEntry(new EntryJ2eeGetServers(this));		
		collectionEntries.addEntry(new EntryJ2eeType(this));
		collectionEntries.addEntry(new EntryJ2eeJavaHome(this));
		collectionEntries.addEntry(new EntryJ2eeWeblogicServer(this));
		collectionEntries.addEntry(new EntryJ2eeWebsphereServer(this));
		collectionEntries.addEntry(new EntryJ2eeVersion(this));
		collectionEntries.addEntry(new EntryJ2eeTypeAndVersionValidate(this));
		collectionEntries.addEntry(new EntryTierName(this));
		collectionEntries.addEntry(new EntryJ2eeWeblogicStartedByNodeManagerValidate(this));

		// These three checks are parameterized by the J2EE technology code and the TPM focal type
		// rather than taking them from this process.
		collectionEntries.addEntry(new EntryAppTierRequiresFramework(this,RegisteredProductJ2ee.TECHNOLOGY_J2EE));
		collectionEntries.addEntry(new EntryVerifyFocalUp(this,RegisteredProductTpm.TYPE_FOCAL));
		collectionEntries.addEntry(new EntryVerifyFocalInstalled(this,RegisteredProductTpm.TYPE_FOCAL,RegisteredProductJ2ee.TECHNOLOGY_J2EE));

		// Kept in a local variable so the node-manager entry below can declare a dependency on
		// this exact object.
		EntryJ2eeDetectedApplicationInstance entryJ2eeDetectedApplicationInstance = new EntryJ2eeDetectedApplicationInstance(this);
		collectionEntries.addEntry(entryJ2eeDetectedApplicationInstance);

		// The node-manager entry is added here, after detection, as it waits on the detected
		// application instance.
		EntryJ2eeWeblogicStartedByNodeManager entryJ2eeWeblogicStartedByNodeManager = new EntryJ2eeWeblogicStartedByNodeManager(this);
		entryJ2eeWeblogicStartedByNodeManager.addDependency(entryJ2eeDetectedApplicationInstance);
		collectionEntries.addEntry(entryJ2eeWeblogicStartedByNodeManager);

		return collectionEntries;
	}

	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockUpgradeByMismatchInCollectorServerVersion) throws PssInternalException
	{
		// Base loading runs first, so the J2EE values below are written after it.
		super.loadSelfParameters(loadPasswords,blockUpgradeByMismatchInCollectorServerVersion);
		
		// Java home is reset to an empty string on every load, so any earlier value is cleared
		// before collection.
		getParameters().setParameter(PARAMETER_J2EE_JAVA_HOME,"");
		
		(new SetupProcessTierWithCluster(this)).loadSelfParameters();
		
		RegisteredProductJ2ee.TYPE_COLLECTOR.registryLoad(this);

		// Set instance name
		EntryJ2eeInstanceName.loadIdentifier(getParameters());
		
		// Takes the major instances that depend on this instance and keeps only those with this
		// instance's own technology code, for example another J2EE instance that relies on this
		// one.
		DbInstances mydependentInstances = this.getDbInstance().getDependentMajorInstances().getMajorInstances().filterByTechnology(getDbInstance().getTechnologyCode());
		// Defaults to false on every load, so shared configuration is switched off again when no
		// dependent instance remains.
		getParameters().setParameter(PARAMETER_J2EE_USE_SHARED_CONFIGURATION,false);
		
		// With two or more matching dependents, only the first one returned by getFirst supplies
		// the shared-configuration instance id.
		if( mydependentInstances.size() > 0 )
		{
			DbInstance mydbJ2ee =  mydependentInstances.getFirst();
			getParameters().setParameter(PARAMETER_J2EE_USE_SHARED_CONFIGURATION,true);
			getParameters().setParameter(PARAMETER_J2EE_SHARED_CONFIGURATION_INSTANCE_ID,mydbJ2ee.getTranslatedId());
		}	

	}
			
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		// The result always holds exactly one component, the mandatory collector of the J2EE
		// collector type.
		ComponentsInstallations componentsInstallations = new ComponentsInstallations();
		
		FactoryComponentInstallation factoryComponent = new FactoryComponentInstallation();

		ComponentInstallation component = factoryComponent.produceMandatoryCollector(this,RegisteredProductJ2ee.TYPE_COLLECTOR);
		componentsInstallations.addComponentInstallation(component);

		return componentsInstallations;
	}

	public String getInstanceRegistryPath() throws PssInternalException
	{
		// Builds this process's own path from its collector server name and instance name.
		return getInstanceRegistryPath(getCollectorServerName(),getInstanceName());
	}
	
	public static String getInstanceRegistryPath(DbInstance dbInstance) throws PssInternalException
	{
		// Builds the same path for an existing instance, using the name of the server the instance
		// belongs to as the collector server name.
		return getInstanceRegistryPath(dbInstance.getServer().getName(),dbInstance.getName());
	}
	
	public static String getInstanceRegistryPath(String collectorServerName,String instanceName) throws PssInternalException
	{
		// Names are joined without escaping, and the path always ends with a slash; for server
		// srv1 and instance inst1 the result is /registry/instances/j2ee/srv1/inst1/.
		return "/registry/instances/"+INSTANCES_TECHNOLOGY_REGISTRY+"/"+collectorServerName+"/"+instanceName+"/";
	}
	
	protected Installers getSelfInstallers() throws PssInternalException
	{
		// Keeps every base installer and adds one that uninstalls the J2EE cluster action items.
		Installers installers = super.getSelfInstallers();
		installers.addInstaller(new InstallerUninstallClusterActionItemJ2ee(this));
	
		return installers;
	}
	
	public void removeNonUserParameters() throws PssInternalException
	{
		// Base cleanup runs first, then a fresh cluster wrapper removes its own cluster parameters
		// from the same process.
		super.removeNonUserParameters();
		(new SetupProcessTierWithCluster(this)).removeNonUserParameters();	
	}

	
}
