/*
 * Runs the object-ID collection for one SID on the calling thread, guarded by a per-SID
 * registration in ObjectExecution. When registration is refused it returns 0 without connecting.
 * Otherwise it connects and returns ObjId.create's result, or -1 if connecting or creating throws.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.oracle.collector.start.actions.ObjId;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.oracle.collector.util.concurrency.ObjectExecution;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class StartObjects extends Process
{

    @Override
    protected int executeProcess(GlobalVariables gb) 
    {
        String sid = gb.get(GlobalVariables.ORACLE_SID);
        String servername = gb.get(GlobalVariables.SERVER_NAME);
        
        LogServices logger = gb.getLogger();
        
        // Stays -1 unless objects.create returns normally.
        int retVal = -1;
        
        if (!ObjectExecution.registerObjectExecution(sid)) {
            return 0;
        }
        ObjId objects = new ObjId(gb);
        QueryManager q = new QueryManager(servername, sid);
        try {
            q.connect();
            retVal = objects.create(q);;
        }
        catch (Exception e)
        {
            logger.log(1, "5000615",
                new Object[]{this.getClass().getSimpleName()}, e);
        }
        finally {
            // Release and disconnect are in finally, so they run after both success and failure.
            ObjectExecution.releaseObjectExecution(sid);
            q.disconnect();
        }
        return retVal;
    }
}
