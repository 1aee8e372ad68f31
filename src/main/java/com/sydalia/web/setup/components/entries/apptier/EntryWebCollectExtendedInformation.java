/*
 * Collection entry for the boolean web-detected-collect-extended-information, which defaults to
 * false and can be edited. Its scope requires web-type, and adds web-server-version when the
 * server type uses a versions list. Whether it is enabled follows WebServerType.isExtendedEnabled,
 * which reads either the flat flag or the selected version's application.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

public class EntryWebCollectExtendedInformation extends CollectionEntryDetectOneField {

	public EntryWebCollectExtendedInformation(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("web-type");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// The version scope is removed, the base scope is checked, web-server-version is re-added
		// only for list-mode types, and the scope is checked again; the web type can be resolved
		// only after the first check passes.
		removeScope("web-server-version");
		if (!super.isScopeExist(forceMandatory)) {
			return false;
		}

		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		if (webServerType.isVersionListEnabled()) {
			addScope("web-server-version");
		}

		return super.isScopeExist(forceMandatory);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-detected-collect-extended-information";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default is always false, and the base handleDefaults is not called.
		getDefaults().setDefaultValue("web-detected-collect-extended-information", false);
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		// Unlike the other entries, this reads parameters from the setup process, and it is
		// enabled in every setup mode.
		Parameters parameters =  getSetupProcess().getParameters();
		return CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isExtendedEnabled(parameters);
	}
	
}
