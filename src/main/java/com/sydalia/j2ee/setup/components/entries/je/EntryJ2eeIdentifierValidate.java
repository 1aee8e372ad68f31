/*
 * Collection entry with no response, scoped on instance-identifier; it asks the parameters to
 * confirm that value is not empty.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeIdentifierValidate  extends CollectionEntryNoResponse
{

	public EntryJ2eeIdentifierValidate(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("instance-identifier");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		getParameters().validateNotEmpty("instance-identifier");
	}

}
