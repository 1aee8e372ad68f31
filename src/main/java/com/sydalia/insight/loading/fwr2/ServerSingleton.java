/*
 * Loads this server's name and CPU count from the FWR2-server-info query the first time
 * getInstance is called. It keeps that one object for the life of the process and returns it on
 * every later call.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;

import org.jdom.Document;

public class ServerSingleton
{
    private static ServerSingleton singleton = null;
    
    public String serverName;
    public int serverCpus;
    
    public static synchronized ServerSingleton getInstance() throws InsightException
    {
        if (singleton == null)
        {
            // The field is assigned only after construction succeeds, so a failed query leaves it
            // null and the next call runs the query again.
            singleton = new ServerSingleton();
        }
        
        return singleton;
    }
    
    private ServerSingleton() throws InsightException
    {
        try
        {
            Document doc = QueryUtil.execPredefinedQuery("FWR2-server-info",
                    "ps_is_predefined_queries.xml", "IS", null, true);

            // A nonzero query error code, a missing element, or a non-numeric CPUS value each end
            // up rethrown by the catch below under the same message code.
            if (QueryUtil.getQueryErrorCode(doc) != 0)
                throw new InsightException(new PsiLogMsg("3010262"));
            // Only the first row of the rowset is read.
            serverName = doc.getRootElement().getChild("rowset").getChild("row").getChildText("NAME");
            serverCpus = Integer.parseInt(doc.getRootElement().getChild("rowset").getChild("row").getChildText("CPUS"));
        }
        catch(Exception e)
        {
            throw new InsightException(new PsiLogMsg("3010262"), e);
        }
    }
}
