/*
 * Extends the ba archive list for the i3fp component: it takes the list from
 * PackagesSpecifierSqlServerForBa, including its Windows-only entry, and appends i3fp and ini
 * TransferredFileZipForAll entries.
 */
package com.sydalia.sqlserver.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PackagesSpecifierSqlServerForI3fp extends PackagesSpecifierSqlServerForBa {

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer)
			throws PssInternalException {

		// Because this starts from the parent's result, any change to the ba list also changes
		// what the i3fp component receives.
		TransferredFiles files = super.getFilesForInstallationComponent(setupProcess, dbServer);

		// i3fp
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "i3fp"));
		// ini
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "ini"));

		return files;
	}

}
