/*
 * Handles the SQL Server interpoint installation type, which stores external system connection
 * settings for one instance. Six registry parameters are built under the instance registry path
 * plus interpoints/SAP and copied as a group. registryAdd copies them in install mode and syncs
 * the instance path to the proxy, registryLoad copies them with the given LoadPasswords, and
 * registryRemove deletes the whole interpoints/SAP subtree. Validity depends on the server's proxy
 * configuration reporting a SQL Server environment, not on its OS.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeInterpoint;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerSqlServerSap;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

public class ComponentInstallationTypeSqlServerSap extends ComponentInstallationTypeInterpoint {

	/**
	 * Null until initRegistryParameters runs. registryAdd and registryLoad both call it first;
	 * registryRemove works without these fields.
	 */
	private RegistryParameter m_sapSystem;
	private RegistryParameter m_sapUser;
	private RegistryParameter m_sapApplicationServer;
	private RegistryParameter m_sapSystemNumber;
	private RegistryParameter m_sapClientId;
	private RegistryParameterEncrypted m_sapPassword;

	public ComponentInstallationTypeSqlServerSap() {
		super(RegisteredProductSqlServer.PRODUCT_CODE, RegisteredProductSqlServer.INSTALLATION_SAP);
	}

	/**
	 * The first cast accepts any SetupProcessTierWithCollector, but getInstanceRegistryPath casts
	 * again to SetupProcessTierSqlServer, so only that type gets through. Instance path P gives
	 * keys such as P/interpoints/SAP/pss_sap_user.
	 */
	private void initRegistryParameters(SetupProcess setupProcess) throws PssInternalException {
		SetupProcessTierWithCollector process = (SetupProcessTierWithCollector) setupProcess;
		m_sapSystem = new RegistryParameter("sqlserver-sap-system-name",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_instance_name");
		m_sapUser = new RegistryParameter("sqlserver-sap-user",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_user");
		m_sapApplicationServer = new RegistryParameter("sqlserver-sap-default-application-server",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_server");
		m_sapSystemNumber = new RegistryParameter("sqlserver-sap-system-number",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_service");
		m_sapClientId = new RegistryParameter("sqlserver-sap-client-id",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_client");
		m_sapPassword = new RegistryParameterEncrypted("sqlserver-sap-encrypted-password",
				getInstanceRegistryPath(process) + "interpoints/SAP/pss_sap_password", false);
	}

	/**
	 * Copies the six parameters in a fixed order; only the password takes the LoadPasswords
	 * object.
	 */
	private void copy(boolean installMode, SetupProcess process, LoadPasswords loadPasswords)
			throws PssInternalException {
		m_sapSystem.copy(process, installMode);
		m_sapApplicationServer.copy(process, installMode);
		m_sapSystemNumber.copy(process, installMode);
		m_sapUser.copy(process, installMode);
		m_sapPassword.copy(process, installMode, loadPasswords);
		m_sapClientId.copy(process, installMode);
	}

	private String getInstanceRegistryPath(SetupProcess process) throws PssInternalException {
		SetupProcessTierSqlServer apptier = (SetupProcessTierSqlServer) process;
		// The trailing slash lets callers append relative keys directly: P plus interpoints/SAP
		// gives P/interpoints/SAP.
		return apptier.getInstanceRegistryPath() + "/";
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
		initRegistryParameters(process);
		// Install mode needs no LoadPasswords, so null is passed.
		copy(true, process, null);
		// Syncs the instance path under which the interpoint keys were just written.
		QuickRegistryFileSync.syncFileToProxyByPath(getInstanceRegistryPath(process), process.getProxy().getId(),
				false);
	}

	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
		// Deletes the interpoint subtree directly, without building the parameter fields.
		RegistryWrapper.delete(getInstanceRegistryPath(process) + "interpoints/SAP", process);
	}

	public void registryLoad(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException {
		initRegistryParameters(process);
		copy(false, process, loadPasswords);
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		// Accepted only when the server's proxy configuration reports a SQL Server environment.
		if (new ProxyConfiguration(server.getProxy()).isSqlServerEnvironment())
			return true;
		return false;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
			throws PssInternalException {
		Installers installers = new Installers();
		// A single installer, built without the ComponentInstallation.
		installers.addInstaller(new InstallerSqlServerSap(process));
		return installers;
	}
}
