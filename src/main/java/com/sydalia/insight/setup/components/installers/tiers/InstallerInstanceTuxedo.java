/*
 * Keeps a Tuxedo application-tier instance's settings in the setup registry, under a path built
 * from the tier's server and instance names. Five registry parameters share that base path.
 * registryAdd and registryEdit create the directory, copy the parameters in install mode and sync
 * the files to the process's proxy. registryLoad copies them with install mode off, and
 * registryRemove deletes the whole directory. When the install-network parameter is true,
 * registryAdd also creates a host entry under the shared hosts path.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierLocal;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceTuxedo extends InstallerInstance
{
	// fields
	private RegistryParameter m_tuxedoDomain = new RegistryParameter("tuxedo-domain",                  getInstanceRegistryPath() + "/tux_domain/");
	private RegistryParameter m_tuxedoDirectory = new RegistryParameter("tuxedo-directory",            getInstanceRegistryPath() + "/tux_dir/");
	private RegistryParameter m_tuxedoVersion = new RegistryParameter("tuxedo-version",                getInstanceRegistryPath() + "/tux_version/");
	private RegistryParameter m_tuxedoConfigFile = new RegistryParameter("tuxedo-config-file",        getInstanceRegistryPath() + "/tux_config/");
	private RegistryParameter m_tuxedoUserId = new RegistryParameter("tuxedo-user-id",                getInstanceRegistryPath() + "/tux_uid/");
	
	// constructor
	public InstallerInstanceTuxedo(SetupProcess pSetupProcess) throws PssInternalException
	{
		super(pSetupProcess);
	}
	
	@Override
	public void registryAdd() throws PssInternalException
	{
		// create registry dir
		String insightTierBasePath = getInstanceRegistryPath();
		RegistryWrapper.createDir(insightTierBasePath, getSetupProcess());
		// The copies run after the directory exists; true is the install-mode flag, where
		// registryLoad passes false.
		copy(true);
		
		// register the host when network install is requested
		boolean install_network = getParameters().getParameterValueAsBooleanWithDefault("install-network", false);
		// install-network defaults to false when absent, so the host entry is written only when it
		// is set to true; this branch needs the process to be a SetupProcessTierTuxedo.
		if (install_network == true)
		{
			String hostRegistryPath = InstallerInstanceOther.INSIGHT_HOSTS_PATH;
			hostRegistryPath += ((SetupProcessTierTuxedo)getSetupProcess()).getInstanceServerName();
			RegistryWrapper.createDir(hostRegistryPath, getSetupProcess());
			RegistryWrapper.setValue(hostRegistryPath + InstallerInstanceOther.INSIGHT_PCS_DYP_QUEUE_SIZE_PATH_SUFFIX, "100", getSetupProcess());
			// The host directory gets its own sync call to the same proxy, made before the
			// instance directory is synced.
			QuickRegistryFileSync.syncFileToProxyByPath(hostRegistryPath, getSetupProcess().getProxy().getId(), false);
		}
		
		// sync registry files
		QuickRegistryFileSync.syncFileToProxyByPath(insightTierBasePath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	public void registryRemove() throws PssInternalException
	{
		String insightTierBasePath = getInstanceRegistryPath();
		RegistryWrapper.delete(insightTierBasePath, getSetupProcess());
	}
	
	@Override
	public void registryEdit() throws PssInternalException
	{
		// Edit runs the full add path, so it recreates the directory, recopies every parameter and
		// repeats the host entry and both syncs.
		registryAdd();
	}
	
	public void registryLoad() throws PssInternalException
	{
		copy(false);
	}
	
	// copy
	private void copy(boolean pInstall_mode) throws PssInternalException
	{
		m_tuxedoDomain.copy(getSetupProcess(), pInstall_mode);
		m_tuxedoDirectory.copy(getSetupProcess(), pInstall_mode);
		m_tuxedoVersion.copy(getSetupProcess(), pInstall_mode);
		m_tuxedoConfigFile.copy(getSetupProcess(), pInstall_mode);
		m_tuxedoUserId.copy(getSetupProcess(), pInstall_mode);
	}
	
	// getInstanceRegistryPath
	private String getInstanceRegistryPath() throws PssInternalException
	{
		// The cast needs a SetupProcessTierLocal; any other process type throws ClassCastException
		// here, and so also during field initialization, since every field path goes through this
		// method.
		SetupProcessTier processAppTier = (SetupProcessTierLocal)getSetupProcess();
   		String server = processAppTier.getInstanceServerName();
   		String instance = processAppTier.getInstanceName();
		return "/registry/instances/tuxedo/" + server + "/" + instance;
	}
}
