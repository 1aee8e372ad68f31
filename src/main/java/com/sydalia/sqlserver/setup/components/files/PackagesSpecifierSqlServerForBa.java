/*
 * Assembles the archive list for the SQL Server ba component. Every server gets a
 * TransferredFileZipForAll entry named ba, plus a TransferredFileZipPerFlavor entry with the same
 * name only when its OS flavor is Windows. PackagesSpecifierSqlServerForI3fp builds its own list
 * on top of this one.
 */
package com.sydalia.sqlserver.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PackagesSpecifierSqlServerForBa extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer)
			throws PssInternalException {

		TransferredFiles files = new TransferredFiles();

		// ba
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "ba"));

		// per-flavor ba package, windows only
		if (dbServer.getOsFlavor().equals(new OsFlavorWindows())) {		
			// The flavor test uses equals against a new OsFlavorWindows object; any other flavor
			// skips this entry and leaves just the common ba archive.
			files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "ba"));
		}

		return files;
	}

}
