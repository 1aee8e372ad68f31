package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Clears the logon group default to an empty string.
 */
public class EntrySapLogonGroupDefault extends CollectionEntryNoResponse {

	public EntrySapLogonGroupDefault(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
	}

	@Override
	protected void execute() throws PssInternalException {
		getDefaults().setDefaultValue("sap-logon-group","");
	}

}
