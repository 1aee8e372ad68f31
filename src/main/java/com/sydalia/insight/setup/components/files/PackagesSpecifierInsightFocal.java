/*
 * Builds the package set for the Insight focal component: JRE files, the "fp" archive in both its
 * all-platform and per-flavor forms, the shared "common" archive, and a DDML file. Each archive is
 * keyed by the Insight product code and built against the target DB server.
 */
package com.sydalia.insight.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierInsightFocal extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(
			SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		TransferredFiles transferredFiles = new TransferredFiles();
		transferredFiles.addFiles(new JreFiles(setupProcess, dbServer));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "fp"));
		// The name "fp" is used twice on purpose: the ZipForAll entry above and this ZipPerFlavor
		// entry are separate files, so both go into the list.
		transferredFiles.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductInsight.PRODUCT_CODE, "fp"));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "common"));
		// Unlike the archives, the DDML entry is built from the setup process rather than from the
		// DB server.
		transferredFiles.addFile(new TransferredFileDdml(setupProcess, RegisteredProductInsight.PRODUCT_CODE));

		return transferredFiles;
	}
}
