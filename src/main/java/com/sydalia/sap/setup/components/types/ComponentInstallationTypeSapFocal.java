/*
 * Describes the SAP focal point installation to the setup framework. When a process adds it, it
 * creates a fixed registry key and fills it with default settings. It accepts only Windows servers
 * and points to the SAP focal package files. Every process gets the same three installers.
 */
package com.sydalia.sap.setup.components.types;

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
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.files.PackagesSpecifierSapFocal;
import com.sydalia.sap.setup.components.installers.InstallerSapFocal;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class ComponentInstallationTypeSapFocal extends ComponentInstallationTypeFocal {

    public ComponentInstallationTypeSapFocal() {
        super(RegisteredProductSap.PRODUCT_CODE);
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        // registryAdd and registryRemove take the same fixed key for every server, so the server
        // argument is not used.
        String productKey="/registry/products/indepth-sap/focalpoint";
        // The registry directory is created first. The default file is then written into that same
        // key through the process proxy.
        RegistryWrapper.createDir(productKey,setupProcess);
        // The default file path is built from the sap folder and focalpoint.xml, joined with the
        // platform file separator.
        new RegistryDefaultFile("sap" +File.separator+"focalpoint.xml").setToRegistry(productKey,setupProcess.getProxy());
    }

    /**
     * Removal is empty, so the key that registryAdd created is left in place.
     */
    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException {
    }

    @Override
    public boolean isServerValid(DbServer server) throws PssInternalException {
        if(server.getOsFlavor().equals(new OsFlavorWindows()))
            return true;
        else
            return false;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierSapFocal();
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installationItem) throws PssInternalException {
        // The installers are added in this order: SAP focal, focal informer, then agent control.
        // Unlike in the collector, AgentControl gets no per-instance flag here.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerSapFocal(setupProcess, installationItem));
        installers.addInstaller(new InstallerFocalInformer(setupProcess,installationItem));
        installers.addInstaller(new AgentControl(setupProcess, installationItem));
        return installers;
    }


}
