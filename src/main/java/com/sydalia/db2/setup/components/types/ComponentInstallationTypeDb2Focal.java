/*
 * Describes the focal-point installation kind for the DB2 product code. Adding it to the registry
 * creates a fixed focal-point directory and fills it from the bundled default file
 * db2/focalpoint.xml, while removal leaves the registry unchanged. Its installers are the DB2
 * focal installer, the focal informer and agent control, and getFilesHandler returns a new DB2
 * focal package specifier per call.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.files.PackagesSpecifierDb2Focal;
import com.sydalia.db2.setup.components.installers.InstallerDb2Focal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.installers.focal.InstallerFocalInformer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDb2Focal extends ComponentInstallationTypeFocal{

    public ComponentInstallationTypeDb2Focal() {
        super(RegisteredProductDb2.PRODUCT_CODE);
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // The path is a constant, not derived from the setup process or server, so every call
        // writes to the same focal-point node.
        String productFocalPath = "/registry/products/indepth-db2/focalpoint";
        // The directory must exist before the default file is written into it; setToRegistry then
        // writes through the setup process's proxy.
        RegistryWrapper.createDir(productFocalPath, setupProcess);
        new RegistryDefaultFile("db2/focalpoint.xml").setToRegistry(productFocalPath, setupProcess.getProxy());
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
    }

    @Override
    public Installers getInstallers(SetupProcess setupTier, ComponentInstallation installation) throws PssInternalException {
        Installers installers = new Installers();
        installers.addInstaller(new InstallerDb2Focal(setupTier, installation));
        installers.addInstaller(new InstallerFocalInformer(setupTier, installation));
        installers.addInstaller(new AgentControl(setupTier, installation));
        return installers;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierDb2Focal();
    }

}
