/*
 * Forces the setup into advanced mode for an "SAP ABAP ERP" application until two conditions hold:
 * the add-on is marked installed, and the application server, client ID, encrypted password, user,
 * system name and system number each have a non-empty value in the defaults or parameters. Values
 * found while checking are copied into the parameters.
 */
package com.sydalia.infra.applications.core.saperp;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryForceAdvanced;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntrySapInterpointForceAdvanced extends CollectionEntryForceAdvanced {

	public EntrySapInterpointForceAdvanced(SetupProcess a_process) throws PssInternalException {
		super(a_process);
	}

	@Override
	protected String getForceAdvancedText() throws PssInternalException {
		// Always throws error 17523 instead of returning a text.
		InfraException exception = new InfraException(17523, "click advanced to set sap details");
		throw exception;
	}

	@Override
	protected boolean isForceAdvancedRequired() throws PssInternalException {

		// check that this is a sap process:
		ApplicationType applicationType = new ApplicationType(getParameters());
		if (!applicationType.isType("SAP ABAP ERP")) {
			// not sap
			return false;
		}

		// verify that the add on is installed and all sap details are set
		InterfaceSetupProcessWithSapInterpoint process = (InterfaceSetupProcessWithSapInterpoint) getSetupProcess();

		String installedParameter = process.getParameterNameAddonInstalled();

		// A missing flag counts as false, so advanced mode stays required until the add-on is
		// explicitly marked installed.
		if (!getFromDefaultsOrParametersAsBooleanWithDefault(installedParameter, false)) {
			return true;
		}

		if (isEmptyAndSet(installedParameter)) {
			return true;
		}
		// Checks run in this order and stop at the first empty value, so details after it are not
		// copied into the parameters on that pass.
		if (isEmptyAndSet(process.getParameterNameApplicationServer())) {
			return true;
		}
		if (isEmptyAndSet(process.getParameterNameClientId())) {
			return true;
		}
		if (isEmptyAndSet(process.getParameterNameSapEncryptedPassword())) {
			return true;
		}
		if (isEmptyAndSet(process.getParameterNameSapUser())) {
			return true;
		}
		if (isEmptyAndSet(process.getParameterNameSystemName())) {
			return true;
		}
		if (isEmptyAndSet(process.getParameterNameSystemNumber())) {
			return true;
		}

		return false;
	}

	/**
	 * check if parameter is from defaults or parameters and set it into the parameters if required.
	 * 
	 * @return true if empty
	 */
	private boolean isEmptyAndSet(String a_name) throws PssInternalException {

		// A non-empty value is written back into the parameters so later steps read it there; an
		// empty or null value leaves them untouched.
		String value = getFromDefaultsOrParameters(a_name, false);
		if (new EnhancedString(value).isEmptyOrNull()) {
			return true;
		}

		getParameters().setParameter(a_name, value);
		return false;
	}

}
