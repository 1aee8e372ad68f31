/*
 * Abstract handler that calls the base updateRequestsExit first and then registers three more
 * request codes: "__progress", "__user_action" and "__restart_recover". They map to
 * RequestSessionProgress, RequestSetUserResponse and ProgressRequestRestartRecover.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;
import com.sydalia.shared.util.requests.progress.restart.ProgressRequestRestartRecover;
import com.sydalia.shared.util.requests.progress.session.RequestSessionProgress;
import com.sydalia.shared.util.requests.progress.user.RequestSetUserResponse;

public abstract class ProgressHandler extends Handler {

  public ProgressHandler() throws PssInternalException {
    super();
  }

  protected void updateRequestsExit() throws PssInternalException {
    super.updateRequestsExit();
    addRequestType("__progress", RequestSessionProgress.class);
    addRequestType("__user_action", RequestSetUserResponse.class);
    addRequestType("__restart_recover", ProgressRequestRestartRecover.class);
  }
}
