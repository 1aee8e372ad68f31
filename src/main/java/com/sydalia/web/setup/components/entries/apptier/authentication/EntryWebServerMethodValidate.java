/*
 * Checks the configured web server method only when web-server-uses-authentication is true. That
 * switch falls back to false when it is absent. The constructor scopes the check to the web type
 * and to the authentication switch. When the check runs, the value is read with getParameterValue
 * and resolved through FactoryWebServerMethod; the looked-up object itself is discarded.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.method.FactoryWebServerMethod;

public class EntryWebServerMethodValidate extends CollectionEntryNoResponse
	{
	public EntryWebServerMethodValidate(SetupProcess process) throws PssInternalException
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
		
		// With authentication off, no method value is read at all, so any stored method is
		// accepted.
		if (useAuhentication)
			{
			// Looking the method up by name checks the configured value
			new FactoryWebServerMethod().getByName(parameters.getParameterValue("web-server-method",true));
			}
		}
	}
