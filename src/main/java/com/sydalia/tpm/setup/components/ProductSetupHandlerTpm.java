/*
 * Supplies the TPM product's setup behaviour. It acts only when the setup process is a
 * SetupProcessFramework, which declares one optional focal component, registers the TPM collection
 * entries and loads the server parameters. Three methods share the same two parameter names:
 * "tpm-server-machine-name" for the host and "install-tpm" for the install flag. EntryTpmServer
 * and EntryTpmInstall set the defaults for those names. Package specifiers are chosen by the
 * component's installation type.
 */
package com.sydalia.tpm.setup.components;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.parameter.ParametersLoader;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.entries.EntryTpmFocalRequiredComponents;
import com.sydalia.tpm.setup.components.entries.EntryTpmInstall;
import com.sydalia.tpm.setup.components.entries.EntryTpmServer;
import com.sydalia.tpm.setup.components.entries.EntryTpmSupportMatrix;
import com.sydalia.tpm.setup.components.files.PackagesSpecifierTpmForBa;
import com.sydalia.tpm.setup.components.files.PackagesSpecifierTpmForI3fp;

public class ProductSetupHandlerTpm extends ProductSetupHandler
{
    @Override
    public PackagesSpecifier getFilesHandler(ComponentInstallation componentInstallation) throws PssInternalException
    {
        // Installation types are compared with equals. A BA component gets the BA package
        // specifier and a focal component gets the I3fp specifier.
        if (componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_BA))
        {
            return new PackagesSpecifierTpmForBa();
        }
        if (componentInstallation.getComponentInstallationType().equals(RegisteredProductInfrastructure.TYPE_FOCAL))
        {
            return new PackagesSpecifierTpmForI3fp();
        }

        // Any other installation type gets no package specifier and receives null.
        return null;
    }

    @Override
    public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException
    {
        ComponentsInstallations componentsInstallations = new ComponentsInstallations();

        // Other kinds of setup process get an empty ComponentsInstallations rather than null.
        if (setupProcess instanceof SetupProcessFramework)
        {
            FactoryComponentInstallation factoryComponentInstallation = new FactoryComponentInstallation();
            // Produces at most one focal TPM component, driven by the "install-tpm" flag and the
            // "tpm-server-machine-name" host. The names must match those used in
            // getCollectionEntries and loadParameters.
            ComponentInstallation fp = factoryComponentInstallation.produceOptionalUnique(setupProcess, RegisteredProductTpm.TYPE_FOCAL, "tpm-server-machine-name", "install-tpm");
            componentsInstallations.addComponentInstallation(fp);
        }

        return componentsInstallations;

    }

    @Override
    public SetupProcesses reportSetupProcesses() throws PssInternalException
    {
        // Returns null, so this handler reports no setup processes of its own.
        return null;
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
    {
        // Returns null for every process and component, so this handler provides no installers.
        return null;
    }

    @Override
    public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException
    {
        CollectionEntries collectionEntries = new CollectionEntries();

        if (setupProcess instanceof SetupProcessFramework)
        {
            collectionEntries.addEntry(new EntryTpmInstall(setupProcess));
            collectionEntries.addEntry(new EntryTpmServer(setupProcess));
            collectionEntries.addEntry(new EntryTpmFocalRequiredComponents(setupProcess));
            collectionEntries.addEntry(new EntryTpmSupportMatrix(setupProcess));

            // Appends the generic server entries for the same host and flag names, after the four
            // TPM entries.
            collectionEntries.addEntries(SetupProcessServer.getCollectionEntries(setupProcess, "tpm-server-machine-name", "install-tpm"));
        }

        return collectionEntries;
    }

    @Override
    public void loadParameters(SetupProcess setupProcess, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
    {
        // Loads the server parameter and its install flag for the TPM focal type, forwarding
        // loadPasswords and blockByServerVersion unchanged. Other process kinds load nothing.
        if (setupProcess instanceof SetupProcessFramework)
        {
            new ParametersLoader(setupProcess).loadServerAndExistParameter(RegisteredProductTpm.TYPE_FOCAL, "install-tpm", "tpm-server-machine-name", loadPasswords, blockByServerVersion);
        }
    }
}
