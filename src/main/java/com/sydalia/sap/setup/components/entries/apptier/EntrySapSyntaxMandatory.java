/*
 * Syntax-priority check that system, instance name, user and encrypted password are not empty,
 * that client id and system number are integers, and that at least one of routing string and
 * default application server is given. The routing string and default application server are read
 * here but are not among this entry's scopes.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * This validation verify that routing string , sap user , sap password exists
 * 
 *
 */
public class EntrySapSyntaxMandatory extends CollectionEntryNoResponse {

	public EntrySapSyntaxMandatory(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("sap-system");
		addScope("instance-name");
		addScope("db-system-number");
		addScope("sap-user");
		addScope("sap-encrypted-password");
		addScope("client-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		getParameters().validateNotEmpty("sap-system");
		getParameters().validateNotEmpty("instance-name");
		getParameters().validateNotEmpty("sap-user");
		getParameters().validateNotEmpty("sap-encrypted-password");
		getParameters().validateInteger("client-id");
		getParameters().validateInteger("db-system-number");
		
		String routing = getParameters().getParameterValue("app-rout-string", false);
		String appServer = getParameters().getParameterValue("default-app-server", false);

		// Fails only when both values are null or empty; for example, an empty routing string with
		// an application server of "host1" passes.
		if (new EnhancedString(routing).isEmptyOrNull() && (new EnhancedString(appServer).isEmptyOrNull()))
			throw new InfraException(null, "one of app-rout-string,default-app-server  must be specified");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}
}
