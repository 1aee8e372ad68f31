/*
 * Describes the Tpm focal component type to the setup framework. It ties the Tpm product code to
 * the file list built by PackagesSpecifierTpmFocal and to a list of three installers. Registry add
 * and remove do nothing. A new specifier and a new Installers list are built on every call, so
 * callers never share these objects.
 */
package com.sydalia.tpm.setup.components.types;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControlFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;
import com.sydalia.tpm.setup.components.files.PackagesSpecifierTpmFocal;
import com.sydalia.tpm.setup.components.installers.InstallerTpmFocal;

public class ComponentInstallationTypeTpmFocal extends ComponentInstallationTypeFocal {

    public ComponentInstallationTypeTpmFocal() {
        super(RegisteredProductTpm.PRODUCT_CODE);
    }

    /**
     * Has an empty body, so installing this component writes no registry entries; registryRemove
     * below is likewise empty, so removal deletes none.
     */
    @Override
    public void registryAdd(SetupProcess process, DbServer dbServer) throws PssInternalException {
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer dbServer) throws PssInternalException {
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierTpmFocal();
    }

    @Override
    public Installers getInstallers(SetupProcess process,ComponentInstallation component) throws PssInternalException {
        // The installers are added in this order: the Tpm focal installer, then the focal
        // informer, then the agent control framework. All three receive the same process and
        // component.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerTpmFocal(process,component));
        installers.addInstaller(new InstallerFocalInformer(process,component));
        installers.addInstaller(new AgentControlFramework(process,component));
        return installers;
    }
}
