/*
 * Lists the archives sent to a server for the Ba component: the product's shared ba archive, then
 * its per-flavor ba archive.
 */
package com.sydalia.storage.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

public class PackagesSpecifierStorageForBa extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent( SetupProcess setupProcess, DbServer server ) throws PssInternalException {

		// A new list is built on each call; PackagesSpecifierStorageForI3fp appends to the list
		// returned here, so its archives follow these two.
		TransferredFiles files = new TransferredFiles();

		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "ba" ) );
		files.addFile( new TransferredFileZipPerFlavor( server, RegisteredProductStorage.PRODUCT_CODE, "ba" ) );

		return files;
	}

}
