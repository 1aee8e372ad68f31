/*
 * Requires web-server-domain to be non-empty only when web-server-uses-authentication is true. The
 * constructor scopes the check to the web type and the authentication switch. execute reads the
 * switch, which falls back to false when it is absent.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebServerDomainValidate extends CollectionEntryNoResponse
	{
	public EntryWebServerDomainValidate(SetupProcess process) throws PssInternalException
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
		
		// For example, with authentication unset, the switch reads false and an empty domain is
		// accepted.
		if (useAuhentication)
			{
			parameters.validateNotEmpty("web-server-domain");
			}
		}
	
	}
