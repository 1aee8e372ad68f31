/*
 * Normalises the SAP system name to upper case at VALUES_BYPASS priority. It is never mandatory.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntrySqlServerSapSystemFix extends CollectionEntryNoResponse {
	
	public EntrySqlServerSapSystemFix(SetupProcess process) throws PssInternalException {
		super(process);
		
		addScope("sqlserver-sap-system-name");
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.VALUES_BYPASS;
	}
	
	@Override
	protected void execute() throws PssInternalException {
		String name = getParameters().getParameterValue("sqlserver-sap-system-name", true);
		String upper = EnhancedString.upper(name);
		// An unchanged name needs no write: "PRD" stays as is, while "prd" becomes "PRD" and is
		// stored below.
		if (name.equals(upper))
			return;
		
		// The defaults are forced along with the parameter, so later reads see the upper-case
		// name.
		setParameterAndForceDefaults("sqlserver-sap-system-name", upper);
	}

	@Override
	protected boolean isMandatory() throws PssInternalException {
		return false;
	}
	
	@Override
	public void setDone(boolean done, boolean simulate) {
		// A simulated run does not mark the entry done, so the fix can still run on a real pass.
		if (simulate)
			return;
		
		super.setDone(done, simulate);
	}
	
}
