/*
 * Re-points every remote web installation on the proxy to the current focal installation after
 * commit. Install and edit point them at this component's own installation record. Uninstall
 * points them at the infrastructure focal installation still installed on the proxy. Only records
 * whose focal differs are updated, so a rerun with no change writes nothing.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class InstallerUpdateRemoteFocal extends InstallerComponent {

    /**
     * One fixed estimate shared by install, uninstall and edit.
     */
    private static final int TIME = 1;

    public InstallerUpdateRemoteFocal(SetupProcess setupProcess, ComponentInstallation component) throws PssInternalException {
        super(setupProcess, component);
    }

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException {
        return TIME;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException {
        return TIME;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException {
        return TIME;
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException {
        // Uninstall runs at the post-commit uninstall priority; install and edit run at the high
        // post-commit install priority.
        return getSetupProcess().getMode().equals(FactorySetupMode.UNINSTALL) ? 
                                InstallerPriority.POST_COMMIT_UNINSTALL : 
                                InstallerPriority.POST_COMMIT_INSTALL_HIGH;
    }

    @Override
    protected void doInstall() throws PssInternalException {
        handleRemoteFocal(true);
    }

    @Override
    protected void doEdit() throws PssInternalException {
        handleRemoteFocal(true);
    }

    @Override
    protected void doUninstall() throws PssInternalException {
        handleRemoteFocal(false);
    }

    private void handleRemoteFocal(boolean install) throws PssInternalException {
        DbProxy proxy = getSetupProcess().getProxy();
        DbInstallation focalInstallation;

        if (install) {
            // Install and edit take this component's own installation record as the focal.
            focalInstallation = getComponentInstallation().getDbInstallation(false, true);
        } else {
            // Uninstall takes the focal installation of the infrastructure type that is still
            // installed on the proxy.
            focalInstallation = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallation(proxy);
        }

        for (DbInstallation remoteComponent : DbInstallations.loadByProxyAndType(proxy, RegisteredProductWeb.INSTALLATION_REMOTE, true)) {            
            // Remote records already pointing at this focal are skipped; each changed record is
            // saved on its own with update.
            if (remoteComponent.getFocal().equals(focalInstallation)) {
                continue;
            }

            remoteComponent.setFocal(focalInstallation);
            remoteComponent.update();            
        }
    }
}
