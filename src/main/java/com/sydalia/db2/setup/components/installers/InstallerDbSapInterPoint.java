/*
 * Runs Db2 scripts for the SAP inter point on the component's server, using the common input from
 * InstallerDb2Collector.getScriptInput. Install and edit run 'ud-sap-action-items', while
 * uninstall runs 'ud-restart-collector'. Install and edit are estimated at zero and uninstall at
 * five.
 */
package com.sydalia.db2.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDbSapInterPoint extends InstallerComponent
{
	public InstallerDbSapInterPoint(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		doInstall();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		// Needs a SetupProcessTier. The shared input carries the collector machine, instance,
		// database, credentials, port, partition and server full name.
		ScriptInput input = InstallerDb2Collector.getScriptInput((SetupProcessTier) getSetupProcess());
		runScriptOnComponentServer("ud-sap-action-items", input, false, false);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		ScriptInput input = InstallerDb2Collector.getScriptInput((SetupProcessTier) getSetupProcess());
		// Uninstall only restarts the collector through a script, using the same common input as
		// install.
		runScriptOnComponentServer("ud-restart-collector", input, false, false);
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 5;
	}
}
