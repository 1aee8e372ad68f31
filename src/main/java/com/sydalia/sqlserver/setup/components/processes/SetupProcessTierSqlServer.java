package com.sydalia.sqlserver.setup.components.processes;

import com.sydalia.infra.applications.core.saperp.InterfaceSetupProcessWithSapInterpoint;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.instance.PeopleSoftInstance;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapAddon;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapAddonValidate;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapApplicationServer;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapClientId;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapPassword;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapSyntax;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapSyntaxMandatory;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapSystem;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapSystemFix;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapSystemNumber;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerSapUser;
import com.sydalia.sqlserver.setup.components.entries.sap.EntrySqlServerVerifySap;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerAuthentication;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerDetectInstances;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerDoubleInterpointBlock;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerEncryptedPassword;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerGetServers;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerI3User;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerInstanceNameCorrection;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerInstanceNameValidate;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerListenerCredentials;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerPsoft;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerPsoftValidate;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerRemoteWithoutAuthentication;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerStorageType;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerStorageTypeConvert;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerStorageTypeValidate;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerSyntaxOptionalAddonPsoft;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerSyntaxOptionalAddonWindowsStorage;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerVerifyInstance;
import com.sydalia.sqlserver.setup.components.entries.sqlserver.EntrySqlServerWindowsStorage;

/**
 * Setup process for a SQL Server instance. The instance may run on another server than the
 * collector (remote application tier); the collector then needs OS credentials for it unless the
 * product allows remote monitoring without authentication.
 */
public class SetupProcessTierSqlServer extends SetupProcessTierRemote implements InterfaceSetupProcessWithOsAuthetication, InterfaceSetupProcessWithSapInterpoint
{
	public static final String PARAMETER_ADDON_PEOPLESOFT = "install-psoft-extension";
	public static final String PARAMETER_ADDON_SAP = "install-sap-inter-point";
	public static final String PARAMETER_ADDON_WINDOWS_STORAGE = "install-windows-storage";
	public static final String PARAMETER_STORAGE_TYPE = "install-storage-type";
	public static final String PARAMETER_REMOTE_WITHOUT_AUTHENTICATION = "sqlserver-remote-without-authentication";
	
	public static final String INSTANCES_TECHNOLOGY_REGISTRY = "sql-server";
	public static final String PRODUCTS_REGISTRY = "indepth-sql-server";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductSqlServer.TECHNOLOGY_SQL;
	}
	
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductSqlServer.TYPE_COLLECTOR;
	}
	
	// ------------------------------------- SAP inter point parameters ------------------------------------- //
	
	@Override
	public String getParameterNameAddonInstalled() throws PssInternalException
	{
		return PARAMETER_ADDON_SAP;
	}
	
	@Override
	public String getParameterNameClientId() throws PssInternalException
	{
		return "sqlserver-sap-client-id";
	}
	
	@Override
	public String getParameterNameApplicationServer() throws PssInternalException
	{
		return "sqlserver-sap-default-application-server";
	}
	
	@Override
	public String getParameterNameSystemNumber() throws PssInternalException
	{
		return "sqlserver-sap-system-number";
	}
	
	@Override
	public String getParameterNameSystemName() throws PssInternalException
	{
		return "sqlserver-sap-system-name";
	}
	
	@Override
	public String getParameterNameSapUser() throws PssInternalException
	{
		return "sqlserver-sap-user";
	}
	
	@Override
	public String getParameterNameSapEncryptedPassword() throws PssInternalException
	{
		return "sqlserver-sap-encrypted-password";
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
		
		// instance and collector
		entries.addEntry(new EntrySqlServerDetectInstances(this));
		entries.addEntry(new EntrySqlServerInstanceNameCorrection(this));
		entries.addEntry(new EntrySqlServerInstanceNameValidate(this));
		entries.addEntry(new EntrySqlServerGetServers(this));
		
		// connection
		entries.addEntry(new EntrySqlServerListenerCredentials(this));
		entries.addEntry(new EntrySqlServerAuthentication(this));
		entries.addEntry(new EntrySqlServerI3User(this));
		entries.addEntry(new EntrySqlServerEncryptedPassword(this));
		entries.addEntry(new EntrySqlServerRemoteWithoutAuthentication(this));
		entries.addEntry(new EntrySqlServerVerifyInstance(this));
		
		// PeopleSoft addon
		entries.addEntry(new EntrySqlServerSyntaxOptionalAddonPsoft(this));
		entries.addEntry(new EntrySqlServerPsoft(this));
		entries.addEntry(new EntrySqlServerPsoftValidate(this));
		
		// SAP inter point addon
		entries.addEntry(new EntrySqlServerSapSyntaxMandatory(this));
		entries.addEntry(new EntrySqlServerSapAddon(this));
		entries.addEntry(new EntrySqlServerSapAddonValidate(this));
		entries.addEntry(new EntrySqlServerSapSystem(this));
		entries.addEntry(new EntrySqlServerSapSystemFix(this));
		entries.addEntry(new EntrySqlServerSapApplicationServer(this));
		entries.addEntry(new EntrySqlServerSapSystemNumber(this));
		entries.addEntry(new EntrySqlServerSapClientId(this));
		entries.addEntry(new EntrySqlServerSapUser(this));
		entries.addEntry(new EntrySqlServerSapPassword(this));
		entries.addEntry(new EntrySqlServerSapSyntax(this));
		entries.addEntry(new EntrySqlServerVerifySap(this));
		
		// PeopleSoft and SAP may not be monitored together on one instance
		entries.addEntry(new EntrySqlServerDoubleInterpointBlock(this));
		
		// storage: the boolean addon is converted into the storage type
		entries.addEntry(new EntrySqlServerSyntaxOptionalAddonWindowsStorage(this));
		entries.addEntry(new EntrySqlServerWindowsStorage(this));
		entries.addEntry(new EntrySqlServerStorageTypeConvert(this));
		entries.addEntry(new EntrySqlServerStorageType(this));
		entries.addEntry(new EntrySqlServerStorageTypeValidate(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductSqlServer.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductSqlServer.TYPE_FOCAL, RegisteredProductSqlServer.TECHNOLOGY_SQL));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductSqlServer.TECHNOLOGY_SQL));
		
		return entries;
	}
	
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		
		ComponentInstallation installation = factory.produceMandatoryCollector(this, RegisteredProductSqlServer.TYPE_COLLECTOR);
		installations.addComponentInstallation(installation);
		
		// The PeopleSoft extension is an inter point handled by the instance installer. Optional
		// components give null when neither wanted nor installed.
		installation = factory.produceOptionalCollector(this, RegisteredProductSqlServer.TYPE_WINDOWS, isWindowsStorage());
		if (installation != null) installations.addComponentInstallation(installation);
		
		installation = factory.produceOptionalInterPoint(this, RegisteredProductSqlServer.TYPE_SAP, PARAMETER_ADDON_SAP, getCollectorDbServer());
		if (installation != null) installations.addComponentInstallation(installation);
		
		return installations;
	}
	
	/**
	 * Windows storage is installed when the storage type is the Windows installation code; an
	 * empty storage type means none.
	 */
	private boolean isWindowsStorage() throws PssInternalException
	{
		String storageType = getParameters().getParameterValueWithDefault(PARAMETER_STORAGE_TYPE, "");
		return storageType.equals(RegisteredProductSqlServer.INSTALLATION_WINDOWS.getCode());
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		RegisteredProductSqlServer.TYPE_COLLECTOR.registryLoad(this, loadPasswords);
		
		DbInstance dbInstance = getDbInstance();
		getParameters().setParameter(PARAMETER_ADDON_PEOPLESOFT, new PeopleSoftInstance(dbInstance).isInstalled());
		
		boolean windowsStorage = new ParametersLoader(this).loadExistParameter(RegisteredProductSqlServer.TYPE_WINDOWS, PARAMETER_ADDON_WINDOWS_STORAGE);
		getParameters().setParameter(PARAMETER_STORAGE_TYPE, windowsStorage ? RegisteredProductSqlServer.INSTALLATION_WINDOWS.getCode() : "");
		
		boolean sapInstalled = new SapInterPointInstance(dbInstance).isInstalled();
		getParameters().setParameter(PARAMETER_ADDON_SAP, sapInstalled);
		if (sapInstalled)
		{
			RegisteredProductSqlServer.TYPE_SAP.registryLoad(this, loadPasswords);
		}
	}
	
	/**
	 * True when the instance runs on another server than the collector.
	 */
	public boolean isAppTierRemote() throws PssInternalException
	{
		String instanceServer = getParameters().getParameterValue(PARAMETER_SERVER_INSTANCE, true);
		String collectorServer = getCollectorServerName();
		return !instanceServer.equalsIgnoreCase(collectorServer);
	}
	
	/**
	 * A remote instance needs OS credentials, unless the product is set to monitor remote
	 * instances without authentication. In silent mode missing server names mean "not required"
	 * instead of an error.
	 */
	@Override
	public boolean isOsAuthenticationRequired(boolean isSilent) throws PssInternalException
	{
		if (isSilent)
		{
			if (getParameters().getParameterValue(PARAMETER_SERVER_INSTANCE, false) == null) return false;
			if (getParameters().getParameterValue(PARAMETER_SERVER_COLLECTOR, false) == null) return false;
		}
		
		if (!isAppTierRemote()) return false;
		
		if (getParameters().getParameterValueAsBooleanWithDefault(PARAMETER_REMOTE_WITHOUT_AUTHENTICATION, false)) return false;
		
		return true;
	}
	
	/**
	 * Instance registry folder, e.g. collector "srv1" and instance "HOST\PROD" give
	 * "/registry/instances/sql-server/srv1/HOST/PROD"; a named instance is split into two
	 * folders as the collector registry does.
	 */
	public String getInstanceRegistryPath() throws PssInternalException
	{
		return "/registry/instances/" + INSTANCES_TECHNOLOGY_REGISTRY + "/" + getCollectorServerName() + "/" + getInstanceName().replace('\\', '/');
	}
	
	/**
	 * Product registry folder of the instance, e.g.
	 * "/registry/products/indepth-sql-server/hosts/srv1/HOST\PROD".
	 */
	public String getProductRegistryPath() throws PssInternalException
	{
		return "/registry/products/" + PRODUCTS_REGISTRY + "/hosts/" + getCollectorServerName() + "/" + getInstanceName();
	}
}
