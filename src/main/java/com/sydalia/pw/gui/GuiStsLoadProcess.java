/*
 * Answers a GUI request for STS load process parameters and related queries: preBuildXml records
 * the process technology for parameter requests, checks the user's permission for the code and
 * permission chosen by getTechCode and getPermission, runs the named predefined query from
 * ps_pw_predefined_queries.xml on the "pw" pool, reshapes the result for the GUI and stores it in
 * myData. Each returned row is then extended with REL_ENV_IDS and REL_ENV_NAMES listing the
 * environments related to its ENV_ID. m_technology must be set before the permission check,
 * because getTechCode reads it.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.pw.RelatedEnvironmentsSnapshot;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class GuiStsLoadProcess extends GuiManager {
  private static final String GET_STS_LOAD_PROCESS_PARAMS_REQUEST_ID_SUFFIX =
      "select_sts_load_process_parameters";

  @Override
  protected boolean preBuildXml(List<BindVariable> bindVars, String queryId, Element request,
      Element query, ServerClassDataInterface myData, String queryName) throws Exception {
    // The id and bind variables passed in are replaced by ones read from the request and query
    // elements; the new values only live inside this method.
    queryId = request.getAttributeValue("id");
    bindVars = buildBindVariables(XmlUtility.getChildren(query, "bind-variable"));
    // Only parameter requests carry process-tech-code; for other requests m_technology is left as
    // is and getTechCode does not read it.
    if (queryId.endsWith(GET_STS_LOAD_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
      m_technology = request.getChildText("process-tech-code");
    }
    hasPermissionByTechnology(getTechCode(), getPermission());
    Document response = null;
    HashMap<String, String> parameters = new HashMap<String, String>();
    String replaceStr = new String();
    // The ~conditions~ placeholder is mapped to an empty string for the predefined request.
    parameters.put("~conditions~", replaceStr);
    QueriesBuilder qb = new QueriesBuilder("pw", true);
    qb.addPreDefinedRequest(queryId, queryName, null, null, "ps_pw_predefined_queries.xml", null,
        parameters, bindVars);
    response = qb.runRequestInFocal().getDocument();
    InstanceParamsManager.modifyResponse(response, "ENV_ID");
    // The rowset's id attribute is overwritten with the request id before modifyResponse builds
    // the GUI document from it.
    response.getRootElement().getChild("rowset").getAttribute("id").setValue(queryId);
    Document guiResponse = modifyResponse(response.getRootElement());
    // Must run after modifyResponse, because addRelatedEnvs looks for the root, response, rowsets,
    // rowset nesting of the GUI document.
    addRelatedEnvs(guiResponse);

    myData.putXml(guiResponse);
    m_continueBuildXml = false;
    return true;
  }

  @Override
  protected String getTechCode() {
    String technologyCode = null;
    // Example: an empty process-tech-code or "TC" is checked as "IN", while "XY" stays "XY"; a
    // request whose first id lacks the suffix is always checked against "IN".
    if (m_firstRequestId.endsWith(GET_STS_LOAD_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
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
    // Viewing parameters needs ADMINISTRATE_VIEW; every other request through this class needs
    // ADMINISTRATE_EXECUTE.
    if (m_firstRequestId.endsWith(GET_STS_LOAD_PROCESS_PARAMS_REQUEST_ID_SUFFIX)) {
      permission = UserPermissionsManager.ADMINISTRATE_VIEW;
    } else {
      permission = UserPermissionsManager.ADMINISTRATE_EXECUTE;
    }
    return permission;
  }

  private void addRelatedEnvs(Document guiResponse) throws Exception {
    Element rootElement = guiResponse.getRootElement();
    Element responseElement = rootElement.getChild("response");
    // If any level is missing, the document is left unchanged; only the first rowset gets the
    // extra elements.
    if (responseElement == null) {
      return;
    }
    Element rowsetsElement = responseElement.getChild("rowsets");
    if (rowsetsElement == null) {
      return;
    }
    Element rowsetElement = rowsetsElement.getChild("rowset");
    if (rowsetElement == null) {
      return;
    }

    RelatedEnvironmentsSnapshot res = new RelatedEnvironmentsSnapshot();
    for (Element rowElement : XmlUtility.getChildren(rowsetElement, "row")) {
      String envId = rowElement.getChildText("ENV_ID");
      // Both elements are added to every row, and they stay empty when the environment has no
      // related ones.
      Element relElementIds = new Element("REL_ENV_IDS");
      rowElement.addContent(relElementIds);
      Element relElementNames = new Element("REL_ENV_NAMES");
      rowElement.addContent(relElementNames);
      StringBuffer envIdsSB = new StringBuffer();
      StringBuffer envNamesSB = new StringBuffer();
      Map<String, String> relEnvMap = res.getRelatedEnvs(envId);
      // Example: related entries {3: A, 7: B} build ",3,7" and ", A, B", which become "3,7" and
      // "A, B"; the order follows the map's key iteration.
      for (String relEnvId : relEnvMap.keySet()) {
        envIdsSB.append("," + relEnvId);
        envNamesSB.append(", " + relEnvMap.get(relEnvId));
      }
      // strip the leading separators; an environment may have no related ones
      relElementIds.setText(envIdsSB.length() > 0 ? envIdsSB.substring(1) : "");
      relElementNames.setText(envNamesSB.length() > 0 ? envNamesSB.substring(2) : "");
    }
  }
}
