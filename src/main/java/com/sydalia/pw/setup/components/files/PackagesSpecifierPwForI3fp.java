/*
 * Lists the files for the i3fp component by taking the BA file list and adding the product-wide
 * "i3fp" and "ini" zips. The subset overload is inherited unchanged, so JRE and server-CLI
 * requests get the same files as BA.
 */
package com.sydalia.pw.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierPwForI3fp extends PackagesSpecifierPwForBa {

	// OVERRIDDEN METHODS

	@Override
	public TransferredFiles getFilesForInstallationComponent(
																													final SetupProcess setupProcess,
																													final DbServer dbServer)
																																				throws PssInternalException {
		// add ba files first
		final TransferredFiles allFiles = super.getFilesForInstallationComponent(setupProcess,
																																							dbServer);

		// These are appended after the "ba" zips, so the BA packages come first in the result.
		allFiles.addFile(new TransferredFileZipForAll(dbServer,
																			RegisteredProductPw.PRODUCT_CODE, "i3fp"));

		allFiles.addFile(new TransferredFileZipForAll(dbServer,
																			RegisteredProductPw.PRODUCT_CODE, "ini"));

		return allFiles;
	}
}
