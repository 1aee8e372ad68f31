/*
 * Syntax-priority check that the db2-partition parameter holds an integer. The parameter can be a
 * user choice or the "0" forced by EntryDb2Partition, and the check runs through
 * Parameters.validateInteger.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2PartitionSyntax extends CollectionEntryNoResponse
{

public EntryDb2PartitionSyntax(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);

	this.addScope("db2-partition");
}

@Override
protected void execute() throws PssInternalException
{
	Parameters parameters = this.getParameters();

	parameters.validateInteger("db2-partition");
}

@Override
protected CollectionEntryPriority getPriority() throws PssInternalException
{
	return CollectionEntryPriority.SYNTAX;
}

}
