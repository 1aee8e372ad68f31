/*
 * Lists the packages transferred to a server when the Db2 collector component is installed. Each
 * call builds a new TransferredFiles with five zip entries under the Db2 product code. Two zips
 * are common to all servers ('resources' and 'collector'). One 'collector' zip is chosen by the
 * server's platform, and one 'collector' zip and one 'shared' zip are chosen by its flavor.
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

public class PackagesSpecifierDb2Collector extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		// Built new on each call, so the caller owns the returned list and may add to it.
		TransferredFiles transferredFiles = new TransferredFiles();

		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "resources"));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "collector"));
		// The same 'collector' name is used in three scopes: one zip for all servers, one picked
		// by platform, and one picked by flavor.
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductDb2.PRODUCT_CODE, "collector"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductDb2.PRODUCT_CODE, "collector"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductDb2.PRODUCT_CODE, "shared"));

		return transferredFiles;
	}
}
