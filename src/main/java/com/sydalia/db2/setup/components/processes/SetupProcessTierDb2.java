package com.sydalia.db2.setup.components.processes;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Database;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2DatabaseSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Db2Instance;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Db2InstanceSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2GetServers;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2InstallSapInterPoint;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2InstallStorage;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2InstallStorageSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2InstanceName;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2InstanceNameValidate;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Partition;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2PartitionSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Password;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Port;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2PortSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapApplicationServer;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapClientId;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapPassword;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapSyntax;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapSystem;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapSystemFix;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapSystemNumber;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapUser;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SapValidate;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SupportMatrix;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SymmetricApiPath;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2SymmetricVerify;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2Tablespace;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2TablespaceContainer;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2TablespaceContainerValidation;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2TablespaceValidation;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2User;
import com.sydalia.db2.setup.components.entries.apptier.EntryDb2UserValidation;
import com.sydalia.db2.setup.components.entries.apptier.EntryVerifyDb2Instance;
import com.sydalia.db2.setup.components.installers.InstallerInstanceDb2;
import com.sydalia.infra.applications.core.saperp.InterfaceSetupProcessWithSapInterpoint;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup process for a DB2 database tier. The collector runs on the server of the DB2 instance;
 * the storage (symmetric collector and mapping) and the SAP inter point are optional on top of it.
 */
public class SetupProcessTierDb2 extends SetupProcessTierLocal implements InterfaceSetupProcessWithSapInterpoint
{
	public static final String PARAMETER_INSTALL_STORAGE = "install-storage";
	public static final String PARAMETER_INSTALL_SAP_INTER_POINT = "install-sap-inter-point";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductDb2.TECHNOLOGY_DB2;
	}
	
	// ------------------------------------- SAP inter point parameters ------------------------------------- //
	
	@Override
	public String getParameterNameAddonInstalled() throws PssInternalException
	{
		return PARAMETER_INSTALL_SAP_INTER_POINT;
	}
	
	@Override
	public String getParameterNameClientId() throws PssInternalException
	{
		return "db2-sap-client-id";
	}
	
	@Override
	public String getParameterNameApplicationServer() throws PssInternalException
	{
		return "db2-sap-default-application-server";
	}
	
	@Override
	public String getParameterNameSystemNumber() throws PssInternalException
	{
		return "db2-sap-system-number";
	}
	
	@Override
	public String getParameterNameSystemName() throws PssInternalException
	{
		return "db2-sap-system-name";
	}
	
	@Override
	public String getParameterNameSapUser() throws PssInternalException
	{
		return "db2-sap-user";
	}
	
	@Override
	public String getParameterNameSapEncryptedPassword() throws PssInternalException
	{
		return "db2-sap-encrypted-password";
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	/**
	 * The collector is always installed. "install-storage" brings the symmetric collector of the
	 * collector server and the symmetric mapping of the instance, and "install-sap-inter-point"
	 * the SAP inter point.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		
		ComponentInstallation collector = factory.produceMandatoryCollector(this, RegisteredProductDb2.TYPE_COLLECTOR);
		installations.addComponentInstallation(collector);
		
		// Null means the component is neither wanted nor installed.
		ComponentInstallation symmetricCollector = factory.produceOptionalInstallation(this, RegisteredProductDb2.TYPE_SYMMETRIC_COLLECTOR, PARAMETER_INSTALL_STORAGE, getCollectorDbServer());
		if (symmetricCollector != null)
		{
			installations.addComponentInstallation(symmetricCollector);
		}
		
		ComponentInstallation symmetricMapping = factory.produceOptionalCollector(this, RegisteredProductDb2.TYPE_SYMMETRIC_MAPPING, PARAMETER_INSTALL_STORAGE);
		if (symmetricMapping != null)
		{
			installations.addComponentInstallation(symmetricMapping);
		}
		
		ComponentInstallation sap = factory.produceOptionalInterPoint(this, RegisteredProductDb2.TYPE_SAP_INTER_POINT, PARAMETER_INSTALL_SAP_INTER_POINT, getCollectorDbServer());
		if (sap != null)
		{
			installations.addComponentInstallation(sap);
		}
		
		return installations;
	}
	
	/**
	 * After the base parameters identify the instance, its connection settings are read back from
	 * the registry, followed by its cluster and the addons already installed.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		new InstallerInstanceDb2(this).registryLoad(loadPasswords);
		
		DbInstance dbInstance = getDbInstance();
		
		DbCluster dbCluster = dbInstance.getCluster();
		if (dbCluster != null)
		{
			getParameters().setParameter("db2-cluster-name", dbCluster.getPhysicalName());
			getParameters().setParameter("db2-cluster-phys-id", dbCluster.getPhysicalId());
			getParameters().setParameter("db2-cluster-type", dbCluster.getType());
		}
		
		boolean storageInstalled = new FactoryComponentInstallation().produceMandatoryCollector(this, RegisteredProductDb2.TYPE_SYMMETRIC_MAPPING).isComponentInstalled(true);
		getParameters().setParameter(PARAMETER_INSTALL_STORAGE, storageInstalled);
		if (storageInstalled)
		{
			RegisteredProductDb2.TYPE_SYMMETRIC_COLLECTOR.registryLoad(this);
		}
		
		// The SAP settings exist in the registry only while the inter point is installed.
		boolean sapInstalled = new SapInterPointInstance(dbInstance).isInstalled();
		getParameters().setParameter(PARAMETER_INSTALL_SAP_INTER_POINT, sapInstalled);
		if (sapInstalled)
		{
			RegisteredProductDb2.TYPE_SAP_INTER_POINT.registryLoad(this, loadPasswords);
		}
	}
	
	/**
	 * Entries follow the dialog: collector server, DB2 instance and database, the i3 instance name,
	 * the connection and its verification, the tablespace, the addons, and last the tier name and
	 * the focal and framework checks.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryDb2GetServers(this));
		entries.addEntry(new EntryDb2SupportMatrix(this));
		
		entries.addEntry(new EntryDb2Db2Instance(this));
		entries.addEntry(new EntryDb2Db2InstanceSyntax(this));
		entries.addEntry(new EntryDb2Database(this));
		entries.addEntry(new EntryDb2DatabaseSyntax(this));
		entries.addEntry(new EntryDb2Partition(this));
		entries.addEntry(new EntryDb2PartitionSyntax(this));
		entries.addEntry(new EntryDb2Port(this));
		entries.addEntry(new EntryDb2PortSyntax(this));
		
		entries.addEntry(new EntryDb2InstanceName(this));
		entries.addEntry(new EntryDb2InstanceNameValidate(this));
		
		entries.addEntry(new EntryDb2User(this));
		entries.addEntry(new EntryDb2UserValidation(this));
		entries.addEntry(new EntryDb2Password(this));
		entries.addEntry(new EntryVerifyDb2Instance(this));
		
		entries.addEntry(new EntryDb2Tablespace(this));
		entries.addEntry(new EntryDb2TablespaceValidation(this));
		entries.addEntry(new EntryDb2TablespaceContainer(this));
		entries.addEntry(new EntryDb2TablespaceContainerValidation(this));
		
		entries.addEntry(new EntryDb2InstallStorage(this));
		entries.addEntry(new EntryDb2InstallStorageSyntax(this));
		entries.addEntry(new EntryDb2SymmetricApiPath(this));
		entries.addEntry(new EntryDb2SymmetricVerify(this));
		
		entries.addEntry(new EntryDb2InstallSapInterPoint(this));
		entries.addEntry(new EntryDb2SapSystem(this));
		entries.addEntry(new EntryDb2SapSystemFix(this));
		entries.addEntry(new EntryDb2SapApplicationServer(this));
		entries.addEntry(new EntryDb2SapSystemNumber(this));
		entries.addEntry(new EntryDb2SapClientId(this));
		entries.addEntry(new EntryDb2SapUser(this));
		entries.addEntry(new EntryDb2SapPassword(this));
		entries.addEntry(new EntryDb2SapSyntax(this));
		entries.addEntry(new EntryDb2SapValidate(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductDb2.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductDb2.TYPE_FOCAL, RegisteredProductDb2.TECHNOLOGY_DB2));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductDb2.TECHNOLOGY_DB2));
		
		return entries;
	}
}
