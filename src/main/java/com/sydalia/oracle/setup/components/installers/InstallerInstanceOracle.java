package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.instance.PeopleSoftInstance;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.recommend.RecommendOa;
import com.sydalia.infra.setup.core.recommend.RecommendSiebel;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Installs an Oracle instance. Its connection settings live under the instance registry path; the
 * instance record carries the Oracle cluster, and the PeopleSoft and SAP inter points follow their
 * addon parameters.
 */
public class InstallerInstanceOracle extends InstallerInstance
{
	private RegistryParameter m_home;
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameter m_port;
	private RegistryParameter m_version;
	private RegistryParameter m_connectionPoolServer;
	
	public InstallerInstanceOracle(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	/**
	 * Built on every copy, because the path depends on the collector server and instance name,
	 * for example "/registry/instances/oracle/srv1/ORCL/connection/user".
	 */
	private void initRegistryParameters() throws PssInternalException
	{
		String path = RegisteredProductOracle.getRegistryInstance(getSetupProcess());
		
		m_home = new RegistryParameter("oracle-home", path + "home");
		m_user = new RegistryParameter("oracle-i3-user", path + "connection/user");
		m_password = new RegistryParameterEncrypted("oracle-i3-encrypted-password", path + "connection/password", false);
		m_port = new RegistryParameter("oracle-port", path + "connection/oracle-listener-port");
		m_version = new RegistryParameter("oracle-version", path + "connection/version");
		m_connectionPoolServer = new RegistryParameter("oracle-connection-pool-server", path + "connection/connection-pool-server");
	}
	
	private void copy(boolean installMode, LoadPasswords loadPasswords) throws PssInternalException
	{
		initRegistryParameters();
		
		m_home.copy(getSetupProcess(), installMode);
		m_user.copy(getSetupProcess(), installMode);
		m_password.copy(getSetupProcess(), installMode, loadPasswords);
		m_port.copy(getSetupProcess(), installMode);
		m_version.copy(getSetupProcess(), installMode);
		m_connectionPoolServer.copy(getSetupProcess(), installMode);
	}
	
	/**
	 * Reads the instance settings back from the registry into the process parameters.
	 */
	public void registryLoad(LoadPasswords loadPasswords) throws PssInternalException
	{
		copy(false, loadPasswords);
	}
	
	@Override
	protected void registryAdd() throws PssInternalException
	{
		String registryPath = RegisteredProductOracle.getRegistryInstance(getSetupProcess());
		// The directory must exist before the parameters are copied into it.
		RegistryWrapper.createDir(registryPath, getSetupProcess());
		
		copy(true, null);
		
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		// Edit rewrites the same settings as add.
		registryAdd();
	}
	
	@Override
	protected void registryRemove() throws PssInternalException
	{
		RegistryWrapper.delete(RegisteredProductOracle.getRegistryInstance(getSetupProcess()), getSetupProcess());
	}
	
	// -------------------------------------------- Instance -------------------------------------------- //
	
	/**
	 * On install the instance joins the cluster named by "oracle-cluster-name", which records the
	 * detected database name, id and cluster type; EntryOracleClusterVerify compares against them.
	 */
	@Override
	protected EntityInstance getEntityInstance() throws PssInternalException
	{
		EntityInstance instance = super.getEntityInstance();
		if (getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
		{
			Parameters parameters = getParameters();
			String clusterName = parameters.getParameterValue("oracle-cluster-name", true);
			ClusterType clusterType = ClusterType.produce(parameters.getParameterValue("detected-oracle-cluster-type", true));
			
			DbCluster dbCluster = SetupProcessTierWithCluster.addCluster(getSetupProcess().getProxy(), clusterName, RegisteredProductOracle.TECHNOLOGY_ORACLE, clusterType);
			// addCluster clears the physical identity, so it is set again from the detection.
			dbCluster.setPhysicalName(parameters.getParameterValue("detected-oracle-database-name", true));
			dbCluster.setPhysicalId(parameters.getParameterValue("detected-oracle-database-id", true));
			dbCluster.addOrUpdate();
			
			instance.setCluster(dbCluster);
		}
		return instance;
	}
	
	@Override
	protected DbInstance dbAdd() throws PssInternalException
	{
		DbInstance dbInstance = super.dbAdd();
		
		handlePeopleSoft(false);
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "oracle-sap-system-name");
		
		// Recommendations are added only once the instance row exists.
		new RecommendSiebel(getSetupProcess()).add();
		new RecommendOa(getSetupProcess()).add();
		
		return dbInstance;
	}
	
	@Override
	protected void dbRemove() throws PssInternalException
	{
		// Inter points and the cluster are removed while the instance record still exists.
		handlePeopleSoft(true);
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "oracle-sap-system-name");
		new SetupProcessTierWithCluster(getSetupProcess()).dbRemoveCluster();
		super.dbRemove();
	}
	
	@Override
	protected void doEdit() throws PssInternalException
	{
		super.doEdit();
		handlePeopleSoft(false);
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "oracle-sap-system-name");
	}
	
	/**
	 * The PeopleSoft inter point is kept while "install-psoft-extension" is true and removed on
	 * uninstall or when the parameter turns it off.
	 */
	private void handlePeopleSoft(boolean uninstall) throws PssInternalException
	{
		SetupProcessTierWithCollector setupProcess = (SetupProcessTierWithCollector) getSetupProcess();
		DbInstance dbInstance = setupProcess.getDbInstance();
		
		boolean doInstall = getParameters().getParameterValueAsBoolean("install-psoft-extension", true);
		
		if (uninstall || !doInstall)
		{
			new PeopleSoftInstance(dbInstance).uninstall();
		}
		else
		{
			new PeopleSoftInstance(dbInstance).install(true, setupProcess.getCollectorDbServer(), dbInstance.getName());
		}
	}
}
