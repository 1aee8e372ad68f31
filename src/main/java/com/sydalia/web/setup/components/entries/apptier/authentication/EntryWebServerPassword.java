/*
 * Binds a one-field setup entry to web-server-i3-encrypted-password and always lets it be edited.
 * EntryWebServerPasswordValidate requires it when authentication is on.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebServerPassword extends CollectionEntryDetectOneField
	{

	public EntryWebServerPassword(SetupProcess process) throws PssInternalException
		{
		super(process);

		}

	/**
	 * The returned key must match the literal the password validator passes to validateNotEmpty.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-server-i3-encrypted-password";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}	
	}
