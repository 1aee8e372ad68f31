/*
 * Runs the 'ud-instance-install-actions' script on the collector's server. It sends the common
 * input from InstallerDb2Collector plus the cluster type and the manual-schema flag. Edit reruns
 * the same script, and uninstall does nothing. Its priority is INSTALL_BELOW_NORMAL, while the
 * collector installer uses INSTALL_ABOVE_NORMAL.
 */
package com.sydalia.db2.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDb2CollectorActionItems extends InstallerComponent
{
	/**
	 * A field initializer runs after the super constructor, so getSetupProcess() is already
	 * available here; the flag is read once per installer.
	 */
	private boolean m_manualSchema = RegistryWrapper.getValueBoolean("/registry/products/infrastructure/setup/manual-schema-settings/manual-db2", getSetupProcess());

	public InstallerDb2CollectorActionItems(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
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
		ScriptInput input = InstallerDb2Collector.getScriptInput((SetupProcessTier) getSetupProcess());
		SetupProcessTier setupProcess = (SetupProcessTier) getSetupProcess();
		// Reads the cluster type directly, the same value InstallerDb2Collector adds through its
		// private helper.
		input.addLine("db2-cluster-type", setupProcess.getParameters().getParameterValue("db2-cluster-type", true));
		input.addLine(InstallerDb2Collector.PARAMETER_DB2_MANUAL_SCHEMA_INSTALL, m_manualSchema);
		runScriptOnComponentServer("ud-instance-install-actions", input, false, false);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{

	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_BELOW_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 5;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 5;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 0;
	}
}
