/*
 * Registers a remote server entity by name through the setup process proxy on install, and removes
 * it on delete or uninstall. The name is fixed at construction. The one-argument constructor reads
 * it from a SetupProcessTierRemote, and the two-argument one takes it directly. Each action builds
 * a fresh EntityRemoteServer from proxy and name with a null third argument. Delete passes true to
 * removeIfRequired and reports progress, while uninstall passes false and reports none.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.setup.core.entities.EntityRemoteServer;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceRemoteServer extends InstallerProcessOnce {

	private static final int TIME_FOR_COMMIT_REMOTE_SERVER = 1;
	
	/**
	 * Server name shared by all three actions; it is set once in a constructor and never changed.
	 */
	private String m_serverName;

	@Override
	protected void doEdit() throws PssInternalException {		
	}

	/***********************************************************************************************
	 * C'tor
	 **********************************************************************************************/
	public InstallerInstanceRemoteServer(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		// The cast fails with ClassCastException unless the process is a SetupProcessTierRemote;
		// the two-argument constructor avoids this requirement.
		SetupProcessTierRemote setupProcessAppTierRemote = (SetupProcessTierRemote) getSetupProcess();
		m_serverName = setupProcessAppTierRemote.getInstanceServerName();
	}

	/***********************************************************************************************
	 * C'tor
	 **********************************************************************************************/
	public InstallerInstanceRemoteServer(SetupProcess setupProcess, String serverName) throws PssInternalException {
		super(setupProcess);
		m_serverName = serverName;
	}

	@Override
	protected void doInstall() throws PssInternalException {
		EntityRemoteServer remoteServer = new EntityRemoteServer(getSetupProcess().getProxy(), 
																 m_serverName, 
																 null);
		// addNew, unlike the removals, has no "if required" form here, so install always attempts
		// the add.
		remoteServer.addNew();

		getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT_REMOTE_SERVER, "addon commit done");
	}
	
	@Override
	protected void doDelete() throws PssInternalException {
		EntityRemoteServer remoteServer = new EntityRemoteServer(getSetupProcess().getProxy(), 
																 m_serverName, 
																 null);
		// true here and false in doUninstall is the only difference between the two removal paths.
		remoteServer.removeIfRequired(true );

		getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT_REMOTE_SERVER, "addon commit done");
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		EntityRemoteServer remoteServer = new EntityRemoteServer(getSetupProcess().getProxy(), 
																 m_serverName, 
																 null);
		remoteServer.removeIfRequired(false);
	}

	@Override
	protected InstallerPriority getPriority() {
		// Scheduled in the remote-server install slot rather than a commit slot.
		return InstallerPriority.INSTALL_SERVER_REMOTE;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_COMMIT_REMOTE_SERVER;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_COMMIT_REMOTE_SERVER;
	}
}
