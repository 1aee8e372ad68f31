/*
 * Registers the default-server entry for the web product by passing the web focal installation
 * type to the generic focal default-server entry, with no added behaviour.
 */
package com.sydalia.web.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class EntryWebFocalDefaultServer
	extends EntryFocalDefaultServer
{
	public EntryWebFocalDefaultServer (SetupProcess setupProcess) throws PssInternalException
	{
		super (setupProcess, RegisteredProductWeb.TYPE_FOCAL);
	}
}
