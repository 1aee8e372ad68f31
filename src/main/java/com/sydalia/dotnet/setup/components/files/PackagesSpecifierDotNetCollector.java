/*
 * Builds the package list a database server receives when the .NET collector component is
 * installed. It holds two per-platform zip entries under the .NET product code, "collector" and
 * "instr". No OS-flavor check is made, unlike PackagesSpecifierDotNetForBa.
 */
package com.sydalia.dotnet.setup.components.files;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierDotNetCollector extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
	{
		// A new list is built on each call, so a subclass or caller can append to it without
		// touching another install's list.
		TransferredFiles transferredFiles = new TransferredFiles();
		transferredFiles.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "collector"));
		// The entries are added in a fixed order: "collector" first, then "instr".
		transferredFiles.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductDotNet.PRODUCT_CODE, "instr"));

		return transferredFiles;
	}
}
