/*
 * Starts the object-ID update on a background thread and answers the request with 0 at once, so
 * the reply never reflects the update's outcome. The thread registers the SID with
 * ObjectExecution, the same guard StartObjects uses, and logs at level 3 and stops if registration
 * is refused. Otherwise it connects, runs ObjId.update, and releases and disconnects in every
 * case.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.oracle.collector.start.actions.ObjId;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.oracle.collector.util.concurrency.ObjectExecution;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class UpdateObjects extends Process implements Runnable
{
    private GlobalVariables gb;
    
    @Override
    protected int executeProcess(GlobalVariables gb) throws DBLayerException
    {
        Thread worker = new Thread(this);
        // The field is set before start, and Thread.start makes writes made before it visible to
        // the new thread, so run sees this gb.
        this.gb = gb;
        worker.start();
        
        return 0;
    }

    @Override
    public void run() 
    {
        String sid = gb.get(GlobalVariables.ORACLE_SID);
        String servername = gb.get(GlobalVariables.SERVER_NAME);
        
        LogServices logger = gb.getLogger();
        
        if (!ObjectExecution.registerObjectExecution(sid)) {
            logger.log(3, "5000601",
                new Object[]{this.getClass().getSimpleName(), "objects"});
            return;
        }
        ObjId objects = new ObjId(gb);
        QueryManager q = new QueryManager(servername, sid);
        try {
            q.connect();
            // Exceptions are only logged here, since no caller is waiting for this thread's
            // result.
            objects.update(q);
        }
        catch (Exception e) {
            logger.log(1, "5000613",
                new Object[]{this.getClass().getSimpleName()}, e);
        }
        finally {
            ObjectExecution.releaseObjectExecution(sid);
            q.disconnect();
        }
    }
}
