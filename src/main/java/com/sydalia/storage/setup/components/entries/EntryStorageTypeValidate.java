/*
 * A response-less entry that checks the storage-type parameter by passing it to
 * StorageType.produce.
 */
package com.sydalia.storage.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.types.StorageType;

public class EntryStorageTypeValidate extends CollectionEntryNoResponse {

	public EntryStorageTypeValidate( SetupProcess setupProcess ) throws PssInternalException {
		super( setupProcess );
		addScope( "storage-type" );
	}

	@Override
	protected void execute() throws PssInternalException {

		String value = getParameters().getParameterValue( "storage-type", true );

		// The returned StorageType is discarded, so this entry does only what produce does with
		// the value; an exception thrown there ends the entry.
		StorageType.produce( value );

	}

}
