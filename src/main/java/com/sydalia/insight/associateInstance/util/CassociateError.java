/*
 * Routes log messages either to an optional Logger or to standard output, or both. logMsg chooses
 * the logger level from the return code: RC_OK goes to config, RC_ERR_WARNING to warning,
 * RC_FINE_LOG to fine, and anything else to severe with the code as a prefix. With no logger and
 * standard output off, nothing is emitted.
 */
package com.sydalia.insight.associateInstance.util;

import com.sydalia.shared.util.logger.Logger;

public class CassociateError {

  // ERROR-LOGGER SECTION
  //
  public static final int RC_OK = 0;
  public static final int RC_ERR_GENERAL = -1;
  public static final int RC_ERR_WARNING = -2;
  public static final int RC_FINE_LOG = -3;

  public static final int RC_ERR_NO_ISOS_INSTALLED = -4;


  private Logger m_logger = null;
  private boolean m_bLog2StdOut = false;

  public void setLog2StdOut(boolean bLog2StdOut) { m_bLog2StdOut = bLog2StdOut; }

  // Logging to standard output is off by default.
  //
  public CassociateError() {
    m_bLog2StdOut = false;
    m_logger = null;
  }

  public CassociateError(Logger logger) {
    m_bLog2StdOut = false;
    m_logger = logger;
  }

  public void logMsg(Exception e) {
    if (m_bLog2StdOut)
      e.printStackTrace();
    if (m_logger != null)
      m_logger.severe("-1",e);
  }

  /**
   * For example logMsg(-4, "x") logs severe "[-4]: x". Standard output always gets the bare
   * message, whatever the code.
   */
  public void logMsg(int rc, String strErrMsg) {
    if (m_bLog2StdOut)
      System.out.println(strErrMsg);
    if (m_logger != null) {
      if (rc == RC_OK)
        m_logger.config("-1", strErrMsg, null);
      else if (rc == RC_ERR_WARNING)
        m_logger.warning("-1", strErrMsg, null);
      else if (rc == RC_FINE_LOG)
        m_logger.fine(strErrMsg);
      else {
        // Everything else is considered error.
        //
        String strFullErrMsg = "[" + rc + "]: " + strErrMsg;
        m_logger.severe("-1", strFullErrMsg, null);
      }
    }
  }
}
