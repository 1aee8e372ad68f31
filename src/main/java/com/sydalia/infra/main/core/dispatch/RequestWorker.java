/*
 * Runs one request against one proxy on a task pool thread. run calls doWork and records any
 * throwable. It then marks the worker finished and notifies the shared object that
 * RequestDispatcher.collectResponse waits on. doWork checks that the proxy still exists and that
 * the controller allows the product and installation. It then sends either a JAXB message object
 * or an XML document through a ClientRequestor addressed to that proxy. The dispatcher reads
 * getResponse only after isFinished returns true, and getResponse wraps the stored error, object
 * or document.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.MessageObjectInterface;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.jdom.Document;

public class RequestWorker implements Runnable {

  private int m_proxyId;
  private MessageObjectInterface m_response;
  private Document m_responseDoc;
  private boolean m_isFinished;
  private Throwable m_error;
  /**
   * Monitor owned by the dispatcher and shared by all workers of one dispatch call.
   */
  private Object m_notification;
  private ProxyRequestMessage m_requestMessage;

  public RequestWorker(int proxyId, ProxyRequestMessage requestMessage, Object notification) {
    m_proxyId = proxyId;
    m_requestMessage = requestMessage;
    m_isFinished = false;
    m_notification = notification;
  }

  @Override
  public void run() {
    try {
      doWork();
    } catch (Throwable e) {
      m_error = e;
    } finally {
      // Set in finally so the dispatcher sees this worker finish whatever doWork did; the flag is
      // set before notifyAll so a woken collector finds it true.
      m_isFinished = true;
      synchronized (m_notification) {
        m_notification.notifyAll();
      }
    }
  }

  private void doWork() throws PssInternalException {
    MainThread.setMainThread(true);
    // mark as main product as only requests out of main should be sent to threads
    DbProxy dbProxy = DbProxy.loadById(m_proxyId, false);
    // A missing proxy ends the work with neither result nor error, so getResponse wraps a null
    // object or document.
    if (dbProxy == null) {
      MainDispatchLogger.getLogger().fine(
          "assuming proxy was deleted, ignoring to allow removal of backup files");
      return;
    }
    if (isDestinationAvailable()) {
      if (m_requestMessage.isJaxbMessage()) {
        MessageObjectInterface request = (MessageObjectInterface) m_requestMessage.getMessage();
        m_response = sendRequestToProxy(
            m_requestMessage.getClientRequestorParameters(),
            request);
      } else {
        Document request = (Document) m_requestMessage.getMessage();
        m_responseDoc = sendRequestToProxy(
            m_requestMessage.getClientRequestorParameters(),
            request);
      }
    } else {
      // The refusal is thrown; run stores it, and getResponse returns it as an error response
      // carrying the node alias, product and installation.
      InfraException e = new InfraException(null, "destination not available");
      e.setErrorNumber(11759);
      e.setParameter("node", dbProxy.getAlias());
      e.setParameter("product", m_requestMessage.getClientRequestorParameters().getProductCode().getCode());
      e.setParameter("installation", m_requestMessage.getClientRequestorParameters().getInstallationCode().getCode());
      throw e;
    }
  }

  private boolean isDestinationAvailable() throws PssInternalException {
    return RequestDispatcher.canRun(
        m_requestMessage.getClientRequestorParameters().getProductCode().getCode(),
        m_requestMessage.getClientRequestorParameters().getInstallationCode().getCode(),
        m_proxyId);
  }

  public boolean isFinished() {
    return m_isFinished;
  }

  public ProxyResponseMessage getResponse() {
    if (m_error != null) {
      return new ProxyResponseMessage(m_error);
    } else {
      if (m_requestMessage.isJaxbMessage()) {
        return new ProxyResponseMessage(m_response);
      } else {
        return new ProxyResponseMessage(m_responseDoc);
      }
    }
  }

  private MessageObjectInterface sendRequestToProxy(
      ClientRequestorParameters proxyConfig, MessageObjectInterface request)
      throws PssInternalException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The object is marshalled to bytes and sent as a stream, and the reply stream is
      // unmarshalled back into an object.
      JaxbContext.getInstance().marshal(request, out);
      ClientData data = new ClientData(new ByteArrayInputStream(out.toByteArray()));
      // A JAXB message ignores the message type; a non-empty one is only logged.
      if (!"".equals(proxyConfig.getMessageType())) {
        MainDispatchLogger.getLogger().fine(
            "Request message parameters contain message type parameter which will be iognored in JAXB messages");
      }
      ClientRequestor requestor = getClientRequestor(proxyConfig);
      ClientData clientData = requestor.sendAndReceive(data);
      return JaxbContext.getInstance().unmarshal(clientData.getReturnedInputStream());
    } catch (Throwable ioe) {
      MainLogger.getLogger().warning("1002802", ioe);
      throw new InfraException(
          ioe,
          "Error in sendRequestToProxy for message - " + m_requestMessage.toString());
    }
  }

  public Document sendRequestToProxy(ClientRequestorParameters proxyConfig, Document request)
      throws PssInternalException {
    try {
      ClientData data = new ClientData(request);
      ClientRequestor requestor = getClientRequestor(proxyConfig);
      // A non-empty message type wraps the document's root element in a Requestor request of that
      // type under the message code, and that wrapped document replaces the data sent.
      if (!proxyConfig.getMessageType().equals("")) {
        Requestor requestorMessage = new Requestor(proxyConfig.getMessageCode());
        requestorMessage.addRequest(proxyConfig.getMessageType(), request.getRootElement());
        data = new ClientData(new Document(requestorMessage.getRequests()));
      }
      ClientData clientData = requestor.sendAndReceive(data);

      Document returnedXML = clientData.getReturnedXml();
      // When the reply has no ready XML document, its stream is parsed into one instead.
      if (returnedXML == null) {
        InputStream is = clientData.getReturnedInputStream();
        returnedXML = new XmlBuilder(is).getDocument();
      }
      return returnedXML;

    } catch (Throwable ioe) {
      MainLogger.getLogger().warning("1002802", ioe);
      throw new InfraException(
          ioe,
          "Error in sendRequestToProxy for message - " + m_requestMessage.toString());
    }
  }

  private ClientRequestor getClientRequestor(ClientRequestorParameters proxyConfig)
      throws PssInternalException {
    try {
      // Builds the address /proxy/<id>/product_n_code/<alias>; proxy 7 with alias "P/I" gives
      // "/proxy/7/product_n_code/P/I".
      StringBuffer proxyAlias = new StringBuffer();
      proxyAlias.append("/proxy/");
      proxyAlias.append(m_proxyId);
      proxyAlias.append("/product_n_code/");
      proxyAlias.append(proxyConfig.getAlias());
      ClientRequestor requestor =
          new ClientRequestor(proxyConfig.getMessageCode(), proxyAlias.toString());
      // The timeout comes from the message's requestor parameters, not from the pool.
      requestor.setTimeout(proxyConfig.getRequestTimeout());
      return requestor;
    } catch (Throwable ioe) {
      MainLogger.getLogger().warning("1002803", ioe);
      throw new InfraException(ioe, "Error in getClientRequestor");
    }

  }

  public ClientRequestorParameters getProxyConfig() {
    return m_requestMessage.getClientRequestorParameters();
  }

  public Integer getProxyId() {
    return m_proxyId;
  }

}
