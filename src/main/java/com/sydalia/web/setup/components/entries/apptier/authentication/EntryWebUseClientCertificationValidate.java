/*
 * Validates web-ssl-use-client-certification as a boolean, but only when
 * web-use-special-ssl-configuration is true. The constructor registers the web type and the client
 * certification switch as scope. execute reads the special SSL switch, which falls back to false
 * when absent.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebUseClientCertificationValidate extends CollectionEntryNoResponse
	{
	public EntryWebUseClientCertificationValidate(SetupProcess process) throws PssInternalException
		{
		super(process);
		
		addScope("web-type");
		addScope("web-ssl-use-client-certification");
		}

	@Override
	protected void execute() throws PssInternalException
		{
		Parameters parameters = getParameters();

		boolean useSpecialSSL = parameters.getParameterValueAsBooleanWithDefault("web-use-special-ssl-configuration",
		        false);
		// For example, special SSL absent reads false, so the client certification switch is left
		// unchecked whatever it holds.
		if (useSpecialSSL)
			{
			parameters.validateBoolean("web-ssl-use-client-certification", true);
			}
		}	
	}
