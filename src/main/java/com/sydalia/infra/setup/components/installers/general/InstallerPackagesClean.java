/*
 * Cleans packages after commit as one step of install, uninstall and edit, under the
 * "packages-clean" parameter, which defaults to true. The public static cleanPackages holds the
 * logic, so other code can call it with its own setup process, its own choice of progress
 * reporting and an optional single server. The instance methods call it with this installer's
 * process, with progress on and with no server. Failures go to an uninstall error handler, which
 * decides whether the progress report is skipped.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.ServerCleaner;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.instance.InstanceUninstallErrorHandler;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerPackagesClean extends InstallerProcessOnce {
	/**
	 * Progress units used as the time estimate in every mode and as the amount reported on
	 * completion.
	 */
	public final static int TIME_FOR_PACKAGE_CLEAN = 5;
	public InstallerPackagesClean(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	@Override
	protected void doInstall() throws PssInternalException {
		cleanPackages();
	}
	@Override
	protected void doUninstall() throws PssInternalException {
		cleanPackages();
	}
	@Override
	protected void doEdit() throws PssInternalException {
		cleanPackages();
	}
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.UNINSTALL_LAST;
		}
		return InstallerPriority.POST_COMMIT_INSTALL_HIGH;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return TIME_FOR_PACKAGE_CLEAN;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_PACKAGE_CLEAN;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_PACKAGE_CLEAN;
	}
	private void cleanPackages() throws PssInternalException {
		cleanPackages(getSetupProcess(), true, null);
	}
	/**
	 * With specificServer null, every component installation of the process cleans its packages;
	 * otherwise only the given server is cleaned, through ServerCleaner. Passing progress as false
	 * suppresses the completion report.
	 */
	public static void cleanPackages(SetupProcess setupProcess, boolean progress, DbServer specificServer) throws PssInternalException {
		Parameters parameters = setupProcess.getParameters();
		boolean clean = parameters.getParameterValueAsBooleanWithDefault("packages-clean", true);
		if (!clean)
		{
			SetupLogger.trace("packages cleanup disabled");
			return;
		}
		SetupLogger.trace("cleaning packages");
    	try {
    		if (specificServer == null) {
    			setupProcess.getComponentsInstallations().cleanPackages(setupProcess);
    		} else {
    			new ServerCleaner(setupProcess, specificServer).clean();
    		}
		} catch (PssInternalException exception) {
			// when the error handler accepts the error, cleanup ends without a progress report
			InstanceUninstallErrorHandler errorHandler = new InstanceUninstallErrorHandler(setupProcess);
			// If handleError returns false, the exception is not rethrown here, and execution
			// continues to the progress report as if cleanup had finished.
			if (errorHandler.handleError(exception)) {
				return;
			}
		}
		if (progress) {
			setupProcess.progressReportCompleted(TIME_FOR_PACKAGE_CLEAN, "packages cleanup");
		}
	}
}
