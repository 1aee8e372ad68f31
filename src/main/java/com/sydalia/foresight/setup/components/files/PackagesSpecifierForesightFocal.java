/*
 * Lists the packages transferred when installing the Foresight focal component. These are the JRE
 * files, the shared resources and focal zips, a per-flavor focal zip and a DDML file, all keyed by
 * the Foresight product code. Each call builds a new TransferredFiles collection from the given
 * process and database server.
 */
package com.sydalia.foresight.setup.components.files;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierForesightFocal extends PackagesSpecifier
{
	// --------------------------------------------------------------------------------------------
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer db) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		
		// The JRE files arrive as a group through addFiles, unlike the single-file additions that
		// follow.
		files.addFiles(new JreFiles(process, db));
		files.addFile(new TransferredFileZipForAll(db, RegisteredProductForesight.PRODUCT_CODE, "resources"));		
		// This shared focal zip and the per-flavor one on the next line both use the name focal,
		// and both are listed.
		files.addFile(new TransferredFileZipForAll(db, RegisteredProductForesight.PRODUCT_CODE, "focal"));
		files.addFile(new TransferredFileZipPerFlavor(db, RegisteredProductForesight.PRODUCT_CODE, "focal"));
		// The DDML file is built from the setup process rather than from the database server.
		files.addFile(new TransferredFileDdml(process, RegisteredProductForesight.PRODUCT_CODE));
		
		return files;
	}

	// --------------------------------------------------------------------------------------------
}
