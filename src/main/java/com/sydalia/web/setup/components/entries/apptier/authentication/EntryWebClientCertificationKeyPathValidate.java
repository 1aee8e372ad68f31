/*
 * Checks the client certification key path only when two switches are on:
 * web-use-special-ssl-configuration and web-ssl-use-client-certification. Each switch is read as a
 * boolean that falls back to false when it is absent. The constructor registers the parameters
 * this check is scoped to. execute then reads both switches and, if both are true, requires
 * web-ssl-client-certification-key-path to be non-empty.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationKeyPathValidate extends CollectionEntryNoResponse
	{
	public EntryWebClientCertificationKeyPathValidate(SetupProcess process) throws PssInternalException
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

		// For example, special SSL set to true and client certification left unset gives true &&
		// false, so an empty key path passes.
		if (useSpecialSSL && useClientCertification)
			{
			parameters.validateNotEmpty("web-ssl-client-certification-key-path");
			}
		}	
	}
