/*
 * Turns TAC debug mode on or off for an environment. setSwitch runs two predefined updates,
 * SetEnvTacDebug then updateEnvTacDebug, with the same envName and debugMode parameters, and calls
 * markDebugToServers only when the second update returns rows. markDebugToServers looks up the
 * environment's TAC servers and instances and sends each server an "in-tac-debug" request to
 * create or delete a per-instance file name. Failures after the database updates surface as one
 * InsightException, thrown once every server has been tried.
 */
package com.sydalia.insight.focalManager.tacDebug;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DebugSwitch
{

    protected void setSwitch(String switchMode, String envName) throws Exception
    {
        Hashtable queryParams = new Hashtable();
        queryParams.put("envName", envName);
        queryParams.put("debugMode", switchMode);

        Document dbResponse = QueryUtil.execPredefinedQuery("SetEnvTacDebug", "ps_is_predefined_queries.xml",
                "IS",
                queryParams, null, true, false, true);
        if (QueryUtil.getQueryDbErrorCode(dbResponse) != 0)
        {
            throw new InsightException(StringUtils.replaceParam("3010403", new String[]{QueryUtil.getQueryErrorMsg(dbResponse)}));
        }

        // The second query reuses queryParams unchanged, and its response replaces the first; only
        // this response's row count decides whether servers are notified.
        dbResponse = QueryUtil.execPredefinedQuery("updateEnvTacDebug", "ps_is_predefined_queries.xml",
                "IS",
                queryParams, null, true, false, true);
        if (QueryUtil.getQueryDbErrorCode(dbResponse) != 0)
        {
            throw new InsightException(StringUtils.replaceParam("3010403", new String[]{QueryUtil.getQueryErrorMsg(dbResponse)}));
        }

        if (QueryUtil.rowCount(dbResponse) == 0)
        {
            System.out.println("The Debug mode was not set. Check if the environment exists or if it is configured as TAC environment.");
            return;
        }


        // If markDebugToServers throws, the confirmation line below is skipped, but both database
        // updates have already run and are not undone here.
        markDebugToServers(switchMode, envName);
        System.out.println("Environment "+envName+" TAC debug was turned "+switchMode+".");

    }

    private void markDebugToServers(String switchMode, String envName) throws Exception
    {
        // Set on send failures, and on non-zero response codes only when switching ON, so errors
        // are gathered across all rows and thrown once after the loop.
        boolean hadErrors = false;

        Hashtable queryParams = new Hashtable();
        queryParams.put("envName", envName);
        Document dbResponse = QueryUtil.execPredefinedQuery("GetTacServersAndInstances", "ps_is_predefined_queries.xml",
                "IS",
                queryParams, null, true, false, true);
        if (QueryUtil.getQueryDbErrorCode(dbResponse) != 0)
        {
            throw new InsightException(StringUtils.replaceParam("3010404", new String[]{QueryUtil.getQueryErrorMsg(dbResponse)}));
        }

        if (QueryUtil.rowCount(dbResponse) == 0)
        {
            System.out.println("No instances matched for the environment.");
            return;
        }

        List srvInceRowsList = dbResponse.getRootElement().getChild("rowset").getChildren("row");

        for (int i = 0; i < srvInceRowsList.size(); i++)
        {

            String server = ((Element) srvInceRowsList.get(i)).getChildText("SERVER_NAME");
            String instance_num = ((Element) srvInceRowsList.get(i)).getChildText("INSTANCE_NUM");
            String instance_name = ((Element) srvInceRowsList.get(i)).getChildText("INSTANCE_NAME");

            String technology = ((Element) srvInceRowsList.get(i)).getChildText("TECH_CODE");
            // OR rows are keyed by instance name and others by instance number; for example
            // TECH_CODE "OR" with INSTANCE_NAME "DB1" gives "DB1_OR_tac_debug_on", while TECH_CODE
            // "TU" with INSTANCE_NUM "3" gives "3_TU_tac_debug_on".
            String instance = "";
            if (technology.equals("OR"))
            {
                instance = instance_name;
            }
            else
            {
                instance = instance_num;
            }

            String fileName = instance + "_" + technology + "_" + "tac_debug_on";
            AliasTranslator aliasTranslator = new AliasTranslator("/server_n_code/" + server + "/IN");
            aliasTranslator.getRoutingData().getMainPort();

            String operation = "";

            // Any mode other than exactly "ON" maps to delete.
            if (switchMode.equals("ON"))
            {
                operation = "create";
            }
            else
            {
                operation = "delete";
            }


            // create parameters doc.
            Element requestElm = new Element("request");
            requestElm.addContent(new Element("file-name").setText(fileName));
            requestElm.addContent(new Element("operation").setText(operation));
            Document requestDoc = new Document(requestElm);


            // send request to server
            ClientData d = new ClientData(requestDoc);

            ClientRequestor cr = null;

            cr = new ClientRequestor("in-tac-debug", "/server_n_code/" + server + "/IN");

            // The timeout is set before sendAndReceive, so a server that does not answer ends up
            // in the catch below as an exception.
            cr.setTimeout(30000);
            try
            {
                d = cr.sendAndReceive(d);

            }
            catch (Exception e)
            {
                hadErrors = true;
                PsiLog.logError(StringUtils.replaceParam("3010405", new String[]{server, instance}), e);
                // A server that cannot be reached is logged and skipped, so the remaining rows are
                // still processed.
                continue;
            }
            SAXBuilder builder = new SAXBuilder();

            Element responseElm = builder.build(d.getReturnedInputStream()).getRootElement();

            // The reply is parsed as XML whose root has a "code" child, with "0" meaning success;
            // a failed delete while switching OFF is only logged as a warning and does not fail
            // the run.
            if (!responseElm.getChildText("code").equals("0"))
            {
                if (switchMode.equals("ON"))
                {
                    hadErrors = true;
                }
                PsiLogMsg msg = new PsiLogMsg("3010406", new String[]{server, instance, responseElm.getChildText("description")});
                PsiLog.logWarning(msg);
            }

        }

        if (hadErrors)
        {
            throw new InsightException(new PsiLogMsg("3010407"));
        }

    }

}
