/*
 * Describes the filters add-on for a web instance, tied to the parameter "install-filters". Its
 * default comes from the selected server type's server-side flag. isEnabled returns false for
 * every type, so the entry is reported disabled. The default is still computed from the type.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

public class EntryWebFilterAddOn extends CollectionEntryDetectAddon {

	public EntryWebFilterAddOn(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("web-type");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default is the boolean from isServerSideEnabled. For example, a type with server
		// side enabled proposes installing filters.
		Parameters parameters = getSetupProcess().getParameters();
		getDefaults().setDefaultValue("install-filters", 
				CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isServerSideEnabled(parameters));
	}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		return false;
	}

	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductWeb.TYPE_FILTERS;
	}

	@Override
	protected String getAddonParameter() {
		return "install-filters";
	}
}
