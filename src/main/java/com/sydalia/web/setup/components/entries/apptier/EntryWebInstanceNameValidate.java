/*
 * Validates the instance name for non-cluster installs. After the base validation, it also rejects
 * names that start with "-" or contain a backslash. Both cases report UI message 17696.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryWebInstanceNameValidate extends EntryInstanceNameValidate {
	
	public EntryWebInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("is-cluster");
	}
	
	@Override
	protected void execute() throws PssInternalException {
		// not relevant for cluster leaf. instance name was validated on the cluster level
		if (getParameters().getParameterValueAsBoolean("is-cluster", true))
			return;
		
		super.execute();
		
		String instanceName = getParameters().getParameterValue("instance-name", true);
		// These extra checks run only after the base validation succeeds. For example, "-web1" and
		// "web\1" fail here, while "web-1" passes.
		if (instanceName.startsWith("-")||instanceName.contains("\\"))
			throw new InfraException(getUiValidationErrorMessage());
	}
	
	@Override
	protected UiMessage getUiValidationErrorMessage() {
		return new UiMessage(17696);
	}	
}
