/*
 * Binds a one-field setup entry to web-server-domain and always lets it be edited.
 * EntryWebServerDomainValidate requires this value only when web-server-uses-authentication is
 * true.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebServerDomain extends CollectionEntryDetectOneField
	{

	public EntryWebServerDomain(SetupProcess process) throws PssInternalException
		{
		super(process);

		}

	/**
	 * This key must match the literal passed to validateNotEmpty in the domain validator.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-server-domain";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	}
