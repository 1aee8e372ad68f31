/*
 * Framework entry that asks the user nothing. It only sets the install-alerts default to true, so
 * the alerts focal component is proposed for installation unless the user changes it.
 */
package com.sydalia.alerts.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsFocalInstall extends CollectionEntryNoResponse {

	public EntryAlertsFocalInstall(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected void execute() throws PssInternalException {
		getDefaults().setDefaultValue("install-alerts", true);
	}
}
