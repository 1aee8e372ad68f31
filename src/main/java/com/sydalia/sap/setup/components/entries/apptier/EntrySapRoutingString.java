/*
 * Detects the single field "app-rout-string" through the one-field detector base.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the routing string for the sap agent
 */
public class EntrySapRoutingString extends CollectionEntryDetectOneField {

	public EntrySapRoutingString(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "app-rout-string";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		// Returning true turns on the base class's edit-change handling for this field.
		return true;
	}

}
