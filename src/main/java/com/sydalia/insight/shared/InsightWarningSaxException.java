package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiLogMsg;

//------------------------------------------------------------------------------
// Child exception class for InsightSaxException

/**
* <b>This class represents I warning form a SAX based CLASS<b> <br> Extend it
* for the message showing to be more accurate.<br>
* <p>
*/

public class InsightWarningSaxException extends InsightSaxException {

  /**
   * Subclasses exist only for their type; all message and cause handling is done in
   * InsightSaxException.
   */
  public InsightWarningSaxException(PsiLogMsg msg) {
    super(msg);
  }

  public InsightWarningSaxException(PsiLogMsg msg, Throwable ex) {
    super(msg, ex);
  }

  public InsightWarningSaxException(String msg, Throwable ex) {
    super(msg, ex);
  }

  public InsightWarningSaxException(String msg, Exception ex) {
    super(msg, ex);
  }

  /**
   * Wrapping an exception makes it both the SAX message source and the cause.
   */
  public InsightWarningSaxException(Exception ex) {
    super(ex);

  }
}
