/*
 * Setup collection entry that binds the base single-field detector to the
 * vmware-center-encrypted-password parameter and allows edits after collection.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareEncryptedPassword extends CollectionEntryDetectOneField {

	public EntryVmwareEncryptedPassword(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	/**
	 * Fixed key returned to the base class; it must match the key that EntryVmwareVerifyInstance
	 * scopes and sends to the verification script.
	 */
	protected String getRequiredField() throws PssInternalException {
		return "vmware-center-encrypted-password";
	}

	protected boolean isAllowEditChange() {
		return true;
	}
}
