/*
 * Detect entry for the list of programs included in dynamic port monitoring; it reports edit
 * changes as allowed.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherDynamicPortsIncludePrograms extends CollectionEntryDetectOneField {

	public EntryOtherDynamicPortsIncludePrograms(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		// Must match the scope name read by EntryOtherDynamicPortsProgramsValidate, which checks
		// this list against the exclude list.
		return "other-dynamic-ports-include-programs";
	}

	@Override
	protected boolean isAllowEditChange() {
		return true;
	}

}
