/*
 * On uninstall, deletes the setup's proxy locally through Detach and reports two time units of
 * progress. When that proxy is the main infrastructure proxy, it returns without detaching or
 * reporting. Install and edit do nothing and estimate zero, and the installer runs at the
 * UNINSTALL_DETACH priority.
 */
package com.sydalia.infra.setup.components.installers.framework;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.attach.Detach;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDetach extends InstallerComponent {

    /**
     * Estimated uninstall cost in progress units, also the amount reported once the detach
     * completes.
     */
    private static final int TIME = 2;

    public InstallerDetach(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
	super(setupProcess, componentInstallation);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
	return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
	return TIME;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
	return 0;
    }

    @Override
    protected void doInstall() throws PssInternalException {
    }

    @Override
    protected void doUninstall() throws PssInternalException {
	final DbProxy proxy = getSetupProcess().getProxy();
	// Never detach Main
	if (proxy.equals(RegisteredProductInfrastructure.TYPE_MAIN.getProxy())) {
	    return;
	}
	// Progress is reported only after the local deletion returns, so the skipped Main case never
	// reports its two estimated units.
	Detach.deleteProxyLocally(proxy, false);
	getSetupProcess().progressReportCompleted(TIME, "detach");
    }

    @Override
    protected void doEdit() throws PssInternalException {
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
	return InstallerPriority.UNINSTALL_DETACH;
    }

}
