/*
 * Declares a collector installation type for the SQL Server product code with the
 * INSTALLATION_WINDOWS code. All four registry hooks are empty, only servers with Windows OS type
 * are valid, and both the package specifier and the installers are returned as null. Selecting
 * this type therefore changes neither the registry nor the installed files through this class.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class ComponentInstallationTypeSqlServerWindows extends ComponentInstallationTypeCollector {

	public ComponentInstallationTypeSqlServerWindows() {
		super(RegisteredProductSqlServer.PRODUCT_CODE, RegisteredProductSqlServer.INSTALLATION_WINDOWS);
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
	}

	@Override
	public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
	}

	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
	}

	@Override
	public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance)
			throws PssInternalException {
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		// Rejects any server whose OS type does not equal Windows.
		if (!server.getOsType().equals(new OsTypeWindows()))
			return false;
		return true;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		// Null, not an empty specifier.
		return null;
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
			throws PssInternalException {
		// Null, not an empty Installers collection.
		return null;
	}

}
