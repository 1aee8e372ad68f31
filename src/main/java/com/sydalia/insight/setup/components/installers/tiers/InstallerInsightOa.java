/*
 * Installs, edits and removes an OA-technology instance component on its server. Each step feeds a
 * line-based ScriptInput to a named server script through runScriptOnComponentServer. Install runs
 * three scripts in a fixed order: verify, install, then action items. Verify and install both use
 * one prefix built from the server name and the instance-name parameter. Edit reruns the whole
 * install path, and uninstall runs an uninstall script followed by its own action-items script.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightOa extends InstallerComponent
{
	public InstallerInsightOa(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		// Edit has no logic of its own, so changing an instance repeats verify, install and action
		// items; getTimeEstimationEdit matches this by returning the install estimate.
		doInstall();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		String instanceName = getSetupProcess().getParameters().getParameterValue("instance-name", true);
		// For server "srv1" and instance-name "orcl" the prefix is
		// "/transient/instances/oa/srv1/orcl"; verify and install both receive it, so they address
		// the same instance keys.
		String prefix = "/transient/instances/oa/" + getComponentInstallation().getServer().getName() + "/" + instanceName;
		installVerify(prefix);
		install(prefix);
		installActionItems();
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		// Counts the OA-technology instances the server still lists and passes that number as a
		// value for the uninstall script.
		input.addLine("amount_of_instances_left_on_server", getComponentInstallation().getServer().getInstances(false).filterByTechnology(RegisteredProductOracle.TECHNOLOGY_OA).size());
		new InsightInstallerUtilities().addAmountOfAgents(input, getComponentInstallation());
		runScriptOnComponentServer("is-oa-uninstall", input, true, false);

		// A new ScriptInput is built so the action-items script gets only the installation folder
		// and none of the count lines added for the uninstall script.
		input = new ScriptInput();
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		runScriptOnComponentServer("is-oa-uninstall-action-items", input, true, true);
	}

	private void installVerify(String prefix) throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		input.addLineWithoutValue(prefix);
		input.addLine(prefix + "/oa_collection_mode", getSetupProcess().getParameters().getParameterValue("oa-form-mode", true));
		// Stays "0" unless the server already has at least one installation of the J2EE collector
		// type, in which case "1" is sent.
		String exists = "0";
		if (getComponentInstallation().getServer().getInstallations(false).filterByInstallationType(RegisteredProductJ2ee.INSTALLATION_COLLECTOR).size() > 0)
		{
			exists = "1";
		}
		input.addLine("is_j2ee_exists", exists);
		// Always sent as the constant "1", whatever the server holds.
		input.addLine("is_tcp_exists", "1");
		runScriptOnComponentServer("is-oa-verify", input, true, false);
	}

	private void install(String prefix) throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		input.addLineWithoutValue(prefix);
		runScriptOnComponentServer("is-oa-install", input, true, false);
	}

	private void installActionItems() throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		// Always "0" from this installer.
		input.addLine("is-action-upgrade", "0");
		runScriptOnComponentServer("is-oa-action-items", input, true, true);
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return getTimeEstimationInstall();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 15;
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
