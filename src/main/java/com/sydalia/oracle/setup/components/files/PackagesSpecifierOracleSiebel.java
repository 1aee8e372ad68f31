/*
 * Returns the "siebel" packages of the Oracle product for a given server, taking the setup process
 * only because the overridden signature requires it.
 */
package com.sydalia.oracle.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierOracleSiebel extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(final SetupProcess setupProcess, final DbServer server) throws PssInternalException
	{
		TransferredFiles transferredFiles = new TransferredFiles();
		
		// Unlike the ba list, siebel ships in all three scopes: common to all targets, per server
		// flavor and per server platform.
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "siebel"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "siebel"));
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductOracle.PRODUCT_CODE, "siebel"));
		
		return transferredFiles;
	}
}
