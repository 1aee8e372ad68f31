/*
 * Reuses the generic EntryGetServers entry and passes it the DB2 collector installation type,
 * adding no behaviour of its own.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2GetServers extends EntryGetServers
{

	public EntryDb2GetServers(SetupProcess process) throws PssInternalException 
	{
		super(process, RegisteredProductDb2.TYPE_COLLECTOR);
	}

}
