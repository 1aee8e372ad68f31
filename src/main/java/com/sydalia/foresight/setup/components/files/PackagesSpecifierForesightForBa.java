/*
 * Lists the files transferred for the ba component: a single zip named ba under the Foresight
 * product code, of the shared-for-all kind. PackagesSpecifierForesightForI3fp extends this class
 * and appends to the collection returned here, so each call must return a new collection that can
 * be extended.
 */
package com.sydalia.foresight.setup.components.files;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierForesightForBa extends PackagesSpecifier
{
	// --------------------------------------------------------------------------------------------
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer db) throws PssInternalException
	{
		// A new collection per call, because the subclass adds to it.
		TransferredFiles files = new TransferredFiles();
		
		files.addFile(new TransferredFileZipForAll(db, RegisteredProductForesight.PRODUCT_CODE, "ba"));
		
		return files;
	}

	// --------------------------------------------------------------------------------------------
}
