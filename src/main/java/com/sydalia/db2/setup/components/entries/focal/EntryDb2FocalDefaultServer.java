/*
 * Binds the generic focal default-server entry to the Db2 focal component type by passing the
 * setup process and RegisteredProductDb2.TYPE_FOCAL to the base constructor, which does the rest.
 */
package com.sydalia.db2.setup.components.entries.focal;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2FocalDefaultServer extends EntryFocalDefaultServer
{
	public EntryDb2FocalDefaultServer(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, RegisteredProductDb2.TYPE_FOCAL);
	}
}
