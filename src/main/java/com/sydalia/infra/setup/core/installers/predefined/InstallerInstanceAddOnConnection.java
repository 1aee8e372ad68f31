/*
 * Links the database instance of the tier being set up to an add-on framework installation, which
 * each subclass names through getFrameworkInstallationType. Install adds or updates that link and
 * delete loads and removes it, but both do so only when isRequired finds a focal product code for
 * the instance technology through the process proxy. Both paths cast the setup process to
 * SetupProcessTier, so the installer must be built with such a process. Edit and uninstall do
 * nothing, while install and uninstall each estimate one unit of work.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallerInstanceAddOnConnection extends InstallerProcessOnce {

	/**
	 * One unit of progress, used both as the install and uninstall estimate and as the amount
	 * doInstall and doDelete report completed.
	 */
	private static final int TIME_FOR_COMMIT = 1;

	@Override
	protected void doEdit() throws PssInternalException {		
	}

	
	/***********************************************************************************************
	 * Get the add-on framework installation
	 **********************************************************************************************/
	protected abstract ComponentInstallationType getFrameworkInstallationType();
	/***********************************************************************************************
	 * C'tor
	 **********************************************************************************************/
	public InstallerInstanceAddOnConnection(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	/**
	 * A null focal product code for the proxy means the technology is not a real target, so
	 * doInstall and doDelete skip all database work but still report their progress unit.
	 */
	protected boolean isRequired() throws PssInternalException {
		// Some technologies are addon but the code is a bit different.
		// Therefore, we need to check if the target technology is real or not.
		SetupProcessTier process = (SetupProcessTier) getSetupProcess();
		TechnologyCode technology = process.getInstanceTechnology();
		ProductCode productCode = technology.getFocalProductCode(process.getProxy());
		if (productCode == null)
			return false;
		return true;
	}
	
	@Override
	protected void doInstall() throws PssInternalException {
		// add-on connections
		if (isRequired()) {
			SetupProcessTier process = (SetupProcessTier) getSetupProcess();
			// Finds the framework's installation record on the same proxy as the instance, using
			// the type the subclass supplies.
			DbInstallation frameworkInstallation = DbInstallation.loadByComponentInstallationType(process.getProxy(), 
										getFrameworkInstallationType(), false, true); 
			DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(process.getDbInstance(), frameworkInstallation, true);
			// addOrUpdate lets the same call serve both the first install and a repeated one.
			dbInstanceInstallation.addOrUpdate();
		}
		// Reported outside the if, so the unit counted by getTimeEstimationInstall is consumed
		// even when isRequired returns false.
		getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "addon commit done");
	}
	
	@Override
	protected void doDelete() throws PssInternalException {
		// add-on connections
		if (isRequired()) {
			SetupProcessTier process = (SetupProcessTier) getSetupProcess();
			DbInstallation frameworkInstallation = DbInstallation.loadByComponentInstallationType(process.getProxy(), 
										getFrameworkInstallationType(), false, true); 
			// The link may not exist, for example if install was skipped, so the loaded result is
			// checked for null before deleting.
			DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(process.getDbInstance(), frameworkInstallation, false);
			if(dbInstanceInstallation != null)
				dbInstanceInstallation.delete();
		}
		getSetupProcess().progressReportCompleted(TIME_FOR_COMMIT, "addon commit done");
	}

	@Override
	protected void doUninstall() throws PssInternalException {
	}

	@Override
	protected InstallerPriority getPriority() {
		// Runs in the commit phase that connects installations, once per setup process.
		return InstallerPriority.COMMIT_INSTALL_CONNECTION;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_COMMIT;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_COMMIT;
	}
}
