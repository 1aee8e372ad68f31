/*
 * Installs, edits and uninstalls the .NET collector by filling a ScriptInput from the .NET tier
 * process's parameters and running named scripts on the component server in a fixed order. Install
 * and edit share one private routine that differs only in the setup-mode code it passes. Edit runs
 * that routine only when the instance type is not WEB, and its time estimate follows the same
 * rule. Uninstall builds a smaller input and runs two scripts. Each path casts the setup process
 * to SetupProcessTierDotNet, so this installer must be driven by that process type.
 */
package com.sydalia.dotnet.setup.components.installers;

import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerUtilities;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class InstallerDotNetCollector extends InstallerComponent
{

	public InstallerDotNetCollector(SetupProcess process, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(process, componentInstallation);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		doInstall(FactorySetupMode.INSTALL);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		SetupProcessTierDotNet process = (SetupProcessTierDotNet) getSetupProcess();
		Parameters parameters = process.getParameters();

		if (runScripts(parameters))
		{
			doInstall(FactorySetupMode.EDIT);
		}
	}

	/**
	 * Decides whether an edit does any work. It returns false only when the type parameter matches
	 * DotNetInstanceType.WEB. A WEB instance is therefore left untouched on edit, while any other
	 * type is re-run through the install scripts in EDIT mode.
	 */
	private boolean runScripts(Parameters parameters) throws PssInternalException
	{
		String type = parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_TYPE, true);
		if (DotNetInstanceType.WEB.equals(type))
		{
			return false;
		}
		return true;
	}

	private void doInstall(SetupMode setupMode) throws PssInternalException
	{
		SetupProcessTierDotNet process = (SetupProcessTierDotNet) getSetupProcess();
		Parameters parameters = process.getParameters();

		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		// parameters
		scriptInput.addLine("home-dir", process.getInstanceDbServer().getInstallationFolder());
		// Only install and edit send an instance id. The uninstall input has no such line.
		scriptInput.addLine("instance-id", process.getAllocatedInstanceId(true));
		scriptInput.addLine("instance-name", process.getInstanceName());
		scriptInput.addLine("process-name", parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_PROCESS_NAME, true));

		String type = parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_TYPE, true);
		scriptInput.addLine("type", type);

		(new InstallerUtilities()).addAmountOfAgents(scriptInput, "agents-amount", getComponentInstallation(), false, false);

		// The mode code is upper-cased before it is sent, so INSTALL and EDIT reach the script in
		// capitals whatever case getCode returns.
		scriptInput.addLine("install-mode", EnhancedString.upper(setupMode.getCode()));

		// Only WEB instances carry the application name and the application pool name, both read
		// from the process parameters.
		if (DotNetInstanceType.WEB.equals(type))
		{
			scriptInput.addLine("application-name", parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_APPLICATION_NAME, true));
			scriptInput.addLine("application-pool-name", parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_APPLICATION_POOL, true));
		}

		// These four keys are sent as empty strings on every install and edit, whatever the
		// instance type.
		scriptInput.addLine("sql-server-instance-name", "");
		scriptInput.addLine("userid", "");
		scriptInput.addLine("password", "");
		scriptInput.addLine("db-names", "");

		// The three scripts run in this order with the same input. Only the last call passes true
		// as its final argument.
		runScriptOnComponentServer("dn-col-install", scriptInput, true, false);
		runScriptOnComponentServer("dn-col-post-install", scriptInput, true, false);
		runScriptOnComponentServer("dn-col-install-action-items", scriptInput, true, true);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		SetupProcessTierDotNet process = (SetupProcessTierDotNet) getSetupProcess();
		Parameters parameters = process.getParameters();

		// Mirrors the install input, but has no instance id and no install mode. Of the empty
		// keys, only the SQL server key is sent. For a WEB instance, only the application name is
		// added, without the pool.
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);

		// parameters
		scriptInput.addLine("home-dir", process.getInstanceDbServer().getInstallationFolder());
		scriptInput.addLine("instance-name", process.getInstanceName());
		scriptInput.addLine("process-name", parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_PROCESS_NAME, true));

		String type = parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_TYPE, true);
		scriptInput.addLine("type", type);

		(new InstallerUtilities()).addAmountOfAgents(scriptInput, "agents-amount", getComponentInstallation(), true, false);

		scriptInput.addLine("sql-server-instance-name", "");

		if (DotNetInstanceType.WEB.equals(type))
		{
			scriptInput.addLine("application-name", parameters.getParameterValue(SetupProcessTierDotNet.PARAMETER_APPLICATION_NAME, true));
		}

		runScriptOnComponentServer("dn-col-uninstall", scriptInput, true, false);
		runScriptOnComponentServer("dn-col-uninstall-action-items", scriptInput, true, true);
	}

	@Override
	protected InstallerPriority getPriority()
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		// The install estimate is a fixed 15 whatever the parameters, and uninstall is a fixed 10.
		return 15;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 10;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		// Edit costs as much as an install when runScripts allows it, for example 15 for a GENERAL
		// instance. It costs 0 for a WEB instance, where doEdit does nothing.
		if (runScripts(getSetupProcess().getParameters()))
			return getTimeEstimationInstall();

		return 0;
	}
}
