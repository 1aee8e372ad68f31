/*
 * Requires web-server-i3-user-name to be non-empty only when web-server-uses-authentication is
 * true. The constructor scopes the check to the web type and the authentication switch. execute
 * reads the switch with a false fallback, then conditionally calls validateNotEmpty.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebServerUserNameValidate extends CollectionEntryNoResponse
	{
	public EntryWebServerUserNameValidate(SetupProcess process) throws PssInternalException
		{
		super(process);
		
		addScope("web-type");
		addScope("web-server-uses-authentication");
		}

	@Override
	protected void execute() throws PssInternalException
		{
		Parameters parameters = getParameters();

		boolean useAuhentication = parameters.getParameterValueAsBooleanWithDefault("web-server-uses-authentication",
		        false);
		
		// With authentication unset, the switch reads false and an empty user name is accepted.
		if (useAuhentication)
			{
			parameters.validateNotEmpty("web-server-i3-user-name");
			}
		}
	}
