package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.cluster.core.install.InterfaceSetupProcessWithCluster;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.entries.tier.EntryTierAgentType;
import com.sydalia.infra.setup.components.entries.tier.EntryTierApplication;
import com.sydalia.infra.setup.components.entries.tier.EntryTierApplicationNameValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierDbmsType;
import com.sydalia.infra.setup.components.entries.tier.EntryTierInstanceAlreadyInstalled;
import com.sydalia.infra.setup.components.entries.tier.EntryTierInstanceInRemovalProcess;
import com.sydalia.infra.setup.components.entries.tier.EntryTierNameValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierPermissionsCheck;
import com.sydalia.infra.setup.components.entries.tier.EntryTierProxyValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceEnabled;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceId;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdEnableValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdValidate;
import com.sydalia.infra.setup.components.entries.tier.EntryTierSyntaxMandatoryInstanceServer;
import com.sydalia.infra.setup.components.entries.tier.EntryTierUninstallHistoricalDataSupported;
import com.sydalia.infra.setup.components.entries.tier.EntryTierUninstallInstanceDependencies;
import com.sydalia.infra.setup.components.entries.tier.EntryTierUninstallSetMonitoredParameters;
import com.sydalia.infra.setup.components.entries.tier.EntryTierUninstallShowHistoricalData;
import com.sydalia.infra.setup.components.installers.instance.InstallerFocalOptionalUninstallActionItem;
import com.sydalia.infra.setup.components.installers.instance.InstallerInstanceIdAllocation;
import com.sydalia.infra.setup.components.installers.instance.InstallerRemovalStateActionItemAdd;
import com.sydalia.infra.setup.components.installers.instance.InstallerRemovalStateActionItemRemove;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.recommend.EntryApptierRecommendParameters;
import com.sydalia.infra.setup.core.recommend.InstallerDeleteRecommendation;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashSet;

/**
 * SETUP process for Java agent of a module - implemented by a tier module
 */
public abstract class SetupProcessTier extends SetupProcess implements SetupProcessRenameMoveInterface {
	
	/**
	 * Tier process names are this prefix followed by the technology code; produce() builds the
	 * same string.
	 */
	public static final String SETUP_PROCESS_NAME_PREFIX = "apptier-";
	
	// Installation parameters
	public static final String PARAMETER_INSTANCE_NAME							= "instance-name";
	public static final String PARAMETER_APPTIER_NAME						= "apptier-name";
	public static final String PARAMETER_ENVIRONMENT_NAME					= "environment-name";
	public static final String PARAMETER_RECOVERED_INSTANCE_ID_ENABLED 		= "recovered-instance-id-enabled";
	public static final String PARAMETER_RECOVERED_INSTANCE_ID 				= "recovered-instance-id";
	public static final String PARAMETER_ALLOCATED_INSTANCE_ID 				= "allocated-instance-id";
	public static final String PARAMETER_ADDON_NETWORK_PORTS = "network-ports";
		
	// parameter only in UNINSTALL
	public static final String PARAMETER_INSTANCE_ID							= "instance-id";
	public static final String PARAMETER_UNINSTALL_IGNORE						= "uninstall-ignore";
	public static final String PARAMETER_DETECTED_NETWORK_KERNEL_DEVICE			= "detected-network-kernel-device";
	public static final String PARAMETER_DETECTED_DISTRIBUTED_NETWORK			= "detected-distributed-network";
	public static final String PARAMETER_DETECTED_PHYSICAL_SERVER				= "detected-physical-server";
	public static final String PARAMETER_DETECTED_NETWORK_IPS 					= "detected-network-ips";
	public static final String PARAMETER_UNINSTALL_RUN_SCRIPTS					= "uninstall-run-scripts";
	public static final String PARAMETER_SHOW_HISTORICAL_DATA					= "show-historical-data";
	public static final String PARAMETER_HISTORICAL_DATA_SUPPORTED				= "historical-data-supported";
	/**
	 * The value is spelled "umonitored"; stored parameters use this exact string, so it cannot be
	 * changed on its own.
	 */
	public static final String PARAMETER_ALLOW_UNMONITORED_HANDLING = "allow-umonitored-handling";
	
	// parameter which allow filtering according to AO installed applications
	public static final String PARAMETER_APPLICATION_TYPE_FILTER				= "application-type-filter";

	// Parameter used by recommendation installers
	public static final String PARAMETER_RECOMMEND_ID							= "recommend-id";
	
	/**
	 * Sub-parameter name inside the complex network ports parameter.
	 */
	public static final String COMPLEX_SUB_PARAMETER_ADDON_NETWORK_PORTS	= "port";
	
	// returns the technology of the Java agent on the tier
	public abstract TechnologyCode getInstanceTechnology();
	
	// return the name of the parameter holding name of the server where the process is executed -
	// needed for instance naming sometimes instance-name is unique
	public abstract String getInstanceServerNameParameterName() throws PssInternalException;
	
	// return true, if the instance name is unique and no distinction between 2 instances on different proxies/servers - override by re-implementation
	protected boolean isUniqueInstanceName() {
		// Defaults to false; instances are then looked up by server and name rather than by name
		// on the proxy.
		return false;
	}
	
	@Override
	public String getName() {
		return SETUP_PROCESS_NAME_PREFIX + getInstanceTechnology();
	}
	
	@Override
	public final String getNiceName() throws PssInternalException {
		TechnologyCode technology = getInstanceTechnology();
		
		StringBuilder nice = new StringBuilder();
		
		if (getMode() != null) {
			nice.append(getMode() + " ");
		}
				
		// Get the instance resource text according to the technology code.
		nice.append(technology.getResourceText() + " "); 
		nice.append(getEntityName());
		
		// add name of server
		String serverName = getParameters().getParameterValue(getInstanceServerNameParameterName(), false);
		
		if (serverName != null)
			nice.append(" on server " + serverName);
		
		if (getParameters().getParameterValue("detected-proxy-id", false) != null)
			nice.append(" on node " + getProxy().getAlias());
		
		return nice.toString();
	}
	
	private String getEntityName() throws PssInternalException{
		if (isEntityCluster())
		{
			// A cluster name is mandatory once the entity is treated as a cluster.
			String clusterName = getParameters().getParameterValue("cluster-name", true);
			return "cluster " + clusterName;
		}
		else
		{
			// Without an instance name the text is just "instance".
			String instance = "instance";
			String instanceName = getParameters().getParameterValue(PARAMETER_INSTANCE_NAME, false);
			if (instanceName != null)
				instance += " " + instanceName;
			return instance;
		}
	}

	private boolean isEntityCluster() throws PssInternalException
	{
		// Only the first instance of a cluster-enabled process marked as a cluster is named as the
		// cluster; other instances are named individually.
		if (!(this instanceof InterfaceSetupProcessWithCluster))
			return false;
		
		if (!getParameters().getParameterValueAsBooleanWithDefault("is-cluster", false))
			return false;
		
		if (!SetupProcessTierWithCluster.isFirstClusterInstance(getParameters(), getInstanceTechnology()))
			return false;
		
		return true;
	}
	
	@Override
	protected SetupProcessPriority getPriority() {
		return SetupProcessPriority.APPTIER;
	}

	// returns the name of the instance
	public String getInstanceName() throws PssInternalException {
		return getParameters().getParameterValue(PARAMETER_INSTANCE_NAME, true);
	}
	
	// returns the allocated instance ID (translated when not installing)
	public int getAllocatedInstanceId(boolean translated) throws PssInternalException {
		// all the operations are done on allocated ID
		int id = getParameters().getParameterValueAsInteger(PARAMETER_ALLOCATED_INSTANCE_ID, true);
		
		// might be different than original id (due to possible enabling of recovered instance ID)
		if(translated && !(getMode() instanceof SetupModeInstall)){
			// The allocated ID is used as is during install; in other modes it is mapped to the
			// translated ID stored on the instance.
			DbInstance dbInstance=DbInstance.loadById(id, true);
			id=dbInstance.getTranslatedId();
		}
		return id;
	}
	
	// return the DB instance of the server of the module where the instance appears
	public DbServer getInstanceDbServer() throws PssInternalException {
		return DbServer.loadByProxyAndName(getProxy(), getInstanceServerName(), true, true);
	}
	
	public DbInstance getDbInstance() throws PssInternalException {
		return DbInstance.loadByServerTechnologyAndName(
				getInstanceDbServer(), getInstanceTechnology(), getInstanceName(), true, true);
	}
	
	public String getInstanceServerName() throws PssInternalException {
		return getParameters().getParameterValue(getInstanceServerNameParameterName(), true);
	}
	
	/**
	 * Try to get instanced from the DB by ID.
	 * If not found, throw an exception notifying the user on the bad id
	 */
	private DbInstance getInstanceByIdAndVerifyExists() throws PssInternalException 
	{
		// try to get instance id - may not be supplied
		Integer instanceId = getParameters().getParameterValueAsInteger(PARAMETER_INSTANCE_ID, false);
		// Without an instance ID, null is returned and the instance may then be found by name, or
		// not at all.
		if (instanceId == null)
			return null;
		
		boolean mustBeMonitored = false;
		// In EDIT mode the instance must be monitored unless unmonitored handling is explicitly
		// allowed.
		if(getMode() instanceof SetupModeEdit){
			boolean allowUnmonitored=getParameters().getParameterValueAsBooleanWithDefault(PARAMETER_ALLOW_UNMONITORED_HANDLING, false);
			if(!allowUnmonitored){
				mustBeMonitored=true;
			}
		}
		return EntityInstance.verifyInstanceExists(instanceId,false,mustBeMonitored);
	}
	
	/**
	 * This override is used basically to set the instance name, server name and proxy parameters
	 * of the instance we would like to install the agent on.
	 */
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		DbInstance dbInstance = null;
		// When both an instance ID and a name are available and names are unique, the lookup by
		// name below replaces the lookup by ID.
		dbInstance = getInstanceByIdAndVerifyExists();
		// locate the instance in the DB
		if(isUniqueInstanceName()){
			String instanceName = getParameters().getParameterValue(PARAMETER_INSTANCE_NAME, false);
			if (instanceName != null)
				dbInstance = DbInstance.loadByProxyAndName(getProxy(), getInstanceTechnology(), instanceName, true, false);
		}

		// Passed destination entity ....
		if (dbInstance != null) {
			// The instance found in the database overrides the user values for name, server and
			// proxy, so later steps use the stored entity.
			getParameters().setParameter(PARAMETER_INSTANCE_NAME, dbInstance.getName());
			getParameters().setParameter(getInstanceServerNameParameterName(), dbInstance.getServer().getName());
			getParameters().setParameter("detected-proxy-id", dbInstance.getProxy().getId());
		}
	}
	
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException {
		// Entries run in the order they are added; the recovered ID validation comes before the
		// name and proxy checks.
		CollectionEntries entries = super.getCollectionEntries();
		
		// order of execution is important!!!
		
		entries.addEntry(new EntryTierUninstallSetMonitoredParameters(this));
		entries.addEntry(new EntryTierRecoveredInstanceIdValidate(this));
		entries.addEntry(new EntryTierRecoveredInstanceId(this));
		entries.addEntry(new EntryTierRecoveredInstanceIdEnableValidate(this));
		
		entries.addEntry(new EntryTierRecoveredInstanceEnabled(this));
		
		entries.addEntry(new EntryTierSyntaxMandatoryInstanceServer(this));
		entries.addEntry(new EntryTierApplicationNameValidate(this));
		entries.addEntry(new EntryTierNameValidate(this));
		
		// terminate instance existence check with proxy
		entries.addEntry(new EntryTierProxyValidate(this));
		// The proxy must already be validated before checking whether the instance is already
		// installed.
		entries.addEntry(new EntryTierInstanceAlreadyInstalled(this));
		// Note: add application BEFORE DMBS and agent-type to pre-load application through a single detection - and not multiple times later
		entries.addEntry(new EntryTierApplication(this));
		entries.addEntry(new EntryTierDbmsType(this));
		entries.addEntry(new EntryTierAgentType(this));
		
		entries.addEntry(new EntryTierUninstallInstanceDependencies(this));
		entries.addEntry(new EntryTierUninstallHistoricalDataSupported(this));
		entries.addEntry(new EntryTierUninstallShowHistoricalData(this));
		entries.addEntry(new EntryTierPermissionsCheck(this));
		entries.addEntry(new EntryTierInstanceInRemovalProcess(this));
		
        entries.addEntry(new EntryApptierRecommendParameters(this));
        
		return entries;
	}

	@Override
	protected Installers getSelfInstallers() throws PssInternalException {
		Installers installers = super.getSelfInstallers();
		
		// order of execution is important !!! 
		installers.addInstaller(new InstallerInstanceIdAllocation(this));
		installers.addInstaller(new InstallerRemovalStateActionItemAdd(this));
		installers.addInstaller(new InstallerRemovalStateActionItemRemove(this));
		installers.addInstaller(new InstallerFocalOptionalUninstallActionItem(this));
        installers.addInstaller(new InstallerDeleteRecommendation(this));	
		
		return installers;
	}
	
	@Override
	public boolean isSameEntity(SetupProcess other) throws PssInternalException {
		if (!super.isSameEntity(other))
			return false;
		
		// check same instance
		if (!getParameters().getParameterValue(PARAMETER_INSTANCE_ID, true).equals(other.getParameters().getParameterValue(PARAMETER_INSTANCE_ID, true)))
			return false;
		
		return true;
	}
	
	// produce a SETUP process for Java agent of of a module on a server
	public static SetupProcessTier produce(DbInstance dbInstance, Integer userId, SetupMode mode) throws PssInternalException {
		Parameters parameters = new Parameters();
		
		TechnologyCode technologyCode = dbInstance.getTechnologyCode();

		// special handling to avoid Server belonging to TIER
		if (technologyCode.isAutoAdded())
			return null;
	
		// Uninstall is allowed for every technology, so an existing instance can always be
		// removed.
		if (!mode.equals(FactorySetupMode.UNINSTALL)) {
			// when not uninstalling, no process for technologies excluded from setup install
			if(!technologyCode.isSetupInstall()){
				return null;
			}
			
			// In case of an installation (not uninstall), a 'remote' thin technology is not supported
			// since it is on a remote server and we don't have access to the server
			if (ThinInstance.isRemote(dbInstance))
				return null;
		}

		parameters.setParameter("setup-process", SETUP_PROCESS_NAME_PREFIX + technologyCode);
		// The process is created from the instance ID; loadSelfParameters later fills in the name,
		// server and proxy from the database.
		parameters.setParameter(PARAMETER_INSTANCE_ID, dbInstance.getId());

		parameters.setParameter("setup-mode", mode);
		
		// The login user is set only when the caller gives one.
		if(userId != null) 
			parameters.setParameter("login-user-id", userId.intValue());
		
		SetupProcess process = (new FactorySetupProcess()).produce(parameters, null);
		return (SetupProcessTier)process;
	}
	
	@Override
	public void removeNonUserParameters() throws PssInternalException {
		super.removeNonUserParameters();
		
		// Names are gathered first and removed afterwards, so the parameter map is not changed
		// while it is being iterated.
		HashSet<String> parametersToRemove = new HashSet<String>();
		
		Collection<Parameter> parameterList = getParameters().getParameters().values();
		for (Parameter parameter : parameterList) {
			String name = parameter.getName();
			// Prefix matching also catches indexed variants of the detected network parameters.
			if (name.startsWith(PARAMETER_DETECTED_NETWORK_IPS) || name.startsWith(PARAMETER_DETECTED_NETWORK_KERNEL_DEVICE)) {
				parametersToRemove.add(name);
			}
		}
		
		for (String name : parametersToRemove) {
			getParameters().removeParameter(name);
		}
	}
	
}
