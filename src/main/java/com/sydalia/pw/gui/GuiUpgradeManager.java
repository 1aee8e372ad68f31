/*
 * Serves GUI upgrade requests. serverClassFunction walks each request element, records its id and
 * desc, and checks that the login user holds ADMINISTRATE_EXECUTE on technology "IN". It then
 * either answers get_directory or set_directory at once from the registry, or queues a predefined
 * query from ps_pw_upg_predefined_queries.xml into one shared QueriesBuilder. After the loop, all
 * queued queries run in a single call and modifyResponse pairs each returned rowset with its
 * recorded request by id. Errors are wrapped by handleException against the id of the request
 * being processed.
 */
package com.sydalia.pw.gui;

import com.sydalia.shared.pw.GuiRequestParameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class GuiUpgradeManager implements ServerClassInterface {
  private static final String ROOT = "root";
  private static final String NAME = "name";
  private static final String GUI = "gui";
  private static final String REQUEST = "request";
  private static final String DESC = "desc";
  private static final String ID = "id";
  private static final String USER = "login-user-id";
  private static final String PW_PREDEFINED_QUERIES_FILE =
    "ps_pw_upg_predefined_queries.xml";
  private static final String DATA_FILES_DIR = "data-files-dir";
  private static final String UPGRADE_URL =
    "registry/products/pw/upgrade/parameters";
  private static final String HOST = "database/pw_server";
  private static final String FOCALPOINT_URL = "registry/products/pw/focalpoint";
  /**
   * Created lazily by buildPredefinedQuery and shared by every query queued during a call, so they
   * all run in the one runRequestInFocal call.
   */
  private QueriesBuilder qb = null;
  /**
   * Requests awaiting a response; getResponse removes an entry once it answers a rowset, so each
   * recorded request is answered at most once.
   */
  private List<GuiRequestParameters> m_requestsList =
    new ArrayList<GuiRequestParameters>();
  private static final Logger m_logger =
    LogService.loadLogger("com.sydalia.pw.gui", null, "PW", "FP", null, null,
        false, null);
  /**
   * Id of the request currently in the loop, used by handleException to attach an error to that
   * request's response.
   */
  private String m_queryId = null;

  @Override
  public void serverClassFunction(ServerClassDataInterface myData)
    throws Exception {
    Element rootElement = myData.getXml().getRootElement();
    List<?> requests = rootElement.getChildren(REQUEST);
    String queryName = null;
    String userId = null;
    Element request = null;
    Element query = null;
    Document result = null;
    userId = rootElement.getChildText(USER);

    for (int counter = 0; counter < requests.size(); counter++) {
      request = (Element)requests.get(counter);
      // Recorded before the permission check so that handleException can find this request's
      // response element.
      m_requestsList.add(new GuiRequestParameters(request.getAttributeValue(ID),
          request.getAttributeValue(DESC)));
      query = request.getChild("predefined-request");
      queryName = query.getAttributeValue(NAME);
      m_queryId = request.getAttributeValue(ID);
      List<BindVariable> bindVars =
        buildBindVariables(query.getChildren("bind-variable"));
      try {
        // Checked per request; a failure returns an error document at once and abandons the
        // remaining requests and any queries already queued.
        hasPermissionByTechnology(userId, "IN",
            UserPermissionsManager.ADMINISTRATE_EXECUTE);
      } catch (PssInternalException e) {
        Document guiErrorResponse = handleException(e);
        myData.putXml(guiErrorResponse);
        return;
      }

      // get_directory and set_directory reply immediately and return, so later requests in the
      // same call are not processed and queued queries are not run.
      if (queryName.equals("get_directory")) {
        // The data files directory falls back to "products/pw/upgrade/data" when the registry read
        // throws PssInternalException; the host has no fallback and can be null.
        String dataFilesDir =
          getValueFromRegistry(UPGRADE_URL, DATA_FILES_DIR,
              "products/pw/upgrade/data");
        String host =
          getValueFromRegistry(FOCALPOINT_URL, HOST, null);
        Element root = new Element("rowsets");
        Element rowset = new Element("rowset");
        rowset.setAttribute("id", m_queryId);
        Element row = new Element("row");
        Element directory = new Element("directory").setText(dataFilesDir);
        Element pwhost = new Element("host").setText(host);
        row.addContent(directory);
        row.addContent(pwhost);
        rowset.addContent(row);
        root.addContent(rowset);
        myData.putXml(modifyResponse(root));
        return;
      }
      if (queryName.equals("set_directory")) {
        // The first bind variable's value becomes the new data-files-dir; the reply document's
        // root is just Done or Failed.
        BindVariable temp = bindVars.get(0);
        Element dir = setDirInRegistry(temp.getVarValue());
        myData.putXml(new Document(dir));
        return;
      }
      buildPredefinedQuery(request.getAttributeValue(ID), queryName, bindVars, buildParameters(XmlUtility.getChildren(query,
          "parameter")));
    }
    // Every query queued across the requests runs here in one call.
    Document response = qb.runRequestInFocal();
    result = modifyResponse(response.getRootElement());
    myData.putXml(result);
  }

  protected Document handleException(Exception e) {
    // If no recorded request matches m_queryId, the result is an empty gui root.
    Element errorToGuiRoot = new Element(ROOT).setAttribute(NAME, GUI);
    Element errorResponse = null;
    errorResponse = getResponse(m_queryId);
    if (errorResponse != null) {
      errorResponse.addContent(ExceptionHandler.logAndReturnXmlError(e,
          m_logger, Level.CONFIG));
      errorToGuiRoot.addContent(errorResponse);
    }
    return new Document(errorToGuiRoot);
  }

  private void hasPermissionByTechnology(String userId, String techCode,
      Permission permission) throws PssInternalException {
    UserPermissionsManager userPermsnMgr =
      new UserPermissionsManager(new Integer(userId).intValue());
    userPermsnMgr.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY,
        techCode, new Permission[] {permission });
  }

  private Document modifyResponse(Element rootElement) {
    Element guiRoot = new Element(ROOT).setAttribute(NAME, GUI);
    List<?> rowsetList = rootElement.getChildren("rowset");
    Element rowset = null;
    Element rowsets = null;
    Element response = null;
    // Example: request 100 for update_scheduled_event queues a status query with id 200 and its
    // own query 100; rowset 100 goes into the response for request 100, while rowset 200 is
    // dropped unless a request with id 200 was recorded.
    for (int counter = 0; counter < rowsetList.size(); counter++) {
      rowset = (Element)rowsetList.get(counter);
      // Detaching is required before the rowset can be added to the new rowsets element, since a
      // JDOM element can have only one parent.
      rowset.detach();
      rowsets = new Element("rowsets");
      rowsets.addContent(rowset);

      response = getResponse(rowset.getAttributeValue(ID));
      if (response != null) {
        response.addContent(rowsets);
        guiRoot.addContent(response);
      }
    }
    return new Document(guiRoot);
  }

  private Element getResponse(String id) {
    int location = -1;
    for (int counter = 0;
      counter < m_requestsList.size() && location < 0; counter++) {
      if (id.equals(m_requestsList.get(counter).getId())) {
        location = counter;
      }
    }
    if (location > -1) {
      GuiRequestParameters param = m_requestsList.get(location);
      m_requestsList.remove(location);
      return param.buildResponse();
    }
    return null;
  }

  private List<BindVariable> buildBindVariables(List<?> bindElements) {

    // Both a null and an empty list yield null rather than an empty list; each id attribute is
    // parsed with Integer.parseInt.
    if (bindElements == null) {
      return null;
    }
    ArrayList<BindVariable> vars = new ArrayList<BindVariable>();
    Element temp = null;

    for (int counter = 0; counter < bindElements.size(); counter++) {
      temp = (Element)bindElements.get(counter);
      vars.add(new BindVariable(Integer.parseInt(temp.getAttributeValue(ID)),
          temp.getAttributeValue("value"), temp.getAttributeValue("type")));
    }
    if (vars.size() == 0) {
      vars = null;
    }
    return vars;
  }

  private HashMap<String, String> buildParameters(List<Element> bindElements) {
    HashMap<String, String> hb = new HashMap<String, String>();
    Element temp = null;
    Iterator<Element> itor = bindElements.iterator();

    while (itor.hasNext()) {
      temp = itor.next();
      // A repeated parameter name keeps the last value; no parameters yields null.
      hb.put(temp.getAttributeValue(NAME), temp.getAttributeValue("value"));
    }

    if (hb.size() == 0) {
      hb = null;
    }

    return hb;
  }

  private void buildPredefinedQuery(String queryId, String queryName,
      List<BindVariable> bindVariables, HashMap<String, String> parameters) {
    if (null == qb) {
      qb = new QueriesBuilder("pw", true);
    }

    // These three updates also queue a status query with the fixed id "200", named after the
    // update and with no bind variables, ahead of the update itself.
    if (queryName.equals("update_scheduled_event") ||
        queryName.equals("update_baseline_event") ||
        queryName.equals("update_insight_event")) {

      qb.addPreDefinedRequest("200", queryName + "_status",
          PW_PREDEFINED_QUERIES_FILE, null, parameters, null);
    } else if (queryName.equals("update_oracle_event")) {
      // Pass the last bind variable (the event id) as the status query's first one.
      ArrayList<BindVariable> id = new ArrayList<BindVariable>();
      // Example: bind variables (1, "X") and (2, "42") give the status query the single variable
      // (1, "42"), which has the type of the last one.
      BindVariable b =
        new BindVariable(1, bindVariables.get(bindVariables.size() - 1).getVarValue(),
            bindVariables.get(bindVariables.size() - 1).getVarType());
      id.add(b);
      qb.addPreDefinedRequest("200", queryName + "_status",
          PW_PREDEFINED_QUERIES_FILE, null, parameters, id);
    }

    // The requested query is always queued, after any status query.
    qb.addPreDefinedRequest(queryId, queryName, PW_PREDEFINED_QUERIES_FILE, null,
        parameters, bindVariables);
  }

  private String getValueFromRegistry(String path, String keyName,
      String defaultValue) {
    try {
      Element root = QuickRegistry.getTree(path);
      // Example: the path "registry/products/pw/focalpoint" with key "database/pw_server" steps
      // into focalpoint, then database, and returns the text of pw_server; a key without a slash,
      // such as data-files-dir, is read directly under the last path segment.
      String rootE = path.substring(path.lastIndexOf("/") + 1, path.length());
      root = root.getChild(rootE);
      if (keyName.indexOf("/") > 0) {
        root = root.getChild(keyName.substring(0, keyName.lastIndexOf("/")));
      }
      String keyValue =
        root.getChild(keyName.substring(keyName.lastIndexOf("/") + 1,
            keyName.length())).getText();
      return keyValue;
    } catch (PssInternalException re) {
      return defaultValue;
    }
  }

  private Element setDirInRegistry(String value) {
    try {
      // Always writes the fixed data-files-dir path, which is the same key get_directory reads
      // under UPGRADE_URL.
      QuickRegistry.setValue("registry/products/pw/upgrade/parameters/data-files-dir",
          value);
      return new Element("Done");
    } catch (PssInternalException re) {
      return new Element("Failed");
    }
  }
  
  /**
   * Sends a sample get_directory request to the pw-gui-upgrade-retrieve service and prints the
   * returned XML to standard output; any exception is printed.
   */
  public static void main(String[] args) {
    try {
      SAXBuilder builder = new SAXBuilder();
      Document doc =
        builder.build(new StringReader("<root name=\"GUI\"><user id=\"15\"/>" +
            "<request id=\"100\" desc=\"get_directory\"><predefined-request " +
        "name=\"get_directory\"></predefined-request></request></root>"));
      ClientData data = new ClientData(doc);
      ClientRequestor requestor =
        new ClientRequestor("pw-gui-upgrade-retrieve", "/product_n_code/PW/FP");
      ClientData resp = requestor.sendAndReceive(data);
      new XMLOutputter().output(resp.getReturnedXml(), System.out);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
