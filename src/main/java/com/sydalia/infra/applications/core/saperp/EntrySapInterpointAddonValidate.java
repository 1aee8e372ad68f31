/*
 * Setup collection entry that validates the add-on-installed parameter as a boolean, unlike the
 * add-on entry without any application-type check. The parameter name is asked from the setup
 * process, which must implement InterfaceSetupProcessWithSapInterpoint. The constructor puts that
 * name in the entry's scope.
 */
package com.sydalia.infra.applications.core.saperp;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapInterpointAddonValidate extends CollectionEntryNoResponse {

	public EntrySapInterpointAddonValidate(SetupProcess a_process) throws PssInternalException {
		super(a_process);

		InterfaceSetupProcessWithSapInterpoint process = (InterfaceSetupProcessWithSapInterpoint) getSetupProcess();
		String installedParameter = process.getParameterNameAddonInstalled();
		addScope(installedParameter);
	}

	@Override
	protected void execute() throws PssInternalException {

		InterfaceSetupProcessWithSapInterpoint process = (InterfaceSetupProcessWithSapInterpoint) getSetupProcess();
		String installedParameter = process.getParameterNameAddonInstalled();

		getParameters().validateBoolean(installedParameter, true);

	}
}
