/*
 * Answers a GUI request for summary process parameters and related queries. preBuildXml stores the
 * process technology for parameter requests and checks the user's permission for the code and
 * permission chosen by getTechCode and getPermission. It then runs the named predefined query on
 * the "pw" pool and puts the reshaped GUI document into myData.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class GuiSummaryProcess extends GuiManager {
  private static final String GET_SUMMARY_PROCESS_PARAMS_REQUEST_ID_SUFFIX = "select_summary_process_parameters";

  @Override
  protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request,
      Element query, ServerClassDataInterface myData, String queryName) throws Exception {
    queryId = request.getAttributeValue("id");
    bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));
    // Only parameter requests carry process-tech-code; getTechCode reads m_technology only when
    // the first request id ends with the same suffix.
    if (queryId.endsWith(GET_SUMMARY_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
      m_technology = request.getChildText("process-tech-code");
    }
    hasPermissionByTechnology(getTechCode(), getPermission());
    Document response = null;
    HashMap<String, String> parameters = new HashMap<String, String>();
    String replaceStr = new String();
    parameters.put("~conditions~", replaceStr);
    QueriesBuilder qb = new QueriesBuilder("pw", true);
    qb.addPreDefinedRequest(queryId, queryName, null, null, "ps_pw_predefined_queries.xml", null,
        parameters, bindVars);
    response = qb.runRequestInFocal().getDocument();
    // InstanceParamsManager is applied on the INSTANCE_ID column, and the rowset id is then
    // overwritten with the request id before modifyResponse builds the GUI document.
    InstanceParamsManager.modifyResponse(response, "INSTANCE_ID");
    response.getRootElement().getChild("rowset").getAttribute("id").setValue(queryId);
    Document guiResponse = modifyResponse(response.getRootElement());
    myData.putXml(guiResponse);
    m_continueBuildXml = false;
    return true;
  }

  @Override
  protected String getTechCode() {
    String technologyCode = null;
    if (m_firstRequestId.endsWith(GET_SUMMARY_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
      // Example: an empty code or "TC" is checked as "IN" and any other code as given; requests
      // without the suffix always use "IN".
      if (m_technology.length() == 0 || m_technology.equals("TC")) {
        technologyCode = "IN";
      } else {
        technologyCode = m_technology;
      }
    } else {
      technologyCode = "IN";
    }
    return technologyCode;
  }

  @Override
  protected Permission getPermission() {
    Permission permission = null;
    // Parameter views need ADMINISTRATE_VIEW, and everything else needs ADMINISTRATE_EXECUTE.
    if (m_firstRequestId.endsWith(GET_SUMMARY_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
      permission = UserPermissionsManager.ADMINISTRATE_VIEW;
    } else {
      permission = UserPermissionsManager.ADMINISTRATE_EXECUTE;
    }
    return permission;
  }
}
