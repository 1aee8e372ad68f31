/*
 * Editable single-field entry for vmware-center-port, with a default port supplied through
 * handleDefaults.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwarePort extends CollectionEntryDetectOneField {

	public EntryVmwarePort(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected String getRequiredField() throws PssInternalException {
		return "vmware-center-port";
	}

	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default is the string 443, the standard HTTPS port, stored as text rather than as a
		// number.
		getDefaults().setDefaultValue("vmware-center-port", "443");
	}
}
