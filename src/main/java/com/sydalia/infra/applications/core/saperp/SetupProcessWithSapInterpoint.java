/*
 * Registers the three SAP add-on setup entries in a fixed order: setting the installed default,
 * validating it, then deciding whether advanced mode is forced. The constructor casts the process
 * to SetupProcessTier, so other process types fail there.
 */
package com.sydalia.infra.applications.core.saperp;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessWithSapInterpoint {

	private SetupProcessTier m_process;

	public SetupProcessWithSapInterpoint(SetupProcess a_process) {
		m_process = (SetupProcessTier) a_process;
	}

	public void addEntries(CollectionEntries a_entries) throws PssInternalException {

		// SAP Interpoint Add On
		a_entries.addEntry(new EntrySapInterpointAddon(m_process));
		a_entries.addEntry(new EntrySapInterpointAddonValidate(m_process));
		a_entries.addEntry(new EntrySapInterpointForceAdvanced(m_process));
	}
}
