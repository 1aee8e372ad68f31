package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.InstallerBaseInstanceApptiers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageMapping;
import com.sydalia.storage.setup.components.installers.InstallerInstanceStorageMapping;
import com.sydalia.storage.setup.components.installers.InstallerStorageMapping;

/**
 * Storage mapping collector of an instance. It has no registry work of its own.
 */
public class ComponentInstallationTypeStorageMapping extends ComponentInstallationTypeCollector {

	public ComponentInstallationTypeStorageMapping() {
		super(RegisteredProductStorage.PRODUCT_CODE, RegisteredProductStorage.INSTALLATION_MAPPING);
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// nothing to do here
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// nothing to do here
	}

	@Override
	public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {
		// nothing to do here
	}

	@Override
	public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {
		// nothing to do here
	}

	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {
		return true;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierStorageMapping();
	}

	/**
	 * Order: create the storage mapping instance, then connect it to the tiers of the instances on
	 * its server, then install the mapping itself.
	 */
	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInstanceStorageMapping(setupProcess));
		installers.addInstaller(new InstallerBaseInstanceApptiers(setupProcess));
		installers.addInstaller(new InstallerStorageMapping(setupProcess, installation));
		return installers;
	}
}
