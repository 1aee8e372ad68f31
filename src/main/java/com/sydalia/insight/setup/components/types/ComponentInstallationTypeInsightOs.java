/*
 * Configures the Insight OS component: it writes the OS technology defaults to the registry when
 * added, and it returns the installers that set up the OS instance, the base application tiers and
 * the Insight OS agent. It has no per-instance registry data, so the per-instance and removal
 * hooks do nothing.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.InstallerBaseInstanceApptiers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightOs;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceOs;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeInsightOs extends ComponentInstallationTypeCollector {

    /**
     * Binds this type to the Insight product code and its OS installation code.
     */
    public ComponentInstallationTypeInsightOs() {
        super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_OS);
    }

    @Override
    public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
        // Only registry work for this type, done once per server rather than per instance.
        new InsightRegistryDefaults(server).setTechnologyDefaults(RegisteredProductInsight.TECHNOLOGY_OS);
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {

    }

    /**
     * Nothing is stored per instance for OS, so only the server-level defaults above reach the
     * registry.
     */
    @Override
    public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
        // no additional work
    }

    @Override
    public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
    }

    @Override
    public boolean isServerValid(DbServer server) throws PssInternalException {
        return true;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierInsightAgent();
    }

    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException {
        // The order matters: the OS instance installer comes first, then the base application
        // tiers installer, then the Insight OS installer.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerInstanceOs(process));
        installers.addInstaller(new InstallerBaseInstanceApptiers(process));
        installers.addInstaller(new InstallerInsightOs(process, installation));
        return installers;
    }
}
