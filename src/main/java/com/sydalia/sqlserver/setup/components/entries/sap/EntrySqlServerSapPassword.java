/*
 * Collects the SAP password, which is held only in encrypted form under
 * sqlserver-sap-encrypted-password. It is always enabled.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapPassword extends CollectionEntryDetectOneField {
	
	public EntrySqlServerSapPassword(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-sap-encrypted-password";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The empty default is passed through I3Encrypt, so the default has the same encrypted
		// form as an entered password.
		getDefaults().setDefaultValue(getRequiredField(), new I3Encrypt().encrypt(""));
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		return true;
	}

	
}
