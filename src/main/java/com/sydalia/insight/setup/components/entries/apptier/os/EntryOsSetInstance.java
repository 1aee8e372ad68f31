/*
 * Copies the chosen collector server machine name into instance-name without prompting the user,
 * so an OS tier instance is named after its server.
 */
package com.sydalia.insight.setup.components.entries.apptier.os;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOsSetInstance extends CollectionEntryNoResponse {

	public EntryOsSetInstance(SetupProcess process) throws PssInternalException {
		super(process);
		// Registers collector-server-machine-name as this entry's scope, which is the value
		// execute reads.
		addScope("collector-server-machine-name");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.VALUES_BYPASS;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Sets instance-name and forces its defaults in a single call.
		setParameterAndForceDefaults(
				"instance-name",
				getParameters().getParameterValue("collector-server-machine-name", true));
	}

}
