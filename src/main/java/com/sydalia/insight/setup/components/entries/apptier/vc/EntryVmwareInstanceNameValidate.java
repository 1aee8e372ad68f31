/*
 * Validation entry for the VMware instance name that takes all its behaviour from the generic
 * instance-name validator and adds nothing of its own.
 */
package com.sydalia.insight.setup.components.entries.apptier.vc;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVmwareInstanceNameValidate extends EntryInstanceNameValidate {

	public EntryVmwareInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
}
