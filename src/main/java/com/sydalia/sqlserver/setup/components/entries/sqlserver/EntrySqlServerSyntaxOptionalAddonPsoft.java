/*
 * Runs at syntax priority and checks that "install-psoft-extension", its only scope, holds a
 * boolean value.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSyntaxOptionalAddonPsoft extends CollectionEntryNoResponse {

	public EntrySqlServerSyntaxOptionalAddonPsoft(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("install-psoft-extension");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Only the value's form is checked here; whether the add-on is allowed is decided by
		// EntrySqlServerPsoftValidate.
		getParameters().validateBoolean("install-psoft-extension", true);
	}
}
