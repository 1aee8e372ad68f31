/*
 * Installs and uninstalls an OS-level component on its server by running named scripts that
 * receive the server's installation folder. Install runs verify, detect and install with one
 * shared input, then an action-items script with a second input. Uninstall runs an uninstall
 * script and then its action-items script. Edit does nothing and is estimated at zero.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightOs extends InstallerComponent
{
	public InstallerInsightOs(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// This input carries only the installation folder and is reused unchanged by the three
		// scripts that follow, in verify, detect, install order.
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		runScriptOnComponentServer("is-os-verify", input, true, false);
		runScriptOnComponentServer("is-os-detect", input, true, true);
		runScriptOnComponentServer("is-os-install", input, true, false);

		// A fresh input keeps the upgrade and planned flags, both fixed to "0", out of the three
		// earlier scripts.
		input = new ScriptInput();
		input.setAutoInput(false);
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		input.addLine("is-action-upgrade", "0");
		input.addLine("planned", "0");
		runScriptOnComponentServer("is-os-actions-items", input, true, true);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		// The shared helper adds the agent count lines before the planned flag, so they come
		// before it in the input.
		new InsightInstallerUtilities().addAmountOfAgents(input, getComponentInstallation());
		input.addLine("planned", "0");
		runScriptOnComponentServer("is-isos-uninstall", input, true, false);

		// The action-items script gets a new input holding just the installation folder.
		input = new ScriptInput();
		input.setAutoInput(false);
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		runScriptOnComponentServer("is-isos-uninstall-action-items", input, true, true);
		input.addLine("is-action-upgrade", "0");
		input.addLine("planned", "0");
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 20;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 10;
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_NORMAL;
	}
}
