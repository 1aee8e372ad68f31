/*
 * Declares a collector installation type for the SQL Server product with the
 * InstallationCodeSqlServerSiebel code, keeping its registry data in one folder per instance name
 * under a fixed product path. registryAdd reads the instance-name setup parameter, creates that
 * folder, loads the default file into it, records the server name as its svrmgr-server value and
 * syncs the folder to the proxy. The per-instance and removal hooks are empty, so all registry
 * work happens in registryAdd. Only Windows servers qualify, and two installers are supplied.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.files.PackagesSpecifierSqlServerSiebel;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerInstanceSqlServerSiebel;
import com.sydalia.sqlserver.setup.components.installers.apptiers.InstallerSqlServerSiebelCollector;

public class ComponentInstallationTypeSqlServerSiebel extends ComponentInstallationTypeCollector {

	/**
	 * Root under which one folder per instance name is created.
	 */
	public static final String PRODUCT_REGISTRY_PATH = "/registry/products/indepth-sql-server/siebel";

	public ComponentInstallationTypeSqlServerSiebel() {
		// Built from new code objects rather than the RegisteredProductSqlServer constants used by
		// the other types.
		super(new ProductCodeSqlServer(), new InstallationCodeSqlServerSiebel());
	}

	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
	}

	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierSqlServerSiebel();
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
			throws PssInternalException {
		Installers installers = new Installers();
		// The instance installer is added before the collector installer.
		installers.addInstaller(new InstallerInstanceSqlServerSiebel(process));
		installers.addInstaller(new InstallerSqlServerSiebelCollector(process, installation));
		return installers;
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		if (!server.getOsType().equals(new OsTypeWindows()))
			return false;
		return true;
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
		// The folder name comes from the instance-name setup parameter, not from the server.
		String instanceName = process.getParameters().getParameterValue("instance-name", true);
		RegistryWrapper.createDir(PRODUCT_REGISTRY_PATH + "/" + instanceName, process);
		// Steps run in order: create the folder, load the default file, then set svrmgr-server.
		new RegistryDefaultFile("sql-server/sqsbl.xml").setToRegistry(PRODUCT_REGISTRY_PATH + "/" + instanceName,
				process.getProxy());
		// Instance SBL1 on server HOST1 sets .../siebel/SBL1/svrmgr-server to HOST1.
		RegistryWrapper.setValue(PRODUCT_REGISTRY_PATH + "/" + instanceName + "/svrmgr-server", server.getName(),
				process);
		// The instance folder is synced after both writes.
		QuickRegistryFileSync.syncFileToProxyByPath(PRODUCT_REGISTRY_PATH + "/" + instanceName,
				process.getProxy().getId(), false);
	}

	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {

	}
}
