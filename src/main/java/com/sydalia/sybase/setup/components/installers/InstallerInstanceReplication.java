package com.sydalia.sybase.setup.components.installers;

import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.processes.SetupProcessTierReplication;

/**
 * Installs a Sybase Replication Server instance: the replication server and RSSD connection
 * settings, and the OS account when the collector needs one, live under the instance registry
 * path.
 */
public class InstallerInstanceReplication extends InstallerInstance
{
	private RegistryParameter m_port;
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameter m_sqlIniPath;
	private RegistryParameter m_rssdInstance;
	private RegistryParameter m_rssdDatabase;
	private RegistryParameter m_rssdVersion;
	private RegistryParameter m_rssdHost;
	private RegistryParameter m_rssdPort;
	private RegistryParameter m_rssdUser;
	private RegistryParameterEncrypted m_rssdPassword;
	private RegistryParameter m_osUser;
	private RegistryParameter m_osDomain;
	private RegistryParameterEncrypted m_osPassword;
	
	public InstallerInstanceReplication(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
	
	/**
	 * Built on every copy, because the path depends on the collector server and instance name,
	 * e.g. "/registry/instances/sybase-replication/srv1/DB01\RS1/connection/user".
	 */
	private void initRegistryParameters() throws PssInternalException
	{
		String path = getProcess().getInstanceRegistryPath();
		
		m_port = new RegistryParameter("sybase-replication-server-port", path + "/connection/port");
		m_user = new RegistryParameter("sybase-replication-server-i3-user", path + "/connection/user");
		m_password = new RegistryParameterEncrypted("sybase-replication-server-i3-encrypted-password", path + "/connection/password", true);
		m_sqlIniPath = new RegistryParameter("sybase-replication-server-sql-ini-path", path + "/connection/sql-ini-path");
		m_rssdInstance = new RegistryParameter("sybase-replication-server-rssd-instance", path + "/rssd/instance");
		m_rssdDatabase = new RegistryParameter("sybase-replication-server-rssd-database", path + "/rssd/database");
		m_rssdVersion = new RegistryParameter("sybase-replication-server-rssd-version", path + "/rssd/version");
		m_rssdHost = new RegistryParameter("sybase-replication-server-rssd-host", path + "/rssd/host");
		m_rssdPort = new RegistryParameter("sybase-replication-server-rssd-port", path + "/rssd/port");
		m_rssdUser = new RegistryParameter("sybase-replication-server-rssd-i3-user", path + "/rssd/user");
		m_rssdPassword = new RegistryParameterEncrypted("sybase-replication-server-rssd-encrypted-password", path + "/rssd/password", true);
		m_osUser = new RegistryParameter("os-user", path + "/os/user");
		m_osDomain = new RegistryParameter("os-domain", path + "/os/domain");
		m_osPassword = new RegistryParameterEncrypted("os-encrypted-password", path + "/os/password", true);
	}
	
	private void copy(boolean installMode, LoadPasswords loadPasswords) throws PssInternalException
	{
		initRegistryParameters();
		
		m_port.copy(getSetupProcess(), installMode);
		m_user.copy(getSetupProcess(), installMode);
		m_password.copy(getSetupProcess(), installMode, loadPasswords);
		m_sqlIniPath.copy(getSetupProcess(), installMode);
		m_rssdInstance.copy(getSetupProcess(), installMode);
		m_rssdDatabase.copy(getSetupProcess(), installMode);
		m_rssdVersion.copy(getSetupProcess(), installMode);
		m_rssdHost.copy(getSetupProcess(), installMode);
		m_rssdPort.copy(getSetupProcess(), installMode);
		m_rssdUser.copy(getSetupProcess(), installMode);
		m_rssdPassword.copy(getSetupProcess(), installMode, loadPasswords);
		
		// The OS account is kept only when the collector connects with one.
		if (getProcess().isOsAuthenticationRequired(false))
		{
			m_osUser.copy(getSetupProcess(), installMode);
			m_osDomain.copy(getSetupProcess(), installMode);
			m_osPassword.copy(getSetupProcess(), installMode, loadPasswords);
		}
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
		String registryPath = getProcess().getInstanceRegistryPath();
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
		RegistryWrapper.delete(getProcess().getInstanceRegistryPath(), getSetupProcess());
	}
	
	private SetupProcessTierReplication getProcess()
	{
		return (SetupProcessTierReplication) getSetupProcess();
	}
}
