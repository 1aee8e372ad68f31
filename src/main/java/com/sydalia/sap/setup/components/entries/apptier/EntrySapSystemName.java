/*
 * Detects the "instance-name" field through the one-field detector base; supplying that field name
 * is all this class does, and the base class does the detecting.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Determine the actual system name of the sap instance
 */
public class EntrySapSystemName extends CollectionEntryDetectOneField {

	public EntrySapSystemName(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "instance-name";
	}

}
