/*
 * Installs, edits and removes the collector component by running scripts on the server where the
 * focal component is installed. Each action finds that server through
 * RegisteredProductSap.TYPE_FOCAL on the process proxy and passes its installation folder to the
 * script as i3-home. Edit simply repeats install.
 */
package com.sydalia.sap.setup.components.installers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerSapCollector extends InstallerComponent
{

	public InstallerSapCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doInstall() throws PssInternalException
	{		
		DbServer focalServer = RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
		
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLine("i3-home",focalServer.getInstallationFolder());
		
		runScriptOnComponentFocalServer("sp-spcol-action-items", scriptInput, true, true);
	}
	

	@Override
	protected void doEdit() throws PssInternalException 
	{
	    doInstall();
	}

	@Override
	protected void doUninstall() throws PssInternalException 
	{
		DbServer focalServer = RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
		
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLine("i3-home",focalServer.getInstallationFolder());
		
		// Uninstall runs two scripts in order, sp-spcol-uninstall then
		// sp-spcol-uninstall-action-items, both with the same ScriptInput. The first is called
		// with false as its last flag, where the second script and the install script pass true.
		runScriptOnComponentFocalServer("sp-spcol-uninstall", scriptInput, true, false);
		runScriptOnComponentFocalServer("sp-spcol-uninstall-action-items", scriptInput, true, true);
	}	

    @Override
    protected int getTimeEstimationInstall() throws PssInternalException 
    {
        // Install and edit report 5 as their time estimate and uninstall reports 10, because edit
        // returns the install figure.
        return 5;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException 
    {
        return 10;
    }

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
	    return getTimeEstimationInstall();
	}

	@Override
    protected InstallerPriority getPriority() throws PssInternalException 
    {
        return InstallerPriority.INSTALL_NORMAL;
    }

}
