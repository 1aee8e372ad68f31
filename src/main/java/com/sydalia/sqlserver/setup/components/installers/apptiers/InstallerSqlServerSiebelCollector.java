/*
 * Installs the SQL Server Siebel collector component by running two scripts on the component's
 * server. The first, sq-siebel-install, receives the Siebel path keyed by the collector machine
 * name. The second, sq-siebel-action-items, receives the server's installation folder. Edit
 * repeats the full install, and uninstall runs a single script that is given that folder as
 * i3-home.
 */
package com.sydalia.sqlserver.setup.components.installers.apptiers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;

public class InstallerSqlServerSiebelCollector extends InstallerComponent {
	
	public InstallerSqlServerSiebelCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}
	
	@Override
	protected void doEdit() throws PssInternalException {
		doInstall();
	}
	
	@Override
	protected void doInstall() throws PssInternalException {
		Parameters parameters = getSetupProcess().getParameters();
		
		ScriptInput inputParams = new ScriptInput();
		inputParams.setAutoInput(false);
		// A single line is built from two required parameters; for example, machine HOSTA and path
		// C:\siebel give /transient/instances/siebel/HOSTA/path C:\siebel.
		inputParams.addLineWithoutValue("/transient/instances/siebel/" + parameters.getParameterValue("collector-server-machine-name",true) + "/path " +
								  		 parameters.getParameterValue(SetupProcessTierSiebel.PARAMETER_SIEBEL_PATH, true));

		runScriptOnComponentServer("sq-siebel-install", inputParams, true, false);
		
		inputParams = new ScriptInput();
		inputParams.setAutoInput(false);
		// The second script gets a fresh input whose only line is the installation folder with no
		// key, whereas the uninstall input labels the same folder i3-home.
		inputParams.addLineWithoutValue(getComponentInstallation().getServer().getInstallationFolder());
		
		// Among this class's script runs, only this call passes true as the last flag.
		runScriptOnComponentServer("sq-siebel-action-items", inputParams, true, true);
	}
	
	
	@Override
	protected void doUninstall() throws PssInternalException {
		ScriptInput inputParams = new ScriptInput();
		inputParams.setAutoInput(false);
		inputParams.addLine("i3-home", getComponentInstallation().getServer().getInstallationFolder());
		
		runScriptOnComponentServer("sq-sqsbl-uninstall", inputParams, true, false);
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------- ;

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		return InstallerPriority.INSTALL_NORMAL;
	}

	
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// Edit's estimate follows install's 10 because doEdit runs doInstall; uninstall is
		// estimated at 5.
		return getTimeEstimationInstall();
	}

	
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 10;
	}

	
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 5;
	}
}
