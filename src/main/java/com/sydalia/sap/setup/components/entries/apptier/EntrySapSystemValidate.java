/*
 * Syntax-priority check that "sap-system" is exactly three characters, each a letter or a digit as
 * judged by the instance-name validator's character tests. Any other value throws an
 * InfraException that carries the offending name as the "system-name" parameter.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This entry validates sap name
 * 
 *
 */
public class EntrySapSystemValidate extends CollectionEntryNoResponse {

	public EntrySapSystemValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-system");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		String systemName = getParameters().getParameterValue("sap-system", true);
		boolean valid = true;
		char currentChar;

		// The loop stops at the first character that is neither a letter nor a digit.
		for (int i = 0; i < systemName.length(); i++) {
			currentChar = systemName.charAt(i);
			if (EntryInstanceNameValidate.isLetter(currentChar) || EntryInstanceNameValidate.isDigit(currentChar)) {
				continue;
			}
			valid = false;
			break;
		}
		// Both conditions must hold: "AB1" returns here, while "AB", "ABCD" and "A-1" all fall
		// through to the error.
		if (valid && systemName.length() == 3) {
			return;
		}
		InfraException e = new InfraException(null, "invalid system name");
		e.setErrorNumber(17690);
		e.setParameter("system-name", systemName);
		throw e;
	}
}
