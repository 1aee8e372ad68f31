/*
 * Server-list entry for the Tuxedo product type, reusing EntryGetServers unchanged and only
 * passing RegisteredProductInsight.TYPE_TUXEDO to the base constructor as the type.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoGetServers extends EntryGetServers
{
	public EntryTuxedoGetServers(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, RegisteredProductInsight.TYPE_TUXEDO);
	}
}
