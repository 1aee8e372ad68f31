/*
 * A syntax-priority entry scoped to db2-instance that gives no response of its own; it only
 * requires the db2-instance parameter to be non-empty, mirroring EntryDb2DatabaseSyntax for the
 * instance field.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2Db2InstanceSyntax extends CollectionEntryNoResponse
{

	public EntryDb2Db2InstanceSyntax(SetupProcess process) throws PssInternalException 
	{
		super(process);
		addScope("db2-instance");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		getParameters().validateNotEmpty("db2-instance");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException 
	{
		return CollectionEntryPriority.SYNTAX;
	}
}
