/*
 * Runs the 'ud-install-storage' script once per setup process, on the server of the storage
 * component it was built with. The input carries the instance server, the instance name and the
 * storage type code. Nothing runs when the 'install-storage' parameter is false, edit repeats
 * install, and uninstall has no body.
 */
package com.sydalia.db2.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDb2Storage extends InstallerProcessOnce
{
	/**
	 * Kept because the InstallerProcessOnce constructor takes only the process; it supplies both
	 * the target server and the storage type.
	 */
	ComponentInstallation	m_storageInstallation;

	public InstallerDb2Storage(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess);
		m_storageInstallation = componentInstallation;
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		doInstall();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		// Returns early: with install-storage false, no input is built and no script runs.
		if (!process.getParameters().getParameterValueAsBoolean("install-storage", true))
			return;

		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("db-server", process.getInstanceServerName());
		input.addLine("db-instance", process.getInstanceName());
		// The storage type is sent as the code of the component's installation type.
		input.addLine("storage-type", m_storageInstallation.getComponentInstallationType().getInstallationCode().getCode());

		// Runs on the storage component's server, not on the instance server named in the input.
		ScriptInstallation script = new ScriptInstallation(process, "ud-install-storage", input, m_storageInstallation.getServer());
		script.invoke();

	}

	@Override
	protected void doUninstall() throws PssInternalException
	{

	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		// Edit costs the same as install because it runs the same code.
		return getTimeEstimationInstall();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 5;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 5;
	}
}
