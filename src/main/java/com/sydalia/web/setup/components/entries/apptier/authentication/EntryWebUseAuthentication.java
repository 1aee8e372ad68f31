/*
 * Binds a setup entry to the switch web-server-uses-authentication, always lets it be edited, and
 * gives it a default. The domain, method, user name and password validators in this package read
 * this switch and run only when it is true.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebUseAuthentication extends CollectionEntryDetectOneField
	{

	public EntryWebUseAuthentication(SetupProcess process) throws PssInternalException
		{
		super(process);

		}

	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-server-uses-authentication";
		}
		
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	
	/**
	 * Defaulting to false matches the fallback those validators use, so the authentication fields
	 * stay unchecked until a user turns the switch on.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException
		{
		getDefaults().setDefaultValue("web-server-uses-authentication", false);
		}
	}
