/*
 * Validation counterpart of EntryAlertsAppTierCustomized. Both must return the same parameter
 * name, so that the validator checks the answer the entry collected.
 */
package com.sydalia.alerts.setup.components.entries.apptier;

import com.sydalia.alerts.setup.components.entries.EntryAlertsIntegrationValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAlertsAppTierCustomizedValidate extends EntryAlertsIntegrationValidate {

	public EntryAlertsAppTierCustomizedValidate(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getIntegrationParameterName() {
		return "install-alerts-customized";
	}
}
