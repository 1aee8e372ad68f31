/*
 * Base class for server-wide operations that stop a server's agents and rerun its setup processes.
 * invoke runs a fixed order: stop the agents, collect one setup process per relevant installation
 * or instance, reload and adjust each process's parameters, sort and rerun them, refresh the main
 * cache, then sync the proxy and send an informer event. Subclasses supply the setup mode used
 * when collecting, the informer event name and extra informer parameters. They can also override
 * the protected hooks to skip installations, change how instances are collected or add parameters
 * before each rerun. The proxy is loaded once from its alias and shared by every step.
 */
package com.sydalia.infra.renamemove.core.server;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.SyncProxy;

public abstract class ServerOperation {
    
    private String m_proxyAlias;
    /**
     * Starts null and is filled by getProxy from m_proxyAlias on first use.
     */
    private DbProxy m_proxy;
    private String m_serverName;
    private int m_userId;

    /**
     * Called from syncAndinform after updated-server has been added, so a subclass adds its own
     * free parameters to the same request.
     */
    protected abstract void updateInformerParameters(InformerParameters informerParameters) throws PssInternalException;
    /**
     * Passed to SetupProcessTier.produce for every instance visited during collection.
     */
    protected abstract SetupMode getSetupMode() throws PssInternalException;
    protected abstract String getInformerEvent() throws PssInternalException;

    public ServerOperation(String proxyAlias, String serverName, int userId) {
        
        m_proxyAlias = proxyAlias;
        m_serverName = serverName;
        m_userId = userId;
    }
    
    public void invoke() throws PssInternalException {
        
        // Agents are stopped before anything is collected or rerun. Any exception thrown by a step
        // ends invoke there, so a failed rerun skips the cache update, the sync and the informer
        // request.
        stopAgents();
        
        SetupProcesses setupProcesses = collectServerProcesses();

        updateProcesses(setupProcesses);

        rerunProcesses(setupProcesses);

        CacheUpdate.updateMainStandard();
        
        syncAndinform(getInformerEvent());
    }

    protected void stopAgents() throws PssInternalException {

        // The server is looked up by proxy and name here and again in collectServerProcesses; it
        // is not kept in a field.
        DbServer server = DbServer.loadByProxyAndName(getProxy(), m_serverName, false, true);
        Agents agentsOrig = Agents.loadByServer(server, true);
        agentsOrig.setIgnoreControlErrors(true);
        // The timeout is 1000L * 30L = 30,000 milliseconds, computed as a long.
        agentsOrig.stopAndWaitForStatusGuiWrapper(null, 1000L * 30L);
    }
    
    /**
     * Each process first reloads its stored parameters with full passwords and then gets the
     * overrides from updateProcessParameters. The two trace lines show the parameters before and
     * after both steps.
     */
    private void updateProcesses(SetupProcesses processes) throws PssInternalException {

        for (SetupProcess process : processes.getProcesses()) {

            SetupLogger.trace("parameters before update:\n" + process.getParameters());
            loadProcessParameters(process);
            updateProcessParameters(process);
            SetupLogger.trace("parameters after update:\n" + process.getParameters());
        }
    }

    protected void loadProcessParameters(SetupProcess process) throws PssInternalException {

        RenameMoveLogger.getLogger().fine("load parameters for " + process.getParameters());
        process.loadParameters(LoadPasswords.FULL, true);
    }

    protected void updateProcessParameters(SetupProcess process) throws PssInternalException {

        Parameters newParameters = process.getParameters();
        // This runs after the load and replaces the EDIT setup-mode that addProcess set when
        // producing the process, so the rerun uses INSTALL.
        newParameters.setParameter("component-still-active", true);
        newParameters.setParameter("setup-mode", FactorySetupMode.INSTALL);        
    }

    private void rerunProcesses(SetupProcesses setupProcesses) throws PssInternalException {

        // The processes are sorted only here, just before running; collection adds them in
        // visiting order.
        setupProcesses.sort();

        for (SetupProcess process : setupProcesses.getProcesses()) {
            
            setParameters(process);
            
            // The processes run one at a time with their own parameters and this operation's user
            // id; an exception stops the loop, and later processes are not rerun.
            SetupProcess.produceAndRunWithVerify(process.getParameters(), null, m_userId, true);
        }
    }

    /**
     * Hook called just before each rerun. The default only sets setup-mode-override-components to
     * INSTALL; overrides can add more parameters.
     */
    protected void setParameters(SetupProcess process) throws PssInternalException {
        
        Parameters newParameters = process.getParameters();

        newParameters.setParameter("setup-mode-override-components", FactorySetupMode.INSTALL);
    }

    protected DbProxy getProxy() throws PssInternalException {
        
        // The first call loads the proxy by alias and caches it, and every later call returns the
        // same object.
        if (m_proxy == null) {
            m_proxy = DbProxy.loadByAlias(m_proxyAlias, true);
        }
        
        return m_proxy;
    }

    protected String getProxyAlias() {
        return m_proxyAlias;
    }

    /**
     * Installations are visited first, then the server's instances through the protected overload.
     * Everything goes into one SetupProcesses, and each addition passes through
     * addSetupProcessIfNotRegistered.
     */
    private SetupProcesses collectServerProcesses() throws PssInternalException {

        SetupProcesses setupProcesses = new SetupProcesses();
        
        DbServer server = DbServer.loadByProxyAndName(getProxy(), m_serverName, false, true);
    
        for (DbInstallation installation : server.getInstallations(true)) {
            
            if (ignoreServerProcesses(installation)) {
                continue;
            }
            addProcesses(setupProcesses, installation);
        }
        
        collectServerProcesses(server, setupProcesses);

        return setupProcesses;
    }

    /**
     * By default this adds a tier process for every instance of the server and returns the same
     * collection it was given.
     */
    protected SetupProcesses collectServerProcesses(DbServer server, SetupProcesses setupProcesses) throws PssInternalException {
        
        for (DbInstance instance : server.getInstances(true)) {
            addProcesses(setupProcesses, instance);
        }

        return setupProcesses;
    }

    /**
     * The default keeps every installation; a subclass returns true to leave one out of
     * collection.
     */
    protected boolean ignoreServerProcesses(DbInstallation installation) throws PssInternalException {
        return false;
    }

    protected void addProcesses(SetupProcesses setupProcesses, DbInstance instance) throws PssInternalException {
       
        SetupProcessTier process = SetupProcessTier.produce(instance, m_userId, getSetupMode());
        // SetupProcessTier.produce can return null, and then the instance adds no process.
        if (process == null) {
            return;
        }
        addProcess(setupProcesses, process.getParameters());   
    }

    /**
     * Cases are checked in order. An installation of the infrastructure product itself adds
     * nothing, and a framework installation adds one framework process. A FOCAL installation adds
     * one process named focal- plus its product code, so product code ABC gives focal-ABC. Any
     * other installation adds a tier process for each of its instances that produces one.
     */
    protected void addProcesses(SetupProcesses setupProcesses, DbInstallation installation) throws PssInternalException {
       
        if (installation.getProduct().getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE)) {
            return;
        }
        
        Parameters parameters = new Parameters();
        if (SetupProcessFramework.isFrameworkInstallation(installation)) {
            
            parameters.setParameter("setup-process", "framework");
            parameters.setParameter("detected-proxy-id", this.getProxy().getId());
            addProcess(setupProcesses, parameters);
            return;
        }
        
        if (installation.getType().getInstallationCode().equals(InstallationCode.FOCAL)) {
            
            parameters.setParameter("setup-process", "focal-" + installation.getProduct().getProductCode().getCode());
            parameters.setParameter("detected-proxy-id", this.getProxy().getId());
            parameters.setParameter("focal-server-machine-name", installation.getServer().getName());
            addProcess(setupProcesses, parameters);
            return;
        }

        for (DbInstance instance : installation.getInstallationInstances(true).getInstances()) {
            
            SetupProcessTier process = SetupProcessTier.produce(instance, m_userId, getSetupMode());
            if (process == null) {
                continue;
            }
            addProcess(setupProcesses, process.getParameters());
        }
    }

    /**
     * Every collected process is produced in EDIT mode with allow-umonitored-handling set. The
     * given Parameters object is changed in place before the factory reads it.
     */
    protected void addProcess(SetupProcesses setupProcesses, Parameters parameters) throws PssInternalException {
        
        RenameMoveLogger.getLogger().fine("adding process for parameters" + parameters);
        parameters.setParameter("allow-umonitored-handling", true);
        parameters.setParameter("setup-mode", FactorySetupMode.EDIT);
        SetupProcess setupProcess = new FactorySetupProcess().produce(parameters, null);
        setupProcesses.addSetupProcessIfNotRegistered(setupProcess);
    }
    
    protected void syncAndinform(String informerEvent) throws PssInternalException {

        // The proxy is synced before the informer request is built. The event name comes from the
        // subclass, and updated-server holds the server name given to the constructor.
        SyncProxy.syncToProxy(getProxy().getId(), true, false, false, false, true);

        
        InformerParameters informerParameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), RegisteredProductInfrastructure.INSTALLATION_BA.getCode(), 
                null, getProxy().getId(), informerEvent);
        informerParameters.addFreeParameter("updated-server", m_serverName);
        updateInformerParameters(informerParameters);
        
        InformerRequestor requestor = new InformerRequestor();
        requestor.addRequest(informerParameters);
        requestor.send();
    }
}
