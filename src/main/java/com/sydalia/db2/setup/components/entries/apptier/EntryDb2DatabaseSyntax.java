/*
 * A syntax-priority entry scoped to db2-database that gives no response of its own; it only
 * requires the db2-database parameter to be non-empty.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2DatabaseSyntax extends CollectionEntryNoResponse
{

	public EntryDb2DatabaseSyntax(SetupProcess process) throws PssInternalException 
	{
		super(process);
		addScope("db2-database");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		getParameters().validateNotEmpty("db2-database");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException 
	{
		return CollectionEntryPriority.SYNTAX;
	}

}
