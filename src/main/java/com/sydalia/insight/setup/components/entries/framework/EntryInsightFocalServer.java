/*
 * Optional no-response entry that copies the pw-server-machine-name value into the default for
 * insight-server-machine-name, so the Insight server defaults to the same host as PW.
 */
package com.sydalia.insight.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightFocalServer extends CollectionEntryNoResponse {

	public EntryInsightFocalServer(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("pw-server-machine-name");
	}

	@Override
	protected void execute() throws PssInternalException {
		String pwServer = getParameters().getParameterValue("pw-server-machine-name", true);
		// EntryInsightFocalSupportMatrix names insight-server-machine-name as its server
		// parameter, so this default feeds that check.
		getDefaults().setDefaultValue("insight-server-machine-name", pwServer);
	}

	protected boolean isMandatory() throws PssInternalException {
		return false;
	}
}
