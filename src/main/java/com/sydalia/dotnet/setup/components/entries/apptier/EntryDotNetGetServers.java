/*
 * Binds the generic server-listing entry to the collector installation type for this product's app
 * tier.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDotNetGetServers extends EntryGetServers
{

	public EntryDotNetGetServers(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, RegisteredProductDotNet.TYPE_COLLECTOR);
	}
}
