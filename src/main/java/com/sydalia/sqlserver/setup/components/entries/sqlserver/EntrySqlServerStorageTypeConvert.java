/*
 * Runs at syntax priority and maps the boolean "install-windows-storage" onto
 * "install-storage-type". When the flag is true, it sets the Windows installation code and forces
 * defaults; otherwise it leaves the storage type unchanged.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerStorageTypeConvert extends CollectionEntryNoResponse {

	public EntrySqlServerStorageTypeConvert(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected void execute() throws PssInternalException {

		// A missing flag counts as false, so setups that never mention Windows storage keep
		// whatever storage type they already have.
		if (getParameters().getParameterValueAsBooleanWithDefault("install-windows-storage", false)) {
			setParameterAndForceDefaults("install-storage-type",
					RegisteredProductSqlServer.INSTALLATION_WINDOWS.getCode());
		}

	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

}
