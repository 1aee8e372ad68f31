/*
 * Detects the "db-system-number" field through the one-field detector base.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the system number for the sap agent
 * 
 *
 */
public class EntrySapSystemNumber extends CollectionEntryDetectOneField {

	public EntrySapSystemNumber(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "db-system-number";
	}
	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		// Unlike the system and instance name detectors, this one turns on the base class's
		// edit-change handling for its field.
		return true;
	}

}
