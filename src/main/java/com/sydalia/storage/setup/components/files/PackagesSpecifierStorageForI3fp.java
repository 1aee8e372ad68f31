/*
 * Builds the I3fp component's package list on top of the Ba one: first the two ba archives from
 * the superclass, then the shared i3fp and ini archives.
 */
package com.sydalia.storage.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

public class PackagesSpecifierStorageForI3fp extends PackagesSpecifierStorageForBa {

	@Override
	public TransferredFiles getFilesForInstallationComponent( SetupProcess setupProcess, DbServer server ) throws PssInternalException {

		// Because this reuses the parent list, any change to the Ba packages also changes what
		// I3fp servers receive.
		TransferredFiles files = super.getFilesForInstallationComponent(setupProcess, server);

		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "i3fp" ) );
		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "ini" ) );

		return files;
	}

}
