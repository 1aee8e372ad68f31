/*
 * Binds a one-field setup entry to the parameter web-special-ssl-ciphers and always lets it be
 * edited. Unlike the switch entries in this package, it overrides no handleDefaults, so no default
 * value is set here.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebSSLSpecialChipers extends CollectionEntryDetectOneField
	{
	public EntryWebSSLSpecialChipers(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	/**
	 * The returned name is the only link between this entry and the ciphers parameter.
	 */
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-special-ssl-ciphers";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	

	}
