/*
 * Syntax-priority entry that asks the user nothing and checks that the Tuxedo config file and
 * Tuxedo directory parameters are both non-empty.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoInstanceSyntax extends CollectionEntryNoResponse
{
	public EntryTuxedoInstanceSyntax(SetupProcess parent) throws PssInternalException
	{
		super(parent);
		addScope("tuxedo-config-file");
		addScope("tuxedo-directory");
		// tuxedo-version is in scope here, but execute does not check it; EntryTuxedoVersionSyntax
		// validates that value.
		addScope("tuxedo-version");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		getParameters().validateNotEmpty("tuxedo-config-file");
		getParameters().validateNotEmpty("tuxedo-directory");
	}
}
