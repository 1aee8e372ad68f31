/*
 * Lists what is transferred to a server when the Db2 focal component is installed. The list holds
 * a Java runtime file set, 'resources' and 'fp' zips common to all servers, per-flavor 'fp' and
 * 'shared' zips, and a DDML file for the Db2 product. Unlike the collector list, it uses the setup
 * process for the runtime and DDML entries.
 */
package com.sydalia.db2.setup.components.files;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDb2Focal extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles transferredFiles = new TransferredFiles();

		// addFiles merges a whole group, the runtime files picked for this process and server,
		// instead of adding a single entry.
		transferredFiles.addFiles(new JreFiles(process, server));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "resources"));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "fp"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductDb2.PRODUCT_CODE, "fp"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductDb2.PRODUCT_CODE, "shared"));
		// Built from the process and product code instead of the target server, unlike the zip
		// entries above.
		transferredFiles.addFile(new TransferredFileDdml(process, RegisteredProductDb2.PRODUCT_CODE));

		return transferredFiles;
	}
}
