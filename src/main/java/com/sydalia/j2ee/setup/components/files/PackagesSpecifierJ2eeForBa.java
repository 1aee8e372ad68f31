/*
 * Gives the files for the J2EE "ba" component: two zips of the J2EE product named "ba", one
 * TransferredFileZipForAll and one TransferredFileZipPerPlatform, both tied to the target server.
 * PackagesSpecifierJ2eeForI3fp extends this class and adds to the list returned here, so the "ba"
 * entries come first.
 */
package com.sydalia.j2ee.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierJ2eeForBa extends PackagesSpecifier
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server)
			throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		files.addFile(new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "ba"));
		files.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductJ2ee.PRODUCT_CODE, "ba"));
		return files;
	}

}
