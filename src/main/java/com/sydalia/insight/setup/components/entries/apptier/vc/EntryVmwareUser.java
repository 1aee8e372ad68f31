/*
 * Editable single-field entry for the vmware-center-user parameter, with no default set here.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareUser extends CollectionEntryDetectOneField {

	public EntryVmwareUser(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected String getRequiredField() throws PssInternalException {
		// Must match the key that EntryVmwareVerifyInstance scopes and sends to the verification
		// script.
		return "vmware-center-user";
	}

	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}
}
