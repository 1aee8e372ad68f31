package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

/**
 * Storage collector type of the server. It only records the installation; the files and the
 * installers come with the storage mapping of the instance.
 */
public class ComponentInstallationTypeStorageCollector extends ComponentInstallationType {

	public ComponentInstallationTypeStorageCollector() {
		super(RegisteredProductStorage.PRODUCT_CODE, RegisteredProductStorage.INSTALLATION_COLLECTOR);
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return null;
	}

	/**
	 * Returns null, meaning this type supplies no installers.
	 */
	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
		return null;
	}

	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {
		return true;
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// nothing to do here
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// nothing to do here
	}
}
