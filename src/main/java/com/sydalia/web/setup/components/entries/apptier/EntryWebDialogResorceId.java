/*
 * Detects the single field "web-dialog-resource-id". Its default comes from the configuration of
 * the web server type chosen through "web-type". Changing the type therefore changes the proposed
 * dialog resource id.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

public class EntryWebDialogResorceId extends CollectionEntryDetectOneField {

	public EntryWebDialogResorceId(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-dialog-resource-id";
	}

	/**
	 * The server type is resolved from the current parameters inside this call, so the default
	 * follows whatever "web-type" holds when defaults are handled.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException {
		// set the default dialog id according to server type
		getDefaults().setDefaultValue("web-dialog-resource-id",
				CollectorInstallConfiguration.getInstance().getWebServerType(getParameters()).getDialogResorceId());
	}
}
