/*
 * Binds a setup entry to the switch web-ssl-use-client-certification, always lets it be edited,
 * and gives it a default. The switch is one of two conditions the client certification path, key
 * path and password validators require before checking anything.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebUseClientCertification extends CollectionEntryDetectOneField
	{
	public EntryWebUseClientCertification(SetupProcess process) throws PssInternalException
		{
		super(process);
	
		}
	
	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-ssl-use-client-certification";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}
	
	/**
	 * A default of false agrees with the false fallback those validators use, so no certificate
	 * fields are demanded by default.
	 */
	@Override
	protected void handleDefaults() throws PssInternalException
		{
		getDefaults().setDefaultValue("web-ssl-use-client-certification", false);
		}

	}
