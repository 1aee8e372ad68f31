/*
 * Editable single-field entry for vmware-center-use-ssl-configuration, with a default of true.
 * EntryVmwareUseSSLValidate checks its value and EntryVmwareUseClientCertificationValidate reads
 * it.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareUseSSL extends CollectionEntryDetectOneField {

	public EntryVmwareUseSSL(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected String getRequiredField() throws PssInternalException {
		return "vmware-center-use-ssl-configuration";
	}

	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// A default of true leaves SSL configuration on unless changed, and that in turn makes the
		// certificate validation apply.
		getDefaults().setDefaultValue("vmware-center-use-ssl-configuration", true);
	}
}
