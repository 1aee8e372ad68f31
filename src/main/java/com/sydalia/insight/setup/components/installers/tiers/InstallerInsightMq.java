/*
 * Installs and removes an MQ tier instance on the component server. Each path runs a main script
 * and then an action-items script, and the action-items input holds the MQ settings from the setup
 * parameters. Both paths cast the setup process to SetupProcessTierMq, so this installer works
 * only inside that process type. Edit repeats the full install.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.installers.InsightInstallerUtilities;
import com.sydalia.insight.setup.components.processes.SetupProcessTierMq;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightMq extends InstallerComponent {

	public InstallerInsightMq(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException {
		// There is no separate edit script; an edit runs both install scripts again.
		doInstall();
	}

	@Override
	protected void doInstall() throws PssInternalException {
		// A setup process of any other type throws ClassCastException here.
		SetupProcessTierMq setupProcessTierMq = (SetupProcessTierMq)getSetupProcess();

		ScriptInput scriptInput = new ScriptInput();
		// This input keeps the default auto-input setting, while the other inputs in this class
		// turn it off.
		scriptInput.addLineWithoutValue(setupProcessTierMq.getInstanceDbServer().getInstallationFolder());
		runScriptOnComponentServer("is-mq-install", scriptInput, true, false);
		// The action-items script gets a fresh input and runs only after the main install script
		// has returned.
		scriptInput = getActionItemsScriptInput(setupProcessTierMq);
		runScriptOnComponentServer("is-mq-action-items-for-install", scriptInput, true, true);		
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		SetupProcessTierMq setupProcessTierMq = (SetupProcessTierMq)getSetupProcess();
		DbServer dbServer = setupProcessTierMq.getInstanceDbServer();
		
		ScriptInput scriptInput = new ScriptInput();
		// Lines are added in a fixed order: install folder, instance path, then the agent count.
		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(dbServer.getInstallationFolder());
		// This path uses the DB server's name, while the action-items path uses the collector
		// server name; e.g. server "s1" and instance "q1" give "/instances/mq/s1/q1", with no
		// trailing slash.
		scriptInput.addLineWithoutValue("/instances/mq/" + dbServer.getName() + "/" + setupProcessTierMq.getInstanceName());
		// Appends the agent-count line that the uninstall script reads.
		new InsightInstallerUtilities().addAmountOfAgents(scriptInput, getComponentInstallation());
		runScriptOnComponentServer("is-mq-uninstall", scriptInput, true, false);
		// Uninstall reuses the same action-items input as install but feeds it to the uninstall
		// action-items script.
		scriptInput = getActionItemsScriptInput(setupProcessTierMq);
		runScriptOnComponentServer("is-mq-uninstall-action-items", scriptInput, true, true);		
	}

	private ScriptInput getActionItemsScriptInput(SetupProcessTierMq setupProcessTierMq)
			throws PssInternalException {
		ScriptInput scriptInput = new ScriptInput();
		// Auto input is turned off, so the script receives only the lines added here.
		scriptInput.setAutoInput(false);
		Parameters parameters = setupProcessTierMq.getParameters();
		scriptInput.addLineWithoutValue(setupProcessTierMq.getInstanceDbServer().getInstallationFolder());
		// The trailing slash lets the keys below be joined directly, e.g.
		// "/instances/mq/c1/q1/mq_home".
		String path = "/instances/mq/" + setupProcessTierMq.getCollectorServerName() + "/" + setupProcessTierMq.getInstanceName() + "/";
		scriptInput.addLineWithoutValue(path);
		// The three MQ settings are read from the setup parameters with the flag set to true.
		scriptInput.addLine(path + "mq_home", parameters.getParameterValue("mq-home-directory", true));
		scriptInput.addLine(path + "mq_lib", parameters.getParameterValue("mq-library", true));
		scriptInput.addLine(path + "mq_qmgr_name", parameters.getParameterValue("mq-queue-manager-name", true));
		// The allocated instance id is written under a fixed i3fp properties key, not under the
		// instance path.
		scriptInput.addLine("/transient/products/i3fp/install/properties/instance_id", setupProcessTierMq.getAllocatedInstanceId(true));
		return scriptInput;
	}


	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Edit runs the install scripts, so it reports the install estimate of 10.
		return getTimeEstimationInstall();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 10;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 10;
	}

}
