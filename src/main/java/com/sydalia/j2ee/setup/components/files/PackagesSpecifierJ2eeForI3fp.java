/*
 * Gives the files for the J2EE i3fp component. It starts from the "ba" file list of
 * PackagesSpecifierJ2eeForBa, then adds J2EE product zips for "ini", "ui" and "i3fp", and then two
 * deployment packages.
 */
package com.sydalia.j2ee.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierJ2eeForI3fp extends PackagesSpecifierJ2eeForBa
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server)
			throws PssInternalException
	{
		// Reuses the parent's list, so the two "ba" zips stay in front of everything added below.
		TransferredFiles files = super.getFilesForInstallationComponent(setupProcess, server);

		files.addFile(new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "ini"));
		files.addFile(new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "ui"));
		files.addFile(new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "i3fp"));

		TransferredFile file = new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "deployment_package");
		// The deployment packages are sent with extraction turned off, unlike the zips added
		// above, which keep their default setting.
		file.setExtract(false);
		files.addFile(file);

		file = new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "deployment_ssl_package");
		file.setExtract(false);
		files.addFile(file);

		return files;
	}

}
