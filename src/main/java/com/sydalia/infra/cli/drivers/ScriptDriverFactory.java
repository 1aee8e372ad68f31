/*
 * Maps command-line action names to the ScriptDriver classes that carry them out, and hands back a
 * driver for a requested action. The string constants are the action values users pass. getDrivers
 * pairs each one with a driver class in a ClassesTable, and setLocalDrivers names the actions that
 * run without an external-driver load or a version check. Both tables are static and shared by
 * every factory instance, and the constructor builds each one only while it is still null.
 * getDriver resolves an action, loads external drivers first for non-local actions, optionally
 * sends a version check, and turns any failure into an InfraException that names the action.
 */
package com.sydalia.infra.cli.drivers;

import com.sydalia.alerts.custom.exportImport.driver.DriverClearAlerts;
import com.sydalia.alerts.custom.exportImport.driver.DriverExportAlerts;
import com.sydalia.alerts.custom.exportImport.driver.DriverImportAlerts;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.actionitem.DriverActionItemHandle;
import com.sydalia.infra.cli.drivers.actionitem.DriverActionItemList;
import com.sydalia.infra.cli.drivers.agents.DriverAgentsScript;
import com.sydalia.infra.cli.drivers.agents.DriverControlAgent;
import com.sydalia.infra.cli.drivers.agents.DriverControlAgentLocal;
import com.sydalia.infra.cli.drivers.dashboard.DriverDashboardHandle;
import com.sydalia.infra.cli.drivers.downtime.DriverDowntime;
import com.sydalia.infra.cli.drivers.encrypt.DriverCommunicationEncryptionChange;
import com.sydalia.infra.cli.drivers.encrypt.DriverCommunicationEncryptionDistribute;
import com.sydalia.infra.cli.drivers.encrypt.DriverCommunicationEncryptionValidate;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncrypt;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptDistribute;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptUpdate;
import com.sydalia.infra.cli.drivers.environment.DriverApplicationsList;
import com.sydalia.infra.cli.drivers.environment.DriverInstanceAppTier;
import com.sydalia.infra.cli.drivers.environment.DriverSmartLinkConfig;
import com.sydalia.infra.cli.drivers.externals.ExternalDrivers;
import com.sydalia.infra.cli.drivers.general.DriverApplyLicense;
import com.sydalia.infra.cli.drivers.general.DriverCheckConnection;
import com.sydalia.infra.cli.drivers.general.DriverCleanInfraDb;
import com.sydalia.infra.cli.drivers.general.DriverCleanLoggerCache;
import com.sydalia.infra.cli.drivers.general.DriverCleanPools;
import com.sydalia.infra.cli.drivers.general.DriverCopyForesightUdr;
import com.sydalia.infra.cli.drivers.general.DriverDowntimeUpdate;
import com.sydalia.infra.cli.drivers.general.DriverDumpDb;
import com.sydalia.infra.cli.drivers.general.DriverGetInstanceId;
import com.sydalia.infra.cli.drivers.general.DriverI3fpIvp;
import com.sydalia.infra.cli.drivers.general.DriverInventory;
import com.sydalia.infra.cli.drivers.general.DriverSettingsUpdate;
import com.sydalia.infra.cli.drivers.general.DriverSupportFiles;
import com.sydalia.infra.cli.drivers.install.DriverExtricate;
import com.sydalia.infra.cli.drivers.install.DriverExtricateAll;
import com.sydalia.infra.cli.drivers.install.DriverFramework;
import com.sydalia.infra.cli.drivers.install.DriverProduceSecurityKeys;
import com.sydalia.infra.cli.drivers.install.DriverProduceSetupFile;
import com.sydalia.infra.cli.drivers.install.DriverServer;
import com.sydalia.infra.cli.drivers.install.DriverSetup;
import com.sydalia.infra.cli.drivers.install.clean.DriverRemoveInstanceFromDb;
import com.sydalia.infra.cli.drivers.install.clean.DriverRemoveServerFromDb;
import com.sydalia.infra.cli.drivers.install.cluster.DriverClusterUninstall;
import com.sydalia.infra.cli.drivers.install.cluster.DriverJoinInstancesToCluster;
import com.sydalia.infra.cli.drivers.install.dormant.DriverDormantInstall;
import com.sydalia.infra.cli.drivers.install.dormant.DriverDormantPrepare;
import com.sydalia.infra.cli.drivers.install.files.DriverListRequiredFilesForServerExisting;
import com.sydalia.infra.cli.drivers.install.files.DriverListRequiredFilesForServerNew;
import com.sydalia.infra.cli.drivers.install.port.DriverChangeGuiPort;
import com.sydalia.infra.cli.drivers.install.port.DriverPortChange;
import com.sydalia.infra.cli.drivers.install.thin.DriverThinDeployment;
import com.sydalia.infra.cli.drivers.login.DriverLdapSync;
import com.sydalia.infra.cli.drivers.mi3.DriverAttach;
import com.sydalia.infra.cli.drivers.mi3.DriverDetach;
import com.sydalia.infra.cli.drivers.mi3.DriverDispatchRequestQueue;
import com.sydalia.infra.cli.drivers.mi3.DriverForcedDetachOnMain;
import com.sydalia.infra.cli.drivers.mi3.DriverForcedDetachOnProxy;
import com.sydalia.infra.cli.drivers.registry.DriverRegistryGet;
import com.sydalia.infra.cli.drivers.registry.DriverRegistrySet;
import com.sydalia.infra.cli.drivers.registry.DriverUpdateMainRegistry;
import com.sydalia.infra.cli.drivers.renamemove.DriverMoveFocal;
import com.sydalia.infra.cli.drivers.renamemove.DriverMovePwDb;
import com.sydalia.infra.cli.drivers.renamemove.DriverRelocateI3Root;
import com.sydalia.infra.cli.drivers.renamemove.DriverRenameRemoteServer;
import com.sydalia.infra.cli.drivers.renamemove.DriverRenameServer;
import com.sydalia.infra.cli.drivers.renamemove.DriverRenameServerFullName;
import com.sydalia.infra.cli.drivers.roles.DriverExportRoles;
import com.sydalia.infra.cli.drivers.roles.DriverPermissionsSummary;
import com.sydalia.infra.cli.drivers.roles.DriverRoleActions;
import com.sydalia.infra.cli.drivers.roles.DriverUserActions;
import com.sydalia.infra.cli.drivers.sdk.DriverSdkPlugIn;
import com.sydalia.infra.cli.drivers.sdk.DriverSdkPlugOut;
import com.sydalia.infra.cli.drivers.services.DriverServicesAuthenticationUpdate;
import com.sydalia.infra.cli.drivers.services.DriverServicesList;
import com.sydalia.infra.cli.drivers.settingsadmin.DriverExportSettings;
import com.sydalia.infra.cli.drivers.settingsadmin.DriverImportSettings;
import com.sydalia.infra.cli.drivers.sts.DriverStsSettingPerServer;
import com.sydalia.infra.cli.drivers.sync.DriverSyncAllDb;
import com.sydalia.infra.cli.drivers.sync.DriverSyncProxyDb;
import com.sydalia.infra.cli.drivers.update.DriverUpdateGetServers;
import com.sydalia.infra.cli.drivers.update.DriverUpdateInstall;
import com.sydalia.infra.cli.drivers.update.DriverUpdateLoad;
import com.sydalia.infra.cli.drivers.update.DriverUpdatePrepare;
import com.sydalia.pw.agents.cli.AddClassification;
import com.sydalia.pw.agents.cli.AddInstanceMapping;
import com.sydalia.pw.agents.cli.DeleteClassification;
import com.sydalia.pw.agents.cli.DeleteInstanceMapping;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.HashSet;

/**
 * Every instance shares the same static driver table and local-action set, so a driver added
 * through one factory can be looked up through any other, including factories constructed earlier.
 */
public class ScriptDriverFactory
{

	//Ignore this comment, but don't delete it
	//cli-actions-list

	public static final String ACTION_ITEM_HANDLE = "action-item-handle";
	/**
	 * The string value, not the constant name, is the key used in getDrivers, in the local set and
	 * in lookups by getDriver, so changing a value changes the action users must type while
	 * renaming a constant changes nothing at run time.
	 */
	public static final String ACTION_ITEM_LIST = "action-item-list";
	public static final String AGENTS_SCRIPT = "agents-script";
	public static final String APPLY_LICENSE = "apply-license";
	public static final String EXPORT_ALERTS = "export-alerts";
	public static final String IMPORT_ALERTS = "import-alerts";
	public static final String CLEAN_ALERTS = "clean-alerts";
	public static final String ADD_CLASSIFICATION = "add-classification";
	public static final String DELETE_CLASSIFICATION = "delete-classification";
	public static final String ADD_INSTANCE_MAPPING = "add-instance-mapping";
	public static final String DELETE_INSTANCE_MAPPING = "delete-instance-mapping";
	public static final String ATTACH = "attach";
	public static final String CHANGE_GUI_PORT = "change-gui-port";
	public static final String CHECK_CONNECTION = "check-connection";
	public static final String CLEAN_INFRA_DB = "clean-infra-db";
	public static final String CLEAN_LOGGER_CACHE = "clean-logger-cache";
	public static final String CLEAN_POOLS = "clean-pools";
	public static final String CLUSTER_UNINSTALL = "cluster-uninstall";
	public static final String COMMUNICATION_KEY_CHANGE = "communication-key-change";
	public static final String COMMUNICATION_KEY_DISTRIBUTE = "communication-key-distribute";
	public static final String COMMUNICATION_KEY_VERIFY = "communication-key-verify";
	public static final String CONTROL_AGENT = "control-agent";
	public static final String CONTROL_AGENT_LOCAL = "control-agent-local";
	/**
	 * The lookup key carries an fs- prefix that the constant name lacks, so callers must pass the
	 * full fs-copy-foresight-custom-report text.
	 */
	public static final String COPY_FORESIGHT_REPORT = "fs-copy-foresight-custom-report";
	public static final String CREATE_SETUP_FILE = "create-setup-file";
	public static final String DASHBOARD_IGNORE_HANDLE = "dashboard-ignore-handle";
	public static final String DETACH = "detach";
	public static final String DISPATCH_QUEUE = "dispatch-queue";
	/**
	 * Both dormant constants are looked up under template-listener names, and only the install one
	 * is in the local set.
	 */
	public static final String DORMANT_INSTALL = "template-listener-install";
	public static final String DORMANT_PREPARE = "template-listener-prepare";
	public static final String DOWNTIME_UPDATE = "downtime-update";
	public static final String DOWNTIME = "downtime";
	public static final String DUMP_DB = "dump-db";
	public static final String ENCRYPT = "encrypt";
	public static final String ENCRYPT_DISTRIBUTE = "encrypt-distribute";
	public static final String ENCRYPT_UPDATE = "encrypt-update";
	public static final String ENVIRONMENT_LIST = "environments-list";
	public static final String ENVIRONMENTS_CONNECTION = "environments-connection";
	public static final String EXPORT_SETTINGS = "export-settings";
	public static final String EXTRICATE = "extricate";
	public static final String EXTRICATE_ALL = "extricate-all";
	public static final String FORCED_DETACH_ON_MAIN = "forced-detach-on-main";
	public static final String FORCED_DETACH_ON_PROXY = "forced-detach-on-proxy";
	public static final String FRAMEWORK = "framework";
	public static final String GET_INSTANCE_ID = "get-instance-id";
	public static final String I3_UPDATE_GET_SERVERS = "i3-update-get-servers";
	public static final String I3_UPDATE_INSTALL = "i3-update-install";
	public static final String I3_UPDATE_LOAD = "i3-update-load";
	public static final String I3_UPDATE_PREPARE = "i3-update-prepare";
	public static final String I3FP_IVP = "i3fp-ivp";
	public static final String IMPORT_SETTINGS = "import-settings";
	public static final String INSTANCE_APPTIER = "instance-apptier";
	public static final String INVENTORY = "inventory-report";
	public static final String JOIN_INSTANCES_TO_CLUSTER = "join-instances-to-cluster";
	public static final String LDAP_SYNC = "ldap-sync";
	public static final String LIST_REQUIRED_FILES_FOR_EXISTING = "list-required-files-for-existing-server";
	public static final String LIST_REQUIRED_FILES_FOR_NEW = "list-required-files-for-new-server";
	public static final String MANAGE_ROLES = "manage-roles";
	public static final String MANAGE_USERS = "manage-users";
	public static final String MOVE_FOCAL = "move-focal";
	public static final String MOVE_PW_DB = "move-pw-db";
	public static final String PERMISSIONS_SUMMARY = "permissions-summary";
	public static final String PORT_CHANGE = "port-change";
	public static final String REGISTRY_GET = "registry-get";
	public static final String REGISTRY_SET = "registry-set";
	public static final String RELOCATE_I3_ROOT = "relocate-i3-root";
	public static final String REMOVE_INSTANCE_FROM_DB = "remove-instance-from-db";
	public static final String REMOVE_SERVER_FROM_DB = "remove-server-from-db";
	public static final String RENAME_REMOTE_SERVER = "rename-remote-server";
	public static final String RENAME_SERVER = "rename-server";
	/**
	 * The key is rename-server-physical-name although the constant and its class use FullName;
	 * only the string matters for lookups.
	 */
	public static final String RENAME_SERVER_FULL_NAME = "rename-server-physical-name";
	public static final String ROLES_EXPORT = "roles-export";
	/**
	 * Both SDK values begin with in-, which a caller must include when naming the action.
	 */
	public static final String SDK_PLUGIN = "in-sdk-plug-in";
	public static final String SDK_PLUGOUT = "in-sdk-plug-out";
	public static final String SECURE_CRYPT_KEYS = "secure-crypt-keys";
	public static final String SERVICES_AUTHENTICATION_UPDATE = "services-authentication-update";
	public static final String SERVICES_LIST = "services-list";
	public static final String SETTINGS_UPDATE = "settings-update";
	public static final String SETUP = "setup";
	public static final String SETUP_SERVER = "setup-server";
	public static final String SMARTLINK_CONFIG = "smartlink-config";
	public static final String STS_SERVER_SETTINGS = "sts-server-settings";
	public static final String SUPPORT = "support";
	public static final String SYNC_ALL_DB = "sync-all-db";
	public static final String SYNC_PROXY_DB = "sync-proxy-db";
	/**
	 * Users type ssl-deployment to reach the class registered as DriverThinDeployment in
	 * getDrivers.
	 */
	public static final String THIN_DEPLOYMENT = "ssl-deployment";
	public static final String UPDATE_MAIN_REGISTRY = "update-main-registry";

	/**
	 * Shared action-to-driver table, null until the first constructor assigns it; volatile so that
	 * a table assigned by one thread becomes visible to other threads once the assignment happens.
	 */
	private static volatile ClassesTable<ScriptDriver> m_drivers = null;
	/**
	 * Names of actions that getDriver serves without loading external drivers or sending a version
	 * check; this code only reads it with contains after assigning it and never changes it.
	 */
	private static volatile HashSet<String> m_localDrivers = null;

	/**
	 * The only checked failure here comes from building the table in getDrivers; once m_drivers is
	 * set, later constructions reuse it and setLocalDrivers returns without work.
	 */
	public ScriptDriverFactory() throws PssInternalException
	{
		// Skipping the rebuild when the table exists keeps drivers added later through addDriver
		// or addDriverForce, which a fresh table from getDrivers would drop.
		if ( m_drivers == null )
		{
		    // getDrivers finishes filling its own local table before returning, so the volatile
		    // field only ever holds null or a table with every built-in registration.
		    m_drivers = getDrivers();
		}
		
		// Runs on each construction but fills the set only the first time; getDriver calls
		// contains on m_localDrivers and so depends on this having run.
		setLocalDrivers();
	}

	/**
	 * Builds a new table on each call, with each action key appearing exactly once in the calls
	 * below.
	 */
	private ClassesTable<ScriptDriver> getDrivers() throws PssInternalException
	{
		ClassesTable<ScriptDriver> drivers = new ClassesTable<ScriptDriver>();
		// Each call pairs an action key with a driver class; getDriver and addDriver later query
		// the table by key through getClassInstance.
		drivers.addClassHandler( CLUSTER_UNINSTALL, DriverClusterUninstall.class );
		drivers.addClassHandler( CREATE_SETUP_FILE, DriverProduceSetupFile.class );
		drivers.addClassHandler( ACTION_ITEM_HANDLE, DriverActionItemHandle.class );
		drivers.addClassHandler( ACTION_ITEM_LIST, DriverActionItemList.class );
		drivers.addClassHandler( AGENTS_SCRIPT, DriverAgentsScript.class );
		drivers.addClassHandler( APPLY_LICENSE, DriverApplyLicense.class );
		// Alert export, import and clean actions use classes from the alerts package, and the
		// classification and mapping actions below use the agents cli package; they are registered
		// the same way as the drivers packages.
		drivers.addClassHandler( EXPORT_ALERTS, DriverExportAlerts.class );
		drivers.addClassHandler( IMPORT_ALERTS, DriverImportAlerts.class);
		drivers.addClassHandler( CLEAN_ALERTS, DriverClearAlerts.class );
		drivers.addClassHandler( ADD_CLASSIFICATION, AddClassification.class );
		drivers.addClassHandler( DELETE_CLASSIFICATION, DeleteClassification.class );
		drivers.addClassHandler( ADD_INSTANCE_MAPPING, AddInstanceMapping.class );
		drivers.addClassHandler( DELETE_INSTANCE_MAPPING, DeleteInstanceMapping.class );
		drivers.addClassHandler( ATTACH, DriverAttach.class );
		drivers.addClassHandler( CHANGE_GUI_PORT, DriverChangeGuiPort.class );
		drivers.addClassHandler( CHECK_CONNECTION, DriverCheckConnection.class );
		drivers.addClassHandler( CLEAN_INFRA_DB, DriverCleanInfraDb.class );
		drivers.addClassHandler( CLEAN_LOGGER_CACHE, DriverCleanLoggerCache.class );
		drivers.addClassHandler( CLEAN_POOLS, DriverCleanPools.class );
		drivers.addClassHandler( COMMUNICATION_KEY_CHANGE, DriverCommunicationEncryptionChange.class );
		drivers.addClassHandler( COMMUNICATION_KEY_DISTRIBUTE, DriverCommunicationEncryptionDistribute.class );
		drivers.addClassHandler( COMMUNICATION_KEY_VERIFY, DriverCommunicationEncryptionValidate.class );
		drivers.addClassHandler( CONTROL_AGENT, DriverControlAgent.class );
		drivers.addClassHandler( CONTROL_AGENT_LOCAL, DriverControlAgentLocal.class );
		drivers.addClassHandler( COPY_FORESIGHT_REPORT, DriverCopyForesightUdr.class );
		drivers.addClassHandler( DASHBOARD_IGNORE_HANDLE, DriverDashboardHandle.class );
		drivers.addClassHandler( DETACH, DriverDetach.class );
		drivers.addClassHandler( DISPATCH_QUEUE, DriverDispatchRequestQueue.class );
		drivers.addClassHandler( DORMANT_INSTALL, DriverDormantInstall.class );
		drivers.addClassHandler( DORMANT_PREPARE, DriverDormantPrepare.class );
		drivers.addClassHandler( DOWNTIME_UPDATE, DriverDowntimeUpdate.class );
		drivers.addClassHandler( DOWNTIME, DriverDowntime.class );
		drivers.addClassHandler( DUMP_DB, DriverDumpDb.class );
		drivers.addClassHandler( ENCRYPT, DriverEncrypt.class );
		drivers.addClassHandler( ENCRYPT_DISTRIBUTE, DriverEncryptDistribute.class );
		drivers.addClassHandler( ENCRYPT_UPDATE, DriverEncryptUpdate.class );
		drivers.addClassHandler( ENVIRONMENT_LIST, DriverApplicationsList.class );
		drivers.addClassHandler( EXPORT_SETTINGS, DriverExportSettings.class );
		drivers.addClassHandler( EXTRICATE, DriverExtricate.class );
		drivers.addClassHandler( EXTRICATE_ALL, DriverExtricateAll.class );
		drivers.addClassHandler( FORCED_DETACH_ON_MAIN, DriverForcedDetachOnMain.class );
		drivers.addClassHandler( FORCED_DETACH_ON_PROXY, DriverForcedDetachOnProxy.class );
		drivers.addClassHandler( FRAMEWORK, DriverFramework.class );
		drivers.addClassHandler( GET_INSTANCE_ID, DriverGetInstanceId.class );
		drivers.addClassHandler( I3_UPDATE_GET_SERVERS, DriverUpdateGetServers.class );
		drivers.addClassHandler( I3_UPDATE_INSTALL, DriverUpdateInstall.class );
		drivers.addClassHandler( I3_UPDATE_LOAD, DriverUpdateLoad.class );
		drivers.addClassHandler( I3_UPDATE_PREPARE, DriverUpdatePrepare.class );
		drivers.addClassHandler( I3FP_IVP, DriverI3fpIvp.class );
		drivers.addClassHandler( IMPORT_SETTINGS, DriverImportSettings.class );
		drivers.addClassHandler( INSTANCE_APPTIER, DriverInstanceAppTier.class );
		drivers.addClassHandler( INVENTORY, DriverInventory.class );
		drivers.addClassHandler( JOIN_INSTANCES_TO_CLUSTER, DriverJoinInstancesToCluster.class );
		drivers.addClassHandler( LDAP_SYNC, DriverLdapSync.class );
		drivers.addClassHandler( LIST_REQUIRED_FILES_FOR_EXISTING, DriverListRequiredFilesForServerExisting.class );
		drivers.addClassHandler( LIST_REQUIRED_FILES_FOR_NEW, DriverListRequiredFilesForServerNew.class );
		drivers.addClassHandler( MANAGE_ROLES, DriverRoleActions.class );
		drivers.addClassHandler( MANAGE_USERS, DriverUserActions.class );
		drivers.addClassHandler( MOVE_FOCAL, DriverMoveFocal.class );
		drivers.addClassHandler( MOVE_PW_DB, DriverMovePwDb.class );
		drivers.addClassHandler( PERMISSIONS_SUMMARY, DriverPermissionsSummary.class );
		drivers.addClassHandler( PORT_CHANGE, DriverPortChange.class );
		drivers.addClassHandler( REGISTRY_GET, DriverRegistryGet.class );
		drivers.addClassHandler( REGISTRY_SET, DriverRegistrySet.class );
		drivers.addClassHandler( RELOCATE_I3_ROOT, DriverRelocateI3Root.class );
		drivers.addClassHandler( REMOVE_INSTANCE_FROM_DB, DriverRemoveInstanceFromDb.class );
		drivers.addClassHandler( REMOVE_SERVER_FROM_DB, DriverRemoveServerFromDb.class );
		drivers.addClassHandler( RENAME_REMOTE_SERVER, DriverRenameRemoteServer.class );
		drivers.addClassHandler( RENAME_SERVER, DriverRenameServer.class );
		drivers.addClassHandler( RENAME_SERVER_FULL_NAME, DriverRenameServerFullName.class );
		drivers.addClassHandler( ROLES_EXPORT, DriverExportRoles.class );
		drivers.addClassHandler( SDK_PLUGIN, DriverSdkPlugIn.class );
		drivers.addClassHandler( SDK_PLUGOUT, DriverSdkPlugOut.class );
		drivers.addClassHandler( SECURE_CRYPT_KEYS, DriverProduceSecurityKeys.class );
		drivers.addClassHandler( SERVICES_AUTHENTICATION_UPDATE, DriverServicesAuthenticationUpdate.class );
		drivers.addClassHandler( SERVICES_LIST, DriverServicesList.class );
		drivers.addClassHandler( SETTINGS_UPDATE, DriverSettingsUpdate.class );
		// setup maps to DriverSetup and setup-server to DriverServer; both keys are also in the
		// local set.
		drivers.addClassHandler( SETUP, DriverSetup.class );
		drivers.addClassHandler( SETUP_SERVER, DriverServer.class );
		drivers.addClassHandler( SMARTLINK_CONFIG, DriverSmartLinkConfig.class );
		drivers.addClassHandler( STS_SERVER_SETTINGS, DriverStsSettingPerServer.class);
		drivers.addClassHandler( SUPPORT, DriverSupportFiles.class );
		drivers.addClassHandler( SYNC_ALL_DB, DriverSyncAllDb.class );
		drivers.addClassHandler( SYNC_PROXY_DB, DriverSyncProxyDb.class );
		drivers.addClassHandler( THIN_DEPLOYMENT, DriverThinDeployment.class );
		drivers.addClassHandler( UPDATE_MAIN_REGISTRY, DriverUpdateMainRegistry.class );

		// The caller assigns this table to the shared field only when that field is still null.
		return drivers;
	}

	/**
	 * Registers with no check for an existing entry, unlike addDriver, so whatever ClassesTable
	 * does with a repeated key applies. It needs m_drivers to be non-null, which holds for any
	 * factory whose constructor has finished.
	 */
	public void addDriverForce(String code, Class<? extends ScriptDriver> handlerClass) throws PssInternalException
	{
		m_drivers.addClassHandler(code, handlerClass);
	}
	/**
	 * For the actions listed here, getDriver neither loads ExternalDrivers nor calls
	 * sendCheckVersion, even when the caller asks for the version check.
	 */
	private void setLocalDrivers()
	{
		if ( m_localDrivers == null )
		{
			// The set is filled in a local variable and only then stored in the volatile field, so
			// another thread reading m_localDrivers sees either null or all twelve names, never a
			// partly filled set.
			HashSet<String> localDrivers = new HashSet<String>();
			// A name added here skips the external load, so its driver must already be in
			// m_drivers when getDriver runs; all twelve names here are registered by getDrivers.
			localDrivers.add( ENCRYPT );
			localDrivers.add( CHECK_CONNECTION );
			localDrivers.add( CONTROL_AGENT_LOCAL );
			localDrivers.add( DORMANT_INSTALL );
			localDrivers.add( FORCED_DETACH_ON_PROXY );
			localDrivers.add( FRAMEWORK );
			localDrivers.add( I3FP_IVP );
			localDrivers.add( MOVE_FOCAL );
			localDrivers.add( RELOCATE_I3_ROOT );
			localDrivers.add( RENAME_SERVER );
			localDrivers.add( SETUP );
			localDrivers.add( SETUP_SERVER );
			m_localDrivers = localDrivers; // Must synch it here first
		}
	}
	/**
	 * Refuses to register an action that already resolves: a non-null result from getClassInstance
	 * with false as its second argument is treated as an existing registration.
	 */
	public void addDriver(String code, Class<? extends ScriptDriver> handlerClass) throws PssInternalException
	{
		if ( m_drivers.getClassInstance( code, false ) != null )
		{
			// Error 11417 carries the offending action under the parameter name action, and the
			// throw comes before addClassHandler, so the duplicate is never registered.
			InfraException cliException = new InfraException( null, "driver (" + code + ") already define" );
			cliException.setErrorNumber( 11417 );
			cliException.setParameter( "action", code );
			throw cliException;
		}

		m_drivers.addClassHandler( code, handlerClass );
	}

	/**
	 * Takes the action value from the parsed arguments, reading it under the name that getMatchArg
	 * resolves for action, and passes it to the string overload with the same version flag.
	 */
	public ScriptDriver getDriver( Arguments arguments, boolean sendVerifyVersion ) throws PssInternalException
	{
		String action = arguments.getArgument( arguments.getMatchArg( "action" ), true  );

		return getDriver( action, sendVerifyVersion );
	}

	/**
	 * For example, setup with sendVerifyVersion true skips both the external load and the version
	 * check and returns the driver registered for setup. attach instead creates and loads
	 * ExternalDrivers, obtains its driver, and calls sendCheckVersion with attach before returning
	 * it.
	 */
	public ScriptDriver getDriver( String action, boolean sendVerifyVersion ) throws PssInternalException
	{	
		// Starts true so that local actions, which skip the load, never get the load notice added
		// to an error message.
		boolean loadOk = true;
		if( !m_localDrivers.contains( action ) )
		{
			// A new ExternalDrivers is created on every non-local call, so the load is attempted
			// each time. A false result does not stop the lookup; it is kept only to extend the
			// error message.
			loadOk = new ExternalDrivers().load();
		}
		
		try
		{
			// Any throwable from this lookup, or from the version check below, is caught and
			// rethrown in the catch block.
			ScriptDriver driver = m_drivers.getClassInstance( action, true );
			
			// Uses the same local-set test as the load above, so an action either gets both the
			// external load and the optional check or neither.
			if ( sendVerifyVersion && !m_localDrivers.contains( action ) )
			{
				// The action name is passed so the check refers to the action being run.
				driver.sendCheckVersion( action );
			}
			
			return driver;
		}
		catch (Throwable e)
		{
			// Stays empty unless the external load returned false; otherwise the notice tells the
			// user that some actions failed to load and points to the logs.
			String notice = "";
			if (! loadOk)
			{
				notice = "\n(Notice that some actions could not be loaded. Check logs for more details)";
			}
			// Every failure, from the lookup or from sendCheckVersion, is reported as an invalid
			// action value, and the caught throwable is passed along with the message.
			throw new InfraException ( e, "action (" + action + ") argument value is invalid. " + notice );
		}
	}

	
}
