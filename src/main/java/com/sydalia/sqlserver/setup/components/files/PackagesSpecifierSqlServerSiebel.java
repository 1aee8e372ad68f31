/*
 * Assembles the archive list for the SQL Server Siebel component, which holds a single
 * TransferredFileZipPerFlavor entry named siebel for the target server and the SQL Server product
 * code; setupProcess is not read.
 */
package com.sydalia.sqlserver.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PackagesSpecifierSqlServerSiebel extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer)
			throws PssInternalException {

		TransferredFiles files = new TransferredFiles();

		// siebel
		files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "siebel"));

		// Nothing is added conditionally, so every server gets the same one-entry list.
		return files;
	}

}
