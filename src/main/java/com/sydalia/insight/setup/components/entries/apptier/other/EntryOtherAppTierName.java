/*
 * Supplies apptier-name for an Other app tier from the tier process's instance name. The entry
 * itself is disabled, so the user is never asked.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherAppTierName  extends EntryTierName {

	public EntryOtherAppTierName(SetupProcess process) throws PssInternalException {
		super(process);
	}


	@Override
	protected boolean isEnabled() throws PssInternalException {
		return false;
	}


	@Override
	protected void handleDefaults() throws PssInternalException {
		// The cast assumes this entry only runs inside a SetupProcessTier; any other process type
		// throws ClassCastException.
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		String appTierName = process.getInstanceName();
		getDefaults().setDefaultValue("apptier-name", appTierName, true);
	}

}
