/*
 * Runs a request by sorting its queries by data source and handing each group to its executer,
 * between start and end log markers. Queries already marked as errors are skipped. The PW group
 * runs before the SAP group, and only the PW executer also receives the request itself.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.ISLogger;

import java.util.Iterator;
import java.util.Vector;

public class RequestExecuter
{
    public void executeRequest(ReqInfo request)
    {
        ISLogger.writeLogStart();
        Iterator iter = request.GetAllQueries();

        Vector PWGroupedQueries = new Vector();
        Vector SAPGroupedQueries = new Vector();

        QueryInfo query = null;
        while (iter.hasNext())
        {
            query = (QueryInfo)iter.next();

            // An error query already carries its error response as result set.
            if (query.getIsError())
                continue;

            int datasource = query.getDataSourceType();

            // 1 = PW data source, 2 = SAP data source
            if (datasource == Constants.DATASOURCE_PW_ID)
                PWGroupedQueries.addElement(query);
            else if (datasource == Constants.DATASOURCE_SAP_ID)
                SAPGroupedQueries.addElement(query);
        }

        if (PWGroupedQueries.size() > 0)
        {
            PWExecuter pw = new PWExecuter();
            pw.executeQueries(PWGroupedQueries,request);
        }
        if (SAPGroupedQueries.size() > 0)
        {
            SAPExecuter sap = new SAPExecuter();
            sap.executeQueries(SAPGroupedQueries);
        }

        PWGroupedQueries.removeAllElements();
        PWGroupedQueries = null;
        SAPGroupedQueries.removeAllElements();
        SAPGroupedQueries = null;
        ISLogger.writeLogEnd();
    }
}
