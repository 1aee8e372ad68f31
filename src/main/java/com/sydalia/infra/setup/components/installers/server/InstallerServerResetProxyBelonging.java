/*
 * Resets the cached proxy/server belonging once, as the last installer step of an install. Edit
 * and uninstall do nothing and estimate zero time.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.communication.core.ProxyServersBelonging;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerServerResetProxyBelonging extends InstallerComponent {
	private static final int TIME = 1;

	public InstallerServerResetProxyBelonging(SetupProcess process, ComponentInstallation component) throws PssInternalException {
		super(process, component);
	}

	@Override
	protected InstallerPriority getPriority() {
		// Runs after other installers, so the reset sees the final server assignments.
		return InstallerPriority.INSTALL_LAST;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		// Only installs report a step; edit and uninstall return 0 to match their empty actions.
		return TIME;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected void doInstall() throws PssInternalException {
		ProxyServersBelonging.reset();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
	}

	@Override
	protected void doEdit() throws PssInternalException {
	}
}
