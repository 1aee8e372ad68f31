/*
 * Runs the setup step that syncs a proxy, inside a GUI-interactive wrapper that offers Retry and
 * OK, plus Ignore when a registry setting allows it. doUnsafeProcess calls syncToProxy once, asks
 * the proxy to copy general files, then calls syncToProxy again with different flags. Any sync
 * error is either traced and swallowed or wrapped and rethrown, depending on the
 * ignore-sync-errors registry setting.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.entries.tier.EntryTierRecoveredInstanceIdValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.sync.SyncProxy;

public class SyncWrapper extends GuiInteractiveWrapperStandardLog {

	private SetupProcess m_process;

	// registry for setting
	public static final String REGISTRY_IGNORE_SYNC = "ignore-sync-errors";

	public SyncWrapper(SetupProcess process) throws PssInternalException {
		super(process.getGuiApi(), SetupLogger.getLogger());
		m_process = process;
		setIncludeSkip(false);
		setIncludeAbort(false);
		setIncludeRetry(true);
		setIncludeOk(true);
		setIncludeIgnore(allowIgnoreButton());
	}

	/**
	 * Ignore is offered only when the general-add-ignore setting is true.
	 */
	private boolean allowIgnoreButton() throws PssInternalException {
		if (SetupRegistrySettings.getInstance().getSettingBoolean("general-add-ignore")) {
			return true;
		}
		return false;
	}

	@Override
	protected void doUnsafeProcess() throws PssInternalException {

		// run!
		int proxyId = m_process.getProxy().getId();
		try {
			boolean full = false;
			// Full sync is chosen only for a tier process carrying a recovered instance id; any
			// other process syncs non-full.
			if ((m_process instanceof SetupProcessTier) && 
					EntryTierRecoveredInstanceIdValidate.getRecoveredInstanceId(m_process.getParameters()) != null) {
				full = true;
			}
			SyncProxy.syncToProxy(proxyId, true, false, full, false, true);
			// handle sync files
			handleSyncFiles();
			// The second call runs only after the first returns and the copy-general-files request
			// is sent, since an exception in either skips it.
			SyncProxy.syncToProxy(proxyId, false, true, full, true, false);
		} catch (PssInternalException exception) {
			// The registry is read only on failure; when the setting is true the error is traced
			// and the step completes as if it succeeded.
			if (SetupRegistrySettings.getInstance().getSettingBoolean(REGISTRY_IGNORE_SYNC)) {
				SetupLogger.trace(exception, "ignoring sync error");
			} else {
				throw new InfraException(exception, "error in sync");
			}
		}

	}

	private void handleSyncFiles() throws PssInternalException {
		handleSyncFiles(m_process.getProxy());
	}

	/**
	 * Static so it works for any proxy; for id 3 the request "copy-general-files" goes, with no
	 * data, to alias "/proxy/3".
	 */
	public static void handleSyncFiles(DbProxy dbProxy) throws PssInternalException {

		// send the request to the proxy
		String alias = "/proxy/" + dbProxy.getId();
		Requestor requestor = new Requestor("in-sync-handler", alias);
		requestor.addRequest("copy-general-files");
		requestor.sendRequests();
	}

	@Override
	protected void handleSkipIgnore(PssInternalException processException) throws PssInternalException {
		SetupLogger.trace(processException, "error ignored");
	}

}
