/*
 * Lists everything transferred when the Oracle focal component is installed on a server: a JRE and
 * the product's ddml file, both built from the setup process, then zip packages for resources, fp,
 * nls, tuner and i4o. Unlike the collector list it uses the setup process argument and ships fp
 * and tuner instead of collector packages.
 */
package com.sydalia.oracle.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierOracleFocal extends PackagesSpecifier
{
	@Override
	public TransferredFiles getFilesForInstallationComponent(final SetupProcess setupProcess, final DbServer server) throws PssInternalException
	{
		// A new list on each call, so calling this twice never doubles the entries.
		TransferredFiles transferredFiles = new TransferredFiles();
		
		// Jre.
		transferredFiles.addFiles(new JreFiles(setupProcess, server));
		
		// Ddml.
		transferredFiles.addFile(new TransferredFileDdml(setupProcess, RegisteredProductOracle.PRODUCT_CODE));
		
		// Common platform files.
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "resources"));
		// "fp" is sent as a common zip plus a per-flavor zip, with no per-platform part.
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "fp"));
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "fp"));
		
		// nls files.
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductOracle.PRODUCT_CODE, "nls"));
	
		// tuner.
		transferredFiles.addFile(new TransferredFileZipForAll(server, RegisteredProductOracle.PRODUCT_CODE, "tuner"));
		// "tuner" is the only package in this list sent in all three scopes: common, per flavor
		// and per platform.
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "tuner"));
		transferredFiles.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductOracle.PRODUCT_CODE, "tuner"));

		// i4o.
		transferredFiles.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductOracle.PRODUCT_CODE, "i4o"));
		
		return transferredFiles;
	}
}
