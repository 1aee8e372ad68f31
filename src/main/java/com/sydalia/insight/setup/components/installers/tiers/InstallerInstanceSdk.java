/*
 * Writes an SDK instance's setup parameters into /registry/instances/<technology
 * code>/<server>/<instance> and syncs that subtree to the proxy. The technology code, stored at
 * construction, sets the path's technology segment and decides whether the ARM version and library
 * parameters are copied. Add and edit create the directory, copy in install mode and sync; load
 * copies with installMode false; remove deletes the subtree.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceSdk extends InstallerInstance {

    /**
     * The technology code supplies the path segment and the ARM check; init depends on it, so it
     * must be set first.
     */
    private TechnologyCodeSdk m_technologyCode;
    private RegistryParameter m_armVersion;
    private RegistryParameter m_armLibrary;
    private RegistryParameter m_sdkCollectorServer;
    private RegistryParameter m_sdkInstanceName;
    private RegistryParameter m_sdkInstanceServer;

    public InstallerInstanceSdk(SetupProcess setupProcess, TechnologyCodeSdk technologyCode) throws PssInternalException {
        super(setupProcess);
        // This assignment must come before init(), because init builds paths through
        // getInstanceRegistryPath, which reads m_technologyCode.
        m_technologyCode = technologyCode;
        init();
    }

    @Override
    protected void registryAdd() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        RegistryWrapper.createDir(instanceRegistryPath, getSetupProcess());

        copy(true);
        
        // The sync uses the same instance root path that was just created.
        QuickRegistryFileSync.syncFileToProxyByPath(instanceRegistryPath, getSetupProcess().getProxy().getId(), false);
    }

    @Override
    protected void registryEdit() throws PssInternalException {
        // An edit runs the full add path again.
        registryAdd();
    }

    @Override
    protected void registryRemove() throws PssInternalException {
    	String instanceRegistryPath = getInstanceRegistryPath();
        RegistryWrapper.delete(instanceRegistryPath, getSetupProcess());
    }

    /**
     * All five parameters are bound to paths under the instance root, whether or not the
     * technology is ARM.
     */
    private void init() throws PssInternalException {
        m_armVersion = new RegistryParameter("sdk-library-version", getInstanceRegistryPath() + "/sdk_version/");
        m_armLibrary = new RegistryParameter("sdk-library-path", getInstanceRegistryPath() + "/sdk_library/");
        m_sdkCollectorServer = new RegistryParameter("collector-server-machine-name", getInstanceRegistryPath() + "/collection_server/");
        m_sdkInstanceName = new RegistryParameter("instance-name", getInstanceRegistryPath() + "/instance_name/");
        m_sdkInstanceServer = new RegistryParameter("instance-server-machine-name", getInstanceRegistryPath() + "/instance_server/");
    }

    public void registryLoad() throws PssInternalException {
        copy(false);
    }
    
    private void copy(boolean installMode) throws PssInternalException {
    	// The ARM version and library are copied only for ARM technologies; for any other code
    	// those two entries are left alone.
    	if (m_technologyCode.isArmTechnology()) {
    		m_armVersion.copy(getSetupProcess(), installMode);
            m_armLibrary.copy(getSetupProcess(), installMode);
    	}
    	
        m_sdkCollectorServer.copy(getSetupProcess(), installMode);
        m_sdkInstanceName.copy(getSetupProcess(), installMode);
        m_sdkInstanceServer.copy(getSetupProcess(), installMode);
    }

    private String getInstanceRegistryPath() throws PssInternalException {
        SetupProcessTier setupProcess = (SetupProcessTier)getSetupProcess();
        String instanceServerName = setupProcess.getInstanceServerName();
        String instanceName = setupProcess.getInstanceName();

        // With technology code c, server srv1 and instance inst1, the path is
        // /registry/instances/c/srv1/inst1.
        return "/registry/instances/" + m_technologyCode.getCode() + "/" + instanceServerName + "/" + instanceName;
    }
}
