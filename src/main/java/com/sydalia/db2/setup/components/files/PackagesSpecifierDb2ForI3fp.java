/*
 * Extends the 'ba' package list of PackagesSpecifierDb2ForBa with two more zips common to all
 * servers, 'i3fp' and 'ini'. An i3fp install therefore receives the three ba zips first, then
 * these two.
 */
package com.sydalia.db2.setup.components.files;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDb2ForI3fp extends PackagesSpecifierDb2ForBa
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles transferredFiles = super.getFilesForInstallationComponent(process, server);

		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "i3fp"));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductDb2.PRODUCT_CODE, "ini"));

		return transferredFiles;
	}
}
