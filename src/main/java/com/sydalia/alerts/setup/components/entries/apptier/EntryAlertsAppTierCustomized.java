/*
 * App-tier entry asking whether to install customized alerts. It keeps the focal-dependent
 * enablement of EntryAlertsIntegration but uses its own default.
 */
package com.sydalia.alerts.setup.components.entries.apptier;

import com.sydalia.alerts.setup.components.entries.EntryAlertsIntegration;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsAppTierCustomized extends EntryAlertsIntegration {

	public EntryAlertsAppTierCustomized(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getIntegrationParameterName() {
		return "install-alerts-customized";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// Overrides the installation-based default, so the answer starts false even when the focal
		// component is installed.
		getDefaults().setDefaultValue(getIntegrationParameterName(), false);
	}
}
