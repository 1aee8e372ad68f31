/*
 * Framework entry with no user response. It defaults the alerts server machine name to the pw
 * server machine name, so alerts goes on the pw server unless the user changes it. The entry is
 * not mandatory.
 */
package com.sydalia.alerts.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsFocalServer  extends CollectionEntryNoResponse {

	public EntryAlertsFocalServer(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("pw-server-machine-name");
	}

	@Override
	protected void execute() throws PssInternalException {
		// The default is copied from pw-server-machine-name, which is why that parameter is
		// registered as a scope.
		String pwServer = getParameters().getParameterValue("pw-server-machine-name", true);
		getDefaults().setDefaultValue("alerts-server-machine-name", pwServer);
	}

	@Override
	protected boolean isMandatory() throws PssInternalException {
		return false;
	}
}
