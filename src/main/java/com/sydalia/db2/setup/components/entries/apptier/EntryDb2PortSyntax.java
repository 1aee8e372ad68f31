/*
 * Syntax-priority check that db2-port passes Parameters.validatePort. This is the value
 * EntryDb2Port fills from detection, and its scope lists only that one parameter.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2PortSyntax extends CollectionEntryNoResponse
{

public EntryDb2PortSyntax(SetupProcess setupProcess) throws PssInternalException
{
	super(setupProcess);
	this.addScope("db2-port");
}

@Override
protected void execute() throws PssInternalException
{
	Parameters parameters = this.getParameters();

	parameters.validatePort("db2-port", true);
}

@Override
protected CollectionEntryPriority getPriority() throws PssInternalException
{
	return CollectionEntryPriority.SYNTAX;
}

}
