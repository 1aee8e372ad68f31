/*
 * Sets up a SQL Server instance on top of the generic InstallerInstance flow. Adding, editing and
 * removing the database instance also drives the PeopleSoft extension and the SAP inter-point
 * handling, and adding also registers a Siebel recommendation. Registry add and instance edit both
 * rebuild a JDBC connection pool whose name, port and instance name are derived from the process's
 * instance name; registry remove deletes that pool by the same derived name. Every cast assumes
 * the setup process is a SetupProcessTierSqlServer.
 */
package com.sydalia.sqlserver.setup.components.installers.apptiers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.instance.PeopleSoftInstance;
import com.sydalia.infra.setup.core.instance.SapInterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.recommend.RecommendSiebel;
import com.sydalia.infra.setup.core.registry.RegistryConnectionPool;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.connectionpool.ConnectionPoolsDefinition;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

public class InstallerInstanceSqlServer extends InstallerInstance {

	public InstallerInstanceSqlServer(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected DbInstance dbAdd() throws PssInternalException {
		// The base add runs first; handlePeopleSoft then reads the instance from the setup
		// process, not from this returned value.
		DbInstance dbInstance = super.dbAdd();

		handlePeopleSoft(false);

		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "sqlserver-sap-system-name");
		
		new RecommendSiebel(getSetupProcess()).add();
		
		return dbInstance;
	}

	// --------------------------------------------------------------------------------------------------------------------

	private void handlePeopleSoft(boolean uninstall) throws PssInternalException {
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();
		DbInstance dbInstance = setupProcess.getDbInstance();

		Parameters parameters = getSetupProcess().getParameters();
		boolean doInstall = parameters.getParameterValueAsBoolean("install-psoft-extension", true);

		// Removal wins whenever the caller is uninstalling or install-psoft-extension is false, so
		// an edit with the flag off uninstalls the extension; installing passes the collector
		// DbServer and this instance's name.
		if (uninstall || !doInstall) {
			new PeopleSoftInstance(dbInstance).uninstall();
		} else {
			new PeopleSoftInstance(dbInstance).install(true, setupProcess.getCollectorDbServer(), dbInstance.getName());
		}
	}

	@Override
	protected void dbRemove() throws PssInternalException {
		// The extensions are handled before super.dbRemove, the reverse of the order used in
		// dbAdd.
		handlePeopleSoft(true);
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "sqlserver-sap-system-name");
		super.dbRemove();
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected void doEdit() throws PssInternalException {
		super.doEdit();
		// The pool is rebuilt on every edit because registryEdit below does nothing; PeopleSoft
		// and SAP are then re-evaluated against the current parameters.
		createPool();
		handlePeopleSoft(false);
		SapInterPointInstance.handleFromInstaller(getSetupProcess(), "install-sap-inter-point", "sqlserver-sap-system-name");
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public void registryAdd() throws PssInternalException {
		createPool();
	}

	private String getPoolName() throws PssInternalException {
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();

		String poolName = setupProcess.getInstanceName();
		// Backslashes and commas in the instance name become $, so HOST\INST,1455 gives the pool
		// name HOST$INST$1455; registryRemove depends on deriving the same name.
		poolName = new EnhancedString(poolName).replaceAll("\\", "$");
		poolName = new EnhancedString(poolName).replaceAll(",", "$");

		return poolName;
	}

	private void createPool() throws PssInternalException {
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();

		DbProxy dbProxy = setupProcess.getProxy();
		String serverName = setupProcess.getInstanceServerName();
		String instanceName = setupProcess.getInstanceName();
		String poolName = getPoolName();
		// The port must be read here, before the next line strips the ",port" suffix from
		// instanceName.
		int port = getPort(instanceName);
		instanceName = fixInstanceName(instanceName);
		
		String version = getParameters().getParameterValue("sqlserver-version", true);
		String user = getParameters().getParameterValueWithDefault("sqlserver-i3-user", "");
		I3Encrypt encrypt = new I3Encrypt();
		String encryptedPassword = getParameters().getParameterValue("sqlserver-i3-encrypted-password", false);

		// A missing encrypted password becomes the encryption of an empty string; a present one is
		// decrypted and then encrypted again with this I3Encrypt before use.
		if (encryptedPassword == null) {
			encryptedPassword = encrypt.encrypt("");
		} else {
			String clearPassword = encrypt.decrypt(encryptedPassword);
			encryptedPassword = encrypt.encrypt(clearPassword);
		}

		RegistryConnectionPool registryConnectionPool = new RegistryConnectionPool(poolName, dbProxy);
		// Any pool already registered under this name is removed first, so re-running add or edit
		// replaces the pool rather than keeping the old definition.
		registryConnectionPool.remove();

		try {
			// The pool targets the master database with fixed sizes (20 connections, 10000
			// sessions), has SSL off, and uses the port-stripped instance name as nameType.
			ConnectionPoolsDefinition.getInstance().addPoolWithOutConnection(
			/* poolName */poolName,
			/* type */DBTypes.MSSQLSERVER,
			/* version */version,
			/* userName */user,
			/* password */encryptedPassword,
			/* hostName */serverName,
			/* port */port,
			/* dataBase */"master",
			/* numberofConnections */20,
			/* sessionsInPool */10000,
			/* version or 0 */0,
			/* enableSsl */false,
			/* acceptTrustedCertificate */false,
			/* nameType */instanceName,
			/* keytabFile */null,
			/* directoryServer */registryConnectionPool.getPrefixForCreatePool());

			// The pools file is synced to the proxy only when the add succeeds, because the sync
			// sits inside the same try.
			QuickRegistryFileSync.syncFileToProxyByPath("registry/connection-pools/jdbc/pools", dbProxy.getId(), false);

		} catch (PssInternalException e) {
			// A failure is traced and swallowed, leaving no pool, only when the global ignore
			// setting is on; otherwise it propagates to the caller.
			if (SetupRegistrySettings.getInstance().getSettingGeneralIgnore()) {
				SetupLogger.trace(e, "ignoring connection pool error - due to global ignore errors. Connection pool is not created");
			} else {
				throw e;
			}
		}
	}

	private String fixInstanceName(String instanceName) {
		// DATABASE (INST1) without port:
		// DATABASE (INST1,1433) with port:
		int position = instanceName.lastIndexOf(",");
		if (position == -1) {
			return instanceName;
		}
		// Text before the last comma is kept: INST1,1433 gives INST1, and INST1 is returned
		// unchanged.
		return instanceName.substring(0, position);
	}

	private int getPort(String instanceName) {
		// DATABASE (INST1) without port:
		// DATABASE (INST1,1433) with port:
		int position = instanceName.lastIndexOf(",");
		if (position == -1) {
			return 1433;
		}
		String port = instanceName.substring(position + 1);
		// Text after the last comma is the port: INST1,1455 gives 1455 and INST1 falls back to
		// 1433, while a non-numeric or empty suffix makes parseInt throw NumberFormatException.
		return Integer.parseInt(port);
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected void registryEdit() throws PssInternalException {
	}

	@Override
	protected void registryRemove() throws PssInternalException {
		new RegistryConnectionPool(getPoolName(), getSetupProcess().getProxy()).remove();
	}
}
