/*
 * Entry that collects no response and checks web-detected-collect-extended-information against the
 * current web server type. Its scope waits for web-type and that parameter. It throws an
 * InfraException carrying a UiMessage when extended collection is requested but not supported.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

public class EntryWebCollectExtendedInformationValidate extends CollectionEntryNoResponse {

	public EntryWebCollectExtendedInformationValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("web-type");
		addScope("web-detected-collect-extended-information");
	}

	@Override
	protected void execute() throws PssInternalException {
		Parameters parameters = getParameters();
		// The value is validated as a boolean before it is read as one.
		parameters.validateBoolean("web-detected-collect-extended-information", true);
		boolean value = parameters.getParameterValueAsBoolean("web-detected-collect-extended-information", true);
		
		boolean isSupported = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isExtendedEnabled(parameters);
		// Only the true-but-unsupported case fails; false is accepted whether or not extended
		// collection is supported.
		if (value && !isSupported) {
			UiMessage message = new UiMessage(17650);
			message.setParameter("parameter-name", "web-detected-collect-extended-information");
			throw new InfraException(message);
		}
		
	}

}
