/*
 * Defines a SQL Server step, based on InstallerProcessOnce, that does no work: install, edit and
 * uninstall are empty, every time estimate is 0, and it uses normal install priority.
 */
package com.sydalia.sqlserver.setup.components.installers.apptiers;

import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerSqlServerSap extends InstallerProcessOnce {

	public InstallerSqlServerSap(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	@Override
	protected void doInstall() throws PssInternalException {
		// nothing to do
	}

	@Override
	protected void doEdit() throws PssInternalException {
		// Edit delegates to install, so any work later added to doInstall also runs on edit.
		doInstall();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		// nothing to do
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Tied to the install estimate so the two stay equal.
		return getTimeEstimationInstall();
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		return InstallerPriority.INSTALL_NORMAL;
	}
}
