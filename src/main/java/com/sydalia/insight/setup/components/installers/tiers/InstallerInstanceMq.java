/*
 * Keeps an MQ instance's registry subtree under /registry/instances/mq/<server>/<instance> in step
 * with setup parameters. The three RegistryParameter fields link the mq-home-directory, mq-library
 * and mq-queue-manager-name parameters to child paths of that subtree. Add and edit create the
 * subtree, apply the default mq_instance.xml, copy the parameters in install mode and sync to the
 * proxy. Load copies with installMode false, and remove deletes the whole subtree.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class InstallerInstanceMq extends InstallerInstance {

    /**
     * Each field pairs a setup parameter name with its registry path, which is fixed at
     * construction from the instance server and instance name.
     */
    private RegistryParameter m_mqHomeDirectory;
    private RegistryParameter m_mqLibrary;
    private RegistryParameter m_mqQueueManager;

    public InstallerInstanceMq(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        m_mqHomeDirectory = new RegistryParameter("mq-home-directory", getInstanceRegistryPath() + "/mq_home/");
        m_mqLibrary = new RegistryParameter("mq-library", getInstanceRegistryPath() + "/mq_lib/");
        m_mqQueueManager = new RegistryParameter("mq-queue-manager-name", getInstanceRegistryPath() + "/mq_qmgr_name/");
    }

    @Override
    public void registryAdd() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        RegistryWrapper.createDir(instanceRegistryPath, getSetupProcess());
    	instanceRegistryPath += "/" + "network";
    	instanceRegistryPath += "/" + "ports";
        // From here on instanceRegistryPath points at network/ports, so the sync below uses that
        // path and not the instance root.
        RegistryWrapper.setValue(instanceRegistryPath, "", getSetupProcess());
        
        // The default file is applied at the instance root before the parameter copy, so copied
        // parameter values are written after the default file's entries.
        new RegistryDefaultFile("mq" + File.separator + "mq_instance.xml").setToRegistry(getInstanceRegistryPath(), getSetupProcess().getProxy());
        copy(true);
        
        QuickRegistryFileSync.syncFileToProxyByPath(instanceRegistryPath, getSetupProcess().getProxy().getId(), false);
    }

    @Override
    public void registryRemove() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        // The delete takes out the whole instance subtree, including the network/ports entry.
        RegistryWrapper.delete(instanceRegistryPath, getSetupProcess());
    }

    @Override
    public void registryEdit() throws PssInternalException {
        registryAdd();
    }

    public void registryLoad() throws PssInternalException {
        copy(false);
    }
    
    private void copy(boolean installMode) throws PssInternalException {
        m_mqHomeDirectory.copy(getSetupProcess(), installMode);
        m_mqLibrary.copy(getSetupProcess(), installMode);
        m_mqQueueManager.copy(getSetupProcess(), installMode);
    }

    private String getInstanceRegistryPath() throws PssInternalException {
        // The cast requires a SetupProcessTierLocal; the constructor calls this method, so any
        // other process type fails at construction.
        SetupProcessTier setupProcess = (SetupProcessTierLocal)getSetupProcess();
        String instanceServerName = setupProcess.getInstanceServerName();
        String instanceName = setupProcess.getInstanceName();

        return "/registry/instances/mq/" + instanceServerName + "/" + instanceName;
    }

}
