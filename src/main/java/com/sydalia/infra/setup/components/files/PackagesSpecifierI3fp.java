/*
 * Builds the i3fp file set on top of the ba one. It starts with the parent's files, then adds JRE
 * files unconditionally, an ini zip, two i3fp packages, and ba installers for every installable OS
 * type. The ba installers are taken from the main installed server rather than from the target
 * server passed in.
 */
package com.sydalia.infra.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierI3fp extends PackagesSpecifierBa
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server) throws PssInternalException
	{
		TransferredFiles result = super.getFilesForInstallationComponent(process, server);
		// Adds JreFiles regardless of the server's relay and JRE settings, unlike the parent,
		// which adds them only when isServerUsingJre holds.
		result.addFiles(new JreFiles(process, server));
		addI3fpInternalFiles(result, server);
		result.addFiles(getBAsInstallationFiles());
		return result;
	}

	private void addI3fpInternalFiles(TransferredFiles result, DbServer server) throws PssInternalException
	{
		result.addFile(new TransferredFileZipForAll(server, RegisteredProductInfrastructure.PRODUCT_CODE, "ini"));
		TransferredFile file;
		file = new TransferredFileZipForAll(server, RegisteredProductInfrastructure.PRODUCT_CODE, "i3fp");
		file.setExtract(false);
		result.addFile(file);
		// The i3fp package comes in two forms, one shared by all platforms and one per flavor, and
		// both stay unextracted.
		file = new TransferredFileZipPerFlavor(server, RegisteredProductInfrastructure.PRODUCT_CODE, "i3fp");
		file.setExtract(false);
		result.addFile(file);
	}

	public TransferredFiles getBAsInstallationFiles() throws PssInternalException
	{
		TransferredFiles ans = new TransferredFiles();
		FactoryOsType factory = new FactoryOsType();
		// Each installable OS type contributes two files, so n types yield 2n entries.
		for (OsType type : factory.getAllInstallableTypes())
		{
			addBAsInstallationFiles(ans, type);
		}
		return ans;
	}

	private void addBAsInstallationFiles(TransferredFiles ans, OsType type) throws PssInternalException
	{
		DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		String name = type.getPackageName();
		// For a type with package name P and self-extract suffix S, the two files are named ba_PS
		// and ba_P.zip.
		TransferredFile baSelfExtract = new TransferredFile(main, RegisteredProductInfrastructure.PRODUCT_CODE, "ba_" + name + type.getPackageSelfExtractSuffix());
		TransferredFile baZip = new TransferredFile(main, RegisteredProductInfrastructure.PRODUCT_CODE, "ba_" + name + ".zip");
		baSelfExtract.setExtract(false);
		baZip.setExtract(false);
		ans.addFile(baSelfExtract);
		ans.addFile(baZip);
	}
}
