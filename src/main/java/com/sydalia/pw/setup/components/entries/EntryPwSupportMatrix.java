/*
 * Support-matrix entry for PW, built on the shared optional server-parameter entry. It ties that
 * entry to the PW focal installation type and to the parameter "pw-server-machine-name".
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryPwSupportMatrix
																extends EntrySupportMatrixForServerParameterOptional {

	// CTOR

	public EntryPwSupportMatrix(final SetupProcess setupProcess)
																															throws PssInternalException {
		// The string "install-pw" is passed unchanged to the parent constructor, which decides how
		// it is used.
		super(setupProcess, "install-pw");
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected ComponentInstallationType getComponentInstallationType()
																										throws PssInternalException {
		// This is the same focal type constant that InstallerPwFocal and
		// InstallerInstanceConnectionPw use, so all three refer to the same component.
		return RegisteredProductPw.TYPE_FOCAL;
	}

	@Override
	public String getServerParameterName() throws PssInternalException {
		return "pw-server-machine-name";
	}

}
