/*
 * Binds a one-field setup entry to web-ssl-client-certification-path and always lets it be edited.
 * EntryWebClientCertificationPathValidate checks this value when special SSL and client
 * certification are both enabled.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationPath extends CollectionEntryDetectOneField
	{
	public EntryWebClientCertificationPath(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	/**
	 * The returned key must match the literal used by the path validator, or the value entered
	 * here would not be checked.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-ssl-client-certification-path";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	
	}
