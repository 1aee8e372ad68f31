/*
 * Runs at syntax priority and checks that "install-windows-storage", its only scope, holds a
 * boolean value.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSyntaxOptionalAddonWindowsStorage extends CollectionEntryNoResponse {

	public EntrySqlServerSyntaxOptionalAddonWindowsStorage(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("install-windows-storage");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		// A valid boolean here is what EntrySqlServerStorageTypeConvert later reads with a false
		// default.
		getParameters().validateBoolean("install-windows-storage", true);
	}
}
