/*
 * Collects the files sent to a server for the J2EE collector component: first the JRE files built
 * from the setup process and server, then one TransferredFileZipForAll of the J2EE product named
 * "resources". Each call builds a new TransferredFiles, so every caller gets its own list.
 */
package com.sydalia.j2ee.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierJ2eeCollector extends PackagesSpecifier
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server)
			throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		files.addFiles(new JreFiles(setupProcess, server));
		files.addFile(new TransferredFileZipForAll(server, RegisteredProductJ2ee.PRODUCT_CODE, "resources"));
		return files;
	}

}
