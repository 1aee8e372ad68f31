/*
 * During uninstall, finds every focal-type installation on the setup's proxy that is not a
 * framework installation, and uninstalls each one by producing and running a separate focal setup
 * process. getIndepthFocalPoints supplies the list both for the time estimate and for the work,
 * reloading it on each call. Install, edit and delete do nothing, and the installer runs at the
 * UNINSTALL_FIRST priority.
 */
package com.sydalia.infra.setup.components.installers.framework;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;

public class InstallerCleanOrphanIndepthFocals extends InstallerProcess {

    /**
     * Progress units budgeted for each nested focal uninstall, used both in the estimate and as
     * the size of each sub-progress component.
     */
    private static final int TIME_PER_PROCESS = 120;

    public InstallerCleanOrphanIndepthFocals(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return 0;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        // Example: three non-framework focals give 3 * 120 = 360 units.
        return getIndepthFocalPoints().size() * TIME_PER_PROCESS;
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
        final DbInstallations focals = getIndepthFocalPoints();

        for (DbInstallation focal : focals) {
            uninstallIndepthFocal(focal);
        }
    }

    @Override
    protected void doEdit() throws PssInternalException {
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        return InstallerPriority.UNINSTALL_FIRST;
    }

    @Override
    protected void doDelete() throws PssInternalException {
    }

    private DbInstallations getIndepthFocalPoints() throws PssInternalException {
        final DbInstallations focals = new DbInstallations();

        for (DbInstallation installation : DbInstallations.loadByProxyAndType(getSetupProcess().getProxy(),
                InstallationCode.FOCAL, false)) {
            // Framework installations are excluded here, so this installer uninstalls only the
            // remaining focals.
            if (SetupProcessFramework.isFrameworkInstallation(installation)) {
                continue;
            }
            focals.add(installation);
        }

        return focals;
    }

    private void uninstallIndepthFocal(DbInstallation installation) throws PssInternalException {
        // The nested process runs under the same login user id as the current setup.
        final int userId = getParameters().getParameterValueAsInteger("login-user-id", true);
        final Parameters parameters = new Parameters();
        // The nested process name is focal- followed by the installation's product code, and it
        // runs in uninstall mode against the focal's server machine name.
        parameters.setParameter("setup-process",
                "focal-" + installation.getProduct().getProductCode());
        parameters.setParameter("setup-mode",
                FactorySetupMode.UNINSTALL);
        parameters.setParameter("focal-server-machine-name", installation.getServer().getName());
        // keep the focal's server when uninstalling the focal
        parameters.setParameter("keep-server", true);

        // produce and run the focal uninstall process
        final GuiApiProgressSubComponent component = new GuiApiProgressSubComponent(getSetupProcess().getGuiApi(),
                TIME_PER_PROCESS, "indepth focal uninstall");
        SetupProcess.produceAndRun(parameters, component, userId, false);
    }

}
