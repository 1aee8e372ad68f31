package com.sydalia.foresight.setup.components.files;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Extends the ba file list with two more Foresight zips, i3fp and ini. The result holds the ba zip
 * first, then i3fp, then ini.
 */
public class PackagesSpecifierForesightForI3fp extends PackagesSpecifierForesightForBa
{
	// --------------------------------------------------------------------------------------------
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer db) throws PssInternalException
	{
		// The superclass collection already holds the ba zip; the two zips below are appended to
		// it.
		TransferredFiles files = super.getFilesForInstallationComponent(process, db);
	
		files.addFile(new TransferredFileZipForAll(db, RegisteredProductForesight.PRODUCT_CODE, "i3fp"));
		files.addFile(new TransferredFileZipForAll(db, RegisteredProductForesight.PRODUCT_CODE, "ini"));
		
		return files;
	}

	// --------------------------------------------------------------------------------------------
}
