/*
 * Builds the list of packages to transfer to a server when the Oracle collector component is
 * installed. Each call starts a new TransferredFiles and adds the shared "resources" zip, the
 * "collector" package in three scopes, per-platform "nls" and per-flavor "i4o", each keyed by the
 * Oracle product code and the target server.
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

public class PackagesSpecifierOracleCollector extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(final SetupProcess setupProcess, final DbServer server) throws PssInternalException
	{
		TransferredFiles transferredFiles = new TransferredFiles();
		
		// Common platform files.
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "resources"));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "collector"));
		// The same "collector" name is added three times with different scopes: one zip shared by
		// every target, one picked by the server's flavor and one picked by its platform.
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "collector"));
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductOracle.PRODUCT_CODE, "collector"));
		
		// nls files.
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductOracle.PRODUCT_CODE, "nls"));
		
		// i4o files.
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "i4o"));
		
		return transferredFiles;
	}
}
