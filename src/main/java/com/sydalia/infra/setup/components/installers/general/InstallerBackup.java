/*
 * Runs a backup as one step of install, uninstall and edit, unless the "skip-backup" parameter is
 * true. Each of the three entry points calls backupIfRequired and then reports TIME_FOR_BACKUP
 * units to the setup process as completed. The progress total therefore advances by the same
 * amount whether or not a backup was taken.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerBackup extends InstallerProcessOnce {
	/**
	 * Progress units: the same value is returned by all three time estimations and reported on
	 * completion, so the estimate and the report stay in step.
	 */
	private final static int TIME_FOR_BACKUP = 3;
	
	public InstallerBackup(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	
	@Override
	protected void doInstall() throws PssInternalException {
		backupIfRequired();
		getSetupProcess().progressReportCompleted(TIME_FOR_BACKUP, "backup");
	}
	@Override
	protected void doUninstall() throws PssInternalException {
		backupIfRequired();
		getSetupProcess().progressReportCompleted(TIME_FOR_BACKUP, "backup");
	}
	@Override
	protected void doEdit() throws PssInternalException {
		backupIfRequired();
		getSetupProcess().progressReportCompleted(TIME_FOR_BACKUP, "backup");
	}
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		// Uninstall mode places the backup among the last steps; any other mode runs it after
		// commit at high priority.
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.UNINSTALL_LAST;
		}
		return InstallerPriority.POST_COMMIT_INSTALL_HIGH;
	}
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return TIME_FOR_BACKUP;
	}
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_BACKUP;
	}
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_BACKUP;
	}
	public void backupIfRequired() throws PssInternalException {
		// A missing parameter defaults to false, so a backup is taken unless it is skipped on
		// purpose.
		boolean skipBackup = getParameters().getParameterValueAsBooleanWithDefault("skip-backup", false);
		if (skipBackup) {
			SetupLogger.trace("skipping backup");
			return;
		}
		BackupTask.backup();
	}
}
