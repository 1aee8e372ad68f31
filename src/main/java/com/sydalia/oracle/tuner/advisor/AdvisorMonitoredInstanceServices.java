/*
 * Runs the recommendation procedure on an Oracle instance for a set of SQL statements and turns
 * its output into AdvisorAction objects. The constructor only fills connection properties.
 * generateAdvices then inserts the workload statements, calls the procedure, reads back the
 * actions for the returned task and deletes the workload, all through one DBConnectionManager that
 * is released at the end. The connection properties are shared across these steps, and the query
 * file location is set on the shared SQLBatchFactory singleton before each statement lookup.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AdvisorMonitoredInstanceServices
{

    /**
     * m_timeout is parsed from the same text as ADVISOR_PARAM_CONN_TIMEOUT and is used only in a
     * log message; the procedure call uses the timeout argument of generateAdvices instead. No
     * connection is opened here.
     */
    public AdvisorMonitoredInstanceServices(String hostName, String sid)
    {
        m_instanceConnProp = new Properties();
        m_timeout = Integer.parseInt("120");
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " AdvisorMonitoredInstanceServices(), before init connection, host:" + hostName + " sid:" + sid + "\n");
        initDBConnection(hostName, sid);
    }

    /**
     * Only records DBMS type, host, SID and a client module name in the properties; the connection
     * manager opens connections from them later.
     */
    protected void initDBConnection(String hostName, String sid)
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, (new StringBuilder()).append("In ").append(getClass().getName()).append("In initDBConnection(), DBType:").append("oracle").append(" host:").append(hostName).append(" sid:").append(sid).append("\n").toString());
        m_instanceConnProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
        m_instanceConnProp.put(DBConnectionManager.HOST_PROPERTY, hostName);
        m_instanceConnProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
        m_instanceConnProp.put("client.info.module", "Precise_Advisor");
    }

    /**
     * Order matters: the workload rows must exist before the procedure runs, and the actions are
     * read using the task id it returns. More than one statement counts as a workload, which
     * affects version handling in callPreciseAdvisor. On any exception, this invocation's workload
     * rows are deleted and the exception is rethrown; the finally block releases the manager's
     * connections in both cases.
     */
    public List<AdvisorAction> generateAdvices(List<WorkloadStatement> advisorPopulation, long invocationId, String advisorType, String mode, int timeout) throws SQLException, DBLayerException, Exception
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + getClass().getName() + " generateAdvises(), invocationID: " + invocationId + ", using:" + advisorType + ", mode: " + mode + "\n");
        DBConnectionManager connMgr = new DBConnectionManager();
        List<AdvisorAction> actionsList = new ArrayList<AdvisorAction>();
        try
        {
            boolean isWorkload = advisorPopulation.size() > 1;
            insertWorkload(connMgr, invocationId, advisorPopulation);
            int taskId = callPreciseAdvisor(connMgr, invocationId, advisorType, mode, timeout, isWorkload);
            actionsList = retrieveAdvisorActions(connMgr, invocationId, taskId, mode);
            deleteWorkload(connMgr, invocationId);
        }
        catch(Exception e)
        {
            if(connMgr != null)
                deleteWorkload(connMgr, invocationId);
            throw e;
        }
        finally
        {
            if(connMgr != null)
                connMgr.releaseAll();
        }
        return actionsList;
    }

    /**
     * Reads the actions of one task through the GET_ADVISOR_ACTIONS prepared query and builds one
     * action object per row, keeping row order. A null or empty row set gives an empty list.
     */
    private List<AdvisorAction> retrieveAdvisorActions(DBConnectionManager connMgr, long invocationId, long taskId, String mode) throws DBLayerException
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + getClass().getName() + "In retrieveAdvisorActions(), invocationID: " + invocationId + ", taskId: " + taskId + "\n");
        List<AdvisorAction> actionsList = new ArrayList<AdvisorAction>();
        List retrievedRows = new ArrayList<Object[]>();
        SQLBatchFactory sqlFactory = SQLBatchFactory.getInstance();
        sqlFactory.setFileLocation(FpMain.getI3RootDir() + "/products/oracle/bin");
        SQLStatement sqlStatement = SQLBatchFactory.getInstance().getStatement("advisor_prepared_queries.GET_ADVISOR_ACTIONS");
        Object bindVars[] = new Object[3];
        // Bind order is index-only flag, task id, task name. For invocation 42 the task name is
        // pss_tsk_42, and mode index_only, in any letter case, binds "1".
        if(mode.equalsIgnoreCase("INDEX_ONLY"))
            bindVars[0] = "1";
        else
            bindVars[0] = "0";
        bindVars[1] = Long.valueOf(taskId);
        bindVars[2] = (new StringBuilder()).append("pss_tsk_").append(invocationId).toString();
        RowSet rowSet = sqlStatement.execute(connMgr, null, bindVars, false);
        if(rowSet != null)
        {
            retrievedRows = rowSet.getRows(0);
            rowSet.close();
        }
        // Each row is read by position: 0 command text, 1 command id as a Double, 2 to 6 the five
        // attributes, 7 evaluation flag, 8 script, 9 message. A different column layout in the
        // query breaks these casts.
        for(int currAction = 0; currAction < retrievedRows.size(); currAction++)
        {
            Object actionCurrentRow[] = (Object[])retrievedRows.get(currAction);
            double commandId = ((Double)actionCurrentRow[1]).doubleValue();
            AdvisorAction action;
            // Index ids are tested first, so id 29, which is both an index command and
            // GATHER_INDEX_STATISTICS_COMMAND_ID, produces an IndexAction. Ids 28, 32 and 33
            // produce the statistics, profile and rewrite classes, and any other id produces a
            // plain AdvisorAction.
            if(AdvisorAction.isIndexCommand(commandId))
                action = new IndexAction();
            else
            if(commandId == AdvisorConstants.GATHER_TABLE_STATISTICS_COMMAND_ID || commandId == AdvisorConstants.GATHER_INDEX_STATISTICS_COMMAND_ID)
                action = new GatherStatsAction();
            else
            if(commandId == AdvisorConstants.ACCEPT_PROFILE_COMMAND_ID)
                action = new AcceptSqlProfileAction();
            else
            if(commandId == AdvisorConstants.REWRITE_QUERY_COMMAND_ID)
                action = new RewriteQueryAction();
            else
                action = new AdvisorAction();
            action.set_command((String)actionCurrentRow[0]);
            action.set_commandId(Double.valueOf(commandId));
            action.set_attr1((String)actionCurrentRow[2]);
            action.set_attr2((String)actionCurrentRow[3]);
            action.set_attr3((String)actionCurrentRow[4]);
            action.set_attr4((String)actionCurrentRow[5]);
            action.set_attr5((String)actionCurrentRow[6]);
            action.set_evaluationEnabled((String)actionCurrentRow[7]);
            action.set_commandScript((String)actionCurrentRow[8]);
            action.set_message((String)actionCurrentRow[9]);
            actionsList.add(action);
        }

        return actionsList;
    }

    /**
     * Connects with the instance properties, picks the effective advisor type and mode from the
     * database version, calls ps_rcmnd_pkg.gen_rcmnds, and returns the integer task id from its
     * fifth, output parameter.
     */
    private int callPreciseAdvisor(DBConnectionManager connMgr, long invocationId, String advisorType, String advisorMode, int timeout, boolean isWorkload) throws SQLException, DBLayerException, Exception
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + getClass().getName() + "In callPreciseAdvisor(), invocationID: " + invocationId + "\n");
        CallableStatement cs = null;
        DBConnection conn = null;
        Connection jdbcConnection = null;
        int taskId = 0;
        try
        {
            conn = connMgr.connect(null, m_instanceConnProp);
            jdbcConnection = conn.getJDBCConnection();
            String version = conn.getDatabaseVersion();
            String effectiveAdvisorType = null;
            String effectiveAdvisorMode = null;
            if(version != null)
            {
                if(version.startsWith("10.") && isWorkload && advisorType.compareToIgnoreCase("TUNING") == 0)
                {
                    effectiveAdvisorType = "ACCESS";
                    effectiveAdvisorMode = "LIMITED";
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, (new StringBuilder()).append("Monitored instance version is ").append(version).append(" - Ignoring recommend.workload-advisor-type registry setting and invoking Access Advisor on workload. InvocationId:").append(invocationId).append("\n").toString());
                }
                if(version.startsWith("11.2.0.1") && advisorType.compareToIgnoreCase("TUNING") == 0 && advisorMode.compareToIgnoreCase("COMPREHENSIVE") == 0)
                {
                    effectiveAdvisorMode = "LIMITED";
                    effectiveAdvisorType = "TUNING";
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, (new StringBuilder()).append("Monitored instance version is ").append(version).append(" - Ignoring recommend.tuning-advisor-mode registry setting and invoking Tuning Advisor in LIMITED mode. InvocationId:").append(invocationId).append("\n").toString());
                }
            }
            // Any value that no override set falls back to the requested type or mode.
            if(effectiveAdvisorType == null)
                effectiveAdvisorType = advisorType;
            if(effectiveAdvisorMode == null)
                effectiveAdvisorMode = advisorMode;
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_ALLWAYS, (new StringBuilder()).append("Monitored instance version is ").append(version).append("\n advisor mode:").append(effectiveAdvisorMode).append("\n advisor type:").append(effectiveAdvisorType).append("\n InvocationId:").append(invocationId).append("\n").toString());
            // Parameters are invocation id, type, mode and timeout in, and task id out.
            cs = jdbcConnection.prepareCall("{call ps_rcmnd_pkg.gen_rcmnds(?,?,?,?,?)}");
            cs.setLong(1, invocationId);
            cs.setString(2, effectiveAdvisorType);
            cs.setString(3, effectiveAdvisorMode);
            cs.setLong(4, timeout);
            cs.registerOutParameter(5, java.sql.Types.INTEGER);
            // The driver limit is three seconds longer than the timeout given to the procedure;
            // for example, 60 becomes 63.
            cs.setQueryTimeout(timeout + 3);
            cs.execute();
            taskId = cs.getInt(5);
            cs.close();
        }
        catch(SQLException sqle)
        {
            // Error code 1013 is logged as a timeout and every other SQL error is logged
            // generically; both are rethrown. Exceptions that are not SQLException skip this
            // logging.
            int sqlError = sqle.getErrorCode();
            if(sqlError == 1013)
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, (new StringBuilder()).append("In ").append(getClass().getName()).append("Timeout of ").append(m_timeout).append(" sec exceeded in call ps_rcmnd_pkg.gen_saa_rcmnds: ").append(sqle.getMessage()).append("\n").append(sqle.getStackTrace().toString()).append("\n").toString());
            else
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, (new StringBuilder()).append("In ").append(getClass().getName()).append("SQL Exception occured in call ps_rcmnd_pkg.gen_rcmnds: ").append(sqle.getMessage()).append("\n").append(sqle.getStackTrace().toString()).append("\n").toString());
            throw sqle;
        }
        finally
        {
            // The statement is closed here whether or not the call succeeded. A failure while
            // closing is only logged, so it does not replace the call's result or exception.
            if(cs != null)
                try
                {
                    cs.close();
                }
                catch(Throwable t)
                {
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_ALLWAYS, (new StringBuilder()).append("In ").append(getClass().getName()).append("Exception in close callable statement after ps_rcmnd_pkg package call: ").append(t.getMessage()).append("\n").append(t.getStackTrace().toString()).append("\n").toString());
                }
        }
        return taskId;
    }

    /**
     * Inserts one row per statement, binding module, priority, SQL text and user name in that
     * order; an empty population inserts nothing.
     */
    private void insertWorkload(DBConnectionManager connMgr, long invocationId, List<WorkloadStatement> advisorPopulation)
        throws DBLayerException
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + getClass().getName() + "In insertWorkload(), invocationID: " + invocationId + "\n");
        WorkloadStatement workloadStmt = null;
        SQLBatchFactory sqlFactory = SQLBatchFactory.getInstance();
        sqlFactory.setFileLocation(FpMain.getI3RootDir() + "/products/oracle/bin");
        SQLStatement sqlStatement = SQLBatchFactory.getInstance().getStatement("advisor_prepared_queries.INSERT_ADVISOR_WORKLOAD");
        for(int currStmt = 0; currStmt < advisorPopulation.size(); currStmt++)
        {
            Object bindVars[] = new Object[4];
            workloadStmt = advisorPopulation.get(currStmt);
            bindVars[0] = workloadStmt.getModule();
            bindVars[1] = workloadStmt.getPriority();
            bindVars[2] = workloadStmt.getSqlText();
            bindVars[3] = workloadStmt.getUserName();
            sqlStatement.execute(connMgr, m_instanceConnProp, bindVars, true);
        }

    }

    /**
     * Removes this invocation's workload rows by invocation id and then commits through the
     * manager; commitAll is the only commit call in this class.
     */
    private void deleteWorkload(DBConnectionManager connMgr, long invocationId)
        throws DBLayerException
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + getClass().getName() + "In deleteWorkload(), invocationID: " + invocationId + "\n");
        SQLBatchFactory sqlFactory = SQLBatchFactory.getInstance();
        sqlFactory.setFileLocation(FpMain.getI3RootDir() + "/products/oracle/bin");
        SQLStatement sqlStatement = SQLBatchFactory.getInstance().getStatement("advisor_prepared_queries.DELETE_ADVISOR_WORKLOAD");
        Object bindVars[] = new Object[1];
        bindVars[0] = Long.valueOf(invocationId);
        sqlStatement.execute(connMgr, m_instanceConnProp, bindVars, true);
        connMgr.commitAll();
    }

    /**
     * Connection properties shared by the insert, delete and procedure-call steps; the action
     * query passes null properties instead.
     */
    protected Properties m_instanceConnProp;
    private int m_timeout;
}
