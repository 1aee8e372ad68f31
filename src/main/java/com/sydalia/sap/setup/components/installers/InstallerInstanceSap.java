/*
 * Keeps the registry entry of one instance under /registry/instances/sap/<server>/<instance> in
 * step with the setup parameters. Each field pairs a parameter name with a registry path below
 * that instance path. The private copy method walks all these pairs in one direction: parameters
 * to registry when the instance is added or edited, registry to parameters when registryLoad is
 * called. Adding also writes two routing flags and syncs the instance path to the proxy, removing
 * deletes that path, and adding the database record also stores recommendations for it. The static
 * helpers build the same path, or read the sap-system value, without an installer object.
 */
package com.sydalia.sap.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.recommend.RecommendBySap;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryParameterComplex;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.sap.setup.components.processes.SetupProcessTierSap;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class InstallerInstanceSap extends InstallerInstance
{
    /**
     * Serves both as the parameter name and as the registry subpath of the application-server
     * list.
     */
    public static final String APP_SERVERS = "app-servers";
	/**
	 * Shared by m_sapSystem and getSapSystem so that both use the same registry key.
	 */
	private static final String SAP_SYSTEM_PATH = "/general/sap-system";
	/**
	 * Field initializers run after the superclass constructor returns and call
	 * getInstanceRegistryPath, which casts the setup process to SetupProcessTierSap. So each path
	 * is fixed at construction from the instance server and name known at that moment, and any
	 * other kind of process fails here with a ClassCastException.
	 */
	private RegistryParameter					m_systemName					= new RegistryParameter("instance-name", getInstanceRegistryPath() + "/general/system-name");
	private RegistryParameter					m_clientID						= new RegistryParameter("client-id", getInstanceRegistryPath() + "/general/client-id");
	private RegistryParameter					m_applicationServerHostName		= new RegistryParameter("detected-application-server-host-name", getInstanceRegistryPath() + "/general/imp-host-name");
	private RegistryParameter					m_defaultApplicationServer		= new RegistryParameter("default-app-server", getInstanceRegistryPath() + "/general/default-app-server");
	private RegistryParameter					m_applicationRoutingString		= new RegistryParameter("app-rout-string", getInstanceRegistryPath() + "/general/routing-string");
	private RegistryParameter					m_dbSystemNumber				= new RegistryParameter("db-system-number", getInstanceRegistryPath() + "/general/db-system-number");
	private RegistryParameter					m_systemNumber					= new RegistryParameter("detected-system-number", getInstanceRegistryPath() + "/general/system-number");
	private RegistryParameter					m_passthroughSystemNumber		= new RegistryParameter("detected-passthru-sysno", getInstanceRegistryPath() + "/general/passthru-sysno");
	private RegistryParameter					m_passthroughHost				= new RegistryParameter("detected-passthru-host", getInstanceRegistryPath() + "/general/passthru-host");
	private RegistryParameter					m_sid							= new RegistryParameter("detected-sid", getInstanceRegistryPath() + "/general/sid");
	private RegistryParameter					m_sapSystem						= new RegistryParameter("sap-system", getInstanceRegistryPath() + SAP_SYSTEM_PATH);
	private RegistryParameterBoolean			m_useSapRouter					= new RegistryParameterBoolean("detected-use-saprouter", getInstanceRegistryPath() + "/general/use-saprouter");
	private RegistryParameter                   m_sapUser                       = new RegistryParameter("sap-user", getInstanceRegistryPath() + "/general/username");
	/**
	 * Unlike the other fields, the copy for this one also takes the LoadPasswords given to copy,
	 * which is null on the write path from registryAdd.
	 */
	private RegistryParameterEncrypted			m_sapUserEncryptedPassword		= new RegistryParameterEncrypted("sap-encrypted-password", getInstanceRegistryPath() + "/general/password", true);
	private RegistryParameter					m_dbServer						= new RegistryParameter("db-server", getInstanceRegistryPath() + "/general/db-server");
	private RegistryParameter					m_isSA							= new RegistryParameter("detected-is-sa", getInstanceRegistryPath() + "/general/is-sa");
	private RegistryParameter					m_detectedDbServer				= new RegistryParameter("detected-db-server", getInstanceRegistryPath() + "/general/detected-db-server");
	private RegistryParameter					m_dbType						= new RegistryParameter("detected-db-type", getInstanceRegistryPath() + "/general/db-type");
	private RegistryParameter					m_sapVersion					= new RegistryParameter("detected-sap-ver", getInstanceRegistryPath() + "/general/sap-ver");
	private RegistryParameter					m_rfcDestination				= new RegistryParameter("detected-rfc-destination", getInstanceRegistryPath() + "/general/rfc-destination");
	private RegistryParameter					m_connectionType				= new RegistryParameter("sap-connection-type", getInstanceRegistryPath() + "/general/connection-type");
	private RegistryParameter					m_logonGroup					= new RegistryParameter("sap-logon-group", getInstanceRegistryPath() + "/general/logon-group");
	/**
	 * The two complex parameters sit directly under the instance path rather than under /general
	 * like every value above.
	 */
	private RegistryParameterComplex          	m_applicationServers	        = new RegistryParameterComplex(APP_SERVERS, getInstanceRegistryPath() + "/" + APP_SERVERS);
	private RegistryParameterComplex          	m_clients	        			= new RegistryParameterComplex("clients", getInstanceRegistryPath() + "/clients");
	
	public InstallerInstanceSap(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	@Override
	protected void registryAdd() throws PssInternalException
	{
		String instanceRegistryPath = getInstanceRegistryPath();
		
		// The instance path is created before any value is written below it.
		RegistryWrapper.createDir(instanceRegistryPath, getSetupProcess());

		// Writes every field from parameters into the registry; null is passed for LoadPasswords
		// because nothing is loaded in this direction.
		copy(true, null);
		
		// These two flags come from the current setup process, not from a field, so copy never
		// reads them back on load.
		String path = instanceRegistryPath + "/general/app-rout-string-exist";
		RegistryWrapper.setValue(path, SetupProcessTierSap.isRoutingString(getSetupProcess()), getSetupProcess());
		path = instanceRegistryPath + "/general/app-server-exist";
		RegistryWrapper.setValue(path, SetupProcessTierSap.isRoutingApplicationServer(getSetupProcess()), getSetupProcess());

		// Synced last, after every value above has been written, so the proxy receives the
		// complete entry.
		QuickRegistryFileSync.syncFileToProxyByPath(instanceRegistryPath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	protected EntityInstance getEntityInstance() throws PssInternalException
	{
		// The sap-system parameter becomes the recommended instance name on the entity built by
		// the superclass.
		String sapSystem = this.getParameters().getParameterValue("sap-system", true);
		
		EntityInstance entityInstance = super.getEntityInstance();
		entityInstance.setRecommendInstanceName(sapSystem);
		
		return entityInstance;
	}
	
	@Override
    protected DbInstance dbAdd() throws PssInternalException 
    {
	    // The superclass creates the database record first; RecommendBySap works on that returned
	    // DbInstance, so it has to run afterwards.
	    DbInstance dbInstance = super.dbAdd();
        RecommendBySap recommend = new RecommendBySap(dbInstance, getSetupProcess());
        recommend.add();
        return dbInstance;
    }

    @Override
	protected void registryRemove() throws PssInternalException
	{
		// Removes the instance path in one call instead of deleting field by field.
		RegistryWrapper.delete(getInstanceRegistryPath(), getSetupProcess());
    }

	@Override
	protected void registryEdit() throws PssInternalException
	{
	    // Editing repeats the whole add, including path creation, both routing flags and the proxy
	    // sync.
	    registryAdd();
	}
	
	/**
	 * itFromParamsToRegistry sets the direction for every field: true writes parameter values into
	 * the registry, false loads registry values into parameters. Most fields copy the same way in
	 * both directions; the default application server, connection type and logon group follow the
	 * rules below.
	 */
	private void copy(boolean itFromParamsToRegistry, LoadPasswords loadPasswords) throws PssInternalException
	{
		SetupProcess setupProcess = getSetupProcess();

		m_systemName.copy(setupProcess, itFromParamsToRegistry);
		m_clientID.copy(setupProcess, itFromParamsToRegistry);
		m_applicationServerHostName.copy(setupProcess, itFromParamsToRegistry);
		m_applicationRoutingString.copy(setupProcess, itFromParamsToRegistry);
		// In both directions, the default application server is copied only when the process
		// routes by application server; otherwise its value is neither written nor loaded.
		if (SetupProcessTierSap.isRoutingApplicationServer(getSetupProcess()))
		{
		    m_defaultApplicationServer.copy(setupProcess, itFromParamsToRegistry);
		}
	    m_dbSystemNumber.copy(setupProcess, itFromParamsToRegistry);
	    m_systemNumber.copy(setupProcess, itFromParamsToRegistry);
	    m_passthroughSystemNumber.copy(setupProcess, itFromParamsToRegistry);
	    m_passthroughHost.copy(setupProcess, itFromParamsToRegistry);
	    m_sid.copy(setupProcess, itFromParamsToRegistry);

		m_sapSystem.copy(setupProcess, itFromParamsToRegistry);
		m_useSapRouter.copy(setupProcess, itFromParamsToRegistry);
		m_sapUser.copy(setupProcess, itFromParamsToRegistry); 
        m_sapUserEncryptedPassword.copy(setupProcess, itFromParamsToRegistry, loadPasswords);
		m_detectedDbServer.copy(setupProcess, itFromParamsToRegistry);
		m_dbServer.copy(setupProcess, itFromParamsToRegistry);
		m_dbType.copy(setupProcess, itFromParamsToRegistry);
		m_isSA.copy(setupProcess, itFromParamsToRegistry);
        m_sapVersion.copy(setupProcess, itFromParamsToRegistry);
        m_rfcDestination.copy(setupProcess, itFromParamsToRegistry);
        m_applicationServers.copy(setupProcess, itFromParamsToRegistry);
        m_clients.copy(setupProcess, itFromParamsToRegistry);
        // On write, both the connection type and the logon group are stored as given.
        if(itFromParamsToRegistry)
        {
            m_connectionType.copy(setupProcess, itFromParamsToRegistry);
            m_logonGroup.copy(setupProcess, itFromParamsToRegistry);
        }
        else
        {
            // On load, the connection type is read with the CUSTOM_APPLICATION code passed as
            // default. The logon group is loaded only when the resulting value differs from that
            // code; for example, an instance at CUSTOM_APPLICATION leaves the logon-group
            // parameter untouched.
            m_connectionType.copyFromRegistryToParameterWithDefault(setupProcess, SapConnectionType.CUSTOM_APPLICATION.getCode());
            if(!m_connectionType.getValue().equals(SapConnectionType.CUSTOM_APPLICATION.getCode()))
                m_logonGroup.copy(setupProcess, itFromParamsToRegistry);
        }
	}
	
	/**
	 * Builds the path from the instance server and name held by the current process, which must be
	 * a SetupProcessTierSap.
	 */
	private String getInstanceRegistryPath() throws PssInternalException
	{
		SetupProcessTierSap processAppTier = (SetupProcessTierSap)this.getSetupProcess();
		
		String instanceServer = processAppTier.getInstanceServerName();
		String instanceName = processAppTier.getInstanceName();
		
		return InstallerInstanceSap.getInstanceRegistryPath(instanceServer, instanceName);
	}
	
	/**
	 * For example, server srv1 and instance A1 give /registry/instances/sap/srv1/A1.
	 * InstallerSapCollectorPerInstance builds this same layout inline, so both places must change
	 * together.
	 */
	public static String getInstanceRegistryPath(String instanceServer, String instanceName) throws PssInternalException
	{
		return	"/registry/instances/sap/" +
				instanceServer + 
				"/" +
				instanceName;
	}
	
	public static String getSapSystem(DbInstance dbInstance) throws PssInternalException
	{
		// Reads through QuickRegistry on the instance's own proxy, so it works for any DbInstance;
		// server srv1 and instance A1 read /registry/instances/sap/srv1/A1/general/sap-system.
		String instanceRegistryPath = InstallerInstanceSap.getInstanceRegistryPath(dbInstance.getServer().getName(), dbInstance.getName())+SAP_SYSTEM_PATH;
		return QuickRegistry.getValue(instanceRegistryPath, dbInstance.getProxy());
	}
	
	  
	/**
	 * Loads the registry values back into the setup parameters, passing the given LoadPasswords on
	 * to the encrypted password copy.
	 */
	public void registryLoad(LoadPasswords loadPasswords) throws PssInternalException
	{
		copy(false, loadPasswords);
	}	
}
