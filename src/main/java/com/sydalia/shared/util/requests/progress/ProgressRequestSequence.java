package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Runs the request in this object's own init and takes its worker from the session.
 */
public abstract class ProgressRequestSequence extends GuiApi {
  // this class does more than the Progress GUI API
  // it allows a request to be run inside GUI API

  @Override
  protected void getRequestThread() throws PssInternalException {
    m_pr = (ProgressRequestThread)getSessionObject(ProgressRequestThread.SESSION_NAME);
  }

  @Override
  protected void init() throws Throwable {
    super.init();
	// Runs only after super.init has set up the GUI API state.
	performRequest(m_request, m_response);
  }

}
