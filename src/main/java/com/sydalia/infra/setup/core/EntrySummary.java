/*
 * Supplies the "summary" field of a setup collection. Its default is text from a Summary bound to
 * this entry's process, filled by the held setup processes.
 */
package com.sydalia.infra.setup.core;

import com.sydalia.infra.setup.core.collection.Summary;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySummary extends CollectionEntryDetectOneField {
	private SetupProcesses m_processes;

	public EntrySummary(SetupProcess process, SetupProcesses processes) throws PssInternalException {
		super(process);
		m_processes = processes;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "summary";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// fill the summary from the processes
		Summary summary = new Summary(getSetupProcess(), this);
		// The processes must update the summary before getText is read, or the text would not
		// include their contributions.
		m_processes.updateSummary(summary);
		// output the text
		String text = summary.getText();
		getDefaults().setDefaultValue(getRequiredField(), text, true);
	}

}
