/*
 * Base for setup entries that ask a yes/no question about integrating with the alerts focal
 * component. Subclasses supply only the parameter name. Whether the entry is enabled, and what its
 * default is, both depend on whether the focal component type is installed on the process's proxy.
 * That dependence on the proxy is why the detected proxy id is added as a scope.
 */
package com.sydalia.alerts.setup.components.entries;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryAlertsIntegration extends CollectionEntryDetectOneField {
	protected abstract String getIntegrationParameterName();

	public EntryAlertsIntegration(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return getIntegrationParameterName();
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default mirrors installation: true when the focal type is installed on the proxy,
		// false otherwise. Subclasses may override it, as EntryAlertsAppTierCustomized does.
		getDefaults().setDefaultValue(getIntegrationParameterName(), RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(getSetupProcess().getProxy()));
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		return RegisteredProductAlertsFocal.TYPE_FOCAL.isInstalled(getSetupProcess().getProxy());
	}
}
