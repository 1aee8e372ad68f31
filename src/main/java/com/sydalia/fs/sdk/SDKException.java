package com.sydalia.fs.sdk;

/**
 * This class holds the exceptions that rise during the execution of the Plugin In/Out procedure. 
 */
class SDKException extends Exception
{
  /**
   * The message code, its parameters and the trace parameters are kept for the logger and for the
   * "+FAIL <code>" answer; any of them may be null.
   */
  private String m_errMsgCode = null;
  private String[] m_errMsgParams = null;
  private String[] m_trcParams = null;
  private String m_errMsg = null;

  public SDKException(String code, String msg, String[] msgParams, String[] trcParams, Throwable e)
  {
    super(e);

    m_errMsgCode = code;
    m_errMsgParams = msgParams;
    m_trcParams = trcParams;
    m_errMsg = msg;
  }

  public String getCode() {
    return m_errMsgCode;
  }
  public String[] getMsgParams() {
    return m_errMsgParams;
  }

  public String[] getTrcParams() {
    return m_trcParams;
  }

  /**
   * getMessage returns only the explicit message, which every caller here passes as null, so it
   * does not fall back to the cause's text.
   */
  @Override
  public String getMessage()
  {
    return m_errMsg;
  }
}
