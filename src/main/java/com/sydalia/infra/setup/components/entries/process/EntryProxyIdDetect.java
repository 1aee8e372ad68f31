/*
 * Detector entry for the single field "detected-proxy-id". The constructor scopes the entry on
 * that field through getRequiredField, and getValue reads it with the second argument true.
 */
package com.sydalia.infra.setup.components.entries.process;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryProxyIdDetect extends CollectionEntryDetectOneField {

	public EntryProxyIdDetect(SetupProcess process) throws PssInternalException {
		super(process);
		// Calling the overridable getRequiredField from the constructor works here because it
		// returns a constant and needs no subclass state.
		addScope(getRequiredField());
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "detected-proxy-id";
	}

	@Override
	protected String getValue() throws PssInternalException {
		return getParameters().getParameterValue(getRequiredField(), true);
	}

}
