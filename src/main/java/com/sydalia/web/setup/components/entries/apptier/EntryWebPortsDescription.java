/*
 * Supplies the text of the web-ports-description field as a localized UI message, choosing one
 * message id for the application type tested in getValue and another for all others.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * Displays the help text describing the web ports.
 */

public class EntryWebPortsDescription extends CollectionEntryDetectOneField {

	public EntryWebPortsDescription(SetupProcess parent) throws PssInternalException {
		super(parent);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-ports-description";
	}

	@Override
	protected String getValue() throws PssInternalException {
		// The default id is replaced only when the application type matches; the text is then
		// rendered in the language read from the parameters.
		int uiId = 11194;
		if (new ApplicationType(getParameters()).isType("SAP Portal"))
			uiId = 11195;

		UiLanguage lang = new UiLanguage(getParameters());
		return new UiMessage(uiId).getText(lang, false);
	}
}
