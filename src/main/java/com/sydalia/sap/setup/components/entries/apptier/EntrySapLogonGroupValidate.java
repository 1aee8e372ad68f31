/*
 * Checks, at syntax priority, that a logon group is given, but only when the chosen connection
 * type is the logon-group type. For any other connection type, execute returns early and
 * isMandatory reports false, so both methods read the connection type in the same way.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This entry validates sap logon group
 */
public class EntrySapLogonGroupValidate extends CollectionEntryNoResponse {

	public EntrySapLogonGroupValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-connection-type");
		addScope("sap-logon-group");
	}

	@Override
	protected void execute() throws PssInternalException {
		if (!SapConnectionType.LOGON_GROUP.equals(getParameters().getParameterValue("sap-connection-type", true))){
			return;
		}
		
		getParameters().validateNotEmpty("sap-logon-group");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected boolean isMandatory() throws PssInternalException {
		if (!super.isMandatory()){
			return false;
		}
		
		// Even when the base class would make this entry mandatory, it stays mandatory only for
		// the logon-group connection type, which matches the early return in execute.
		return SapConnectionType.LOGON_GROUP.equals(getParameters().getParameterValue("sap-connection-type", true));
	}
}
