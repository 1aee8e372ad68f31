package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;

//------------------------------------------------------------------------------
// class InsightWarningException

/**
* <b>Exception that indicates a toleratable problem. In this case it would be
* handy to skip the current action, but the general flow is recoverable</b> <br>
* When using the error(t) function, the warning exception can be distinguished
* between other exceptions.<br>
* <p>
*/

public class InsightWarningException extends InsightException {

  /**
   * A warning built from a log message, so callers can tell it apart from other InsightException
   * types and skip only the current action.
   */
  public InsightWarningException(PsiLogMsg msg) {
    super(msg);
  }

  public InsightWarningException(PsiLogMsg msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * Takes a plain text message; the variants with a cause keep the underlying throwable for
   * logging.
   */
  public InsightWarningException(String message) {
    super(message);
  }

  public InsightWarningException(String message, Throwable cause) {
    super(message, cause);
  }
}
