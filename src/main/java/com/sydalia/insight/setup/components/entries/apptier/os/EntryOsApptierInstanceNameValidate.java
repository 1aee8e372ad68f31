/*
 * Applies the inherited instance-name validation to the OS app tier; the constructor only forwards
 * the setup process, so all checks come from EntryInstanceNameValidate.
 */
package com.sydalia.insight.setup.components.entries.apptier.os;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOsApptierInstanceNameValidate extends EntryInstanceNameValidate {


	public EntryOsApptierInstanceNameValidate(SetupProcess process) throws PssInternalException {
		super(process);
	}

}
