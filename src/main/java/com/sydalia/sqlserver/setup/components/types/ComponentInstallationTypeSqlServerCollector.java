/*
 * Declares the SQL Server collector installation type. It accepts only Windows servers, supplies
 * its package specifier and four installers, and writes the collector's registry entries.
 * registryAdd handles each server; registryAddPerInstance then writes the product collector file
 * and the instance's network ports entry before copying connection settings between setup
 * parameters and registry. registryLoad runs the same copy with install mode off. The registry
 * parameter fields are shared state, rebuilt from the process's instance path at the start of
 * every copy, and both removal hooks do nothing.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.files.PackagesSpecifierSqlServerCollector;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerInstanceSqlServer;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerSqlServerCollector;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;
import com.sydalia.sqlserver.setup.components.types.authentication.SqlServerAuthenticationSql;

public class ComponentInstallationTypeSqlServerCollector extends ComponentInstallationTypeCollector {

	/**
	 * Registry-backed settings for one instance. All are null until initRegistryParameters runs,
	 * and they describe only the process passed to the latest copy.
	 */
	private RegistryParameterBoolean m_remoteWithoutAuthentication;
	private RegistryParameter m_authentication;
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameter m_version;
	private RegistryParameter m_osUser;
	private RegistryParameter m_osDomain;
	private RegistryParameterEncrypted m_osEncryptedPassword;

	public ComponentInstallationTypeSqlServerCollector() {
		super(RegisteredProductSqlServer.PRODUCT_CODE,
				RegisteredProductSqlServer.INSTALLATION_COLLECTOR);
	}

	/**
	 * Pairs each setup parameter name with a registry key under the process's instance registry
	 * path; a path P gives P/connection/user for the user. The process must be a
	 * SetupProcessTierSqlServer or the cast throws ClassCastException.
	 */
	private void initRegistryParameters(SetupProcess process) throws PssInternalException {
		SetupProcessTierSqlServer apptier = (SetupProcessTierSqlServer) process;
		String path = apptier.getInstanceRegistryPath();
		m_remoteWithoutAuthentication = new RegistryParameterBoolean("sqlserver-remote-without-authentication",
				path + "/remote-without-authentication");
		m_authentication = new RegistryParameter("sqlserver-authentication", path + "/connection/authentication");
		m_user = new RegistryParameter("sqlserver-i3-user", path + "/connection/user");
		m_password = new RegistryParameterEncrypted("sqlserver-i3-encrypted-password", path + "/connection/password",
				true);
		m_version = new RegistryParameter("sqlserver-version", path + "/connection/version");
		m_osUser = new RegistryParameter("os-user", path + "/os/user");
		m_osDomain = new RegistryParameter("os-domain", path + "/os/domain");
		m_osEncryptedPassword = new RegistryParameterEncrypted("os-encrypted-password", path + "/os/password", true);

	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
		// Host folder keyed by server name; the listener default file is written beneath it as its
		// listener entry.
		String folder = "/registry/products/indepth-sql-server/hosts/" + server.getName();
		RegistryWrapper.createDir(folder, process);
		new RegistryDefaultFile("sql-server/sqlis.xml").setToRegistry(folder + "/listener", process.getProxy());
	}

	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
		// Product entries are written before the instance entries and the connection settings.
		SetupProcessTierSqlServer apptier = (SetupProcessTierSqlServer) process;
		addProductsRegistry(apptier, server);
		addInstancesRegistry(apptier);
	}

	private void addInstancesRegistry(SetupProcessTierSqlServer process) throws PssInternalException {

		// Instances are grouped under the collector server name from the process, not under the
		// DbServer passed in.
		String registryPath = "/registry/instances/sql-server/" + process.getCollectorServerName();
		RegistryWrapper.createDir(registryPath, process);

		// A name with a backslash is split at the first one into two path levels. Collector C with
		// instance HOST\INST gives .../C/HOST/INST/network/ports, while INST alone gives
		// .../C/INST/network/ports. Any later backslashes stay in the right part.
		int index = process.getInstanceName().indexOf('\\');
		if (index != -1) {
			String instanceLeftPart = process.getInstanceName().substring(0, index);
			String instanceRightPart = process.getInstanceName().substring(index + 1);
			registryPath += "/" + instanceLeftPart;
			registryPath += "/" + instanceRightPart;
		} else {
			registryPath += "/" + process.getInstanceName();
		}

		registryPath += "/" + "network";
		registryPath += "/" + "ports";
		// Creates the ports entry with an empty value before the connection settings are copied.
		RegistryWrapper.setValue(registryPath, "", process);

		// Copies the connection and OS settings in install mode; no LoadPasswords is passed on
		// this path.
		copy(process, true, null);

		// The ports path is synced to the proxy only after the copy has run.
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, process.getProxy().getId(), false);

	}

	private void addProductsRegistry(SetupProcessTierSqlServer process, DbServer server) throws PssInternalException {

		String folder = "/registry/products/indepth-sql-server/hosts/" + server.getName();
		RegistryWrapper.createDir(folder, process);
		// The collector default file goes under the process's product registry path, not under the
		// host folder created above; only the host folder is then synced.
		new RegistryDefaultFile("sql-server/sqcol.xml")
				.setToRegistry(process.getProductRegistryPath() + "/collector", process.getProxy());

		QuickRegistryFileSync.syncFileToProxyByPath(folder, process.getProxy().getId(), false);

	}

	/**
	 * Runs copy with install mode off; the LoadPasswords object is handed on to the encrypted
	 * password parameters.
	 */
	public void registryLoad(SetupProcess process, LoadPasswords loadPasswords) throws PssInternalException {
		copy(process, false, loadPasswords);
	}

	private void copy(SetupProcess process, boolean installMode, LoadPasswords loadPasswords)
			throws PssInternalException {

		// Rebuilt on each call so every parameter points at this process's instance path.
		initRegistryParameters(process);
		SetupProcessTierSqlServer apptier = (SetupProcessTierSqlServer) process;
		// Authentication is copied first because its value decides whether the SQL user and
		// password are handled.
		m_authentication.copy(process, installMode);
		// Only the SQL authentication code, compared ignoring case, carries a database user and
		// password.
		if (m_authentication.getValue().equalsIgnoreCase(new SqlServerAuthenticationSql().getCode())) {
			m_user.copy(process, installMode);
			m_password.copy(process, installMode, loadPasswords);
		} else {
			// For other methods, load mode leaves user and password alone. Install mode replaces
			// only the password; the user key is not touched in either mode.
			if (installMode) { /* Need to clean old password */
				m_password.setValue(new I3Encrypt().encrypt(""));
				m_password.setToRegistry(process.getProxy());
			}
		}
		m_version.copy(process, installMode);

		// Handled apart from the plain copies because the load path needs a default value.
		handleRemoteWithoutAuthentication(process, installMode);

		// OS credentials are copied only when the tier reports OS authentication as required;
		// otherwise their keys are neither read nor written here.
		if (apptier.isOsAuthenticationRequired(false)) {
			m_osUser.copy(process, installMode);
			m_osDomain.copy(process, installMode);
			m_osEncryptedPassword.copy(process, installMode, loadPasswords);
		}
	}

	/**
	 * Install mode is an ordinary copy. On load the registry value is read with "false" as
	 * default, so a missing key loads as false, and the value is then pushed into the process
	 * parameters.
	 */
	private void handleRemoteWithoutAuthentication(SetupProcess process, boolean installMode)
			throws PssInternalException {

		if (installMode) {
			m_remoteWithoutAuthentication.copy(process, installMode);
		} else {
			String value = m_remoteWithoutAuthentication.getFromRegistryWithDefault(process.getProxy(), "false");
			m_remoteWithoutAuthentication.setValue(value);
			m_remoteWithoutAuthentication.setToParameter(process, null);
		}
	}

	/**
	 * Nothing is deleted for this type on server or instance removal.
	 */
	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
	}

	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		// Only servers whose OS type equals Windows are accepted.
		if (!server.getOsType().equals(new OsTypeWindows()))
			return false;
		return true;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierSqlServerCollector();
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
			throws PssInternalException {
		// Four installers, added in this order: collector, instance, remote-server instance, then
		// agent control.
		Installers installers = new Installers();
		installers.addInstaller(new InstallerSqlServerCollector(process, installation));
		installers.addInstaller(new InstallerInstanceSqlServer(process));
		installers.addInstaller(new InstallerInstanceRemoteServer(process));
		installers.addInstaller(new AgentControl(process, installation, true));
		return installers;
	}
}
