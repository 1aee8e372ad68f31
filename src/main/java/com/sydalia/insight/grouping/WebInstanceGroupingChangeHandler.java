/*
 * Tells collector listeners about grouping rule changes for Web instances. Each entry point runs
 * the getGroupingRules predefined query, passing an SQL fragment through the additionalClause
 * parameter. runQuery splits the result rows into one XML document per server name, with rows
 * nested under one element per instance. serverClassFunction returns those documents to its
 * caller, while the notify methods send each document to the listener of its server through
 * sendMessages.
 */
package com.sydalia.insight.grouping;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class WebInstanceGroupingChangeHandler implements ServerClassInterface {

    @Override
    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception {
        // Reads the instance id from free-parameters/instance-id in the request XML.
        String changedInstanceId = aDataObject.getXml().getRootElement().getChild("free-parameters").getChildText("instance-id");

        PsiLog.log(PsiConstants.PSI_GROUPING_DBG, "Notifying SmartlinkCollector about grouping changes for Web instance " + changedInstanceId,
                "WebInstanceGroupingChangeHandler", "serverClassFunction");

        // The id is embedded in a quoted SQL literal, so single quotes are doubled
        String escapedInstanceId = changedInstanceId == null ? null : changedInstanceId.replace("'", "''");

        Map<String, String> params = new Hashtable<String, String>();
        // The fragment ends with AND, so it is placed before further conditions in the predefined
        // query and limits the rows to the one instance.
        params.put("additionalClause", "i.INCE_ID = '" + escapedInstanceId + "' AND");
        try {
            Map<String, Document> result = runQuery(params);
            // When no server matches, an empty root document is returned instead, so the caller
            // still gets a reply.
            if (result.isEmpty()) {
                aDataObject.putXml(new Document(new Element("root")));
            } else {
                for (Document document : result.values()) {
                    aDataObject.putXml(document);
                }
            }
        }
        catch (InsightException e) {
            PsiLog.logError("3010051", e);
            // The error is logged here and then rethrown to the server framework, unlike the
            // notify methods, which only log it and return.
            throw e;
        }
    }

    public void notifyEnvironmentGroupingsChanged(String anEnvironmentId, String aGroupingType, String[] aGroupIdArray) {
        PsiLog.log(PsiConstants.PSI_GROUPING_DBG, "Notifying SmartlinkCollectors about grouping changes for environment " + anEnvironmentId + ": " +
                "Type = " + aGroupingType + ", " +
                "Group Ids = " + Arrays.toString(aGroupIdArray),
                "WebInstanceGroupingChangeHandler", "notifyEnvironmentGroupingsChanged");

        Map<String, String> params = new Hashtable<String, String>();
        // An empty clause leaves out the instance filter, so rules for all instances are queried;
        // the method arguments are used only in the log text.
        params.put("additionalClause", "");
        Map<String, Document> result;
        try {
            result = runQuery(params);
        }
        catch (InsightException e) {
            PsiLog.logError("3010051", e);
            return;
        }
        sendMessages(result);
    }

    public void notifyGroupChanged(String aGroupId) {
        PsiLog.log(PsiConstants.PSI_GROUPING_DBG, "Notifying SmartlinkCollectors about changes to group " + aGroupId,
                "WebInstanceGroupingChangeHandler", "notifyGroupChanged");

        Map<String, String> params = new Hashtable<String, String>();
        // Uses the same unfiltered query as notifyEnvironmentGroupingsChanged; aGroupId appears
        // only in the log text.
        params.put("additionalClause", "");
        Map<String, Document> result;
        try {
            result = runQuery(params);
        }
        catch (InsightException e) {
            PsiLog.logError("3010051", e);
            return;
        }
        sendMessages(result);
    }

    @SuppressWarnings("unchecked")
	private Map<String, Document> runQuery(Map<String, String> aParameterMap) throws InsightException
    {
            // The Map is cast to Hashtable, so callers must pass a Hashtable, as all three entry
            // points do.
            Document queryResponse = QueryUtil.execPredefinedQuery("getGroupingRules", "ps_is_predefined_queries.xml", "IS", (Hashtable) aParameterMap, null, true, false, true);

            if (QueryUtil.doesRowsetsHasError(queryResponse))
            {
                throw new InsightException(new PsiLogMsg("3010053", "ps_is_predefined_queries.xml[getGroupingRules]", QueryUtil.getQueryErrorMsg(queryResponse)));
            }

            Map<String, Document> mapOfServerElements = new HashMap<String, Document>();

            // Example: rows (S1, 7), (S1, 7) and (S2, 9) produce two documents. S1's root holds
            // instance-id-7 with two rows, and S2's root holds instance-id-9 with one row.
            List<Element> rows = (List<Element>) queryResponse.getRootElement().getChild("rowset").getChildren("row");
            for (Element row : rows)
            {
                String serverName = row.getChildText("SERVER_NAME");
                if (!mapOfServerElements.containsKey(serverName))
                {
                    mapOfServerElements.put(serverName, new Document(new Element("root")));
                }

                Element rootElement = mapOfServerElements.get(serverName).getRootElement();

                String instanceId = row.getChildText("INSTANCE_ID");
                String instanceElementName = "instance-id-" + instanceId;
                Element instanceElement = rootElement.getChild(instanceElementName);

                if (instanceElement == null)
                {
                    instanceElement = new Element(instanceElementName);
                    instanceElement.setAttribute("instance-id", instanceId);
                    rootElement.addContent(instanceElement);
                }

                // The row is cloned because a JDOM element can have only one parent and the
                // original still belongs to the query response. The copy drops SERVER_NAME and
                // INSTANCE_ID, since the map key and the enclosing element already carry those
                // values.
                Element copiedRow = (Element) row.clone();
                instanceElement.addContent(copiedRow);
                copiedRow.removeChild("SERVER_NAME");
                copiedRow.removeChild("INSTANCE_ID");
            }

            return mapOfServerElements;
    }

    private void sendMessages(Map<String, Document> aPreparedMessage){
        // Each server is handled on its own: a send that fails or answers with anything but "ok"
        // is logged, and the loop goes on to the next server.
        for (Map.Entry<String, Document> entry : aPreparedMessage.entrySet()){
            try {
                String response = E2EUtils.sendToListener("/server_n_code/" + entry.getKey() + "/WW", "is-smartlink-collector", entry.getValue());
                if (! response.equals("ok")) {
                    PsiLog.logSevere("3010651", response);
                }
            } catch (Exception e){
                PsiLog.logError("3010650", entry.getKey(), e);
            }
        }
    }
}
