/*
 * Decides whether an error raised while uninstalling an instance is skipped, retried or ends the
 * process. handleError acts only for tier or server processes in uninstall mode. An earlier
 * "ignore" choice is stored in the process parameters as "uninstall-ignore", so later errors in
 * the same process are skipped without asking again. Without that flag, a GUI process shows an
 * Ignore/Retry/Abort dialog, while a non-GUI process reports the error as unhandled. After each
 * call, isIgnore tells the caller whether the error was ignored rather than retried.
 */
package com.sydalia.infra.setup.core.instance;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestPredefinedDialog;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class InstanceUninstallErrorHandler {
	
	private SetupProcess 	m_process 			= null;
	/**
	 * Outcome of the most recent handleError call: true only when that error was ignored.
	 */
	private boolean 		m_ignore 			= false;
	
	public InstanceUninstallErrorHandler(SetupProcess process) {
		m_process = process;
	}
	
	/**
	 * Reads the flag written by ignoreError; it is false when the parameter is absent.
	 */
	public boolean isAlreadyIgnoredErrors() throws PssInternalException {
		return m_process.getParameters().getParameterValueAsBooleanWithDefault("uninstall-ignore", false);
	}
	
	/**
	 * Returns true when the caller should carry on (ignore or retry) and false when the error
	 * stands; check isIgnore to tell ignore from retry.
	 */
	public boolean handleError(PssInternalException e) throws PssInternalException {
		// Reset first so a value left over from an earlier call never leaks into this result.
		m_ignore = false;
		if (!(m_process instanceof SetupProcessTier) && !(m_process instanceof SetupProcessServer)) {
			return false;
		}
		SetupMode mode = m_process.getMode();
		if (mode != null && mode.equals(FactorySetupMode.UNINSTALL)) {
			// Once the user has chosen Ignore, every later error in this process is ignored
			// silently.
			if (isAlreadyIgnoredErrors()) {
				ignoreError(e);
				return true;
			}
			if (!GuiApi.isGuiMode(m_process.getGuiApi())) {
				return false;
			}
			return this.showIgnoreErrorWindows(e);
		}
		return false;
	}
	
	/**
	 * The dialog offers IGNORE, RETRY and ABORT; only IGNORE or RETRY count as handled; any other reply
	 * aborts and closes the GUI.
	 */
	private boolean showIgnoreErrorWindows(PssInternalException e) throws PssInternalException {
		UiLanguage language = new UiLanguage(m_process.getParameters());
		UiMessage uiMessage = new UiMessage(17558, "number:text");
		uiMessage.setParameter("error-number", e.getErrorNumber());
		uiMessage.setParameter("error-text", e.getUiMessage().getTextSafe(language));
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.IGNORE);
		buttons.add(ButtonType.RETRY);
		buttons.add(ButtonType.ABORT);
		NotifyRequest userRequest = new NotifyRequestPredefinedDialog(buttons, uiMessage ,"uninstall-error", null);
		UserResponse userResponse = m_process.getGuiApi().signalUserAction(userRequest, null);
		
		// Retry also returns true, but m_ignore stays false, so the caller can tell it apart from
		// Ignore through isIgnore.
		if (userResponse.getButton().equals(ButtonType.IGNORE)) {
			ignoreError(e);
			return true;
		} else if (userResponse.getButton().equals(ButtonType.RETRY)) {
			m_ignore = false;
			return true;
		}
		
		m_process.getGuiApi().signalProcessAbortAndCloseGui(e);
		return false;
		
	}


	private void ignoreError(PssInternalException e) throws PssInternalException {
		SetupLogger.trace(e, "ignoring instance uninstall error");
		// Persisting the choice in the shared parameters is what lets isAlreadyIgnoredErrors skip
		// the dialog next time.
		m_process.getParameters().setParameter("uninstall-ignore", true);
		m_ignore = true;
	}

	public boolean isIgnore() {
		return m_ignore;
	}

}
