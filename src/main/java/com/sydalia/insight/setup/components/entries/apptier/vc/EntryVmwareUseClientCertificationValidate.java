/*
 * No-response validation step that checks the client-certificate flag is a valid boolean, but only
 * when the SSL configuration flag is on.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareUseClientCertificationValidate extends CollectionEntryNoResponse {

	public EntryVmwareUseClientCertificationValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		// Scoped on the certificate flag that it validates.
		addScope("vmware-center-ssl-use-certificate");
	}

	@Override
	protected void execute() throws PssInternalException {
		Parameters parameters = getParameters();
		// A missing SSL flag counts as false here, which skips validation, even though
		// EntryVmwareUseSSL sets that flag's default to true.
		boolean useSpecialSSL = parameters.getParameterValueAsBooleanWithDefault("vmware-center-use-ssl-configuration", false);
		if (useSpecialSSL) {
			// With SSL off the certificate flag is never checked, so any stored value passes.
			parameters.validateBoolean("vmware-center-ssl-use-certificate", true);
		}
	}
}
