/*
 * Collects the default SAP application server as one field. It defaults to an empty string and is
 * always enabled. EntrySqlServerSapSyntax rejects an empty value when the add-on is chosen.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapApplicationServer extends CollectionEntryDetectOneField {
	
	public EntrySqlServerSapApplicationServer(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sqlserver-sap-default-application-server";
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
