/*
 * Validates web-server-uses-authentication as a boolean through validateBoolean. The constructor
 * scopes the check to the web type and to the switch itself. Unlike the dependent validators, it
 * runs without any condition.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebUseAuthenticationValidate extends CollectionEntryNoResponse
	{
	public EntryWebUseAuthenticationValidate(SetupProcess process) throws PssInternalException
		{
		super(process);
		
		addScope("web-type");
		addScope("web-server-uses-authentication");
		}

	@Override
	protected void execute() throws PssInternalException
		{
		getParameters().validateBoolean("web-server-uses-authentication",true);
		}
	}
