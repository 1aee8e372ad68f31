/*
 * Connection installer that attaches the generic add-on connection logic to PW. It does this by
 * reporting the PW focal type as the framework installation type.
 */
package com.sydalia.pw.setup.components.installers;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceAddOnConnection;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceConnectionPw
																					extends InstallerInstanceAddOnConnection {

	// CTOR

	public InstallerInstanceConnectionPw(SetupProcess setupProcess)
																																	throws PssInternalException {
		super(setupProcess);
	}

	// OVERRIDDEN METHODS

	@Override
	protected ComponentInstallationType getFrameworkInstallationType() {
		// This is the same constant used by InstallerPwFocal and EntryPwSupportMatrix, which keeps
		// the connection tied to the PW focal component.
		return RegisteredProductPw.TYPE_FOCAL;
	}

}
