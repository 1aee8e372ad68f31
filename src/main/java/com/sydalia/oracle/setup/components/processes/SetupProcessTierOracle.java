package com.sydalia.oracle.setup.components.processes;

import com.sydalia.infra.applications.core.saperp.InterfaceSetupProcessWithSapInterpoint;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.instance.PeopleSoftInstance;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleClusterName;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleClusterType;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleClusterVerify;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleCollapseStatements;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleCollapseStatementsValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleCollectorServer;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleCollectorServerValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleConnectAs;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleConnectAsVerify;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleConnectionPoolServer;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleConnectionPoolServerValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleCreateNewUser;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleDbaPassword;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleDbaUser;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleDbaUserText;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleDoubleInterpointBlock;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleHistorySizeDetect;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleHistorySizeValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleHistorySizeVerify;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleI3User;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleInstance;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleInstanceNameFix;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleInstanceNameValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOraclePeoplesoft;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOraclePeoplesoftValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOraclePort;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapAddon;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapAddonValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapApplicationServer;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapClientId;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapPassword;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapSyntax;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapSystemName;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapSystemNameFix;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapSystemNumber;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapUser;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSapVerify;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSchemaText;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleStorageType;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleStorageTypeValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSyntaxAddonPeoplesoft;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleSyntaxMandatory;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceFile;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceName;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceNameValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceTempFile;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceTempName;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespaceTempNameValidate;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespacesDetect;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleTablespacesFolder;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleUserFilter;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleVerifyInstance;
import com.sydalia.oracle.setup.components.entries.apptier.oracle.EntryOracleVersion;
import com.sydalia.oracle.setup.components.installers.InstallerInstanceOracle;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup process for an Oracle instance tier. The collector runs on the instance's own server; the
 * storage, SAP inter point and PeopleSoft extension are optional on top of it.
 */
public class SetupProcessTierOracle extends SetupProcessTierLocal implements InterfaceSetupProcessWithSapInterpoint
{
	public static final String PARAMETER_INSTALL_STORAGE_TYPE = "install-storage-type";
	public static final String PARAMETER_INSTALL_SAP_INTER_POINT = "install-sap-inter-point";
	public static final String PARAMETER_INSTALL_PSOFT_EXTENSION = "install-psoft-extension";
	public static final String PARAMETER_CLUSTER_NAME = "oracle-cluster-name";
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return RegisteredProductOracle.TECHNOLOGY_ORACLE;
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
		return "oracle-sap-client-id";
	}
	
	@Override
	public String getParameterNameApplicationServer() throws PssInternalException
	{
		return "oracle-sap-default-application-server";
	}
	
	@Override
	public String getParameterNameSystemNumber() throws PssInternalException
	{
		return "oracle-sap-system-number";
	}
	
	@Override
	public String getParameterNameSystemName() throws PssInternalException
	{
		return "oracle-sap-system-name";
	}
	
	@Override
	public String getParameterNameSapUser() throws PssInternalException
	{
		return "oracle-sap-user";
	}
	
	@Override
	public String getParameterNameSapEncryptedPassword() throws PssInternalException
	{
		return "oracle-sap-encrypted-password";
	}
	
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
	
	/**
	 * The collector is always installed. The storage goes with the cross point choice of
	 * "install-storage-type", and the SAP inter point with "install-sap-inter-point".
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations installations = new ComponentsInstallations();
		FactoryComponentInstallation factory = new FactoryComponentInstallation();
		
		ComponentInstallation collector = factory.produceMandatoryCollector(this, RegisteredProductOracle.TYPE_COLLECTOR);
		installations.addComponentInstallation(collector);
		
		String storageType = getParameters().getParameterValueWithDefault(PARAMETER_INSTALL_STORAGE_TYPE, "");
		boolean installStorage = storageType.equals(RegisteredProductOracle.INSTALLATION_CROSS_POINT.getCode());
		ComponentInstallation storage = factory.produceOptionalCollector(this, RegisteredProductOracle.TYPE_CROSS_POINT, installStorage);
		// Null means the storage is neither wanted nor installed.
		if (storage != null)
		{
			installations.addComponentInstallation(storage);
		}
		
		ComponentInstallation sap = factory.produceOptionalInterPoint(this, RegisteredProductOracle.TYPE_SAP, PARAMETER_INSTALL_SAP_INTER_POINT, getCollectorDbServer());
		if (sap != null)
		{
			installations.addComponentInstallation(sap);
		}
		
		return installations;
	}
	
	/**
	 * After the base parameters identify the instance, its collector and connection settings are
	 * read back from the registry, followed by the cluster and the addons already installed.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		RegisteredProductOracle.TYPE_COLLECTOR.registryLoad(this);
		new InstallerInstanceOracle(this).registryLoad(loadPasswords);
		
		DbInstance dbInstance = getDbInstance();
		
		DbCluster dbCluster = dbInstance.getCluster();
		if (dbCluster != null)
		{
			getParameters().setParameter(PARAMETER_CLUSTER_NAME, dbCluster.getName());
			getParameters().setParameter("detected-oracle-cluster-type", dbCluster.getType());
			getParameters().setParameter("detected-oracle-database-name", dbCluster.getPhysicalName());
			getParameters().setParameter("detected-oracle-database-id", dbCluster.getPhysicalId());
		}
		
		boolean storageInstalled = RegisteredProductOracle.TYPE_CROSS_POINT.isInstalled(dbInstance.getServer(), true);
		getParameters().setParameter(PARAMETER_INSTALL_STORAGE_TYPE, storageInstalled ? RegisteredProductOracle.INSTALLATION_CROSS_POINT.getCode() : "");
		
		getParameters().setParameter(PARAMETER_INSTALL_PSOFT_EXTENSION, new PeopleSoftInstance(dbInstance).isInstalled());
		
		// The SAP settings exist in the registry only while the inter point is installed.
		boolean sapInstalled = new SapInterPointInstance(dbInstance).isInstalled();
		getParameters().setParameter(PARAMETER_INSTALL_SAP_INTER_POINT, sapInstalled);
		if (sapInstalled)
		{
			RegisteredProductOracle.TYPE_SAP.registryLoad(this, loadPasswords);
		}
	}
	
	/**
	 * Entries follow the dialog: collector server and instance, connection and credentials, the
	 * verification, cluster, collector settings, tablespaces and schema, the addons, and last the
	 * tier name and the focal and framework checks.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries entries = super.getCollectionEntries();
		
		entries.addEntry(new EntryOracleCollectorServer(this));
		entries.addEntry(new EntryOracleCollectorServerValidate(this));
		
		entries.addEntry(new EntryOracleInstance(this));
		entries.addEntry(new EntryOracleInstanceNameFix(this));
		entries.addEntry(new EntryOracleInstanceNameValidate(this));
		entries.addEntry(new EntryOraclePort(this));
		entries.addEntry(new EntryOracleVersion(this));
		entries.addEntry(new EntryOracleConnectionPoolServer(this));
		entries.addEntry(new EntryOracleConnectionPoolServerValidate(this));
		
		entries.addEntry(new EntryOracleConnectAs(this));
		entries.addEntry(new EntryOracleConnectAsVerify(this));
		entries.addEntry(new EntryOracleDbaUserText(this));
		entries.addEntry(new EntryOracleDbaUser(this));
		entries.addEntry(new EntryOracleDbaPassword(this));
		entries.addEntry(new EntryOracleI3User(this));
		entries.addEntry(new EntryOracleCreateNewUser(this));
		entries.addEntry(new EntryOracleSyntaxMandatory(this));
		
		entries.addEntry(new EntryOracleVerifyInstance(this));
		
		entries.addEntry(new EntryOracleClusterType(this));
		entries.addEntry(new EntryOracleClusterName(this));
		entries.addEntry(new EntryOracleClusterVerify(this));
		
		entries.addEntry(new EntryOracleHistorySizeDetect(this));
		entries.addEntry(new EntryOracleHistorySizeValidate(this));
		entries.addEntry(new EntryOracleHistorySizeVerify(this));
		entries.addEntry(new EntryOracleCollapseStatements(this));
		entries.addEntry(new EntryOracleCollapseStatementsValidate(this));
		
		entries.addEntry(new EntryOracleTablespacesDetect(this));
		entries.addEntry(new EntryOracleTablespacesFolder(this));
		entries.addEntry(new EntryOracleTablespaceName(this));
		entries.addEntry(new EntryOracleTablespaceNameValidate(this));
		entries.addEntry(new EntryOracleTablespaceFile(this));
		entries.addEntry(new EntryOracleTablespaceTempName(this));
		entries.addEntry(new EntryOracleTablespaceTempNameValidate(this));
		entries.addEntry(new EntryOracleTablespaceTempFile(this));
		entries.addEntry(new EntryOracleSchemaText(this));
		entries.addEntry(new EntryOracleUserFilter(this));
		
		entries.addEntry(new EntryOracleStorageType(this));
		entries.addEntry(new EntryOracleStorageTypeValidate(this));
		
		entries.addEntry(new EntryOraclePeoplesoft(this));
		entries.addEntry(new EntryOraclePeoplesoftValidate(this));
		entries.addEntry(new EntryOracleSyntaxAddonPeoplesoft(this));
		
		entries.addEntry(new EntryOracleSapAddon(this));
		entries.addEntry(new EntryOracleSapAddonValidate(this));
		entries.addEntry(new EntryOracleSapSystemName(this));
		entries.addEntry(new EntryOracleSapSystemNameFix(this));
		entries.addEntry(new EntryOracleSapApplicationServer(this));
		entries.addEntry(new EntryOracleSapSystemNumber(this));
		entries.addEntry(new EntryOracleSapClientId(this));
		entries.addEntry(new EntryOracleSapUser(this));
		entries.addEntry(new EntryOracleSapPassword(this));
		entries.addEntry(new EntryOracleSapSyntax(this));
		entries.addEntry(new EntryOracleSapVerify(this));
		
		entries.addEntry(new EntryOracleDoubleInterpointBlock(this));
		
		entries.addEntry(new EntryTierName(this));
		
		entries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductOracle.TYPE_FOCAL));
		entries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductOracle.TYPE_FOCAL, RegisteredProductOracle.TECHNOLOGY_ORACLE));
		entries.addEntry(new EntryAppTierRequiresFramework(this, RegisteredProductOracle.TECHNOLOGY_ORACLE));
		
		return entries;
	}
	
	/**
	 * Seeds the storage settings of the server under "/registry/servers/<server>/storage" from the
	 * default file and syncs the server file to the proxy.
	 */
	public void registryDefaultsForStorage(DbServer server) throws PssInternalException
	{
		String serverRegistryPath = "/registry/servers/" + server.getName();
		RegistryWrapper.createDir(serverRegistryPath, server.getProxy());
		new RegistryDefaultFile("or-col-storage.xml").setToRegistry(serverRegistryPath + "/storage", server.getProxy());
		QuickRegistryFileSync.syncFileToProxyByPath(serverRegistryPath, server.getProxy().getId(), false);
	}
	
	/**
	 * Input of the schema scripts: the connection lines of EntryOracleI3User, then the i3 user,
	 * the tablespaces and the collector server. With install true the manual schema flag and the
	 * new user choice are added, for the script that creates the schema; false gives the input
	 * used to read the schema text.
	 */
	public static ScriptInput getSchemaScriptInput(SetupProcess setupProcess, boolean install) throws PssInternalException
	{
		Parameters parameters = setupProcess.getParameters();
		String prefix = RegisteredProductOracle.getRegistryInstance(setupProcess);
		
		ScriptInput scriptInput = EntryOracleI3User.getScriptInput(setupProcess);
		scriptInput.addLine(prefix + "connection/user", parameters.getParameterValue("oracle-i3-user", true));
		scriptInput.addPasswordLine(prefix + "connection/password", parameters.getParameterValue("oracle-i3-encrypted-password", true));
		scriptInput.addLine(prefix + "installation/tbs-tables-name", parameters.getParameterValue("oracle-tablespace-name", true));
		scriptInput.addLine(prefix + "installation/tbs-tables-file", parameters.getParameterValue("oracle-tablespace-file", true));
		scriptInput.addLine(prefix + "installation/tbs-tables-dir", parameters.getParameterValue("oracle-tablespaces-folder", true));
		scriptInput.addLine(prefix + "installation/tbs-temp-name", parameters.getParameterValue("oracle-tablespace-temp-name", true));
		scriptInput.addLine(prefix + "installation/tbs-temp-file", parameters.getParameterValue("oracle-tablespace-temp-file", true));
		
		DbServer collectorServer = ((SetupProcessTierWithCollector) setupProcess).getCollectorDbServer();
		scriptInput.addLine("server-full-name", collectorServer.getFullName());
		
		if (install)
		{
			scriptInput.addLine("manual-schema", InstallerOracleCollector.isManualSchema(setupProcess));
			scriptInput.addLine("create-new-user", parameters.getParameterValueAsBoolean("oracle-create-new-user", true));
		}
		
		return scriptInput;
	}
}
