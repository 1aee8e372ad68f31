/*
 * Editable single-field entry for the vmware-center-ssl-use-certificate flag, with a default of
 * false; EntryVmwareUseClientCertificationValidate checks its value separately.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareUseClientCertification extends CollectionEntryDetectOneField {

	public EntryVmwareUseClientCertification(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected String getRequiredField() throws PssInternalException {
		return "vmware-center-ssl-use-certificate";
	}

	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// A boolean default of false keeps client certificates off unless changed; the validate
		// entry checks this flag only when SSL configuration is on.
		getDefaults().setDefaultValue("vmware-center-ssl-use-certificate", false);
	}
}
