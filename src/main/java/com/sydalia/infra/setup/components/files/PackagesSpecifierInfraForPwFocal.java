/*
 * Supplies the single file needed for this installation component: one pwfp zip shared across
 * platforms, under the infrastructure product code and taken from the given server. The process
 * argument is not read, so the result depends only on the server.
 */
package com.sydalia.infra.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierInfraForPwFocal extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles result = new TransferredFiles();
		result.addFile(new TransferredFileZipForAll(server, RegisteredProductInfrastructure.PRODUCT_CODE, "pwfp"));
		return result;
	}
}
