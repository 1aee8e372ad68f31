/*
 * Gives the package set for the Insight BA component. The plain overload returns the "ba" archive
 * in its all-platform and per-platform forms. The subType overload answers only a JreFiles.JRE
 * request, and does so with Insight archives instead of JreFiles.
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

public class PackagesSpecifierInsightForBa extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent(
			SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
		// No JreFiles are added here, unlike the agent and focal lists; JRE content is served
		// through the subType overload instead.
		TransferredFiles transferredFiles = new TransferredFiles();
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "ba"));
		transferredFiles.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductInsight.PRODUCT_CODE, "ba"));
		return transferredFiles;
	}
	
	@Override
	public TransferredFiles getFilesForInstallationComponent(
			SetupProcess setupProcess, DbServer dbServer, String subType) throws PssInternalException {
		// A null subType throws NullPointerException here, because equals is called on it.
		if (subType.equals(JreFiles.JRE))
			return addJreFiles(dbServer);
		// Any subType other than JreFiles.JRE yields null, so callers must check for null before
		// using the result.
		return null;
	}

	/**
	 * Answers a JRE request with the "sdk_shared" and "resources" archives, both in the
	 * all-platform form.
	 */
	private TransferredFiles addJreFiles(DbServer dbServer) throws PssInternalException {
		TransferredFiles transferredFiles = new TransferredFiles();
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "sdk_shared"));
		transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductInsight.PRODUCT_CODE, "resources"));
		return transferredFiles;
	}
		
}
