/*
 * Supplies the infrastructure product's setup behaviour: the setup processes it takes part in, the
 * package specifier for an installation, the installers for a process, and the parameters a
 * process gets. Each answer is chosen from the runtime type of the process or installation type
 * passed in. Installer selection and parameter loading both act only on SetupProcessTier
 * processes. For such a process, apptier-name and environment-name are set only once
 * loadParameters has run.
 */
package com.sydalia.infra.setup.components;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.files.PackagesSpecifierInfraForPwFocal;
import com.sydalia.infra.setup.components.installers.general.InstallerCloseServicesManager;
import com.sydalia.infra.setup.components.installers.instance.InstallerInstanceInformer;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.update.core.install.SetupProcessUpdate;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class ProductSetupHandlerInfrastructure extends ProductSetupHandler {

    @Override
    public PackagesSpecifier getFilesHandler(ComponentInstallation installation) throws PssInternalException {

        ComponentInstallationType type = installation.getComponentInstallationType();

        // Only an installation whose type equals the PW product's focal type gets a specifier. Any
        // other type yields null, so callers have to handle a null result.
        if(type.equals(RegisteredProductPw.TYPE_FOCAL)) {
            return new PackagesSpecifierInfraForPwFocal();
        }

        return null;
    }

    @Override
    public ComponentsInstallations getComponents(SetupProcess process) throws PssInternalException {
        return null;
    }

    @Override
    public SetupProcesses reportSetupProcesses() throws PssInternalException {
        // Builds a fresh collection on each call, filled in a fixed order: update, framework,
        // server, then the Siebel tier process.
        SetupProcesses processes = new SetupProcesses();
        processes.addSetupProcess(new SetupProcessUpdate());
        processes.addSetupProcess(new SetupProcessFramework());
        processes.addSetupProcess(new SetupProcessServer());
        processes.addSetupProcess(new SetupProcessTierSiebel());

        return processes;
    }

    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException {

        Installers installers = new Installers();

        // Installers are added only when the installation type is a collector type and the process
        // is an apptier process. In that case the close-services installer goes in before the
        // instance informer. Otherwise the returned Installers is empty rather than null.
        if (installation.getComponentInstallationType() instanceof ComponentInstallationTypeCollector) {

            if (process instanceof SetupProcessTier) {

                installers.addInstaller(new InstallerCloseServicesManager(process, installation));
                installers.addInstaller(new InstallerInstanceInformer(process, installation));
            }
        }

        return installers;
    }

    @Override
    public CollectionEntries getCollectionEntries(SetupProcess process) throws PssInternalException {
        return null;
    }

    @Override
    public void loadParameters(SetupProcess process, LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException {

        // Non-tier processes get no parameters from this handler. loadPasswords and
        // blockByServerVersion are not used here.
        if(process instanceof SetupProcessTier) {
            loadParametersForAppTier((SetupProcessTier)process);
        }
    }

    // sets the apptier and environment name parameters from the instance's first apptier
    private void loadParametersForAppTier(SetupProcessTier process) throws PssInternalException {

        DbInstance dbInstance = process.getDbInstance();

        DbInstanceAppTiers instanceAppTiers = dbInstance.getAppTiers();

        // An instance with no apptiers cannot supply either name, so setup fails here with the
        // instance's description in the message.
        if(instanceAppTiers.size() == 0) {
            throw new InfraException(null, "missing apptiers for instance "+dbInstance.getNiceDescription());
        }

        // With several apptiers only the first is used. For example, an instance linked to
        // apptiers A then B sets apptier-name to A and environment-name to A's environment.
        DbAppTier dbAppTier = instanceAppTiers.getFirst().getAppTier();

        String apptierName = dbAppTier.getName();
        String environmentName = dbAppTier.getEnvironment().getName();

        process.getParameters().setParameter("apptier-name", apptierName);
        process.getParameters().setParameter("environment-name", environmentName);
    }
}
