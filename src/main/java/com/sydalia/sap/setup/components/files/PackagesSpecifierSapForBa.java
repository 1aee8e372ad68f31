/*
 * Names the file set for the ba component: a single ForAll zip package named ba under the product
 * code.
 */
package com.sydalia.sap.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierSapForBa extends PackagesSpecifier
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer targetServer) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		// PackagesSpecifierSapForI3fp calls this method and appends to its result, so anything
		// added here is also sent for i3fp.
		files.addFile(new TransferredFileZipForAll(targetServer, RegisteredProductSap.PRODUCT_CODE, "ba"));
		return files;
	}
}
