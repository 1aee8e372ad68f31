/*
 * Lists the files sent to a server for the PW focal component. It builds a new TransferredFiles
 * and adds the JRE files, two product-wide zips named "pwfp" and "resources", and a per-flavor
 * "pwfp" zip. All of them are built from the same dbServer.
 */
package com.sydalia.pw.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierPwFocal extends PackagesSpecifier {

	// OVERRIDDEN METHODS

	@Override
	public TransferredFiles getFilesForInstallationComponent(
																													final SetupProcess setupProcess,
																													final DbServer dbServer)
																																				throws PssInternalException {

		final TransferredFiles allFiles = new TransferredFiles();

		// The JRE set is built from both the setup process and the server. Each of the remaining
		// packages needs only the server.
		allFiles.addFiles(new JreFiles(setupProcess, dbServer));

		allFiles.addFile(new TransferredFileZipForAll(dbServer,
																			RegisteredProductPw.PRODUCT_CODE, "pwfp"));

		allFiles.addFile(new TransferredFileZipForAll(dbServer,
																			RegisteredProductPw.PRODUCT_CODE, "resources"));

		// "pwfp" appears twice, once as a product-wide zip and once as a per-flavor zip, so both
		// variants of the package are transferred.
		allFiles.addFile(new TransferredFileZipPerFlavor(dbServer,
																											RegisteredProductPw.PRODUCT_CODE,
																											"pwfp"));

		return allFiles;
	}

}
