/*
 * Installer for the PW focal component, built on the standard focal installer. Install runs
 * SchemaInstallScript, then the standard install, then switches PmdbManager to the database.
 * Uninstall reverses the order: the standard uninstall runs first and the schema script runs
 * afterwards. Service identifiers, priority and time estimate are supplied through overrides.
 */
package com.sydalia.pw.setup.components.installers;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.predefined.InstallerFocalStandard;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerPwFocal extends InstallerFocalStandard {

	// CTOR

	public InstallerPwFocal(SetupProcess setupProcess,
													ComponentInstallation componentInstallation)
																															throws PssInternalException {
		super(RegisteredProductPw.TYPE_FOCAL, setupProcess,
					componentInstallation);
	}

	// OVERRIDDEN METHODS

	@Override
	protected boolean runScriptOnlyOnWindows() {
		return true;
	}

	@Override
	protected String getInstallServiceId() throws PssInternalException {
		return "pw-create-service";
	}

	@Override
	protected String getUninstallServiceId() {
		return "pw-uninstall";
	}

	@Override
	protected String getUninstallActionItemsServiceId() {
		// Returning null means no service id is given for uninstall action items.
		return null;
	}

	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_ABOVE_NORMAL;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {

		// The time estimate is twice the standard one, for example 60 if the parent returns 30.
		return super.getTimeEstimationInstall() * 2;

	}

	@Override
	protected void doInstall() throws PssInternalException {
		// The script is created with the infrastructure product code, not PW's own code, together
		// with this installer's component installation.
		final SchemaInstallScript schemaInstallScript = new SchemaInstallScript(getSetupProcess(), RegisteredProductInfrastructure.PRODUCT_CODE, getComponentInstallation());
		schemaInstallScript.doWork();

		// The schema script must finish before the standard install runs, because any exception
		// from doWork stops the install before it reaches this call.
		super.doInstall();

		// The database switch happens only after both the schema script and the standard install
		// have succeeded.
		PmdbManager.getInstance().switchToDb(getSetupProcess(), true);
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		// Here the standard uninstall runs before the schema script, which is the opposite order
		// to doInstall.
		super.doUninstall();

		SchemaInstallScript schemaInstallScript = new SchemaInstallScript(getSetupProcess(), RegisteredProductInfrastructure.PRODUCT_CODE, getComponentInstallation());
		schemaInstallScript.doWork();
	}

}
