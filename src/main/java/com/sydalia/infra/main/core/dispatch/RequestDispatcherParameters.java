/*
 * Serializable holder pairing a proxy id with its request message; RequestDispatcher fills it and
 * sends it to the main process for queued dispatch.
 */
package com.sydalia.infra.main.core.dispatch;

import java.io.Serializable;

public class RequestDispatcherParameters implements Serializable {
  private static final long serialVersionUID = 7960613120669826527L;

  private Integer m_proxyId;
  private ProxyRequestMessage m_requestMessage;

  public Integer getProxyId() {
    return m_proxyId;
  }

  public void setProxyId(Integer id) {
    m_proxyId = id;
  }

  public ProxyRequestMessage getRrequestMessage() {
    return m_requestMessage;
  }

  public void setRequestMessage(ProxyRequestMessage message) {
    m_requestMessage = message;
  }

}
