/*
 * Evaluates hypothetical indexes on an Oracle instance through the virtual_index_pkg package and
 * the optimizer's EXPLAIN PLAN. preWhatIf turns use_nosegment_indexes on, drops leftover VI$
 * indexes on the owner/table pairs being studied, then creates a virtual index for each INDEX
 * object not flagged for drop and copies its statistics back onto that object. runWhatIf explains
 * each statement under its parsing user, adding NO_INDEX hints for indexes flagged for drop or
 * modify, and records the new cost or -1 with a message. postWhatIf drops only the indexes
 * createObjects flagged as created, so it relies on preWhatIf having run on the same objs table.
 */
package com.sydalia.oracle.tuner.whatif.util;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.db.tuner.whatIf.MonitoredInstanceInterface;
import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.db.tuner.whatIf.WhatIfTimeoutException;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintLocationData;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintsLocator;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.whatif.objects.OracleIndexObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class OracleMonitoredInstance implements MonitoredInstanceInterface
{

    /**
     * Holds the value last read by getOptimizerMode; it is reset to the empty string at the start
     * of each call, so a failed read or a missing row leaves it empty.
     */
    private String m_optimizerMode;


    public OracleMonitoredInstance()
    {
    }




    /**
     * Reads the optimizer_mode row of v$parameter and returns its value, or the empty string when
     * there is no row or a DBLayerException occurs; the exception is logged and not rethrown.
     */
    public String getOptimizerMode(TechnologyServices techServices)
    {
        
        RowSet rs = null;
        String sqlText = null;
        SQLStatement stmt = null;
        List optimizerModeResult;
        // Resetting here keeps a value from an earlier call from being returned when this read
        // fails.
        m_optimizerMode = ""; 
 
        
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getOptimizerMode");

        try
        {
            sqlText = "select value from v$parameter where name = 'optimizer_mode'";
            stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
            rs = stmt.execute(techServices.getConnMgr(), null, null, false);

            // The rows are copied out before the result set is closed, because the list is used
            // after close.
            optimizerModeResult = rs.getRows(0);
            rs.close();

            if (optimizerModeResult.size() > 0)
            {
                Object[] optimizedCurrentRow = (Object[])optimizerModeResult.get(0);
                // Takes the first column of the first row; a non-String value would raise a
                // ClassCastException, which the DBLayerException handler does not catch.
                m_optimizerMode = (String) optimizedCurrentRow[0];
        
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Oracle optimizer mode is RULE: " + m_optimizerMode);
            }

        }
        catch (DBLayerException dble)
        {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error getting optimizer mode ", dble);
        }


        return m_optimizerMode;
    }

    

    /**
     * Runs in a fixed order: enable nosegment indexes, collect the stale VI$ indexes on the
     * affected tables, drop them, then create the new ones. It returns null on success; a
     * DBLayerException is logged and rethrown to the caller.
     */
    @Override
    public String preWhatIf(TechnologyServices techServices, Hashtable objs) throws DBLayerException
    {
        
        RowSet rs = null;
        String sqlText = null;
        SQLStatement stmt = null;   
        
        
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In preWhatIf");


        try
        {
            // Initiate Virtual Index Package
            sqlText = "begin virtual_index_pkg.alter_use_nosegment_indexes(rtrim('TRUE'));end;";
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Set use_nosegment_indexes to TRUE: " + sqlText.toString());
            stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
            // The PL/SQL block returns no rows, so the result set is closed straight away.
            rs = stmt.execute(techServices.getConnMgr(), null, null, true);
            rs.close();

            // Preparing virtual indexes for deletion
            sqlText = "select u.name ,o.name "
                          + "from sys.obj$ o,sys.ind$ i, sys.user$ u, sys.obj$ bo"
                          + "	where i.bo#=bo.obj# "
                          + "and bo.owner#=u.user# "
                          + "and o.type#=1 "
                          + "and o.obj#=i.obj# "
                          + "and bitand(i.flags,4096)=4096 "
                          + "and o.name like 'VI$%$%' "
                          + "and (u.name,bo.name) in (" +  buildVirtualIndexOwnerTable(objs) +")";
                          

            // The query returns (owner, index name) rows for index objects named VI$...$... whose
            // base table's owner and name pair appears in the list built by
            // buildVirtualIndexOwnerTable; dropOldObjects reads the columns in that order.
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Fetch old virtual indexes for deleteion: " + sqlText.toString());
            stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
            rs = stmt.execute(techServices.getConnMgr(), null, null, true);
            // dropOldObjects closes this result set itself and logs its own drop failures, so a
            // failed drop does not stop the creation step below.
            dropOldObjects(techServices, rs);

            // Create new objects
            createObjects(techServices, objs);

            return null;
        }
        catch (DBLayerException dble)
        {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error setting evaluation mode", dble);
            throw dble;
        }
    }




    /*
     * Create Objects
     */
    private String createObjects(TechnologyServices techServices, Hashtable objs) throws DBLayerException
    {
        // Creates one virtual index for each INDEX object that is not flagged for drop, then runs
        // that object's statistics statement and stores the values on it. The first
        // DBLayerException stops the loop, so later objects are not created.
        RowSet rs = null;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In createObjects");
        
        
        // Every value is cast to OracleIndexObject, so the table is expected to hold only those
        // objects.
        for (Enumeration e = objs.keys() ; e.hasMoreElements() ;)
        {
            Integer object_key = (Integer)e.nextElement();

            try 
            {
                OracleIndexObject obj  = (OracleIndexObject) objs.get(object_key);
                
                // Objects flagged for drop exist already and are evaluated through NO_INDEX hints
                // in runWhatIf, so no virtual index is built for them.
                if (obj.getType().equals("INDEX") && !obj.isDrop()) 
                {
                    // The flag is set before the CREATE runs, so an object whose creation fails
                    // still counts as created and dropObjects will later attempt its drop.
                    obj.setIndicationVirtualIndexCreated();
                    String sqlText = obj.generateCreateStmt();
                    SQLStatement stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Create virtual index: " + sqlText);
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    rs.close();


                    sqlText = obj.generateCreateVirtualIndexStatisticStmt();
                    stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Virtual index statistic: " + sqlText);
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    // The statistics statement is expected to return distinct keys, leaf blocks,
                    // blevel and clustering factor, in that column order.
                    List statVirtualIndexes = rs.getRows(0);
                    rs.close();
                    
                    if (statVirtualIndexes != null && statVirtualIndexes.size() > 0)
                    {
                        Object[] stmtCurrentRow = (Object[])statVirtualIndexes.get(0);
                        // The first two columns are cast to Double before conversion, so a value
                        // of 1500 is stored as "1500.0"; columns 2 and 3 go through plain
                        // toString.
                        obj.setDistinctKeys(((Double) stmtCurrentRow[0]).toString());
                        obj.setLeafBlk(((Double) stmtCurrentRow[1]).toString());
                        obj.setBlevel(stmtCurrentRow[2].toString());
                        obj.setCF(stmtCurrentRow[3].toString());
                    }
                    
                   
                }
             
            }
            catch (DBLayerException dble)
            {
                // Logs the failing CREATE text and rethrows, which ends the loop and makes
                // preWhatIf log and rethrow in turn.
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Cannot create index: " 
                                + ((ObjectInterface) objs.get(object_key)).generateCreateStmt(), dble);
                throw dble;
            }
        } 
        return null;
    }

    
    
    /*
     * Create Owner-TableName table for virtual indexes cleanup
     */
    private String buildVirtualIndexOwnerTable(Hashtable objs) 
    {
        // Joins the getSearchByOwnerTableName fragment of every INDEX object with commas for the
        // IN list in preWhatIf; with fragments F1 and F2 the result is "F1,F2". It returns null
        // when no INDEX object exists, and it includes objects flagged for drop.
        String searchText = null;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In buildVirtualIndexOwnerTable");
        
        // Hashtable enumeration order is unspecified, so the fragment order can vary between runs;
        // an IN list does not depend on it.
        for (Enumeration e = objs.keys(); e.hasMoreElements();) 
        {

            Integer object_key = (Integer)e.nextElement();
            OracleIndexObject obj  = (OracleIndexObject) objs.get(object_key);
            if (obj.getType().equals("INDEX")) 
            {
                if (searchText == null)
                    searchText = obj.getSearchByOwnerTableName();
                else
                    searchText += "," + obj.getSearchByOwnerTableName();
            }
        }

        return searchText;
    }

    
    /*
     * Drop Objects
     */
    private String dropObjects(TechnologyServices techServices, Hashtable objs) throws DBLayerException
    {
        // Drops only the INDEX objects that createObjects flagged as created. Each object's
        // DBLayerException is logged and swallowed, so the rest are still dropped and the caller
        // never sees these failures.
        RowSet rs = null;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In dropObjects");        
        for (Enumeration e = objs.keys() ; e.hasMoreElements() ;)
        {
            Integer object_key = (Integer)e.nextElement();

            try 
            {
                ObjectInterface obj  = (ObjectInterface) objs.get(object_key);
                // The created flag keeps objects flagged for drop, which createObjects skips, from
                // being dropped here.
                if (obj.getType().equals("INDEX") && ((OracleIndexObject)obj).getIndicationVirtualIndexCreated())
                {
                    String sqlText = ((ObjectInterface) objs.get(object_key)).generateDropStmt();
                    SQLStatement stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    rs.close();
                }
            }
            catch (DBLayerException dble)
            {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Cannot create index: " + ((ObjectInterface) objs.get(object_key)).generateCreateStmt(), dble);
            }
        }        

        // The return value is always null; postWhatIf ignores it.
        return null;
    }
    
    /*
     * Drop Old Objects
     * Drop the leftover virtual indexes listed in rs (owner, index name).
    */ 
    public void dropOldObjects(TechnologyServices techServices, RowSet rs) throws DBLayerException
    {
 
       // sqlText and stmt are reused for each drop call in the loop.
       String sqlText = null;
       SQLStatement stmt = null;
   
       TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In dropOldObjects");
       
       try
        {
            // Drop old virtual indexes
            List oldVirtualIndexes = rs.getRows(0);
            // The rows are copied before close; rs is then reassigned to each drop call's result.
            rs.close();
            for (int currStmt = 0; currStmt < oldVirtualIndexes.size(); currStmt++) 
            {
                Object[] stmtCurrentRow = (Object[])oldVirtualIndexes.get(currStmt);
                
                // Row columns are (owner, index name) as selected in preWhatIf, so column 1 is
                // passed first and column 0 second. Both go through toLiteralText, so a name such
                // as AB'C becomes 'AB''C'.
                sqlText = "begin virtual_index_pkg.drop_virtual_index(rtrim('"+toLiteralText(stmtCurrentRow[1])+"'), rtrim('"+toLiteralText(stmtCurrentRow[0])+"'));end;";
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Drop old virtual index: " + sqlText.toString());
                stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                rs.close();

            }

        }
        catch (DBLayerException dble)
        {
            // A failure ends the loop, leaving any remaining old indexes in place; the exception
            // is not rethrown despite the throws clause.
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error Dropping virtual indexes", dble);
        }
    }

    /*
     * Render a value as the content of a single-quoted SQL string literal
     */
    private static String toLiteralText(Object value)
    {
        // Doubles every single quote so the value can sit inside '...'; "AB'C" yields "AB''C". A
        // null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    
    /*
     * what-if
     * Run What-If for each statement stored in results
     */
    @Override
    public ArrayList<ResultsInterface> runWhatIf(TechnologyServices techServices, ArrayList<ResultsInterface> results, Hashtable objs) throws Exception
    {
        // Processes each result in list order and writes its outcome back onto that same object. A
        // failure on one statement sets cost -1 and a message and moves on. A timeout stops the
        // loop and marks the statements that remain. use_nosegment_indexes is set to FALSE at the
        // end in all cases.
        RowSet rs = null;
        // A one-slot scratch array reused for the current schema name and the quoted statement id.
        Object[] stmtBinds = new Object[1];
        SQLStatement stmt = null;
        String sqlText = null;
        // Counts the statements already handled, including the one during which the timeout was
        // raised; the outer timeout handler marks from this index onward.
        int timeoutLocation = 0;
        // Lets the cost-reading step run only when EXPLAIN PLAN succeeded for the current
        // statement.
        boolean explainSucceeded = false;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In runWhatIf");
        
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "The number of statements is " + results.size());
        
        try
        {
            for (int currRes = 0; currRes < results.size(); currRes ++)
            {
                // Cleared on each pass so nothing from the previous statement is carried over.
                stmt = null;
                sqlText = null;
                String stmtText = null;

                OracleResults currStmt = (OracleResults)results.get(currRes);
                           
                try
                {
                    

                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "START statement ID: " + currStmt.getstmtID() + " Statement HV: " + currStmt.getStrStatementHV());
 
                    // A negative original cost cannot be compared, so the statement is skipped
                    // with cost -1; the continue still runs the finally block, which resets the
                    // schema.
                    if (currStmt.getEstimatedCost() < 0)
                    {
                        currStmt.setErrorMsg("Can't evaluate the impact on the statement since origin cost is negative");
                        currStmt.setNewCost(-1L);
                        continue;
                    }
                    
                    // Get list of evaluated index that should be used in the evaluated Statement
                    ArrayList indexList = getIndexesInUseInStatement(currStmt, objs);
                    
                    // If a list of index can not be fetched this means that parse failed.
                    if (indexList == null)
                    {
                        // null from getIndexesInUseInStatement means a drop/modify index exists
                        // and the parse failed, so hints cannot be placed.
                        currStmt.setErrorMsg("Can't evaluate the impact of Delete/Modify on the statement since the parse failed");
                        currStmt.setNewCost(-1L);
                        continue;
                    }
                    
                    // Add hints to statement text
                    stmtText = currStmt.getStatementText();
                    
                    // If indexList empty there is no need to add hints (no Delete/Update indexes)
                    if(!indexList.isEmpty())
                    {
                        // Hints are added only when some drop/modify index touches this statement;
                        // otherwise the original text is explained.
                        stmtText = addHints(currStmt, indexList, techServices);
                    }

                    // Set default schema to statement parsing user
                    stmt = techServices.getSqlBatchFactory().createStatement("", "alter session set current_schema = " + currStmt.getParsingUser(), (short) 0, "instance");
                    // The session schema is switched to the parsing user so that unqualified names
                    // in the statement resolve as they did for that user.
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Set current_schema: " + stmt.getSQLText(null) );
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    rs.close();

                    // Run explain for current Statement
                    explainSucceeded = false;
                    try
                    {
                        // The statement id is the what-if identifier joined to the statement id by
                        // a dash, for example '7-42'; the later select and delete use the same
                        // text. Every ":A" in the text is replaced by ":B", so ":A1" becomes
                        // ":B1".
                        sqlText =   "explain plan"
                                      + " set statement_id = '" + currStmt.getWhatIfIdentifier() + "-"+ currStmt.getstmtID() + "'" 
                                      + " into " + techServices.getMonitoredInstanceCurrentSchema() + ".PS_ORPT_PLAN_TABLE"
                                      + " for "
                                      + stmtText.replace(":A", ":B");

                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Explaining Statement #" + currRes + ": " + sqlText);
                        stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                        rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                        rs.close();
                        // Set only after EXPLAIN PLAN returns without error.
                        explainSucceeded = true;
                        
                    }                                        
                    catch(Exception e)
                    {
                        // An explain failure is recorded on the statement but caught here, so the
                        // schema reset and the plan-row delete below still run.
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Expanded or contracted text can not be explained: " + e.getMessage());
                        currStmt.setNewCost(-1L);
                        currStmt.setErrorMsg("New execution plan was not created");
                    }
                    
                    
                    //Set default schema
                    stmtBinds[0] = techServices.getMonitoredInstanceCurrentSchema();
                    // The plan table is queried and cleaned without a schema prefix, so the
                    // session must be back on the monitored instance's schema before those
                    // statements.
                    stmt = techServices.getSqlBatchFactory().createStatement("", "alter session set current_schema = " +  stmtBinds[0], (short) 0, "instance");
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Set current_schema to default: " + stmt.getSQLText(null) );
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    rs.close();
                    
                    if (explainSucceeded)
                    {
                        List newExplainInfo = null;
                        // Get explain information for current statement
                        stmtBinds[0] = "'" + currStmt.getWhatIfIdentifier() + "-"+ currStmt.getstmtID() + "'";
                        // Without GROUP BY the query yields one row: the cost of the plan's root
                        // step (id 0) and 1 if any plan row names a VI$ object, otherwise 0.
                        sqlText = "select /*+INDEX (ps_orpt_plan_table SID_ORPT_PLAN_TABLEIND) */ max(case when id = 0 then cost else null end ) cost, "
                                      + "max(case when OBJECT_NAME like 'VI$%' then 1 else 0 end) "
                                      + "used_in_exec_plan from ps_orpt_plan_table where statement_id = " + stmtBinds[0];

                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Get new plan informarion: " + sqlText);
                        stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                        rs = stmt.execute(techServices.getConnMgr(), null, null, true);

                        newExplainInfo = rs.getRows(0);
                        rs.close();
                
                        if(newExplainInfo.size() > 0)
                        {
                            Object[] explainCurrentRow = (Object[])newExplainInfo.get(0);
                            currStmt.setNewCost((Long) explainCurrentRow[0]);
                            
                            // Flag 0 means no virtual index appears in the new plan, so the cost
                            // just stored is replaced by -1; with cost 120 and flag 1 the new cost
                            // stays 120.
                            int executionPlan =Integer.parseInt(explainCurrentRow[1].toString());
                            currStmt.setExecutionPlanStatus(Integer.parseInt(explainCurrentRow[1].toString()));
                            if (executionPlan == 0)
                            {
                                currStmt.setErrorMsg("New execution plan did not use new indexes");
                                currStmt.setNewCost(-1L);
                            }
                            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "New statement cost: " + explainCurrentRow[0].toString()
                                            + " Evaluated Indexes are used in new execution plan: " +  explainCurrentRow[1].toString());
                        }
                        else
                        {
                            currStmt.setNewCost(-1L);
                            currStmt.setErrorMsg("New execution plan was not found");
                        }
                    }
                   
                    
                    // Delete plan information for current statement
                    stmtBinds[0] = "'" + currStmt.getWhatIfIdentifier() + "-"+ currStmt.getstmtID() + "'";
                    // Removes this statement's rows from the shared plan table whether or not the
                    // explain succeeded, so ids from earlier runs cannot mix with later reads.
                    sqlText = "delete from ps_orpt_plan_table where statement_id = " + stmtBinds[0];
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Delete plan information: " + sqlText);
                    stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                    rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                    rs.close();

                    //After Each Statement check that time out didn't exceeded
                    techServices.isDurationExceeded();
                    
                }
                catch (DBLayerException dble)
                {
                    // A database failure affects only this statement; the loop continues with the
                    // next one.
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Failed handle statement #" + currRes, dble);
                    currStmt.setErrorMsg("Failed handle statement DBLayerException");
                    currStmt.setNewCost(-1L);
                }
                catch (ParserException e) 
                {
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Failed Parse statement #" + currRes, e);
                    currStmt.setErrorMsg("Failed Parse statement ParserException");
                    currStmt.setNewCost(-1L);
                }
                catch (WhatIfTimeoutException wte)
                {
                    // With a timeout on index 3 of 10, timeoutLocation becomes 4, so index 3 keeps
                    // its results and indexes 4 to 9 are marked as not analysed.
                    timeoutLocation = currRes+1;
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, "Timeout of What-If was exceeded, we analyze "+timeoutLocation+" statements out of "+results.size());
                    // Rethrown to the outer handler; the finally block below runs first and resets
                    // the schema.
                    throw wte; 
                }
                catch (Exception e) 
                {
                    // Any other failure, such as an unexpected cast or parse error, is recorded on
                    // this statement only.
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Failed evaluate statement #" + currRes, e);
                    currStmt.setErrorMsg("Failed evaluate statement Exception");
                    currStmt.setNewCost(-1L);
                }
                
                finally
                {
                    // Set default schema in any case, also when the timeout was exceeded
                    try
                    {
                        // Runs for every statement, including skipped, failed and timed-out ones,
                        // so the session never stays on a parsing user's schema; a failure here is
                        // only logged.
                        stmtBinds[0] = techServices.getMonitoredInstanceCurrentSchema();
                        stmt = techServices.getSqlBatchFactory().createStatement("", "alter session set current_schema = " +  stmtBinds[0], (short) 0, "instance");
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Set current_schema to default: " + stmt.getSQLText(null) );
                        rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                        rs.close();
                    }
                    catch (DBLayerException dble)
                    {
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Faile to set default schema", dble);
                    }
                    
                }
            }
        }
        catch (WhatIfTimeoutException wte)
        {
            // Mark the statements that were not analyzed
            if (timeoutLocation < results.size())
            {
            // Marks every statement not reached with cost -1 and a timeout message; the timeout
            // itself is not rethrown.
            for (int currRes = timeoutLocation; currRes < results.size(); currRes ++)
                {
                    OracleResults currStmt = (OracleResults)results.get(currRes);
                    currStmt.setErrorMsg("What-If timeout was exceeded statement was not analyzed");
                    currStmt.setNewCost(-1L);
                }
            }
        }
        catch (Exception e)
        {
            // Other exceptions that escape the loop are logged only, and the method still returns
            // the results.
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error accured during 'runWhatIf' method", e);
        }
        finally
        {
            // Turns nosegment indexes off on every exit path; a failure is logged and not
            // rethrown.
            try
            {
                // Remove use_nosegment_indexes
                sqlText = "begin virtual_index_pkg.alter_use_nosegment_indexes(rtrim('FALSE'));end;";
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Set use_nosegment_indexes to FALSE: " + sqlText.toString());
                stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                rs.close();
            }
            catch (DBLayerException dble)
            {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error setting use_nosegment_indexes to FALSE", dble);
            }
        }
        
        // Returns the same list it received, updated in place.
        return results;
    }




    /*
     * Steps to Post What-If
     */
    @Override
    public void postWhatIf(TechnologyServices techServices, Hashtable objs) throws DBLayerException
    {

        // Drops the indexes that were created and then sets use_nosegment_indexes to FALSE; both
        // steps rethrow DBLayerException.
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In postWhatIf");
        
        try
        {
            // Drop all created objects
            try
            {
                // dropObjects logs each object's failure itself, so those failures do not reach
                // this handler.
                dropObjects(techServices, objs);
            }
            catch (DBLayerException dble)
            {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error deleting new indexes (where use_index=Y)", dble);
                throw dble;
            }

        }
        finally
        {
            // Set use_nosegment_indexes to FALSE
            try
            {
                // Runs even when the drop step throws; an exception thrown from this finally block
                // replaces any exception from the try block.
                RowSet rs = null;
                String sqlText = "begin virtual_index_pkg.alter_use_nosegment_indexes(rtrim('FALSE'));end;";
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Set use_nosegment_indexes to FALSE: " + sqlText.toString());
                SQLStatement stmt = techServices.getSqlBatchFactory().createStatement("", sqlText, (short) 0, "instance");
                rs = stmt.execute(techServices.getConnMgr(), null, null, true);
                rs.close();
            }
            catch (DBLayerException dble)
            {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error deleting new indexes (where use_index=Y)", dble);
                throw dble;
            }
        }
    }

    
    /*
     * Helper method builds hints for statement blocks(Increases using of NO_INDEX hint)
     * Retrieves hint locations from parser and TABLE_NO - TABLENAME relations
     */

    private static Hashtable getBlocksHints(RowSet blockNobjects, Hashtable HintLoc, ArrayList indexList) throws DBLayerException
    {

        // Maps a hint-location key to the accumulated NO_INDEX text for that block. From each row
        // of blockNobjects, column 5 is the table number looked up with getTabBlock, columns 1 and
        // 2 are compared with the index's table name, and column 2 is written into the hint.
        Hashtable hBlockHints = new Hashtable();
        List blocks = null;
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getBlocksHints");

        //template
        String hintToAdd = "NO_INDEX(%table% \"%index%\")";
        // Rebuilt from the template on each match; only its latest value is appended.
        String concatenatedHint = "";

        if (blockNobjects!=null){
            blocks = blockNobjects.getRows(0);
        }
        
        //Make Hints
        for (int currBlock = 0; currBlock < blocks.size(); currBlock ++)
        {
            // Each row is one table reference within one statement block.
            Object[] blockCurrentRow = (Object[])blocks.get(currBlock);


            // get hint location by TABLE_NO
            Integer BlockNo = getTabBlock(blockCurrentRow[5].toString(), HintLoc);

            // Find proper indexes
            if (BlockNo!=null) 
            {
                // Every index whose table name matches either column, ignoring case, adds a
                // NO_INDEX entry to that block.
                for (int currIndex = 0; currIndex < indexList.size(); currIndex++)
                {

                OracleIndexObject obj = (OracleIndexObject) indexList.get(currIndex);
                if (obj.getTableName().equalsIgnoreCase(blockCurrentRow[2].toString()) || 
                    obj.getTableName().equalsIgnoreCase(blockCurrentRow[1].toString()))
                    {
                        // Adding to NOHINT list for block
                        concatenatedHint = " "+StringManipulation.replaceAll(hintToAdd, "%table%", blockCurrentRow[2].toString());
                        // With table T1 and index IX the two replacements give "  NO_INDEX(T1
                        // \"IX\")", because each step adds a leading space.
                        concatenatedHint = " "+StringManipulation.replaceAll(concatenatedHint ,"%index%",obj.getIndexName());
                        String CurrHint = "";
                        if (hBlockHints.containsKey(BlockNo))
                        {
                        CurrHint = hBlockHints.get(BlockNo).toString();
                        }
                        // Entries are appended, so a block that touches two such indexes gets both
                        // hints in one string.
                        hBlockHints.put(BlockNo, CurrHint+concatenatedHint );
                    }
                }
            }
        }

        // Making hash table of ready hints
        Hashtable hashHintsList = new Hashtable();

        // Walks location keys 1 through HintLoc.size() and rekeys each block's hint text by its
        // character position in the statement.
        for (int currItem = 0, currHintLocator=0; currItem<HintLoc.size();currItem++)
        {
            currHintLocator = currItem+1;
            HintLocationData data = (HintLocationData)HintLoc.get(new Integer(currHintLocator));
            int blockHintPosition = data.getPosition();
            String HintToAdd = "";
            if (hBlockHints.containsKey(new Integer(currHintLocator)))
            {
                HintToAdd=" /*+"+hBlockHints.get(new Integer(currHintLocator)) +"*/ ";
            }
            // Blocks without hints map to an empty string, and inserting it leaves the text
            // unchanged.
            hashHintsList.put(new Integer(blockHintPosition), HintToAdd);
        }

        return hashHintsList;

    }

    /*
     * Get block number by table No
     */
    private static Integer getTabBlock(String TabNo, Hashtable HintLoc)
    {


        // Returns the first location key, in Hashtable iteration order, whose represented
        // table-number set holds TabNo; it returns null when none does, and the caller then skips
        // that row.
        Iterator it = HintLoc.keySet().iterator();
        boolean TabNotFound = true;
        Integer TabBlock = null;

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getTabBlock");
        while  (it.hasNext()  && TabNotFound  ){
            Integer i = (Integer) it.next();
            HintLocationData data = (HintLocationData)HintLoc.get(i);
            HashSet RepresentsTabNo = data.getRepresentsTabNo();
            // new Integer(TabNo) throws NumberFormatException if the text is not a whole number.
            if (RepresentsTabNo.contains(new Integer(TabNo))){
            TabNotFound = false;
            TabBlock = i;
            }
        }
        return TabBlock;
    }

    /*
     * Helper method update statement text with new hints inserted
     */
    private String updateStatementText(String stmtText, Hashtable lstBlockHints) throws ParserException
    {

        // Positions refer to the original text, so each insertion must be shifted by the length of
        // all hints already inserted.
        int HintsOffset = 0;
        String retText = stmtText;

        //Treemap to order hints by their position in the text
        TreeMap treeMap = new TreeMap(lstBlockHints);
        // TreeMap keys iterate in ascending order, which makes the running offset correct.
        Iterator itr = treeMap.keySet().iterator();

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In updateStatementText");
        while (itr.hasNext())
        {
            Integer hintKey = (Integer)itr.next();
            String HintToAdd = (String) treeMap.get(hintKey);
            // A position p puts the hint before 0-based index p-1. For "SELECT a FROM t", a
            // 9-character hint at position 7 goes in after "SELECT", and a hint at position 14
            // then goes in at index 14+9-1 = 22.
            String stmtFirstPart = retText.substring(0, hintKey.intValue() + HintsOffset-1);
            String stmtSecondPart = retText.substring(hintKey.intValue() + HintsOffset-1, retText.length());
            //add hint to statement text
            HintToAdd = (String)lstBlockHints.get(hintKey);
            retText = stmtFirstPart + HintToAdd + stmtSecondPart;

            // Uses the inserted string's length, so empty entries add nothing to the offset.
            HintsOffset += HintToAdd.length();
        }

        return retText;


    }


    /*
     * Get list of indexes that should be used in statement for delete and modify operation
     */
    public ArrayList getIndexesInUseInStatement(OracleResults currStmt, Hashtable objs)
    {
        // Collects the objects flagged for drop or modify whose owner.table text, for example
        // "OWN.TAB", is contained in the statement's object list, using exact, case-sensitive
        // matching. It returns null when such an object exists and the statement's parse failed,
        // and an empty list when no object qualifies.
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getIndexesInUseInStatement");
        ArrayList indexList = new ArrayList(objs.size());
        for (Enumeration e = objs.keys() ; e.hasMoreElements() ;)
        {
            OracleIndexObject obj = (OracleIndexObject) objs.get((Integer)e.nextElement());

            if (obj.isDrop() || obj.isModify())
            {
                // The parse check runs only once a drop or modify object is found, so a statement
                // with a failed parse still proceeds when every object is a create.
                if (currStmt.getParseFailed() == 1)
                {
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Can't evaluate the impact of Delete/Modify on the statement since the parse failed");
                    return null;
                }

                String objectFullName = obj.getOwnerName() + "." + obj.getTableName();

                if (currStmt.getObjectsInStmt().contains(objectFullName) )
                    {
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Index in use by statement:" + objectFullName);
                        indexList.add(obj);
                }

            }
        }
        return indexList;
    }

    /*
     * Helper method to add hints to statement befor explain
     */
    public String addHints(OracleResults currStmt, ArrayList indexList, TechnologyServices techServices) throws ParserException, DBLayerException
    {
        // Finds the hint positions in the statement text, fetches the statement's block and object
        // rows, builds the NO_INDEX hints and splices them into a copy of the text.
        RowSet rsStmtBlocks = null;
        String stmtText = null;
        Object[] stmtBinds = new Object[1];

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In addHints");
        //Get list of hint locations
        HintsLocator hl = new HintsLocator(currStmt.getStatementText());
        // The result maps location keys 1 through n to HintLocationData, each holding a text
        // position and a set of table numbers, which getBlocksHints reads in that key range.
        Hashtable mlh = hl.huntHintsLocations();

        //Get objects and blocks for statement
        stmtBinds[0] = currStmt.getstmtID();
        // The named query GET_BLOCKS_OBJECTS is bound to the statement id; its rows are read by
        // getBlocksHints before the close below.
        rsStmtBlocks = techServices.executeStatement("GET_BLOCKS_OBJECTS", null, stmtBinds, false);

        Hashtable hBlockHints = getBlocksHints(rsStmtBlocks, mlh, indexList);
        rsStmtBlocks.close();
        //Insert the hints into the statement text
        stmtText = updateStatementText(currStmt.getStatementText(), hBlockHints);

        return stmtText;
    }
}
