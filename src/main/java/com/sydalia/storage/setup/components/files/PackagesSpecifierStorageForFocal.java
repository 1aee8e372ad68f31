/*
 * Lists the archives sent to a server for the Focal component: two archives shared by all servers,
 * resources and fp, with no per-flavor or per-platform part.
 */
package com.sydalia.storage.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

public class PackagesSpecifierStorageForFocal extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent( SetupProcess setupProcess, DbServer server ) throws PssInternalException {

		// Each archive is identified by the server, the storage product code and a name, so only
		// the last argument differs between the two.
		TransferredFiles files = new TransferredFiles();

		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "resources" ) );
		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "fp" ) );
		
		return files;
	}

}
