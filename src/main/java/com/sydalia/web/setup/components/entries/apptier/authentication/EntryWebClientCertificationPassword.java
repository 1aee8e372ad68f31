/*
 * Binds a one-field setup entry to web-ssl-client-certification-encrypted-password and always lets
 * it be edited. EntryWebClientCertificationPasswordValidate requires this value when special SSL
 * and client certification are both enabled.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationPassword extends CollectionEntryDetectOneField
	{
	public EntryWebClientCertificationPassword(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	/**
	 * This key must stay identical to the one the validator passes to validateNotEmpty.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-ssl-client-certification-encrypted-password";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	

	}
