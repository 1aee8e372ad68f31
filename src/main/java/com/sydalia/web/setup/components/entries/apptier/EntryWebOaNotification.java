/*
 * Fills the "web-oa-clarification" field with a localized notice when the application type matches
 * the one tested in handleDefaults, and with an empty string otherwise.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryWebOaNotification extends CollectionEntryDetectOneField {

	public EntryWebOaNotification(SetupProcess parent) throws PssInternalException {
		super(parent);

	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-oa-clarification";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		
		// Starts empty so that other application types still pass a value, the empty string, to
		// the call at the end.
		String finalMessage = "";
		
		// The text comes from the UiMessage id with its fallback text and is rendered in the
		// language read from the parameters.
		if (new ApplicationType(getParameters()).isType("Oracle Application Servlet V12"))
			finalMessage = new UiMessage(  11255, "you only need to install only one web instance").getText(new UiLanguage(getParameters()),false);
		
		// Writes under the same name getRequiredField returns, so the entry and the stored
		// parameter share one key.
		setParameterAndForceDefaults(getRequiredField(), finalMessage);
	}

	
}
