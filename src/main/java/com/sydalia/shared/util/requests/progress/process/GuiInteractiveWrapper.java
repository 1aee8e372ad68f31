package com.sydalia.shared.util.requests.progress.process;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;

/**
 * Abstract base for error handling the cancel\retry\ignore calls. 
 * Method is either invoked silently from the Java api via {@link GuiApi}, 
 * or when working inside a GUI, from the GUI. 
 * Provides the needed flags and API for allowing controlling the behavior. 
 * The caught exception is logged through logException(), 
 * see the sub classes for more details.  
 */
public abstract class GuiInteractiveWrapper {

	/**
	 * If an exception handling, like showing exception in an agent etc, must not be done, set internal data
	 * under this key when creating the {@link PssInternalException}.
	 */
	public static String SKIP_HANDLE_ERRORS = "skip-handle-errors";
	/**
	 * Provide ability to simulate a button, instead of asking the GuiApi agent for response. 
	 * The internal data under this key holds the {@link ButtonType} to use. 
	 */
	public static String SIMULATE_BUTTON = "simulate-button";

	// user provided GUI
	private GuiApi m_guiApi;
	
	/**
	 * Get value if the wrapped method completed work: 
	 * false during invoking (before call done), false if the call failed and true when done.
	 */
	private boolean m_completed;

	/**
	 * Flags choosing which buttons the failure prompt offers; the constructor sets abort, retry
	 * and ignore on and ok and skip off.
	 */
	private boolean m_includeIgnore;
	private boolean m_includeSkip;
	private boolean m_includeRetry;
	private boolean m_includeAbort;
	private boolean m_includeOk;

	/**
	 * Set GUI api required for agent side requests. 
	 * Class is meant to be sub classed, so the ctor 
	 * enforces setting this important parameter.
	 * If wrapping such a call on the server side, pass null as the GUI api. 
	 */
	public GuiInteractiveWrapper(GuiApi guiApi) {

		m_guiApi = guiApi;
		m_completed = false;
		m_handleErrors = true;

		// Abort closes the GUI and signals abort by default; when false, abort rethrows to the
		// caller instead.
		m_abortTerminate = true;
		m_includeAbort = true;
		m_includeIgnore = true;
		m_includeRetry = true;

		// do not include those by default
		m_includeOk = false;
		m_includeSkip = false;
	}

	/** 
	 * Default value is to handle error by asking user what to do, based on errors
	 * ignore\retry\cancel buttons. Set to false if you want to do your own exception handling.
	 */
	private boolean m_handleErrors;

	/**
	 * Set to false if you want to handle yourself the exception - it is then rethrown. 
	 * Set to true in order to allow default behavior of asking the end user for next steps after the call. 
	 * The user is asked only when in GUI mode.
	 */
	public void setHandleErrors(boolean handle) {
		m_handleErrors = handle;
	}

	/**
	 * Set true to offer the user a retry button when the call failed. 
	 * If false, no retry button is shown. 
	 */
	public void setIncludeRetry(boolean include) {
		m_includeRetry = include;
	}

	/**
	 * Set true to offer the user an ignore button when the call failed.
	 * If false, no ignore button is shown. 
	 */
	public void setIncludeIgnore(boolean include) {
		m_includeIgnore = include;
	}

	/**
	 * Set true to offer the user a skip button when the call failed.
	 * If false, no skip button is shown. 
	 */
	public void setIncludeSkip(boolean include) {
		m_includeSkip = include;
	}

	/**
	 * Set true to offer the user an abort button when the call failed.
	 * If false, no abort button is shown. 
	 */
	public void setIncludeAbort(boolean include) {
		m_includeAbort = include;
	}

	/**
	 * Set true to offer the user an ok button when the call failed. Default none.
	 * If false, no ok button displays. 
	 */
	public void setIncludeOk(boolean include) {
		m_includeOk = include;
	}

	/**
	 * Convert the inclusion values to a set of buttons. Set to NotifyRequest
	 * to ask the user what to do.
	 */
	private UiButtons getUiButtons() {

		// Buttons are added in a fixed order: ok, abort, retry, ignore, skip. If every flag is
		// false the prompt gets an empty set.
		UiButtons buttons = new UiButtons();

		if (m_includeOk) {
			buttons.add(ButtonType.OK);
		}
		if (m_includeAbort) {
			buttons.add(ButtonType.ABORT);
		}
		if (m_includeRetry) {
			buttons.add(ButtonType.RETRY);
		}
		if (m_includeIgnore) {
			buttons.add(ButtonType.IGNORE);
		}
		if (m_includeSkip) {
			buttons.add(ButtonType.SKIP);
		}

		return buttons;
	}

	/**
	 * Wrap the call in order to handle failures, according to the 
	 * setIncludeX methods flags.
	 * If error handling is on and in GUI mode, ask the user if retry\ignore\cancel (subject to flags values).
	 * Otherwise, rethrow the exception, to enable the caller to handle it on its own.
	 */
	public void invoke() throws PssInternalException {

		// Each pass is one attempt. The loop ends on success, on skip or ignore, or on a rethrow;
		// a retry starts another pass.
		while (true) {

			// if used, gets a deep copy of the original state
			Progress startupProgress = null;
			// The progress is cloned before the call so that a retry can restore the state as it
			// was before the failed attempt changed it.
			GuiApiProgress guiApiProgress = null;
			if (GuiApiProgress.isGuiProgressMode(m_guiApi)) {

				guiApiProgress = (GuiApiProgress) m_guiApi;
				startupProgress = (Progress) guiApiProgress.getProgress().deepClone();
			}

			try {

				// reset on every attempt, including retries
				m_completed = false;

				doUnsafeProcess();

				// got so far w/o exception
				m_completed = true;

				return;
			}
			catch (PssInternalException e) {

				// Logging happens before any decision, so every caught failure is logged,
				// including ones that are rethrown at once.
				logException(e);

				// rethrow when not in gui mode or when errors are not handled here
				if (!GuiApi.isGuiMode(m_guiApi) || !m_handleErrors) {

					throw e;
				}

				// the exception asked not to be handled
				if (e.getInternalData(SKIP_HANDLE_ERRORS) != null) {
					// The skip flag is checked only after the GUI and handleErrors checks, so
					// outside GUI mode the exception is rethrown anyway.
					throw e;
				}

				// set if this is a simulation
				ButtonType button = (ButtonType) e.getInternalData(SIMULATE_BUTTON);

				// ask user
				if (button == null) {

					// ask user correction instructions for cancel/retry/ignore buttons
					NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(getUiButtons(), e.getUiMessage());

					// This blocks until the user answers. The button comes back through the
					// response, and a simulated button never reaches the GUI.
					UserResponse response = m_guiApi.signalUserAction(request, e);

					button = response.getButton();
				}

				// abort -> rethrow, or close the gui and signal abort
				if (button.equals(ButtonType.ABORT)) {

					// When abort does not terminate, the exception goes to the caller before the
					// GUI is told to close.
					if (!m_abortTerminate) {
						throw e;
					}
					// After the abort is signalled there is no return or throw here. Unless
					// signalProcessAbort throws, the loop runs the call again.
					e.setCloseGui(true);

					// signal gui api cancel 
					m_guiApi.signalProcessAbort(e);
				}

				// X (window closed) or ok -> signal abort
				if (button.equals(ButtonType.X) || button.equals(ButtonType.OK)) {

					// signal gui api abort so it passes to the UI
					m_guiApi.signalProcessAbort(e);
				}

				// skip and/or ignore errors, let the sub class handle it
				if (button.equals(ButtonType.SKIP) || button.equals(ButtonType.IGNORE)) {

					// The exception was already logged above, and handleSkipIgnore decides whether
					// to swallow it or throw.
					handleSkipIgnore(e);

					// exit method	
					return;
				}

				// do call again
				if (button.equals(ButtonType.RETRY)) {

					// guiApiProgress is null when not in progress mode; then a retry reuses
					// whatever state the failed attempt left.
					if (guiApiProgress != null) {

						// restore original state of the progress, deep copy to allow reuse if retry again
						Progress startupCopy = (Progress) startupProgress.deepClone();
						// The stored snapshot is cloned again, so it stays untouched in case a
						// later attempt fails too.
						guiApiProgress.setProgress(startupCopy);
					}

					// continue with loop of do call again 
					continue;
				}
			}
		}
	}

	/**
	 * Overrides this implementation to do the actual work. 
	 * Throw an exception to indicate failure; it is then handled by invoke(). <br>
	 */
	protected abstract void doUnsafeProcess() throws PssInternalException;

	/**
	 * If caught exception was ignored by user (ignore or skip), 
	 * this method will allow handling per sub type. 
	 * For cancel-terminate, this is not called. 
	 * If logging desired, use logException() for that.
	 */
	protected abstract void handleSkipIgnore(PssInternalException e) throws PssInternalException;

	/**
	 * If logging desired of any exception, implement this. Will be called (in catch block)
	 * before handleSkipIgnore in the error cases, before throwing the error or before entering the GUI in interactive run.
	 * The parameter passed is never null. If no logging action desired, just implement as empty.  
	 */
	protected abstract void logException(PssInternalException e) throws PssInternalException;

	/**
	 * Get value (set internally from inside invoke()) if the wrapped method 
	 * completed work without an exception.
	 * Completion is based on how the call executed and not what is the result of the underlying logic.
	 */
	public boolean isCompleted() {
		return m_completed;
	}

	/**
	 * Get the GUI api - might be null if this is a server side call. 
	 * Use this to access GUI api methods when needed or send GUI notification
	 */
	protected GuiApi getGuiApi() {
		return m_guiApi;
	}

	/**
	 * Get value if ignore allowed, for sub class handling of the 'handleSkipIgnore' method
	 */
	protected boolean isAllowIgnore() {
		return m_includeIgnore;
	}

	/**
	 * Call this method from inside doUnsafeProcess() to act as if the user clicked the given button. 
	 * Throws an exception carrying the button. 
	 */
	protected void simulateButton(ButtonType button) throws PssInternalException {

		// A null cause means the exception carries only the button, and invoke reads that button
		// in place of asking the user.
		InfraException e = new InfraException(null, "simulate button " + button);
		e.setInternalData(SIMULATE_BUTTON, button);

		throw e;
	}

	/**
	 * Set false if do not want to terminate the work when the abort button is pressed in the GUI.
	 * When false, the exception is rethrown to the caller on abort.<br>
	 * Default is true - on abort close the gui and signal process abort.<br>
	 */
	public void setAbortTerminate(boolean terminate) {

		m_abortTerminate = terminate;
	}

	/**
	 * Determine if handle error during an exception. If false, so you do 
	 * your own handling. Has to be set true in order to get into GUI at all.
	 */
	protected boolean isHandleErrors() {

		return m_handleErrors;
	}

	/**
	 * Set true if want to terminate the work when the abort button is pressed. 
	 */
	private boolean m_abortTerminate;
}
