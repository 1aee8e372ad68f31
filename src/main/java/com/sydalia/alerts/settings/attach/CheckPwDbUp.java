package com.sydalia.alerts.settings.attach;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.Hashtable;

/**
 * Check that the Performance Warehouse database of the attached node is up.
 */
public class CheckPwDbUp extends GuiInteractiveWrapperStandardLog {
	private String m_proxyId;

	public CheckPwDbUp(GuiApi guiApi, String proxyId) {
		super(guiApi, SetupLogger.getLogger());
		m_proxyId = proxyId;
	}

	/**
	 * Make sure the PW database is up.
	 */
	@Override
	protected void doUnsafeProcess() throws PssInternalException {
		verifyPwDbUp();
	}

	/**
	 * Sends a query to the node's PW; a failure means its database is down.
	 */
	private void verifyPwDbUp() throws PssInternalException {
		// The progress message is shown before the probe, so the user sees that the check started
		// even if the query is slow or fails.
		UiMessage message = new UiMessage(11920);
		GuiApiProgress.updateProgressMessage(getGuiApi(), message);
		try {
			// This request serves only as a probe and its result is discarded. Any exception, not
			// only a database error, is reported as the PW database being down.
			AttachManager.sendQueryRequestToProxyPW(m_proxyId, "getProxyPredefinedMetricsDefinitions",
					new Hashtable<String, String>());
		} catch (Exception ex) {
			InfraException cause = new InfraException(ex,
					"Performance Warehouse database of the attached node is down. " + "Please start it and retry");
			cause.setErrorNumber(11919);
			// The node id is logged so the failing node can be identified.
			cause.setLogData("1002969", new Object[] { m_proxyId });
			throw cause;
		}
	}

	/**
	 * Empty: skipping or ignoring this check needs no extra handling.
	 */
	@Override
	protected void handleSkipIgnore(PssInternalException e) {
	}
}
