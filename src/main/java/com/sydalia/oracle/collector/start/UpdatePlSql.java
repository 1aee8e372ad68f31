/*
 * Starts the PL/SQL collection on a background thread and answers the request with 0 at once, so
 * the reply never reflects the collection's outcome. The thread registers the SID with
 * PlSqlExecution, the same guard StartPlSql uses, and logs at level 3 and stops if registration is
 * refused. Otherwise it connects, runs PlSql.create, and releases and disconnects in every case.
 */
package com.sydalia.oracle.collector.start;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.oracle.collector.start.actions.PlSql;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.oracle.collector.util.concurrency.PlSqlExecution;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class UpdatePlSql extends Process implements Runnable
{
    private GlobalVariables gb;
    
    @Override
    public void run()
    {
        String sid = gb.get(GlobalVariables.ORACLE_SID);
        String servername = gb.get(GlobalVariables.SERVER_NAME);
        
        LogServices logger = gb.getLogger();
        
        if (!PlSqlExecution.registerPlSqlExecution(sid)) {
            logger.log(3, "5000601",
                new Object[]{this.getClass().getSimpleName(), "plSql"});
            return;
        }
        PlSql plSqls = new PlSql(gb);
        QueryManager q = new QueryManager(servername, sid);
        try {
            q.connect();
            // The return code of create is discarded, because executeProcess has already answered
            // 0.
            plSqls.create(q);
        }
        catch (Exception e) {
            logger.log(1, "5000614",
                new Object[]{this.getClass().getSimpleName()}, e);
        }
        finally {
            PlSqlExecution.releasePlSqlExecution(sid);
            q.disconnect();
        }
    }
    
    @Override
    protected int executeProcess(GlobalVariables gb) throws DBLayerException
    {
        Thread worker = new Thread(this);
        // Assigned before start, and Thread.start makes writes made before it visible to the new
        // thread, so run reads this gb.
        this.gb = gb;
        worker.start();
        
        return 0;
    }
}
