/*
 * Extends the ba package list with two more common zips, "i3fp" and "ini", so an i3fp install
 * transfers the ba zips first and these two after them.
 */
package com.sydalia.oracle.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierOracleForI3fp extends PackagesSpecifierOracleForBa
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(final SetupProcess setupProcess, final DbServer server) throws PssInternalException
	{
		// Starting from the parent's list keeps both ba zips included; a change to
		// PackagesSpecifierOracleForBa changes this list too.
		TransferredFiles transferredFiles = super.getFilesForInstallationComponent(setupProcess, server);
		
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "i3fp"));
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "ini"));
		
		return transferredFiles;
	}
}
