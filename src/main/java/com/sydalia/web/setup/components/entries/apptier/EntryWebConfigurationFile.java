/*
 * Collection entry for the single field web-configuration-file, whose scope requires web-type and
 * whose default is an empty string. It is enabled only in install mode, and only when the resolved
 * web server type has its dialog config-file option set.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

public class EntryWebConfigurationFile extends CollectionEntryDetectOneField {

	public EntryWebConfigurationFile(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("web-type");
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-configuration-file";
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// The base handleDefaults is not called, so the empty string is the only default.
		getDefaults().setDefaultValue("web-configuration-file", "");
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException {
		// In any other setup mode the entry is disabled, whatever the server type's setting.
		if (getSetupProcess().getMode() instanceof SetupModeInstall) {
			Parameters parameters = getParameters();
			return CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isConfigFileEnabled();
		}
		return false;
	}	
}
