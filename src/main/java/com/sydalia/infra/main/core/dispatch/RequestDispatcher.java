/*
 * Sends request messages to one or more proxies and gathers their replies. In direct mode, each
 * call builds its own dispatcher instance, and runWorkers submits one RequestWorker per proxy id
 * to a shared task pool. collectResponse then waits on that instance's notification object until
 * every worker has finished, and returns the responses keyed by proxy id. In queued mode, messages
 * go to a per-proxy queue thread when the code runs on the main thread of the main JVM; otherwise
 * they are serialized and sent to the main process, and null is returned. The pool and the wait
 * timeout are static and are created once from registry settings on first construction.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.streams.EnhancedObjectStream;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestDispatcher {
  /**
   * The value at this registry path is parsed as a long and used as the maximum wait between
   * rescans in collectResponse.
   */
  private static final String WAIT_TIMEOUT_IN_POOL =
      "/registry/products/infrastructure/taskpools/products/IN/main-dispatch/wait-timeout";
  /**
   * Shared by every dispatcher instance; volatile so the pool published by createPool is visible
   * to other threads.
   */
  private static volatile TaskPoolInterface m_pool;
  private static volatile long m_notificationTimeout;
  /**
   * Per-call monitor that this instance's workers notify when they finish; collectResponse waits
   * on it.
   */
  private Object m_notification = new Object();
  /**
   * Workers not yet collected; collectResponse removes each one as soon as it reports finished.
   */
  private List<RequestWorker> m_workers = new ArrayList<RequestWorker>();

  private RequestDispatcher() throws PssInternalException {
    createPool();
  }

  /**
   * Synchronized and null-checked so the pool is loaded and started once, even when several calls
   * construct dispatchers at the same time; a non-numeric timeout makes parseLong throw before the
   * pool exists, so the next call tries again.
   */
  private static synchronized void createPool() throws PssInternalException {
    if (m_pool == null) {
      m_notificationTimeout =
          Long.parseLong(QuickRegistry.getValue(WAIT_TIMEOUT_IN_POOL));
      m_pool =
          new TaskPoolFactory("IN")
              .loadFromRegistry("main-dispatch");
      m_pool.start();
    }
  }

  public static Map<Integer, ProxyResponseMessage> sendAndReceive(
      Map<Integer, ProxyRequestMessage> requestMessages)
      throws PssInternalException {
    return sendAndReceive(requestMessages, false);
  }

  public static Map<Integer, ProxyResponseMessage> sendAndReceive(
      Map<Integer, ProxyRequestMessage> requestMessages,
      boolean queueMessage)
      throws PssInternalException {

    if (queueMessage) {
      for (Map.Entry<Integer, ProxyRequestMessage> requestMessage : requestMessages.entrySet()) {
        // Only the main thread of the main JVM can use the local queue threads; anywhere else each
        // message is forwarded to the main process instead.
        if (MainThread.isMainJvm() && MainThread.isMainThread()) {

          ProxyRequestQueueThread queueThread =
              ProxyRequestQueueFactory.getRequestQueueInstance(
                  requestMessage.getKey(),
                  requestMessage.getValue().getClientRequestorParameters());
          queueThread.addMessage(requestMessage.getValue());

        } else {
          // queue not available, send request to main to proccess
          sendRequestToMain(requestMessage.getKey(), requestMessage.getValue());
        }
      }
    } else {
      // A fresh instance gives this call its own worker list and notification object, so
      // concurrent calls don't collect each other's responses.
      RequestDispatcher dispatcher = new RequestDispatcher();
      dispatcher.runWorkers(requestMessages);

      return dispatcher.collectResponse();
    }
    // Queued sends produce no responses, so the queued path always ends here with null.
    return null;
  }

  public static ProxyResponseMessage sendAndReceive(
      Integer proxyId, ProxyRequestMessage requestMessage)
      throws PssInternalException {
    return sendAndReceive(proxyId, requestMessage, false);
  }

  public static ProxyResponseMessage sendAndReceive(
      Integer proxyId, ProxyRequestMessage requestMessage, boolean queueMessgae)
      throws PssInternalException {

    if (queueMessgae) {
      if (MainThread.isMainJvm() && MainThread.isMainThread()) {
        ProxyRequestQueueFactory.getRequestQueueInstance(
                proxyId, requestMessage.getClientRequestorParameters())
            .addMessage(requestMessage);
      } else {
        sendRequestToMain(proxyId, requestMessage);
      }
    } else {
      RequestDispatcher dispatcher = new RequestDispatcher();

      Map<Integer, ProxyRequestMessage> messages = new HashMap<Integer, ProxyRequestMessage>();
      messages.put(proxyId, requestMessage);

      dispatcher.runWorkers(messages);

      // Returns the single response recorded for this proxy id; getResponse yields one for every
      // finished worker, including failed ones.
      return dispatcher.collectResponse().get(proxyId);
    }
    return null;
  }

  public static Map<Integer, ProxyResponseMessage> sendAndReceive(
      ProxyRequestMessage requestMessage, boolean onlyEnabled)
      throws PssInternalException {
    return sendAndReceive(requestMessage, false, onlyEnabled);
  }

  public static Map<Integer, ProxyResponseMessage> sendAndReceive(
      ProxyRequestMessage requestMessage, boolean queueMessage, boolean onlyEnabled)
      throws PssInternalException {
    // Targets every proxy registered for the message's product, optionally only enabled ones, all
    // sharing the same message object; with no proxies the direct path returns an empty map.
    DbProxies dbProxies =
        DbProxies.loadByProduct(
            requestMessage.getClientRequestorParameters().getProductCode(), onlyEnabled);

    Map<Integer, ProxyRequestMessage> request = new HashMap<Integer, ProxyRequestMessage>();
    for (DbProxy proxy : dbProxies) {
      request.put(proxy.getId(), requestMessage);
    }

    return sendAndReceive(request, queueMessage);
  }

  private void runWorkers(Map<Integer, ProxyRequestMessage> data) throws PssInternalException {

    // Each worker is listed before it is queued, so collectResponse waits for it even if it
    // finishes immediately.
    for (Map.Entry<Integer, ProxyRequestMessage> entiry : data.entrySet()) {
      RequestWorker worker = new RequestWorker(entiry.getKey(), entiry.getValue(), m_notification);

      m_workers.add(worker);
      m_pool.addTask(worker);
    }
  }

  private Map<Integer, ProxyResponseMessage> collectResponse() {
    Map<Integer, ProxyResponseMessage> response = new HashMap<Integer, ProxyResponseMessage>();
    // Each pass harvests and removes finished workers, then waits on the notification object if
    // any remain; the timed wait covers a notify that lands between the scan and the wait.
    while (m_workers.size() > 0) {
      Iterator<RequestWorker> workers = m_workers.iterator();
      while (workers.hasNext()) {
        RequestWorker worker = workers.next();
        if (worker.isFinished()) {
          response.put(worker.getProxyId(), worker.getResponse());
          workers.remove();
        }
      }
      if (m_workers.isEmpty()) {
        break;
      }
      // if any thread still running, wait for notification
      synchronized (m_notification) {
        try {
          // Wakes on a worker's notifyAll or after the registry timeout, then rescans; a timeout
          // of 0 waits until notified. Interrupts are ignored and the loop continues.
          m_notification.wait(m_notificationTimeout);
        } catch (InterruptedException e) {
          // ignore
        }
      }
    }
    return response;
  }

  public static boolean canRun(
      String productCode, String installationCode, int proxyID)
      throws PssInternalException {
    TaskParameters taskParameters = new TaskParameters();
    taskParameters.addProduct(productCode + "/" + installationCode, proxyID);

    return Controller.getInstance().canRun("RequestDispatcher", taskParameters);
  }

  private static void sendRequestToMain(Integer proxyId, ProxyRequestMessage requestMessage)
      throws PssInternalException {
    RequestDispatcherParameters parameters = new RequestDispatcherParameters();
    parameters.setProxyId(proxyId);
    parameters.setRequestMessage(requestMessage);

    sendRequestToMain(parameters);
  }

  private static void sendRequestToMain(RequestDispatcherParameters parameters)
      throws PssInternalException {
    // Sends the serialized parameters as a request-dispatcher-queued request to the main handler,
    // where the queue threads live.
    Requestor requestor = new Requestor("in-main-simple-handler-with-user", "/main");
    requestor.addRequest("request-dispatcher-queued");
    requestor.sendRequests(EnhancedObjectStream.getObjectAsStream(parameters));
  }

}
