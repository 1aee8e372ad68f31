/*
 * Assembles the archive list for the SQL Server focal installation component. It starts with the
 * JRE files for the setup process and server. It then appends a TransferredFileDdml built from the
 * setup process, followed by resources, fp, shared and smartune archives. Each archive is tagged
 * with the SQL Server product code and uses the ForAll, PerFlavor or PerPlatform entry type
 * written below.
 */
package com.sydalia.sqlserver.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PackagesSpecifierSqlServerFocal extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer)
			throws PssInternalException {

		TransferredFiles files = new TransferredFiles();

		// Unlike the collector list, this one depends on setupProcess as well as the server,
		// through JreFiles and the ddml entry.
		JreFiles jfiles = new JreFiles(setupProcess, dbServer);
		files.addFiles(jfiles);

		// ddml
		files.addFile(new TransferredFileDdml(setupProcess, RegisteredProductSqlServer.PRODUCT_CODE));

		// resources
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "resources"));

		// fp
		files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "fp"));

		// shared
		files.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "shared"));
		
		// smartune
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSqlServer.PRODUCT_CODE, "smartune"));		
		
		return files;
	}

}
