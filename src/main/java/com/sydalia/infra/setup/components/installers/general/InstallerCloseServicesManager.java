/*
 * On Windows servers only, sends a kill-services request through a Script and records the server
 * in a setup parameter, so later calls for the same server skip it. Edit and uninstall delegate to
 * the same logic as install. Uninstall runs this among the first steps, and other modes run it at
 * high install priority.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerCloseServicesManager extends InstallerComponent {
	public static final String KILL_SERVICES_REQUEST = "in-kill-services-manager";
	/**
	 * Names of servers already handled, concatenated as "|name|" entries and kept in the setup
	 * parameters shared by every instance of this installer.
	 */
	private static final String SERVICES_MANAGER_CLOSED_SERVERS_PARAMETER = "services-manager-closed-servers";
	public InstallerCloseServicesManager(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}
	@Override
	protected void doEdit() throws PssInternalException {
		doInstall();
	}
	@Override
	protected void doInstall() throws PssInternalException {
		// Non-Windows servers return at once: no request is sent and nothing is recorded.
		if (!(getComponentInstallation().getServer().getOsFlavor() instanceof OsFlavorWindows)) {
			return;
		}
		Parameters parameters = getSetupProcess().getParameters();
		// closed servers are kept as "|name|" entries
		String p = parameters.getParameterValue(SERVICES_MANAGER_CLOSED_SERVERS_PARAMETER, false);
		if (p != null)
		{
			// The delimiters make the lookup match a whole entry; with p = "|A||B|", server "B" is
			// found through "|B|" and skipped.
			if (p.indexOf("|" + getComponentInstallation().getServer().getName() + "|") != -1)
			{
				return;
			}
		}
		else
		{
			// A missing parameter starts an empty list, so the append below yields "|A|" for a
			// first server "A".
			p = "";
		}
		sendKillServices();
		// The server is recorded only after invoke returns; if the script throws, it is not marked
		// and a later call sends the request again.
		p = p + "|" + getComponentInstallation().getServer().getName() + "|";
		parameters.setParameter(SERVICES_MANAGER_CLOSED_SERVERS_PARAMETER, p);
	}
	private void sendKillServices() throws PssInternalException {
		// The request path comes from the server's full name and port; full name "srv" and port
		// 8080 give "/server_n_port/srv/8080".
		Script script = new Script(getSetupProcess(), InstallerCloseServicesManager.KILL_SERVICES_REQUEST, null, "/server_n_port/" + getComponentInstallation().getServer().getFullName() + "/" + getComponentInstallation().getServer().getPort(), false);
		script.setOldStdoutFormat(false, false);
		script.invoke();
	}
	@Override
	protected void doUninstall() throws PssInternalException {
		doInstall();
	}
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.UNINSTALL_FIRST;
		}
		return InstallerPriority.INSTALL_HIGH;
	}
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 5;
	}
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 5;
	}
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		// The uninstall estimate is 0, although doUninstall does the same work as install.
		return 0;
	}
}
