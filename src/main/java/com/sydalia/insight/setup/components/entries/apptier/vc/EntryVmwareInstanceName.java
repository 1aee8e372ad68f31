/*
 * Collection entry for instance-name whose default is copied from instance-server-machine-name, so
 * the instance name starts equal to the host chosen earlier.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareInstanceName extends CollectionEntryDetectOneField {

	public EntryVmwareInstanceName(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		// Scoped on instance-server-machine-name because handleDefaults reads that parameter.
		addScope("instance-server-machine-name");
	}

	protected String getRequiredField() throws PssInternalException {
		return "instance-name";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The value is read with the flag true and handed to setParameterAndForceDefaults; for
		// example, a machine named vc01 gives the instance name vc01.
		String instanceServerMachineName = getParameters().getParameterValue("instance-server-machine-name", true);
		setParameterAndForceDefaults("instance-name", instanceServerMachineName);
	}
}
