/*
 * Copies the collector server's machine name into the instance-name parameter without asking the
 * user, so the instance is named after that machine.
 */
package com.sydalia.storage.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryStorageSetInstance extends CollectionEntryNoResponse {

	public EntryStorageSetInstance( SetupProcess setupProcess ) throws PssInternalException {
		super( setupProcess );
		// The scope ties this entry to the collector-server-machine-name parameter that execute
		// reads.
		addScope( "collector-server-machine-name" );
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.VALUES_BYPASS;
	}

	@Override
	protected void execute() throws PssInternalException {

		setParameterAndForceDefaults( "instance-name",
				getParameters().getParameterValue( "collector-server-machine-name", true ) );

	}

}
