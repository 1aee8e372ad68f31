/*
 * Lists the 'ba' packages transferred to a server: one zip for all servers, one per flavor and one
 * per platform. PackagesSpecifierDb2ForI3fp builds on this list, so any change here also reaches
 * that component.
 */
package com.sydalia.db2.setup.components.files;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDb2ForBa extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles transferredFiles = new TransferredFiles();

		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "ba"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductDb2.PRODUCT_CODE, "ba"));
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductDb2.PRODUCT_CODE, "ba"));

		// Returned as a mutable list so a subclass can append its own entries after these three.
		return transferredFiles;
	}
}
