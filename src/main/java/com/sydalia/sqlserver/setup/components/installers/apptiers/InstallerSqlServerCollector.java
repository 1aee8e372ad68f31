/*
 * Installs, edits and uninstalls the SQL Server collector component by running scripts on the
 * component's server and refreshing OS authentication. Install runs the install script with the
 * instance name, then handles authentication and queues the PeopleSoft action item. Edit skips the
 * script and does only those last two steps. Uninstall handles authentication first, then runs an
 * uninstall script followed by a second script for the action items. Whether the component is
 * installed is judged by looking up a DbInstallation on the collector DbServer.
 */
package com.sydalia.sqlserver.setup.components.installers.apptiers;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.services.core.setup.SetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

public class InstallerSqlServerCollector extends InstallerComponent {

	public InstallerSqlServerCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException {

		// handle os authentication
		new SetupProcessWithOsAuthetication(getSetupProcess()).handleOsAuthentication(getComponentInstallation(), null, false);

		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();

		addActionItems(setupProcess);
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected void doInstall() throws PssInternalException {

		// The script receives a single line holding just the instance name, built by
		// getInstallationScriptInput.
		ScriptInput inputParams = getInstallationScriptInput();

		runScriptOnComponentServer("sq-install-collector", inputParams, true, false);

		// handle os authentication
		new SetupProcessWithOsAuthetication(getSetupProcess()).handleOsAuthentication(getComponentInstallation(), null, false);

		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();

		// Each install or edit appends one more action item whenever the PeopleSoft flag is on.
		addActionItems(setupProcess);
	}

	// --------------------------------------------------------------------------------------------------------------------
	protected boolean isComponentInstalled(ComponentInstallationType componentInstallationType) throws PssInternalException {
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();
		DbInstallation installation = DbInstallation.loadByServerProductAndType(setupProcess.getCollectorDbServer(), componentInstallationType.getProductCode(),
				componentInstallationType.getInstallationCode(), true, false);
		// Any installation found counts as installed; null, meaning none was loaded, gives false.
		if (installation == null)
			return false;
		return true;
	}

	private void addActionItems(SetupProcessTierSqlServer setupProcess) throws PssInternalException {
		// action item
		Parameters params = setupProcess.getParameters();
		// Queued only when install-psoft-extension is true, the same parameter
		// InstallerInstanceSqlServer uses to install or remove the PeopleSoft extension.
		if (params.getParameterValueAsBoolean("install-psoft-extension", true)) {
			UiMessage uiMsg = new UiMessage(17632, "install PPS trigger");
			ActionItem actionItem = new ActionItem(getComponentInstallation(), getSetupProcess(), uiMsg);
			getSetupProcess().getActionItems().add(actionItem);
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected void doUninstall() throws PssInternalException {

		// handle os authentication
		new SetupProcessWithOsAuthetication(getSetupProcess()).handleOsAuthentication(getComponentInstallation(), null, false);

		ScriptInput inputParams = getInstallationScriptInput();
		// Unlike install, authentication is refreshed before the uninstall script runs.
		runScriptOnComponentServer("sq-sqcol-uninstall", inputParams, true, false);

		// remove action items
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();
		// A second input is built for the action-item script: one i3-home line set to the
		// collector DbServer's installation folder, rather than the instance name.
		inputParams = new ScriptInput();
		inputParams.setAutoInput(false);
		String i3High = setupProcess.getCollectorDbServer().getInstallationFolder();
		inputParams.addLine("i3-home", i3High);
		// Runs after the main uninstall script; its last flag is true here, while the other script
		// calls in this class pass false.
		runScriptOnComponentServer("sq-sqcol-uninstall-action-items", inputParams, true, true);
	}

	// --------------------------------------------------------------------------------------------------------------------

	private ScriptInput getInstallationScriptInput() throws PssInternalException {
		SetupProcessTierSqlServer setupProcess = (SetupProcessTierSqlServer) getSetupProcess();

		ScriptInput inputParams = new ScriptInput();
		inputParams.setAutoInput(false);
		// Automatic input is off, and the instance name, with no key, is the only line added.
		inputParams.addLineWithoutValue(setupProcess.getInstanceName());
		return inputParams;
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		// The estimates are 5 for install, 10 for uninstall and 0 for edit, since edit runs no
		// script.
		return 5;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 10;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_NORMAL;
	}
}
