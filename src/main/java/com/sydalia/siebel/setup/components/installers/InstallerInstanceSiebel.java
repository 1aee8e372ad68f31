package com.sydalia.siebel.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

/**
 * Installs a Siebel instance: keeps its connection settings under the instance registry and links
 * it, as the minor instance, to the database instance Siebel runs on. Subclasses find that
 * database instance for their database technology.
 */
public abstract class InstallerInstanceSiebel extends InstallerInstance
{
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameter m_gatewayServer;
	private RegistryParameter m_path;
	
	public InstallerInstanceSiebel(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	/**
	 * The database instance Siebel runs on, looked up from the Siebel database parameters.
	 */
	protected abstract DbInstance getDatabaseInstance() throws PssInternalException;
	
	/**
	 * Built on use, since every path hangs off the instance registry path of the current process.
	 */
	private void initRegistryParameters() throws PssInternalException
	{
		String path = getInstanceRegistryPath();
		m_user = new RegistryParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_USER, path + "/connection/user");
		m_password = new RegistryParameterEncrypted(SetupProcessTierSiebel.PARAMETER_SIEBEL_ENCRYPTED_PASSWORD, path + "/connection/password", true);
		m_gatewayServer = new RegistryParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_GATEWAY_SERVER, path + "/connection/gateway-server");
		m_path = new RegistryParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH, path + "/path");
	}
	
	/**
	 * installMode true copies the parameters into the registry, false loads them back.
	 */
	private void copy(boolean installMode, LoadPasswords loadPasswords) throws PssInternalException
	{
		initRegistryParameters();
		m_user.copy(getSetupProcess(), installMode);
		m_password.copy(getSetupProcess(), installMode, loadPasswords);
		m_gatewayServer.copy(getSetupProcess(), installMode);
		m_path.copy(getSetupProcess(), installMode);
	}
	
	/**
	 * Loads the connection settings from the registry and the database instance from the link
	 * made at install.
	 */
	public void registryLoad(LoadPasswords loadPasswords) throws PssInternalException
	{
		copy(false, loadPasswords);
		
		DbInstance siebelInstance = ((SetupProcessTier) getSetupProcess()).getDbInstance();
		for (DbInstanceDependency dependency : siebelInstance.getDependentMajorInstances())
		{
			DbInstance databaseInstance = dependency.getMajorInstance();
			getParameters().setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, databaseInstance.getName());
			getParameters().setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME, databaseInstance.getServer().getName());
			break;
		}
	}
	
	@Override
	protected void registryAdd() throws PssInternalException
	{
		String registryPath = getInstanceRegistryPath();
		RegistryWrapper.createDir(registryPath, getSetupProcess());
		copy(true, null);
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	protected void registryEdit() throws PssInternalException
	{
		registryAdd();
	}
	
	@Override
	protected void registryRemove() throws PssInternalException
	{
		RegistryWrapper.delete(getInstanceRegistryPath(), getSetupProcess());
	}
	
	@Override
	protected DbInstance dbAdd() throws PssInternalException
	{
		DbInstance siebelInstance = super.dbAdd();
		addDatabaseDependency(siebelInstance);
		return siebelInstance;
	}
	
	@Override
	protected void doEdit() throws PssInternalException
	{
		super.doEdit();
		// The database instance may have changed, so the old link is replaced.
		DbInstance siebelInstance = ((SetupProcessTier) getSetupProcess()).getDbInstance();
		removeDatabaseDependency(siebelInstance);
		addDatabaseDependency(siebelInstance);
	}
	
	@Override
	protected void dbRemove() throws PssInternalException
	{
		// Links are removed while the Siebel instance can still be loaded.
		removeDatabaseDependency(((SetupProcessTier) getSetupProcess()).getDbInstance());
		super.dbRemove();
	}
	
	private void addDatabaseDependency(DbInstance siebelInstance) throws PssInternalException
	{
		DbInstanceDependency dependency = new DbInstanceDependency(getDatabaseInstance(), siebelInstance, false);
		dependency.addOrUpdate();
	}
	
	private void removeDatabaseDependency(DbInstance siebelInstance) throws PssInternalException
	{
		for (DbInstanceDependency dependency : siebelInstance.getDependentMajorInstances())
		{
			dependency.delete();
		}
	}
	
	/**
	 * For example collector server "srv1" and enterprise "SBL1" give
	 * "/registry/instances/siebel/srv1/SBL1".
	 */
	private String getInstanceRegistryPath() throws PssInternalException
	{
		SetupProcessTierSiebel process = (SetupProcessTierSiebel) getSetupProcess();
		return SetupProcessTierSiebel.getInstanceRegistryPath(process.getCollectorServerName(), process.getInstanceName());
	}
}
