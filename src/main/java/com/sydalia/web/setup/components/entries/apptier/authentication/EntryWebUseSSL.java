/*
 * Binds a setup entry to the switch web-use-special-ssl-configuration, always lets it be edited,
 * and gives it a default. This switch gates the client certification validator and, together with
 * that switch, the certificate path, key path and password validators.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebUseSSL extends CollectionEntryDetectOneField
	{
	public EntryWebUseSSL(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-use-special-ssl-configuration";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	
	/**
	 * Defaulting to false matches the fallback the dependent validators use, so no SSL fields are
	 * required unless this switch is turned on.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException
		{
		getDefaults().setDefaultValue("web-use-special-ssl-configuration", false);
		}

	}
