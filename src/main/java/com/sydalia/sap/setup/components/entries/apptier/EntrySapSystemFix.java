/*
 * Upper-cases the "sap-system" value and writes it back, overriding defaults, at values-bypass
 * priority; isMandatory returns false unconditionally.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * This entry will replace system lower case letters with upper case
 * 
 *
 */
public class EntrySapSystemFix extends CollectionEntryNoResponse {

	public EntrySapSystemFix(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-system");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.VALUES_BYPASS;
	}

	@Override
	protected void execute() throws PssInternalException {
		String name = getParameters().getParameterValue("sap-system", true);
		String upper = EnhancedString.upper(name);
		// A value that is already upper case, such as "ABC", causes no write, while "abc" is
		// rewritten as "ABC", so defaults are forced only when the value really changes.
		if (name.equals(upper)) {
			return;
		}
		setParameterAndForceDefaults("sap-system", upper);
	}
	
	@Override
	protected boolean isMandatory() throws PssInternalException {
		return false;
	}

}
