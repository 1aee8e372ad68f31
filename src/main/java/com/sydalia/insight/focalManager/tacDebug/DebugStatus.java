/*
 * Prints the TAC debug-mode status of environments to standard output, one line per row returned
 * by the predefined query getEnvTacDebugStatus for the given environment name. A database error
 * becomes an InsightException, and an empty result prints a notice instead of the table.
 */
package com.sydalia.insight.focalManager.tacDebug;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DebugStatus
{

    protected void getStatus(String envName) throws Exception
    {
        Hashtable queryParams = new Hashtable();
        queryParams.put("envName", envName);

        Document dbResponse = QueryUtil.execPredefinedQuery("getEnvTacDebugStatus", "ps_is_predefined_queries.xml", "IS",
                queryParams, null, true, false, true);
        // The error code is checked before the row count, so a failed query raises an
        // InsightException carrying the query's error message rather than being reported as "no
        // match".
        if (QueryUtil.getQueryDbErrorCode(dbResponse) != 0)
        {
            throw new InsightException(StringUtils.replaceParam("3010402", new String[]{QueryUtil.getQueryErrorMsg(dbResponse)}));
        }

        if (QueryUtil.rowCount(dbResponse) == 0)
        {
            System.out.println("Non of the environments matched the request,verify the environment name or if configured as TAC environment.");
            return;
        }

        Element rowsets = dbResponse.getRootElement();
        // The response is read as a root holding one "rowset" element whose "row" children each
        // carry ID, NAME and DEBUG_MODE texts.
        List rowsList = rowsets.getChild("rowset").getChildren("row");

        System.out.println(" Environment/s debug mode status");
        System.out.println("---------------------------------");

        for (int i = 0; i <  rowsList.size(); i++)
        {
            Element rowElm = (Element) rowsList.get(i);

            System.out.println("Id:" + StringUtils.align(rowElm.getChildText("ID"), 5) + "   " +
                               "Name:" + StringUtils.align(rowElm.getChildText("NAME"), 20) + "   " +
                               "Debug Mode:" + StringUtils.align(rowElm.getChildText("DEBUG_MODE"), 3));

        }

    }


}
