/*
 * Configures the Insight component for OA instances: registry technology defaults, a per-instance
 * J2EE instance name entry kept in the OA instance's registry folder, and the single OA installer.
 * The J2EE name entry exists only when the form mode is servlet and Insight is installed.
 * registryAddPerInstance therefore deletes any old entry before copying, so switching away from
 * servlet mode leaves no stale value, and then syncs the instance folder to the proxy.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightOa;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeInsightOa extends ComponentInstallationTypeCollector {

    /*
     * Registry data
     */
    private RegistryParameter m_j2eeInstance;

    public ComponentInstallationTypeInsightOa() {
        super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_OA);
    }

    @Override
    public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
        new InsightRegistryDefaults(server).setTechnologyDefaults(RegisteredProductOracle.TECHNOLOGY_OA);
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {

    }

    @Override
    public void registryAddPerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException {
        // Only OA tier processes are expected; others fail this cast.
        SetupProcessTierOa process = (SetupProcessTierOa) setupProcess;
        String path = "/registry/instances/oa/" + process.getInstanceServerName() + "/" + process.getInstanceName();

        // remove previously set path, if any
        RegistryWrapper.delete(path + "/oa_je_instance_name", process);

        copy(process, true);
        // Syncs the whole instance folder, reflecting both the delete and any newly written name.
        QuickRegistryFileSync.syncFileToProxyByPath(path, process.getProxy().getId(), false);
    }

    @Override
    public void registryRemovePerInstance(SetupProcess process, DbServer server, DbInstance instance) throws PssInternalException {
    }

    /**
     * Load-mode counterpart: the same conditions apply, with installMode false and no delete or
     * sync.
     */
    public void registryLoad(SetupProcess process) throws PssInternalException {
        copy(process, false);
    }

    /**
     * The path must match the one deleted in registryAddPerInstance; both are built from the
     * instance server name and instance name.
     */
    private RegistryParameter getJ2eeInstanceRegistry(SetupProcess setupProcess) throws PssInternalException {
        SetupProcessTierOa process = (SetupProcessTierOa) setupProcess;
        return new RegistryParameter("j2ee-instance-name", "/registry/instances/oa/" + process.getInstanceServerName() + "/" + process.getInstanceName() +
                "/oa_je_instance_name");
    }

    private void initRegistryParameters(SetupProcess process) throws PssInternalException {
        m_j2eeInstance = null;

        // J2EE name is handled only for servlet mode
        if (OaFormMode.SERVLET.equals(process.getParameters().getParameterValue("oa-form-mode", true))) {
            if (process.getParameters().getParameterValueAsBoolean("install-insight", true)) {
                m_j2eeInstance = getJ2eeInstanceRegistry(process);
            }
        }
    }

    /**
     * A fresh init on every call keeps the field in step with the current process parameters.
     */
    private void copy(SetupProcess process, boolean installMode) throws PssInternalException {
        initRegistryParameters(process);

        if (m_j2eeInstance != null) {
            m_j2eeInstance.copy(process, installMode);
        }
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
        Installers installers = new Installers();
        installers.addInstaller(new InstallerInsightOa(process, installation));
        return installers;
    }

    /**
     * Reads the stored name directly from the proxy registry, regardless of form mode, without
     * treating an absent entry as an error.
     */
    public String getExistingJ2eeInstance(SetupProcess process) throws PssInternalException {
        RegistryParameter j2eeInstance = getJ2eeInstanceRegistry(process);
        return j2eeInstance.getFromRegistryIgnoreNotFound(process.getProxy());
    }
}
