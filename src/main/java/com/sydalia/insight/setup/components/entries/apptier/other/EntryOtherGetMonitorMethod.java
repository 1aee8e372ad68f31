/*
 * Asks for other-monitor-method with the local method as its default. The entry is disabled in
 * edit mode and disallows edit changes, so it is only asked when a tier is not being edited.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.insight.setup.components.types.OtherMonitorMethodEnum;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherGetMonitorMethod extends CollectionEntryDetectOneField {

	public EntryOtherGetMonitorMethod(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "other-monitor-method";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// EntryOtherGetServers reads this value: local, or no value at all, makes getOnlyWithBa
		// return true.
		getDefaults().setDefaultValue("other-monitor-method", OtherMonitorMethodEnum.MONITOR_METHOD_LOCAL.toString());
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return false;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeEdit) {
			return false;
		}
		return true;
	}

}
