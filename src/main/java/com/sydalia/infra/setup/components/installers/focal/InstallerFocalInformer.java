/*
 * Sends one informer request to the PMDB after a focal component is installed, uninstalled or
 * edited, using the work modes INSTALL_FOCAL, UNINSTALL_FOCAL and REINSTALL_FOCAL. The request
 * carries the installation's product and type codes, its server's proxy id and the translated
 * installation id. In uninstall mode those parameters are built once in the constructor and reused
 * by inform; in other modes inform rebuilds them from the current installation on each call. Every
 * operation is estimated at one time unit and runs at a post-commit priority.
 */
package com.sydalia.infra.setup.components.installers.focal;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;

public class InstallerFocalInformer extends InstallerComponent {

    /**
     * Request built by initializeParameters; in uninstall mode the constructor fills it, otherwise
     * it stays unset until inform has run.
     */
    private InformerParameters m_parameters;
    private static final int TIME_FOR_FOCAL_INFORM = 1;

    public InstallerFocalInformer(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
        super(setupProcess, componentInstallation);
        if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
            initializeParameters("UNINSTALL_FOCAL");
        }
    }

    /**
     * Reads the installation record and its server, then builds the request from their codes and
     * proxy id, adding the translated installation id as the free parameter installation-id.
     */
    private void initializeParameters(final String workMode) throws PssInternalException {
        final DbInstallation dbInstallation = getComponentInstallation().getDbInstallation(false, true);
        final DbServer dbServer = getComponentInstallation().getServer();
        m_parameters = new InformerParameters(dbInstallation.getProduct().getCode(), dbInstallation.getType().getCode(), null, Integer.valueOf(dbServer.getProxy().getId()),
                workMode);
        m_parameters.addFreeParameter("installation-id", dbInstallation.getTranslatedId());
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return TIME_FOR_FOCAL_INFORM;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return TIME_FOR_FOCAL_INFORM;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return TIME_FOR_FOCAL_INFORM;
    }

    @Override
    protected void doInstall() throws PssInternalException {
        inform("INSTALL_FOCAL");
    }

    @Override
    protected void doUninstall() throws PssInternalException {
        inform("UNINSTALL_FOCAL");
    }

    @Override
    protected void doEdit() throws PssInternalException {
        inform("REINSTALL_FOCAL");
    }

    public void inform(String workMode) throws PssInternalException {
        if (!PmdbManager.getInstance().isReady()) {
            // no pmdb to send to
            return;
        }
        // In uninstall mode the workMode argument is ignored, and the parameters captured by the
        // constructor are sent unchanged.
        if (!(getSetupProcess().getMode() instanceof SetupModeUninstall)) {
            initializeParameters(workMode);
        }
        final InformerRequestor informer = new InformerRequestor();
        informer.addRequest(m_parameters);
        informer.send();
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
            return InstallerPriority.POST_COMMIT_UNINSTALL_INFORM;
        } else {
            return InstallerPriority.POST_COMMIT_INSTALL_INFORM;
        }
    }
}
