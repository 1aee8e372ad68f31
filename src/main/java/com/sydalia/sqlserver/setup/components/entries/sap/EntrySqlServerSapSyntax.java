/*
 * Checks the syntax of the SAP inter-point settings once the add-on is chosen. System name,
 * application server, user and encrypted password must be non-empty. Client ID and system number
 * must be integers. The entry runs at SYNTAX priority and is mandatory only when the base class
 * requires it and install-sap-inter-point is true.
 */
package com.sydalia.sqlserver.setup.components.entries.sap;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerSapSyntax extends CollectionEntryNoResponse {

	public EntrySqlServerSapSyntax(SetupProcess process) throws PssInternalException {
		super(process);
		
		addScope("install-sap-inter-point");
		addScope("sqlserver-sap-default-application-server");
		addScope("sqlserver-sap-user");
		addScope("sqlserver-sap-encrypted-password");
		addScope("sqlserver-sap-system-name");
		addScope("sqlserver-sap-system-number");
		addScope("sqlserver-sap-client-id");
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		if (!super.isMandatory())
			return false;
		
		// The with-default read treats a missing answer as false, so the entry is not mandatory
		// before the add-on question is answered.
		if (!getParameters().getParameterValueAsBooleanWithDefault("install-sap-inter-point", false))
			return false;
	
		return true;
	}

	@Override
	protected void execute() throws PssInternalException {
		Parameters parameters = getParameters();

		// The value is checked again here because execute can be reached apart from isMandatory.
		if (!parameters.getParameterValueAsBoolean("install-sap-inter-point", true))
			return;
		
		parameters.validateNotEmpty("sqlserver-sap-system-name");
		parameters.validateNotEmpty("sqlserver-sap-default-application-server");
		parameters.validateNotEmpty("sqlserver-sap-user");
		parameters.validateNotEmpty("sqlserver-sap-encrypted-password");
		// For the next two fields only integer form is checked, with no range limit.
		parameters.validateInteger("sqlserver-sap-client-id");
		parameters.validateInteger("sqlserver-sap-system-number");
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}
	
}
