/*
 * Reuses the server-selection entry for the OS app tier by passing
 * RegisteredProductInsight.TYPE_OS to the parent; all listing and selection logic is inherited.
 */
package com.sydalia.insight.setup.components.entries.apptier.os;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOsGetServers extends EntryGetServers {

	public EntryOsGetServers(SetupProcess process)
			throws PssInternalException {
		super(process, RegisteredProductInsight.TYPE_OS);
	}

}
