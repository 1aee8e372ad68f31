/*
 * Fails validation when "sap-encrypted-password" is empty, with scope on that one parameter, and
 * keeps the base class's priority rather than the syntax priority used by the other validators.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This entry validates sap user password
 * 
 *
 */
public class EntrySapUserPasswordValidate extends CollectionEntryNoResponse {

	public EntrySapUserPasswordValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-encrypted-password");
	}

	@Override
	protected void execute() throws PssInternalException {
		getParameters().validateNotEmpty("sap-encrypted-password");
	}

}
