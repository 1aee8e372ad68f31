package com.sydalia.db2.setup.components.installers;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.I3Registry;

/**
 * Installs a DB2 instance. Its connection settings live under the instance registry path, and the
 * schema settings shared by the instances of one DB2 cluster (user, tablespace and tablespace
 * container) under the cluster registry path. The instance record carries the DB2 cluster, and
 * the SAP inter point follows its addon parameter.
 */
public class InstallerInstanceDb2 extends InstallerInstance
{
	private RegistryParameter m_instance;
	private RegistryParameter m_database;
	private RegistryParameter m_partition;
	private RegistryParameter m_port;
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameter m_version;
	private RegistryParameter m_bits;
	private RegistryParameter m_clusterType;
	private RegistryParameter m_tablespace;
	private RegistryParameter m_tablespaceContainer;
	
	public InstallerInstanceDb2(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	/**
	 * Registry folder of the DB2 cluster of the process, with a trailing slash. The cluster is
	 * named as its DbCluster, "db2-cluster-name" and "db2-cluster-phys-id" joined by a dash, for
	 * example "/registry/clusters/db2/prod-7/".
	 */
	public static String getClusterRegistryPath(SetupProcess setupProcess) throws PssInternalException
	{
		Parameters parameters = setupProcess.getParameters();
		String clusterName = parameters.getParameterValue("db2-cluster-name", true) + "-" + parameters.getParameterValue("db2-cluster-phys-id", true);
		return I3Registry.CLUSTERS + RegisteredProductDb2.DB2_INSTANCE_FOLDER + "/" + clusterName + "/";
	}
	
	/**
	 * Built on every copy, because the path depends on the collector server and instance name,
	 * for example "/registry/instances/db2/srv1/SAMPLE/connection/user".
	 */
	private void initRegistryParameters() throws PssInternalException
	{
		String path = RegisteredProductDb2.getInstanceRegistryPath(getSetupProcess()) + "/";
		
		m_instance = new RegistryParameter("db2-instance", path + "db2-instance");
		m_database = new RegistryParameter("db2-database", path + "database");
		m_partition = new RegistryParameter("db2-partition", path + "partition");
		m_port = new RegistryParameter("db2-port", path + "db2-port");
		m_user = new RegistryParameter("db2-user", path + "connection/user");
		m_password = new RegistryParameterEncrypted("db2-encrypted-password", path + "connection/password", false);
		m_version = new RegistryParameter("db2-version", path + "db2-version");
		m_bits = new RegistryParameter("db2-bits", path + "db2-bits");
		m_clusterType = new RegistryParameter("db2-cluster-type", path + "cluster-type");
		m_tablespace = new RegistryParameter("db2-tablespace", path + "schema/tablespace");
		m_tablespaceContainer = new RegistryParameter("db2-tablespace-container", path + "schema/tablespace-container");
	}
	
	private void copy(boolean installMode, LoadPasswords loadPasswords) throws PssInternalException
	{
		initRegistryParameters();
		
		m_instance.copy(getSetupProcess(), installMode);
		m_database.copy(getSetupProcess(), installMode);
		m_partition.copy(getSetupProcess(), installMode);
		m_port.copy(getSetupProcess(), installMode);
		m_user.copy(getSetupProcess(), installMode);
		m_password.copy(getSetupProcess(), installMode, loadPasswords);
		m_version.copy(getSetupProcess(), installMode);
		m_bits.copy(getSetupProcess(), installMode);
		m_clusterType.copy(getSetupProcess(), installMode);
		m_tablespace.copy(getSetupProcess(), installMode);
		m_tablespaceContainer.copy(getSetupProcess(), installMode);
	}
	
	/**
	 * Writes the schema settings of the cluster under the names the entries read them back by.
	 */
	private void registryAddCluster() throws PssInternalException
	{
		String clusterPath = getClusterRegistryPath(getSetupProcess());
		RegistryWrapper.createDir(clusterPath, getSetupProcess());
		
		new RegistryParameter("db2-user", clusterPath + "db2-user").copy(getSetupProcess(), true);
		new RegistryParameter("db2-tablespace", clusterPath + "db2-tablespace").copy(getSetupProcess(), true);
		new RegistryParameter("db2-tablespace-container", clusterPath + "db2-tablespace-container").copy(getSetupProcess(), true);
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
		String registryPath = RegisteredProductDb2.getInstanceRegistryPath(getSetupProcess());
		// The directory must exist before the parameters are copied into it.
		RegistryWrapper.createDir(registryPath, getSetupProcess());
		
		copy(true, null);
		registryAddCluster();
		
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		// Edit rewrites the same settings as add.
		registryAdd();
	}
	
	/**
	 * The cluster settings go with the last instance of the cluster, as its schema does.
	 */
	@Override
	protected void registryRemove() throws PssInternalException
	{
		if (new SetupProcessTierWithCluster(getSetupProcess()).isLastInstance())
		{
			RegistryWrapper.delete(getClusterRegistryPath(getSetupProcess()), getSetupProcess());
		}
		RegistryWrapper.delete(RegisteredProductDb2.getInstanceRegistryPath(getSetupProcess()), getSetupProcess());
	}
	
	// -------------------------------------------- Instance -------------------------------------------- //
	
	/**
	 * On install the instance joins its DB2 cluster, named as in getClusterRegistryPath, which
	 * records the detected cluster name and physical id.
	 */
	@Override
	protected EntityInstance getEntityInstance() throws PssInternalException
	{
		EntityInstance instance = super.getEntityInstance();
		if (getSetupProcess().getMode().equals(FactorySetupMode.INSTALL))
		{
			Parameters parameters = getParameters();
			String physicalName = parameters.getParameterValue("db2-cluster-name", true);
			String physicalId = parameters.getParameterValue("db2-cluster-phys-id", true);
			ClusterType clusterType = ClusterType.produce(parameters.getParameterValue("db2-cluster-type", true));
			
			DbCluster dbCluster = SetupProcessTierWithCluster.addCluster(getSetupProcess().getProxy(), physicalName + "-" + physicalId, RegisteredProductDb2.TECHNOLOGY_DB2, clusterType);
			// addCluster clears the physical identity, so it is set again from the detection.
			dbCluster.setPhysicalName(physicalName);
			dbCluster.setPhysicalId(physicalId);
			dbCluster.addOrUpdate();
			
			instance.setCluster(dbCluster);
		}
		return instance;
	}
	
	@Override
	protected DbInstance dbAdd() throws PssInternalException
	{
		DbInstance dbInstance = super.dbAdd();
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "db2-sap-system-name");
		return dbInstance;
	}
	
	@Override
	protected void dbRemove() throws PssInternalException
	{
		// The inter point and the cluster are removed while the instance record still exists.
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "db2-sap-system-name");
		new SetupProcessTierWithCluster(getSetupProcess()).dbRemoveCluster();
		super.dbRemove();
	}
	
	@Override
	protected void doEdit() throws PssInternalException
	{
		super.doEdit();
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "db2-sap-system-name");
	}
}
