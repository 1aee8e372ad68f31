/*
 * Extends the ba file list with the web product's i3fp, ini and ui for-all packages.
 */
package com.sydalia.web.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class PackagesSpecifierWebForI3fp
		extends PackagesSpecifierWebForBa
{
	public PackagesSpecifierWebForI3fp()
	{
	}

	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException
	{
		// The parent list comes first, so the result holds the three ba archives followed by the
		// three added here.
		TransferredFiles files = super.getFilesForInstallationComponent (setupProcess, dbServer);

		files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "i3fp"));
		files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ini"));
		files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ui"));

		return files;
	}

}
