/*
 * Declares the single-field entry for "default-app-server", the same field EntrySapGetServers
 * supplies servers for. It does not override isAllowEditChange, so editing follows the base class.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapDefaultApplicationServer extends CollectionEntryDetectOneField {

	public EntrySapDefaultApplicationServer(SetupProcess p_setupProcess) throws PssInternalException {
		super(p_setupProcess);
	}
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "default-app-server";
	}

}
