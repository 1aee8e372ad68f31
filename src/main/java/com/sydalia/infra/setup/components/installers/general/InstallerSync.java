/*
 * Runs a database sync through SyncWrapper as a post-commit step of install, uninstall and edit,
 * with sync-specific priorities for uninstall and for other modes. Two parameters, "skip-sync-db"
 * and "manual-schema", both default to false, and either one stops the step before anything is
 * shown. No completion progress is reported here; only the progress message is updated before the
 * sync.
 */
package com.sydalia.infra.setup.components.installers.general;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.sync.core.SyncWrapper;
import com.sydalia.shared.util.ui.UiMessage;

public class InstallerSync extends InstallerProcessOnce {
	private final static int TIME_FOR_SYNC = 20;
	public InstallerSync(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}
	@Override
	protected void doInstall() throws PssInternalException {
		sync();
	}
	@Override
	protected void doUninstall() throws PssInternalException {
		sync();
	}
	@Override
	protected void doEdit() throws PssInternalException {
		sync();
	}
	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeUninstall) {
			return InstallerPriority.POST_COMMIT_UNINSTALL_SYNC;
		}
		return InstallerPriority.POST_COMMIT_INSTALL_SYNC;
	}
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return TIME_FOR_SYNC;
	}
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME_FOR_SYNC;
	}
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return TIME_FOR_SYNC;
	}
	private void sync() throws PssInternalException {
		// Only the skip case writes a trace message; the manual-schema return below is silent.
		boolean skipSync = getParameters().getParameterValueAsBooleanWithDefault("skip-sync-db", false);
		if (skipSync) {
			SetupLogger.trace("skipping sync db");
			return;
		}
		
		boolean manual = getParameters().getParameterValueAsBooleanWithDefault("manual-schema", false);
		if (manual) {
			return;
		}

		// The message is updated before invoke, so the GUI shows it while the sync runs.
		UiMessage message = new UiMessage(17537, "sync");
		GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), message);
		SyncWrapper sync = new SyncWrapper(getSetupProcess());
		sync.invoke();
	}
}
