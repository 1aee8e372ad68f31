package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightMq;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceMq;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Collector for Insight on an MQ queue manager. It sets the MQ technology defaults of the server;
 * the instance's own registry data is written by its instance installer.
 */
public class ComponentInstallationTypeInsightMq extends ComponentInstallationTypeCollector {

    public ComponentInstallationTypeInsightMq() {
        super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_MQ);
    }

    @Override
    public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
        new InsightRegistryDefaults(server).setTechnologyDefaults(RegisteredProductInsight.TECHNOLOGY_MQ);
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
    }

    @Override
    public void registryAddPerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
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
        // Order: create the MQ instance, then Insight on it, then agent control.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerInstanceMq(process));
        installers.addInstaller(new InstallerInsightMq(process, installation));
        installers.addInstaller(new AgentControl(process, installation, true));
        return installers;
    }
}
