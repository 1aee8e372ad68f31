/*
 * No-response validation step that checks vmware-center-use-ssl-configuration is a boolean, with
 * no condition attached.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareUseSSLValidate extends CollectionEntryNoResponse {

	public EntryVmwareUseSSLValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("vmware-center-use-ssl-configuration");
	}

	@Override
	protected void execute() throws PssInternalException {
		// Unlike the certificate check, this has no guard on other flags, so it runs on every
		// execution.
		getParameters().validateBoolean("vmware-center-use-ssl-configuration", true);
	}
}
