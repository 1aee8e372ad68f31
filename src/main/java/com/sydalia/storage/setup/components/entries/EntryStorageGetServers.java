/*
 * Specialises the predefined server-listing entry for the storage product by passing it the
 * product's mapping type; everything else comes from the superclass.
 */
package com.sydalia.storage.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

public class EntryStorageGetServers extends EntryGetServers {

	public EntryStorageGetServers( SetupProcess setupProcess ) throws PssInternalException {
		super( setupProcess, RegisteredProductStorage.TYPE_MAPPING );

	}

}
