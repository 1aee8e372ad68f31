/*
 * A syntax-priority follow-up to install-storage that gives no response of its own. When that
 * parameter reads as true, it removes any default for symmetric-api-path; when it is false,
 * defaults are left untouched.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2InstallStorageSyntax extends CollectionEntryNoResponse
{

	public EntryDb2InstallStorageSyntax(SetupProcess process) throws PssInternalException 
	{
		super(process);
		
		addScope("install-storage");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		if (getParameters().getParameterValueAsBoolean("install-storage", true))
		{
			// Only the symmetric-api-path default is removed; no parameter value is changed here.
			getDefaults().removeDefaultValue("symmetric-api-path");
		}
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException 
	{
		return CollectionEntryPriority.SYNTAX;
	}

}
