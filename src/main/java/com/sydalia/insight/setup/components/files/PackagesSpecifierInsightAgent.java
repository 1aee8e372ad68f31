/*
 * Builds the set of packages sent to a server for the Insight agent component: the JRE file group,
 * then the "resources" and "common" archives built with TransferredFileZipForAll, and the "agent"
 * archive built with TransferredFileZipPerPlatform, all under the Insight product code.
 */
package com.sydalia.insight.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierInsightAgent extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(
			SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		TransferredFiles transferredFiles = new TransferredFiles();
		// The JRE comes in as a group through addFiles, while each archive below is added on its
		// own through addFile.
		transferredFiles.addFiles(new JreFiles(setupProcess, dbServer));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "resources"));
		// This is the one entry here built per platform; the other two archives use the same
		// ZipForAll form.
		transferredFiles.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductInsight.PRODUCT_CODE, "agent"));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "common"));
		return transferredFiles;
			
	}
	
}
