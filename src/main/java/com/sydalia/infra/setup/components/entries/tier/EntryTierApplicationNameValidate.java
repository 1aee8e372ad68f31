/*
 * A non-mandatory, syntax-priority check scoped to "environment-name" that passes the parameter
 * value to EntityApplication.validateName. The entry sets no response value of its own.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTierApplicationNameValidate extends CollectionEntryNoResponse
{

	public EntryTierApplicationNameValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		addScope("environment-name");
	}

	protected boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		// Validation is delegated entirely, so any exception thrown by validateName propagates out
		// of execute unchanged.
		EntityApplication.validateName(getParameters().getParameterValue("environment-name", true));
	}

}
