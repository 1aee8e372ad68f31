/*
 * Refreshes a per-proxy cache of dashboard process rows, as a scheduled task that proceeds only
 * when MainThread.handleMainScheduledTask allows it. doWork builds one query request, sends it
 * through the federation requestor with checking turned off, then checks each response on its own
 * so that one failing proxy does not stop the others. For each response that passes, the proxy's
 * cached processes are cleared and its rows are inserted one by one, each stamped with the same
 * GMT time. Errors end up in the dispatch log instead of propagating.
 */
package com.sydalia.infra.dashboard.core.processes;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.main.core.I3fpsFederationRequestor;
import com.sydalia.infra.main.core.attach.ProxyDbInformation;
import com.sydalia.infra.main.core.dispatch.MainDispatchLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.federation.ProxyResponse;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Scheduled task that queries all attached proxies for their dashboard
 * processes and stores them in the cache.
 * <p>
 * The cache of each proxy that answered correctly is cleared before its rows
 * are stored.
 */
public final class ProcessesUpdateCache implements Runnable
{
  public ProcessesUpdateCache()
  {
  }

  @Override
  public void run()
  {
    try
    {
      // Skips the whole run when handleMainScheduledTask returns false.
      if (!MainThread.handleMainScheduledTask())
        return;
      doWork();
    } catch (Exception e)
    {
      // Any exception from the guard or from doWork is logged as severe and swallowed, so the
      // scheduled run ends without throwing.
      MainDispatchLogger.getLogger().severe("1002816", e);
    }
  }

  private void doWork() throws PssInternalException
  {
    // The timeout is 60 * 1000 = 60000 milliseconds, one minute.
    I3fpsFederationRequestor fps = new I3fpsFederationRequestor("pw-data-retrieve", getRequest(), 60 * 1000);
    // Checking is off during the broadcast so all responses come back unchecked, then turned back
    // on so the loop can check each response separately.
    fps.setCheck(false);
    LinkedList<ProxyResponse> responses = fps.sendAndCheckToAll(true);
    fps.setCheck(true);

    for (ProxyResponse response : responses)
    {
      try
      {
        fps.check(response);
      } catch (Exception e)
      {
        // Skip proxies whose response failed the check
        MainDispatchLogger.getLogger().warning("1002817", null, new Object[] { Integer.valueOf(response.getProxyId()) }, e);
        continue;
      }
      // Clearing happens only after the check passes, so a proxy whose response failed keeps its
      // earlier cached rows.
      ProxyDbInformation.clearDashboardProcessesCache(response.getProxyId());
      handleProxyResponse(response);
    }
  }

  private Element getRequest()
  {
    InfraQueriesBuilder queries = new InfraQueriesBuilder("pw", true);
    queries.addPredefinedInfra("select_process_dashboard", "select_process_dashboard", "in_dashboard.xml", null, null, null);
    Element xml = queries.toDocument().getRootElement();
    // The JDOM root is detached from its document so it can be added under another parent, which
    // JDOM refuses for an element that already has one.
    xml.detach();
    return xml;
  }

  private void handleProxyResponse(ProxyResponse response) throws PssInternalException
  {
    // One timestamp per response, shared by every row of that proxy.
    String now = PsDateFormat.formatGMT(System.currentTimeMillis());
    Element xml = response.getResponseAsXml().getRootElement();
    Element rowset = xml.getChild("rowset");
    for (Element row : XmlUtility.getChildren(rowset, "row"))
      insertRowToCache(response.getProxyId(), row, now);
  }

  private void insertRowToCache(int proxyId, Element row, String now) throws PssInternalException
  {
    LinkedList<BindVariable> binds = new LinkedList<>();
    // Bind 1 is the proxy id; the nine row columns then take positions 2 to 10 in the order
    // written below.
    int i = 1;
    binds.add(new BindVariable(i++, Integer.toString(proxyId), "integer"));

    addBindVariable(binds, row, i++, "PROCESS_ID", "integer", null);
    addBindVariable(binds, row, i++, "JOB_GROUP_ID", "integer", null);
    addBindVariable(binds, row, i++, "TECHNOLOGY", "string", null);
    addBindVariable(binds, row, i++, "INSTANCE_ID_PROXY", "integer", null);
    addBindVariable(binds, row, i++, "PRODUCT", "string", null);
    addBindVariable(binds, row, i++, "PROCESS", "string", null);
    addBindVariable(binds, row, i++, "STATUS", "integer", null);
    addBindVariable(binds, row, i++, "MAX_ROWS", "integer", null);
    // Only LAST_RUN_BEGIN has a fallback: a missing or empty value becomes the handling time.
    addBindVariable(binds, row, i++, "LAST_RUN_BEGIN", "timestamp", now);

    I3DbQuery.runAndCheck("AddDashboardProcessToCache", "in_dashboard.xml", binds);
  }

  private void addBindVariable(LinkedList<BindVariable> binds, Element row, int i, String columnName, String type, String valueNvl)
  {
    // A missing child (null) and an empty text are treated alike, then replaced by valueNvl, then
    // by the NULL_VALUE marker; for example an empty STATUS with no fallback is bound as
    // NULL_VALUE.
    String value = row.getChildText(columnName);
    if (value != null)
      if (value.length() == 0)
        value = null;

    if (value == null)
      value = valueNvl;
    if (value == null)
      value = "NULL_VALUE";

    binds.add(new BindVariable(i++, value, type));
  }

}
