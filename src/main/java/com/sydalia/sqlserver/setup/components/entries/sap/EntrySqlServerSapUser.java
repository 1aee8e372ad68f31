/*
 * Collects the SAP user name as one field. It defaults to an empty string and is always enabled.
 * EntrySqlServerSapSyntax requires it to be non-empty when the add-on is chosen.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapUser extends CollectionEntryDetectOneField {
	
	public EntrySqlServerSapUser(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-sap-user";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		getDefaults().setDefaultValue(getRequiredField(), "");
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		return true;
	}

	
}
