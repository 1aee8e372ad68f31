/*
 * Declares the single-field entry holding "instance-name", the value EntrySapInstanceNameValidate
 * reads back when it checks for an existing SAP system with that name.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapInstanceName extends CollectionEntryDetectOneField {

	public EntrySapInstanceName(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "instance-name";
	}

}
