/*
 * Collects the SAP system number as one field. It defaults to an empty string and is always
 * enabled. EntrySqlServerSapSyntax requires an integer when the add-on is chosen.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapSystemNumber extends CollectionEntryDetectOneField {
	
	public EntrySqlServerSapSystemNumber(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-sap-system-number";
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
