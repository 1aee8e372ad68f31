/*
 * Requires web-ssl-client-certification-encrypted-password to be non-empty, but only when
 * web-use-special-ssl-configuration and web-ssl-use-client-certification are both true. Each
 * switch falls back to false when it is missing. The constructor scopes the check to the web type
 * and to both switches. execute reads the switches first and only then, if both are on, validates
 * the password.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationPasswordValidate extends CollectionEntryNoResponse
	{
	public EntryWebClientCertificationPasswordValidate(SetupProcess process) throws PssInternalException
		{
		super(process);
		
		addScope("web-type");
		addScope("web-use-special-ssl-configuration");
		addScope("web-ssl-use-client-certification");
		}

	@Override
	protected void execute() throws PssInternalException
		{
		Parameters parameters = getParameters();

		boolean useSpecialSSL = parameters.getParameterValueAsBooleanWithDefault("web-use-special-ssl-configuration",
		        false);
		boolean useClientCertification = parameters
		        .getParameterValueAsBooleanWithDefault("web-ssl-use-client-certification", false);

		// For example, a missing web-use-special-ssl-configuration reads as false, so the password
		// is not checked even if client certification is true.
		if (useSpecialSSL && useClientCertification)
			{
			parameters.validateNotEmpty("web-ssl-client-certification-encrypted-password");
			}
		}	
	}
