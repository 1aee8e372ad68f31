/*
 * Handles a server-class request that reports a filtering change and tells the affected servers to
 * reload their settings. serverClassFunction parses the incoming XML and calls
 * handlePWParameterUpdate. That method reads the instance id and technology code, and for a
 * supported technology it calls sendUpdateMessage. sendUpdateMessage runs a predefined query
 * through queryDB to find the changed servers, then sends one SETTINGS informer request per server
 * in a single batch. The caller gets "+PROGRESS" and "+100 100" on success, or "+FAIL-RESOURCE"
 * with the exception text on failure.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.DataProvider.SimpleData;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class FilteringChangeEvent implements ServerClassInterface {

  private static final String INSIGHT_PROJECT_CODE        = "IS";
  private static final String FP_INSALLATION_CODE         = "FP";
  /**
   * These placeholders in the predefined query are replaced by the quoted technology and instance
   * values.
   */
  private static final String FILTER_TECHS_PARAM          = "~filter_techs~";
  private static final String FILTER_INSTANCES_PARAM      = "~filter_ids~";
  private static final String CHANGED_SERVERS_QUERY       = "IS-get-changed-filtering-servers";
  private static final String INSTANCE_ID_PARAMETER       = "instance-id";
  private static final String TECH_CODE_PARAMETER         = "technology-code";
  private static final String FREE_XML_PARAMETERS         = "free-parameters";
  /**
   * This column is read from every result row to name the server that receives a request.
   */
  private static final String SERVER_COL_NAME             = "SERVER_NAME";

  /**
   * isInsightTechnology matches these codes without regard to case.
   */
  private String[] supportedTechnologies = {"TU", "MQ", "OS", "OT", "OA", "OR"};
  
  /**
   * The XML is parsed before the try, so a parse error leaves this method as an exception instead
   * of writing the failure lines.
   */
  public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    PrintStream out;

    PsiLog.logDebug(PsiConstants.PSI_PA_DBG,"PW Filtering: Entered server class");
    out = new PrintStream (data.getOutputStream());

    Document doc = new XmlBuilder(data.getInputStream()).getDocument();

    // Any exception from the update is reported to the caller as failure lines, and the method
    // then returns normally.
    try {
      handlePWParameterUpdate(doc);
    }
    catch (Exception e) {
      out.println ("+FAIL-RESOURCE");
      out.println("+code: " + e);
      return;
    }

    out.println ("+PROGRESS");
    out.println("+100 100");
  }

  /**
   * When free-parameters is absent, both values stay empty. An empty technology matches no
   * supported code, so nothing is sent.
   */
  public void handlePWParameterUpdate(Document inputDoc) throws Exception {
      try {
        String strInstanceId   = "";
        String strTechnology   = "";

        Element elRoot = inputDoc.getRootElement();
        Element elFreeParams = elRoot.getChild(FREE_XML_PARAMETERS);
        if (elFreeParams != null) {
          Element elInstanceId = elFreeParams.getChild(INSTANCE_ID_PARAMETER);
          if (elInstanceId != null) {
            strInstanceId = elInstanceId.getText();
          }

          if (strInstanceId == null)
            strInstanceId = "";

          Element elTechCode = elFreeParams.getChild(TECH_CODE_PARAMETER);
          if (elTechCode != null) {
            strTechnology = elTechCode.getText();
          }

          if (strTechnology == null)
            strTechnology = "";
        }

        // Instance "0" means the query targets the whole technology with an empty instance. Any
        // other instance clears the technology instead: technology "TU" with instance "1014"
        // queries with technology "" and instance "1014".
        if (strTechnology != null) {
          if (isInsightTechnology(strTechnology)) {
            if (strInstanceId.equals("0"))   //Insight source instance
              strInstanceId = "";
            else                             //Other source instance has been changed
              strTechnology = "";

            sendUpdateMessage(strTechnology, strInstanceId);
          }
        }
      } catch (Exception e) {
            System.out.println(e);
            throw e;
      }
  }

  /**
   * Each value is wrapped in single quotes for the query. "O'X" becomes "'O''X'" and an empty
   * value becomes "''".
   */
  public void sendUpdateMessage(String technology, String instanceId) throws Exception {
      Document dbResponse = null;
      Hashtable parameters = new Hashtable();

      // values are placed inside SQL quotes, so embedded quotes are doubled
      parameters.put(FILTER_TECHS_PARAM, "'" + String.valueOf(technology).replace("'", "''") + "'");
      parameters.put(FILTER_INSTANCES_PARAM, "'" + String.valueOf(instanceId).replace("'", "''") + "'");

      try {
        PsiLog.logDebug(PsiConstants.PSI_FILTERING_DBG, "PW Filtering: Querying servers of techs=" + technology + " instances=" + instanceId);
        // A query failure is logged under a message code that carries the technology and instance,
        // then rethrown to handlePWParameterUpdate.
        dbResponse = queryDB(CHANGED_SERVERS_QUERY, parameters);
    } catch (Exception e) {
        PsiLog.logError(StringUtils.replaceParam("3010453", technology, instanceId), e);
        throw e;
    }

    // Send Dynamic Config message to servers
    int responseRowCount = QueryUtil.rowCount(dbResponse);
    // When there are no rows, no requestor is created and nothing is sent.
    if (responseRowCount > 0) {
      InformerRequestor dynConfigRequestor = new InformerRequestor();
      List rows = dbResponse.getRootElement().getChild("rowset").getChildren("row");
      Iterator iter = rows.iterator();
      while (iter.hasNext()) {
          Element row = (Element) iter.next();
          String serverName = row.getChildText(SERVER_COL_NAME);
          try {
            PsiLog.logDebug(PsiConstants.PSI_FILTERING_DBG, "PW Filtering: Sending config request to " + serverName);
            // Each request names one server with the SETTINGS action. It is sent without waiting
            // (setSynchronized(false)), and errors are not suppressed.
            InformerParameters dcp = new InformerParameters(INSIGHT_PROJECT_CODE, FP_INSALLATION_CODE, "", null, serverName, null, null, "SETTINGS");
            dcp.setSuppressError(false);
            dcp.setSynchronized(false);
            dynConfigRequestor.addRequest(dcp);
          } catch (Exception e){
            PsiLog.logError("3010454", e);
            throw e;
          }
      }

      try {
        // All queued requests go out in one send after the loop. A failure is logged and rethrown.
        dynConfigRequestor.send();
      } catch (Exception e){
        PsiLog.logError("3010455", e);
        throw e;
      }
    }
  }


  /**
   * Searches the list linearly. A null tech returns false, because equalsIgnoreCase(null) is
   * false.
   */
  private boolean isInsightTechnology(String tech){

    for(int i=0; i<supportedTechnologies.length; i++){
        if(supportedTechnologies[i].equalsIgnoreCase(tech)){
            return true;
        }
    }
    return false;
  }

  /**
   * There are two failure paths. An exception from running the query is wrapped together with the
   * parameters. A non-zero SQL error code in the response becomes an InsightException that carries
   * the code and the message.
   */
  private Document queryDB(String queryName, Hashtable parameters) throws InsightException {

    Document dbResponse = null;
    try {
        dbResponse = QueryUtil.execPredefinedQuery(queryName, "ps_is_predefined_queries.xml", INSIGHT_PROJECT_CODE, parameters, true);
    } catch (Exception e) {
        throw new InsightException("PW Filtering: Error while performing " + queryName
            + " query. " + "parameters= " + parameters.toString(), e);
    }
    int sqlCode = QueryUtil.getQueryDbErrorCode(dbResponse);
    if (sqlCode != 0) {
        String sqlErrMsg = QueryUtil.getQueryDbErrorMsg(dbResponse);
        throw new InsightException("PW Filtering: Error while performing " + queryName
            + " query. " + "parameters= " + parameters.toString()
            + ". SQL error code: " + sqlCode + ", SQL error msg: " + sqlErrMsg);
    }
    return dbResponse;
  }

  /**
   * Runs handlePWParameterUpdate on an XML file read from a local path, prints the progress lines,
   * and prints the stack trace of any exception.
   */
  public static void main(String[] args) {
      FilteringChangeEvent filteringEvents = new FilteringChangeEvent();

      try {
          SAXBuilder inputXml = new SAXBuilder();
          Document doc = inputXml.build("D:\\i3v8.5 MS2\\Informer_filter_change.xml");

          filteringEvents.handlePWParameterUpdate(doc);

          System.out.println ("+PROGRESS");
          System.out.print("+100 100");

          SimpleData sd = new SimpleData();
          sd.setFieldValue("PWIP_INCE_ID","1014");
          sd.setFieldValue("PWIP_PWSE_ID","30");

          sd.setFieldValue("PWIP_INCE_ID","0");
          sd.setFieldValue("PWIP_PWSE_ID","29");

          sd.setFieldValue("PWIP_INCE_ID","0");
          sd.setFieldValue("PWIP_PWSE_ID","17");

          sd.setFieldValue("PWIP_INCE_ID","0");
          sd.setFieldValue("PWIP_PWSE_ID","-20");

      } catch (Exception e) {
          e.printStackTrace();
      }
  }

}
