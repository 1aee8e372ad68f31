/*
 * Runs a GuiApi request on a worker thread while the GUI polls it. run calls performRequest and
 * keeps any response stream. Each poll calls waitAndReturnDataToGui with a fresh response element.
 * In wait mode a poll blocks until the worker ends or signalUserAction posts a user-action
 * element; results built in the worker's own response are then moved into the poll's element. A
 * worker error is either stored and rethrown on the next poll or shown to the user and followed by
 * an abort. waitForUserResponse blocks the worker on an ErrorSignal kept in the session.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.RequestExtendedData;
import com.sydalia.shared.util.requests.RequestsLogger;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

public class ProgressRequestThread implements Runnable {

  public static final String ACTION_ABORT = "__abort";
  public static final String SESSION_NAME = "__request_thread";

  public static final String NEXT_STEP = "__next_step";

  private GuiApi m_guiApi;
  private Element m_request;
  private Element m_response;
  // the response handed back to the GUI, we copy to this response
  private Element m_currentResponse;
  /**
   * Written by the worker thread and read by the polling thread, hence volatile.
   */
  private volatile Throwable m_exception = null;
  /**
   * Set by signalUserAction and cleared at the start of each waiting poll.
   */
  private volatile boolean m_signaled;
  private boolean m_wait;
  private InputStream m_in = null;
  private RequestExtendedData m_extendedData;
  private volatile boolean m_terminated = false;
  private boolean m_needToRunInMainThread = false;

  public ProgressRequestThread(GuiApi pri, Element request,
      Element response, boolean wait, RequestExtendedData data) throws PssInternalException {

    m_guiApi = pri;
    m_request = request;
    m_response = response;
    m_currentResponse = response;
    m_wait = wait;
    m_extendedData = data;
    // Records whether the creating thread is the main thread so run can mark the worker thread the
    // same way.
    m_needToRunInMainThread = MainThread.isMainThread();
  }

  /**
   * Abort exceptions are skipped because signalProcessAbort has already set the next step. Without
   * abort-on-error, the error is stored for the next poll to rethrow; otherwise it is shown to the
   * user.
   */
  private void handleError(Throwable e) {
    if (ProgressAbortException.isAbortException(e)) {
      // handled elsewhere
      return;
    }
    if (!m_guiApi.isAbortOnError()) {
      m_exception = e;
      return;
    }
    showGeneralError(e);
  }

  private void showGeneralError(Throwable e) {
    // Errors carrying "gui-shut" data are only logged, with no dialog.
    if (PssInternalException.getInternalData(e, "gui-shut") != null) {
      ExceptionHandler.logAndReturnXmlError(e, RequestsLogger.getLogger());
      return;
    }
    UiMessage uiMessage = new UiMessage(e);
    // The code is set only if the message from the exception has none.
    uiMessage.setCodeIfNotSet(17401);
    UiButtons buttons = new UiButtons();
    // Errors that close the GUI get an Abort button; others get OK.
    if (PssInternalException.getCloseGui(e)) {
      buttons.add(ButtonType.ABORT);
    }
    else {
      buttons.add(ButtonType.OK);
    }
    NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, uiMessage,
        PssInternalException.getNotifyIconGeneral(e));
    try {
      m_guiApi.signalUserAction(userRequest, e);
    }
    catch (PssInternalException e2) {
      // If the notification cannot be signalled, the error is kept for the next poll and no abort
      // is sent.
      m_exception = e;
      return;
    }
    // Any exception thrown while signalling the abort is discarded, so handleError itself never
    // throws.
    try {
      if (PssInternalException.getCloseGui(e)) {
        m_guiApi.signalProcessAbortAndCloseGui(e);
      }
      else {
        m_guiApi.signalProcessAbort(e);
      }
    }
    catch (Exception e2) {
    }
  }

  /**
   * The finally block marks termination and wakes waiters even when the request fails, so a
   * blocked poll always returns.
   */
  public void run() {
    try {
      MainThread.setMainThread(m_needToRunInMainThread);
      m_guiApi.performRequest(m_request, m_response);
      m_in = m_guiApi.getResponseStream();
    }
    catch (Throwable e) {
      handleError(e);
    }
    finally {
      m_terminated = true;
      synchronized (this) {
        notifyAll();
      }
    }
  }

  /**
   * Children are moved only when the poll supplied its own element. A user-action element is
   * dropped when no signal is pending, so an old prompt is not returned again.
   */
  private void copyResponse() {
    if (m_currentResponse != m_response) {
      copyResponseChildren();
      copyNextStepAttribute();
    }
    if (!m_signaled) {
      m_currentResponse.removeChild("user-action");
    }
  }

  private void copyNextStepAttribute() {
    Attribute next = m_response.getAttribute(NEXT_STEP);
    if (next == null) {
      return;
    }
    m_currentResponse.setAttribute(next.detach());
  }

  /**
   * The user-action element is moved first. The loop then moves every other child except progress
   * through iterator.remove, which detaches it; a JDOM element with a parent cannot be added
   * elsewhere.
   */
  private void copyResponseChildren() {
    Element userAction = m_response.getChild("user-action");
    if (userAction != null) {
      userAction.detach();
      m_currentResponse.addContent(userAction);
    }

    Iterator<?> children = m_response.getChildren().iterator();
    while (children.hasNext()) {
      Element child = (Element)children.next();
      if (!Progress.ELEMENT_PROGRESS.equals(child.getName())
          && !"user-action".equals(child.getName())) {
        children.remove();
        m_currentResponse.addContent(child);
      }
    }
  }

  public boolean hasError() {
    if (m_exception != null) {
      return true;
    }
    return false;
  }

  /**
   * wait inside waitForThreadOrSignal releases this monitor, so signalUserAction and run can still
   * notify while a poll is blocked.
   */
  public synchronized void waitAndReturnDataToGui(Element response) throws Throwable {
    m_currentResponse = response;
    waitForThreadOrSignal();
    if (m_exception != null) {
      RequestsLogger.getLogger().fine(this + " return error to gui");
      throw m_exception;
    }
    boolean copied = false;
    // Results are copied when a signal arrived, the worker ended, or, in no-wait mode, the session
    // Progress is complete.
    if (m_signaled || m_terminated || isProgressDone()) {
      RequestsLogger.getLogger().fine(
          this + " return to gui signal(" + m_signaled + ") terminate(" + m_terminated + ")");
      copied = true;
      copyResponse();
    }
    // In no-wait mode every poll returns the current progress XML. Partial results are also copied
    // when the GuiApi asks for them during progress.
    if (!m_wait) {
      if (m_guiApi.returnResultDuringProgress() && !copied) {
        copyResponse();
      }
      RequestsLogger.getLogger().fine(this + " return progress to gui");
      getProgress();
    }
  }

  /**
   * Always false in wait mode; otherwise it reads the Progress stored under Progress.SESSION_NAME.
   */
  private boolean isProgressDone() throws PssInternalException {
    if (m_wait) {
      return false;
    }
    Progress p = (Progress)m_guiApi.getSessionObject(Progress.SESSION_NAME);
    if (!p.isCompleted()) {
      return false;
    }
    return true;
  }

  private void getProgress() throws PssInternalException {
    Progress p = (Progress)m_guiApi.getSessionObject(Progress.SESSION_NAME);
    Element result = p.toXml();
    // Tags the progress with the original request code, and its id when present, so the GUI can
    // match it to the request.
    result.setAttribute("original-request", m_extendedData.getCode());
    if (m_extendedData.getId() != null) {
      result.setAttribute("original-id", m_extendedData.getId());
    }
    m_currentResponse.addContent(result);
  }

  /**
   * Clears the signal, then waits in 10-second slices, re-checking both flags until the worker
   * ends or a new signal arrives; interrupts are ignored.
   */
  private void waitForThreadOrSignal() {
    if (!m_wait) {
      return;
    }
    RequestsLogger.getLogger().fine(this + " turn signal off");
    m_signaled = false;
    while (!m_terminated && !m_signaled) {
      synchronized (this) {
        try {
          wait(10000);
        }
        catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * Sets the next step to the given action, or to ACTION_ABORT when it is null, and removes any
   * error child. It then throws ProgressAbortException, which handleError skips.
   */
  public void signalProcessAbort(String nextAction, Throwable cause) {
    // when abort happens the thread gets shutoff without showing results
    // basically it ends there
    if (nextAction == null) {
      nextAction = ACTION_ABORT;
    }
    m_response.setAttribute(NEXT_STEP, nextAction);
    m_response.removeChild("error");
    throw new ProgressAbortException(cause);
  }

  /**
   * Replaces any earlier element with the same name. A new ErrorSignal is stored under
   * "__button_monitor" before the flag is set, so waitForUserResponse waits on this request's
   * signal.
   */
  public synchronized void signalUserAction(NotifyRequest request) throws PssInternalException {
    Element action = request.toXml();
    RequestsLogger.getLogger().fine(
        this + " signaling error " + new XmlPrinter(action) + " adding to " + m_response);
    m_response.removeChildren(action.getName());
    m_response.addContent(action);
    ErrorSignal errSignal = new ErrorSignal();
    m_guiApi.setSessionObject("__button_monitor", errSignal);
    // the signal is turned off again in waitForThreadOrSignal
    m_signaled = true;
    RequestsLogger.getLogger().fine(this + " signaled is true");
    synchronized (this) {
      notifyAll();
    }
  }

  /**
   * Blocks until the ErrorSignal from the latest signalUserAction reports a result; interrupts are
   * ignored.
   */
  public UserResponse waitForUserResponse() throws PssInternalException {
    ErrorSignal errSignal = (ErrorSignal)m_guiApi.getSessionObject("__button_monitor");
    synchronized (errSignal) {
      while (!errSignal.gotResult()) {
        try {
          // re-check every 15 seconds
          errSignal.wait(ProgressConsts.USER_RESPONSE_WAIT_TIMEOUT);
        }
        catch (InterruptedException e) {
        }
      }
    }
    return errSignal.getUserResponse();
  }

  /**
   * Stays null until performRequest completes without error.
   */
  public InputStream getReturnedStream() {
    return m_in;
  }
}
