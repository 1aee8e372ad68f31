/*
 * Installs and uninstalls the storage mapping component by running named scripts on the
 * component's server, each with an empty input. Installation runs three steps in order: the
 * install script, the action-items script named by EMC_ACTION_ITEMS, and then a root action-items
 * script that is skipped on Windows-flavored servers. Editing does nothing, and uninstalling runs
 * a single script.
 */
package com.sydalia.storage.setup.components.installers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerStorageMapping extends InstallerComponent {

	public static final String EMC_ACTION_ITEMS = "st-action-items-emc";

	public InstallerStorageMapping(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException {
		// do nothing
	}

	@Override
	protected void doInstall() throws PssInternalException {
		emcInstall();
		emcActionItems();
		rootActionItems();
	}

	private void emcInstall() throws PssInternalException {

		ScriptInput emcInstall = new ScriptInput();
		// Every script call in this class passes a fresh, empty ScriptInput and the same two false
		// flags.
		runScriptOnComponentServer("st-install", emcInstall, false, false);

	}

	private void emcActionItems() throws PssInternalException {

		ScriptInput actionItems = new ScriptInput();
		runScriptOnComponentServer( EMC_ACTION_ITEMS, actionItems, false, false);

	}

	private void rootActionItems() throws PssInternalException {

		// On a Windows flavor this step returns early, so only the install and action-items
		// scripts run there.
		if ( getComponentInstallation().getServer().getOsFlavor().equals( FactoryOsFlavor.WINDOWS )) {
			return;
		}

		ScriptInput singleton = new ScriptInput();

		runScriptOnComponentServer( "st-action-items-root", singleton, false, false);

	}

	@Override
	protected void doUninstall() throws PssInternalException {
		ScriptInput deinstall = new ScriptInput();
		runScriptOnComponentServer("st-uninstall", deinstall, false, false);


	}

	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_NORMAL;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		// Install is the only operation with a nonzero estimate, 10. Edit and uninstall report 0,
		// even though uninstall runs a script.
		return 10;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

}
