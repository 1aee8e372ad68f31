/*
 * Setup collection entry for the vmware-center-exclude-servers parameter, built on the base list
 * detector, with an empty default and edits allowed.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareExcludeServers extends CollectionEntryDetectList {

	public EntryVmwareExcludeServers(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected void handleDefaults() throws PssInternalException {
		// The default is a complex parameter under the same key with an empty string value, so the
		// exclusion list starts empty rather than unset.
		ComplexParameter exclude = new ComplexParameter("vmware-center-exclude-servers", "");
		getDefaults().setDefaultValue(exclude);
	}

	/**
	 * Must match the key used for the default above, so the default and the detected field refer
	 * to one parameter.
	 */
	protected String getRequiredField() throws PssInternalException {
		return "vmware-center-exclude-servers";
	}

	protected boolean isAllowEditChange() {
		return true;
	}
}
