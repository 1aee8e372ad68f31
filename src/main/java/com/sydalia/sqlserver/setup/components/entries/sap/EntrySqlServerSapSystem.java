/*
 * Collects the SAP system name as one field. It defaults to an empty string and is always enabled.
 * EntrySqlServerSapSystemFix upper-cases it, and EntrySqlServerSapSyntax requires it to be
 * non-empty.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapSystem extends CollectionEntryDetectOneField {
	
	public EntrySqlServerSapSystem(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-sap-system-name";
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
