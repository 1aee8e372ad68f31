/*
 * Detects the "sap-encrypted-password" field through the one-field detector base, with edit-change
 * handling turned on as for the user field; the validate entries check the same field for
 * emptiness.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the sap user password for the sap agent
 * 
 *
 */
public class EntrySapUserPassword extends CollectionEntryDetectOneField {

	public EntrySapUserPassword(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sap-encrypted-password";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}
}
