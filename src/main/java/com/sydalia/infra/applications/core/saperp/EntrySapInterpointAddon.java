/*
 * Setup collection entry that acts only when the parameters identify an "SAP ABAP ERP"
 * application: it defaults the process's add-on-installed parameter to true and marks it as
 * explicitly changed. The parameter name comes from the setup process, which must implement
 * InterfaceSetupProcessWithSapInterpoint or the cast fails.
 */
package com.sydalia.infra.applications.core.saperp;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySapInterpointAddon extends CollectionEntryNoResponse {

	public EntrySapInterpointAddon(SetupProcess a_process) throws PssInternalException {
		super(a_process);
	}

	@Override
	protected void execute() throws PssInternalException {

		ApplicationType applicationType = new ApplicationType(getParameters());
		if (!applicationType.isType("SAP ABAP ERP")) {
			// not sap
			return;
		}

		InterfaceSetupProcessWithSapInterpoint process = (InterfaceSetupProcessWithSapInterpoint) getSetupProcess();
		String installedParameter = process.getParameterNameAddonInstalled();

		getDefaults().setDefaultValue(installedParameter, true, true);
		getDefaults().setExplicitChanged(installedParameter);

	}
}
