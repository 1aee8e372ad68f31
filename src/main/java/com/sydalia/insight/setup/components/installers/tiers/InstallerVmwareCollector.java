/*
 * Installs and edits the VMware collector component by running two scripts on the component's
 * server. Both scripts share one input built from the setup process's vCenter settings. Install
 * and edit both go through the private doInstall and differ only in the setup mode they pass. The
 * time estimates are 5 for install, edit and uninstall.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.insight.setup.components.processes.SetupProcessTierVmware;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerVmwareCollector extends InstallerComponent
{
	// constructor
	public InstallerVmwareCollector(SetupProcess pSetupProcess, ComponentInstallation pComponentInstall) throws PssInternalException
	{
		super(pSetupProcess, pComponentInstall);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		doInstall(FactorySetupMode.EDIT);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		doInstall(FactorySetupMode.INSTALL);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		SetupProcessTierVmware process = (SetupProcessTierVmware)getSetupProcess();
		
		ScriptInput scriptInput = new ScriptInput();
		// Uninstall gathers only the instance name and the server machine name from the process.
		scriptInput.addLineDirect("instance-name", process);
		scriptInput.addLineDirect("instance-server-machine-name", process);
	}
	
	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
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
	
	// do install
	private void doInstall(SetupMode pSetupMode) throws PssInternalException
	{
		// The cast needs a SetupProcessTierVmware; any other process type throws
		// ClassCastException.
		SetupProcessTierVmware process = (SetupProcessTierVmware)getSetupProcess();
		
		ScriptInput scriptInput = new ScriptInput();
		// Auto input is turned off and every line below is added explicitly, starting with the
		// component server's installation folder as a bare value without a parameter name.
		scriptInput.setAutoInput(false);
		scriptInput.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		scriptInput.addLineDirect("instance-name", process);
		scriptInput.addLineDirect("vmware-center-port", getSetupProcess());
		scriptInput.addLineDirect("vmware-center-user", getSetupProcess());
		scriptInput.addLineDirect("vmware-center-encrypted-password", getSetupProcess());
		scriptInput.addLineDirect("instance-server-machine-name", process);
		scriptInput.addLineDirect("vmware-center-use-ssl-configuration", getSetupProcess());
		scriptInput.addLineDirect("vmware-center-ssl-use-certificate", getSetupProcess());
		scriptInput.addLineDirect("vmware-center-exclude-servers", getSetupProcess());

		// is-vc-install runs first, then is-vc-action-items with the same input object; the two
		// calls differ only in their last flag.
		runScriptOnComponentServer("is-vc-install", scriptInput, true, false);
		runScriptOnComponentServer("is-vc-action-items", scriptInput, true, true);
	}
}
