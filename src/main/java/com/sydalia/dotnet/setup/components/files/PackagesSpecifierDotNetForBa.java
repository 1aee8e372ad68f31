/*
 * Builds the package list for the "ba" component of the .NET product. A "ba" zip marked for all
 * platforms is always added. On a server whose OS flavor is Windows, a second per-flavor "ba" zip
 * follows it. PackagesSpecifierDotNetForI3fp starts from this list and appends to it.
 */
package com.sydalia.dotnet.setup.components.files;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDotNetForBa extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
	{
		TransferredFiles transferredFiles = new TransferredFiles();
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "ba"));
		
		// On any flavor other than Windows, the list holds only the all-platform entry. On Windows
		// it holds two entries.
		if (dbServer.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
			transferredFiles.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "ba"));

		return transferredFiles;
	}
}
