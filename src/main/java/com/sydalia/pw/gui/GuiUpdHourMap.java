/*
 * Handles a GUI request that updates the hour map. preBuildXml queues the named predefined query
 * with the request's bind variables and parameters and returns false, so it does not finish the
 * response itself. Before the response is modified, the cached hour groups are refreshed and an
 * asynchronous SETTINGS notification is sent to the proxy whose id is read from PS_INPX_PROXY.
 * Every request through this class needs ADMINISTRATE_EXECUTE.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class GuiUpdHourMap extends GuiManager {
  @Override
  protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request,
      Element query, ServerClassDataInterface myData, String queryName) throws Exception {
    bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));
    buildPredefinedQuery(request.getAttributeValue("id"), queryName, bindVars, buildParameters(XmlUtility.getChildren(query,
        "parameter")));
    // Returning false leaves running the query and building the response outside this method.
    return false;
  }

  @Override
  protected void preModifyResponseOperations() {
    //refresh the cached hour groups
    HourGroupsManager.refreshHourGroupManager();
    sendRefreshNotification2EntireFocalPoints();
  }

  @Override
  protected Permission getPermission() {
    return UserPermissionsManager.ADMINISTRATE_EXECUTE;
  }

  private void sendRefreshNotification2EntireFocalPoints() {

    //get proxy id
    QueriesBuilder qb = new QueriesBuilder("hsql", true);
    // The proxy id is read over the "hsql" pool; a retrieval failure is only logged at config
    // level, and the method then returns without notifying.
    qb.addFreeQuery("18", "SELECT INPX_ID FROM PS_INPX_PROXY", null);
    Element response = null;
    try {
      response = qb.sendRequestToFocal().getRootElement();
    } catch (RetrieverException e1) {
      m_logger.config("6600100",
          "Fail to find out proxy id. sql=SELECT INPX_ID FROM PS_INPX_PROXY. pool= hsql",
          null, e1);
    }

    Element rowset = null;
    if (response != null){
      rowset = response.getChild("rowset");
    }
    String proxyIdStr = null;
    // Only the first row's INPX_ID is used; a missing rowset, row or value ends the method
    // silently.
    if (rowset != null) {      
      Element row = rowset.getChild("row");
      if (row != null) {
        proxyIdStr = row.getChildText("INPX_ID");
      }
    }
    if (proxyIdStr == null) {
      return;
    }
    InformerParameters informerParameters =
      new InformerParameters("PW", "FP", "", new Integer(new Integer(proxyIdStr)),
          "SETTINGS");

    //send notification to the proxy
    informerParameters.setSynchronized(false);
    // The send is not synchronized and errors are suppressed, so a failed notification does not
    // fail the hour map update; a PssInternalException from the requestor is logged and dropped.
    informerParameters.setSuppressError(true);
    InformerRequestor requestor = new InformerRequestor();
    try {
      requestor.addRequest(informerParameters);
      requestor.send();
    } catch (PssInternalException e) {
      m_logger.config("6600101", "Fail to send hour group update to entire focal-points", null,
          e);
    }
  }
}
