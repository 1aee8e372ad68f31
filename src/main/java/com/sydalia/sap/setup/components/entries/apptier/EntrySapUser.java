/*
 * Detects the "sap-user" field through the one-field detector base, with the same edit-change
 * handling turned on as for the routing string and system number detectors.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the sap user for the sap agent
 * 
 *
 */
public class EntrySapUser extends CollectionEntryDetectOneField {

	public EntrySapUser(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sap-user";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

}
