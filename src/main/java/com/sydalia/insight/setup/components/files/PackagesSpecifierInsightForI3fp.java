/*
 * Extends the BA package set for the Insight i3fp component by adding the "i3fp" and "ini"
 * archives, plus the Windows and Unix remote zips, which are kept packed. The subType overload is
 * inherited, so JRE requests still get the BA answer.
 */
package com.sydalia.insight.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierInsightForI3fp extends PackagesSpecifierInsightForBa {

	@Override
	public TransferredFiles getFilesForInstallationComponent(
			SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// Starts from the BA list, so the result always includes both "ba" archives, placed before
		// the i3fp entries.
		TransferredFiles transferredFiles = super.getFilesForInstallationComponent(setupProcess, dbServer);
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "i3fp"));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "ini"));
		TransferredFile transferredFileWin = new TransferredFile(dbServer, RegisteredProductInsight.PRODUCT_CODE, "remote_WIN.zip");
		// With extract turned off, the zip is delivered as a file instead of being unpacked; both
		// the Windows and the Unix zip are added whatever the target platform.
		transferredFileWin.setExtract(false);
		transferredFiles.addFile(transferredFileWin);
		TransferredFile transferredFileUnix = new TransferredFile(dbServer, RegisteredProductInsight.PRODUCT_CODE, "remote_UNIX.zip");
		transferredFileUnix.setExtract(false);
		transferredFiles.addFile(transferredFileUnix);
		return transferredFiles;
	}
}
