/*
 * Runs in every mode and fails when the installation folder of the installed main server has too
 * little free disk space. It compares the minimum kilobytes required for the product code with the
 * free kilobytes that a FilesHandler on the main server reports for that folder. On a shortfall it
 * throws an error carrying the folder, server, free and required values.
 */
package com.sydalia.infra.setup.components.entries.process;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.actions.CheckFreeSpace;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.BasicCheckDiskSpace;
import com.sydalia.shared.util.files.FilesHandler;

public class EntryCheckFreeSpaceOnMain extends CollectionEntryVerifierNoResponse {

	public EntryCheckFreeSpaceOnMain(SetupProcess process) throws PssInternalException {
		super(process, null);
	}
	
	@Override
	protected void execute() throws PssInternalException {
		DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		long required = BasicCheckDiskSpace.getMinimumRequiredKBytes(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
		String folder = main.getInstallationFolder();
		long free = new FilesHandler(main).freeSpaceKilobytes(folder);
		// The comparison is strict: required 500000 with free 500000 fails, and free 500001
		// passes.
		if (required < free) {
			return;
		}
		InfraException error = new InfraException(null, "not enough disk space on main");
		// Shares the error number of CheckFreeSpace, so this failure uses the same error resource.
		error.setErrorNumber(CheckFreeSpace.RESOURCE);
		error.setParameter("folder", folder);
		error.setParameter("server", main.getName());
		error.setParameter("free", free);
		error.setParameter("required", required);
		throw error;
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException {
		return true;
	}

}
