/*
 * Runs two context queries in order. "ORACLE_CONTEXT_PARALLEL_PARAM" runs first with the context
 * name and instance id; the first column of its first row becomes the third bind value for
 * "ORACLE_CONTEXT". Any failure inside the query steps comes out as a ContextException.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.exceptions.ContextException;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class TransactionContext extends StarterActions
{

    public TransactionContext(GlobalVariables gb)
    {
        super(gb);
     }

    public int create(QueryManager queryManager) throws Exception
    {
        // One array serves both queries, so the first query gets it with its third slot still
        // null.
        Object[] variables = new Object[3];
        RowSet rs = null;
        variables[0] = gb.get("pss-context");
        // Parsed outside the try block, so a non-numeric instance id propagates as it is, not as a
        // ContextException.
        variables[1] = Integer.valueOf(gb.get("pss-instance-id"));
        
        LogServices logger = gb.getLogger();

        logger.fine(this.getClass().getSimpleName() + ": Started.");

        try {
            rs = queryManager.execQuery("ORACLE_CONTEXT_PARALLEL_PARAM", variables, false);
            // Get next() result from result set.
            rs.next();
            
            variables[2] = rs.getString(1);
            queryManager.execQuery("ORACLE_CONTEXT", variables, false);
        } catch (Exception e) {
            // Wraps any failure from either query or from reading the row in a ContextException.
            ContextException e1 = new ContextException(e);
            throw e1;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
