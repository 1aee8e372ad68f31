/*
 * Setup handler for the Ui product in which only getFilesHandler supplies anything. For a
 * component of the infrastructure focal type, it returns the Ui file list from
 * PackagesSpecifierUiForI3fp. The other overrides return null or do nothing, so callers get no
 * processes, collection entries, components or installers from this handler.
 */
package com.sydalia.ui.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.ui.setup.components.files.PackagesSpecifierUiForI3fp;

public class ProductSetupHandlerUi extends ProductSetupHandler {
    @Override
    public SetupProcesses reportSetupProcesses() throws PssInternalException {
        return null;
    }

    /**
     * Loads nothing: the passwords and the server-version flag are ignored.
     */
    @Override
    public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {

    }

    @Override
    public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException {
        return null;
    }

    @Override
    public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
        return null;
    }

    @Override
    public PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation) throws PssInternalException {
        // Compares the component's type with equals against the infrastructure focal type, not
        // against a Ui-specific type; the component type must be non-null for this call.
        if (componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL)){
            // A new specifier is created on each call.
            return new PackagesSpecifierUiForI3fp();
        }
        else{
            // Every other component type gets null, so callers must treat null as meaning there
            // are no files to transfer.
            return null;
        }
    }

    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation componentInstallation) throws PssInternalException {
        return null;
    }

}
