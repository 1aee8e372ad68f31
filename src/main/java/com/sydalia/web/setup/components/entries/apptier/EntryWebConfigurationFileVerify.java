/*
 * Checks the web configuration file without asking the user anything, as an optional step. It
 * reads "web-type" and requires "web-configuration-file" to be non-empty only for Apache or
 * iPlanet. Every other server type passes without any check of the file parameter.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class EntryWebConfigurationFileVerify extends CollectionEntryNoResponse {

	public EntryWebConfigurationFileVerify(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
		addScope("web-configuration-file");
	}

	@Override
	protected boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		// The check depends entirely on this value: for example, an IIS type skips the non-empty
		// rule below.
		String type = getParameters().getParameterValue("web-type", true);
		
		// should validate for apache and iplanet
		if (WebServerTypeCode.APACHE.equals(type) || WebServerTypeCode.IPLANET.equals(type)) {
			getParameters().validateNotEmpty("web-configuration-file");
		}
	}

}
