/*
 * Declares the SQL Server focal-point installation type for the product code. It accepts servers
 * of Windows OS flavor, supplies the focal package specifier and three installers, and on
 * registryAdd creates a focalpoint registry folder and loads its default file into it. The folder
 * path does not depend on the server, so each add call writes the same location. Removal does
 * nothing.
 */
package com.sydalia.sqlserver.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.files.PackagesSpecifierSqlServerFocal;
import com.sydalia.sqlserver.setup.components.installers.focals.InstallerSqlServerFocal;

import java.io.File;

public class ComponentInstallationTypeSqlServerFocal extends ComponentInstallationTypeFocal {

	public ComponentInstallationTypeSqlServerFocal() {
		super(RegisteredProductSqlServer.PRODUCT_CODE);
	}

	@Override
	public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
		// Fixed path, the same for every server.
		String path = "/registry/products/indepth-sql-server//focalpoint";
		RegistryWrapper.createDir(path, process);
		// The resource name is joined with the platform file separator rather than a literal
		// slash.
		new RegistryDefaultFile("sql-server" + File.separator + "focalpoint.xml").setToRegistry(path,
				process.getProxy());
	}

	@Override
	public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
	}

	@Override
	public boolean isServerValid(DbServer server) throws PssInternalException {
		// Checks OS flavor, whereas the collector types check OS type.
		if (server.getOsFlavor().equals(new OsFlavorWindows()))
			return true;
		return false;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierSqlServerFocal();
	}

	@Override
	public Installers getInstallers(SetupProcess process, ComponentInstallation installation)
			throws PssInternalException {
		Installers installers = new Installers();
		// Focal installer first, then the informer, then agent control in its two-argument form.
		installers.addInstaller(new InstallerSqlServerFocal(process, installation));
		installers.addInstaller(new InstallerFocalInformer(process, installation));
		installers.addInstaller(new AgentControl(process, installation));
		return installers;
	}
}
