/*
 * Returns the "ba" packages of the Oracle product: one zip common to all targets and one chosen by
 * the server's flavor. PackagesSpecifierOracleForI3fp builds on this result, appending its own
 * zips to the list returned here.
 */
package com.sydalia.oracle.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierOracleForBa extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(final SetupProcess setupProcess, final DbServer server) throws PssInternalException
	{
		// Must stay a new list per call, because the I3fp subclass adds entries to the object this
		// method returns.
		TransferredFiles transferredFiles = new TransferredFiles();
		
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "ba"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "ba"));
		
		return transferredFiles;
	}
}
