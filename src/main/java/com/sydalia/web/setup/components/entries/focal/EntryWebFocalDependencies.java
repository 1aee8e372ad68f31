/*
 * Provides the focal dependencies entry for the web product by handing the web focal installation
 * type to the generic dependencies entry, adding nothing else.
 */
package com.sydalia.web.setup.components.entries.focal;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class EntryWebFocalDependencies
	extends EntryFocalDependencies
{
	public EntryWebFocalDependencies (SetupProcess setupProcess) throws PssInternalException
	{
		super (setupProcess, RegisteredProductWeb.TYPE_FOCAL);

	}
}
