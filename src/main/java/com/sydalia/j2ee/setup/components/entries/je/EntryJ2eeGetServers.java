/*
 * Server-list entry bound to the J2EE collector installation type; all its behavior comes from
 * EntryGetServers given that type.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryJ2eeGetServers extends EntryGetServers
{

	public EntryJ2eeGetServers(SetupProcess process) throws PssInternalException
	{
		super(process, RegisteredProductJ2ee.TYPE_COLLECTOR);
	}

}
