/*
 * Lists the files sent to a server for the web focal component: JRE files, a DDML file for the web
 * product, then zipped packages. Only for-all and per-flavor variants are used, with no
 * per-platform archive.
 */
package com.sydalia.web.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class PackagesSpecifierWebFocal	extends PackagesSpecifier
{
	public PackagesSpecifierWebFocal()
	{
	}


	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();

		files.addFiles(new JreFiles(setupProcess, dbServer));
		// The DDML file is built from the setup process and product code, not from the target
		// server.
		files.addFile (new TransferredFileDdml (setupProcess, RegisteredProductWeb.PRODUCT_CODE));
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductWeb.PRODUCT_CODE, "ivp"));
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductWeb.PRODUCT_CODE, "resources"));
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductWeb.PRODUCT_CODE, "fp_shared"));
		// The per-flavor focal package is named fp, while its for-all counterpart is fp_shared.
		files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductWeb.PRODUCT_CODE, "fp"));
		files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductWeb.PRODUCT_CODE, "shared"));
		files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductWeb.PRODUCT_CODE, "shared"));


		return files;
	}

}
