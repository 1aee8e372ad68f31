/*
 * Detects the single field "sap-system" through the one-field detector base. Only the field name
 * is supplied here; the base class does all the detecting.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the system name for the sap agent
 */
public class EntrySapSystem extends CollectionEntryDetectOneField {

	public EntrySapSystem(SetupProcess process) throws PssInternalException {
		super(process);
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sap-system";
	}

}
