/*
 * Installs and uninstalls the web collector by running a setup script against the collector
 * database server of the web tier process. All work is skipped when the server named by
 * "collector-server-machine-name" is the server where the focal component is installed. Install is
 * also skipped when a new-collector installation is already recorded for that server. Uninstall
 * runs only when that installation has exactly one instance left. Each check looks up the server
 * by the same parameter through the setup process's proxy, and edit does nothing.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;

public class InstallerWebNewCollector extends InstallerComponent
{
	public InstallerWebNewCollector(SetupProcess p_setupProcess, ComponentInstallation p_componentInstallation) throws PssInternalException
	{
		super(p_setupProcess, p_componentInstallation);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// Install runs once per server: a recorded new-collector installation on the target server
		// means the script already ran there.
		if (isAlreadyInstalledOnThisServer())
			return;

		if (isWebFocalServer())
			return;
		
		// The cast requires the running process to be a SetupProcessTierWeb, because only that
		// type supplies the collector database server the script runs against.
		SetupProcessTierWeb process = (SetupProcessTierWeb) getSetupProcess();
		
		ScriptInput input;
		input = new ScriptInput();
		input.setAutoInput(false);
		// The script targets the collector database server held by the process, not the server
		// looked up from the parameter in the checks above.
		ScriptInstallation script = new ScriptInstallation(getSetupProcess(), "ww-install-web-collector", input, process.getCollectorDbServer());
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		if (isWebFocalServer())
			return;
		
		// With two instances still recorded, the count is 2, so the shared collector stays in
		// place and only the last instance's uninstall runs the script.
		if (isLastInstance() == false)
			return;
		
		SetupProcessTierWeb process = (SetupProcessTierWeb) getSetupProcess();
		
		ScriptInput input;
		input = new ScriptInput();
		input.setAutoInput(false);
		ScriptInstallation script = new ScriptInstallation(getSetupProcess(), "ww-uninstall-web-collector", input, process.getCollectorDbServer());
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	/**
	 * Unlike isAlreadyInstalledOnThisServer, this lookup passes true as the final flag, and its
	 * result is used without a null check.
	 */
	private boolean isLastInstance() throws PssInternalException
	{
		DbProxy dbProxy = getSetupProcess().getProxy();
		String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);

		DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(dbServer, RegisteredProductWeb.PRODUCT_CODE, 
								RegisteredProductWeb.INSTALLATION_NEW_COLLECTOR, false, true);
		
		// Exactly one instance gives true; zero, two or more give false.
		if (dbInstallation.getInstallationInstances(false).size() == 1)
			return true;
		
		return false;
	}

	private boolean isAlreadyInstalledOnThisServer() throws PssInternalException
	{
		DbProxy dbProxy = getSetupProcess().getProxy();
		String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, true);
		
		DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(dbServer, RegisteredProductWeb.PRODUCT_CODE, 
						RegisteredProductWeb.INSTALLATION_NEW_COLLECTOR, false, false);
		if (dbInstallation == null)
			return false;
		
		return true;
	}

	private boolean isWebFocalServer() throws PssInternalException
	{
		String server = getParameters().getParameterValue("collector-server-machine-name", true);
		// The name of the server where the focal component is installed is compared to the
		// parameter with equals, so the match is exact and case-sensitive.
		if (RegisteredProductWeb.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy()).getName().equals(server))
			return true;
		return false;
	}
	
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 5;
	}
	
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 5;
	}
	
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}
			
	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}
}
