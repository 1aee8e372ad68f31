/*
 * Checked exception carrying a message code, message parameters and trace parameters. The main
 * methods of Plugin and Plugout log the code and message parameters and echo the code after
 * "+FAIL"; the cause may be null.
 */
package com.sydalia.insight.sdk;

class PluginException
        extends Exception {

  private String errMsgCode = null;
  private String[] errMsgParams = null;
  private String[] trcParams = null;
  private String errMsg = null;

  public PluginException(String code, String msg, String[] msgParams, String[] trcParams, Throwable e) {
    super(e);
    this.errMsgCode = code;
    this.errMsgParams = msgParams;
    this.trcParams = trcParams;
    this.errMsg = msg;
  }

  public String getCode() {
    return errMsgCode;
  }

  public String[] getMsgParams() {
    return errMsgParams;
  }

  public String[] getTrcParams() {
    return trcParams;
  }
}
