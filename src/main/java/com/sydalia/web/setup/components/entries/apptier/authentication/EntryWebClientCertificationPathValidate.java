/*
 * Requires web-ssl-client-certification-path to be non-empty only when both
 * web-use-special-ssl-configuration and web-ssl-use-client-certification are true. Either switch
 * counts as false when absent. The constructor registers the web type and both switches as scope.
 * execute reads the switches and then conditionally calls validateNotEmpty on the path.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebClientCertificationPathValidate extends CollectionEntryNoResponse
	{
	public EntryWebClientCertificationPathValidate(SetupProcess process) throws PssInternalException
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

		// For example, both switches true with an empty path fails validation, while either switch
		// false lets any path pass.
		if (useSpecialSSL && useClientCertification)
			{
			parameters.validateNotEmpty("web-ssl-client-certification-path");
			}
		}	
	}
