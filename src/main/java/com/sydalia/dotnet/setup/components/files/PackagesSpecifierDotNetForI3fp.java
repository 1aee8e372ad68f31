/*
 * Builds the package list for the "i3fp" component. It starts from the "ba" list of the parent
 * class, so the parent's Windows-only rule still applies. It then appends three all-platform zips,
 * "i3fp", "ini" and "ui". Last, it adds the deployment archive as a plain transferred file whose
 * extraction is switched off.
 */
package com.sydalia.dotnet.setup.components.files;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDotNetForI3fp extends PackagesSpecifierDotNetForBa
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
	{
		// Reusing the parent's result keeps the "ba" entries at the front, and everything below is
		// appended after them. On Windows the list ends with six entries; on any other flavor it
		// ends with five.
		TransferredFiles transferredFiles = super.getFilesForInstallationComponent(process, dbServer);
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "i3fp"));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "ini"));		
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "ui"));
		
		// add deployment package
		TransferredFile transferredFile = new TransferredFile(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "deployment_ssl_package_WIN.zip");
		// Extraction is switched off only for this archive. No such call is made on the zip
		// entries above.
		transferredFile.setExtract(false);
		transferredFiles.addFile(transferredFile);
		
		return transferredFiles;
	}
}
