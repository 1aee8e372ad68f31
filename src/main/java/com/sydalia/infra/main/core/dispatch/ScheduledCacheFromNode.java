/*
 * Base for scheduled tasks that query every proxy of a product and copy the returned rows into a
 * database cache table. run proceeds only when MainThread.handleMainScheduledTask allows it.
 * doWork then sends each proxy a pw-data-retrieve message built from the subclass query. For each
 * good reply it deletes that proxy's old rows and inserts the new ones with the subclass insert
 * query. Subclasses supply the product, query, table, column prefix and query name and file, and
 * may override postDoWork and getOnlyEnabledProxies.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base class to retrieve results, related to current node, and put them in cache.
 */
public abstract class ScheduledCacheFromNode implements Runnable {

  @Override
  public void run() {

    try {
      // Returning early skips the whole refresh, including postDoWork.
      if (!MainThread.handleMainScheduledTask()) {
        return;
      }
      // postDoWork runs only if doWork completes without throwing; any exception is logged and
      // ends the run.
      doWork();
      postDoWork();
    } catch (Exception e) {
      MainDispatchLogger.getLogger().severe("1002810", e);
    }

  }

  /**
   * Defaults to all registered proxies, disabled ones included; subclasses return true to query
   * only enabled ones.
   */
  protected boolean getOnlyEnabledProxies() {
    return false;
  }

  private void doWork() throws PssInternalException {
    Map<Integer, ProxyResponseMessage> proxyResponses = getNodeResponses();
    for (Map.Entry<Integer, ProxyResponseMessage> entry : proxyResponses.entrySet()) {
      String key = entry.getKey().toString();
      Element rowset;
      try {
        // A reply whose error code isn't "0" is logged with the proxy id and skipped, leaving that
        // proxy's existing cache rows untouched.
        rowset = extractRowset(entry.getValue());
      } catch (InfraException e) {
        MainDispatchLogger.getLogger().warning(
            "1002812",
            null,
            new Object[] {key},
            e);
        continue;
      }
      // clear old data from cache
      executeStatement("DELETE FROM " + getTableName() + " WHERE " + getColumnPrefix() + "INPX_ID="
          + key);
      for (Element row : XmlUtility.getChildren(rowset, "row")) {
        insertRowToCache(key, row);
      }
    }

  }

  private Element extractRowset(ProxyResponseMessage message) throws PssInternalException,
      InfraException {
    Document responseDoc = message.getResponseDocument();
    Element root = responseDoc.getRootElement();
    Element rowset = root.getChild("rowset");
    // The error element sits inside rowset when one exists, otherwise directly under the root; a
    // code of "0" means success.
    Element error = (rowset == null) ? root.getChild("error") : rowset.getChild("error");
    String errorCode = error.getChildText("code");
    if (errorCode.equals("0")) {
      return rowset;
    }
    String errorMsg = new XmlPrinter(error).toString();
    errorMsg = "Error in query response:" + errorMsg;
    throw new InfraException(null, errorMsg);
  }

  private void insertRowToCache(String nodeId, Element row) throws PssInternalException {
    List<Element> children = XmlUtility.getChildren(row);

    Hashtable<String, String> parameters = new Hashtable<String, String>();
    parameters.put("PROXY_ID", nodeId);

    for (Element child : children) {
      String value = child.getText();
      // Each child element becomes a query parameter under its own name, empty text becomes the
      // string NULL, and PROXY_ID is set for every row.
      parameters.put(child.getName(), (value.length() > 0) ? value : "NULL");
    }

    I3DbQuery.runAndCheck(getQueryName(), getQueryFile(), parameters);

  }

  protected abstract String getQueryName();

  protected abstract String getQueryFile();

  private void executeStatement(String string) throws PssInternalException {
    new I3DbFreeQuery(string).free();

  }

  private Map<Integer, ProxyResponseMessage> getNodeResponses() throws PssInternalException {
    DbProxies proxies = DbProxies.loadByProduct(getDestinationProductCode(), getOnlyEnabledProxies());
    Map<Integer, ProxyRequestMessage> messageMap = new HashMap<Integer, ProxyRequestMessage>();
    for (DbProxy proxy : proxies) {
      ProxyRequestMessage proxyMessage = getProxyMessage(proxy);
      messageMap.put(proxy.getId(), proxyMessage);
    }
    // Uses direct, unqueued dispatch, so this blocks until every proxy's worker has finished.
    return RequestDispatcher.sendAndReceive(messageMap);
  }

  private ProxyRequestMessage getProxyMessage(DbProxy dbProxy) throws PssInternalException {
    QueriesBuilder queriesBuilder = getQuery(dbProxy);
    // Every proxy gets the same message code, product and installation; only the query document
    // differs per proxy.
    ProxyRequestMessage proxyMessage = new ProxyRequestMessage(
        "pw-data-retrieve",
        RegisteredProductInfrastructure.PRODUCT_CODE,
        InstallationCode.FOCAL,
        queriesBuilder.toDocument());

    return proxyMessage;
  }

  protected abstract ProductCode getDestinationProductCode();

  protected abstract QueriesBuilder getQuery(DbProxy proxy) throws PssInternalException;

  protected abstract String getColumnPrefix();

  protected abstract String getTableName();

  protected void postDoWork() {
    // nothing to do after the regular work by default
  }

}
