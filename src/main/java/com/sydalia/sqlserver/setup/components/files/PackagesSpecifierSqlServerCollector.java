/*
 * Assembles the archive list for the SQL Server collector installation component: a
 * TransferredFileZipForAll entry named resources, then TransferredFileZipPerPlatform entries named
 * shared and collector, each tied to the target DbServer and the SQL Server product code. The
 * setupProcess argument is not read.
 */
package com.sydalia.sqlserver.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PackagesSpecifierSqlServerCollector extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer)
			throws PssInternalException {

		// A new list is built on every call, so no entries carry over between components or
		// servers.
		TransferredFiles files = new TransferredFiles();

		// resources
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "resources"));

		// shared
		files.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "shared"));
		
		// collector
		files.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "collector"));		
		
		return files;
	}

}
