/*
 * Asks how an Other tier's ports are monitored and stores the answer in other-monitor-ports. The
 * static method is the default, and the value can be changed in edit mode.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.OtherMonitorPortsEnum;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherGetMonitorPortsMethod extends CollectionEntryDetectOneField {

	public EntryOtherGetMonitorPortsMethod(SetupProcess process)
			throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "other-monitor-ports";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default is the enum constant's toString text, so stored values are compared against
		// that text.
		getDefaults().setDefaultValue("other-monitor-ports", OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString());
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

}
