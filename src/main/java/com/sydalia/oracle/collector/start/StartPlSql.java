/*
 * Runs the PL/SQL collection for one SID on the calling thread, guarded by a per-SID registration
 * in PlSqlExecution. When registration is refused it returns 0 without connecting. Otherwise it
 * connects and returns PlSql.create's result, or -1 if connecting or creating throws.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.oracle.collector.start.actions.PlSql;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.oracle.collector.util.concurrency.PlSqlExecution;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class StartPlSql extends Process
{
    @Override
    protected int executeProcess(GlobalVariables gb)
    {
        String sid = gb.get(GlobalVariables.ORACLE_SID);
        String servername = gb.get(GlobalVariables.SERVER_NAME);
        
        LogServices logger = gb.getLogger();
        
        // Stays -1 unless plSqls.create returns normally.
        int retVal = -1;
        
        if (!PlSqlExecution.registerPlSqlExecution(sid)) {
            return 0;
        }
        PlSql plSqls = new PlSql(gb);
        QueryManager q = new QueryManager(servername, sid);
        try {
            q.connect();
            retVal = plSqls.create(q);
        }
        catch (Exception e)
        {
            logger.log(1, "5000616",
                new Object[]{this.getClass().getSimpleName()}, e);
        }
        finally {
            // In finally, so the SID is released and the connection closed after both success and
            // failure.
            PlSqlExecution.releasePlSqlExecution(sid);
            q.disconnect();
        }
        return retVal;
    }
}
