/*
 * Extends the ba file set for the i3fp component. It starts from the list built by
 * PackagesSpecifierSapForBa and appends the i3fp and ini zip packages, so an i3fp target receives
 * ba, i3fp and ini in that order.
 */
package com.sydalia.sap.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierSapForI3fp extends PackagesSpecifierSapForBa
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer targetServer) throws PssInternalException
	{
		// Adds to the TransferredFiles object returned by the parent rather than building a new
		// one.
		TransferredFiles files = super.getFilesForInstallationComponent(setupProcess, targetServer);
		files.addFile(new TransferredFileZipForAll(targetServer, RegisteredProductSap.PRODUCT_CODE, "i3fp"));
		files.addFile(new TransferredFileZipForAll(targetServer, RegisteredProductSap.PRODUCT_CODE, "ini"));
		return files;
	}
}
