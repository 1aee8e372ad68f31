/*
 * Lists the files sent to a target server when the focal component is installed: the JRE files, a
 * DDML file for the product, then product zip packages. Some of these packages use the ForAll zip
 * type and some use the PerFlavor type. All of them are collected into one TransferredFiles object
 * and returned.
 */
package com.sydalia.sap.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierSapFocal extends PackagesSpecifier
{

	@Override
	public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer targetServer) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		
        // JreFiles is added as a group through addFiles, while every later entry is a single file
        // added with addFile.
        files.addFiles(new JreFiles(setupProcess, targetServer));
		files.addFile(new TransferredFileDdml(setupProcess, RegisteredProductSap.PRODUCT_CODE));
		files.addFile(new TransferredFileZipForAll(targetServer, RegisteredProductSap.PRODUCT_CODE, "resources"));
		files.addFile(new TransferredFileZipPerFlavor(targetServer, RegisteredProductSap.PRODUCT_CODE, "focal"));
		files.addFile(new TransferredFileZipForAll(targetServer, RegisteredProductSap.PRODUCT_CODE, "resources_bi"));
		files.addFile(new TransferredFileZipPerFlavor(targetServer, RegisteredProductSap.PRODUCT_CODE, "focal_bi"));
		// The collector package is part of the focal file set, so its files reach the server
		// together with the focal and focal_bi packages.
		files.addFile(new TransferredFileZipPerFlavor(targetServer, RegisteredProductSap.PRODUCT_CODE, "collector"));
		return files;
	}
	
}
