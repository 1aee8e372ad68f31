/*
 * Runs named advisor SQL queries and turns their results into workload data. getPopulation builds
 * one WorkloadStatement per returned row, and getPopulationCount reads a single numeric count.
 * Both methods follow the same steps: set the shared SQLBatchFactory's file location to the bin
 * directory under the FpMain root, look up "advisor_prepared_queries." plus the given name, apply
 * optional property substitution, execute with optional bind variables on a new
 * DBConnectionManager, and release its connections in a finally block. A DBLayerException from
 * lookup or execution reaches the caller, while a failure during release is only logged.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AdvisorPwServices {

    /**
     * Returns an empty list when the query gives no RowSet or no rows. Each row is read by
     * position: SQL text, user name, priority, statement id and explain flag. Priority and
     * statement id may be any Number and are converted with longValue.
     */
    public List<WorkloadStatement> getPopulation(String populationQuery,
                                                 Properties batchProperties,
                                                 Object[] bindVars,
                                                 long invocationId) throws DBLayerException {

        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + this.getClass().getName() + "In getPopulation()" + ", invocationId: " + invocationId + "\n" +
                                             " Population query:" + populationQuery + "\n");

        // Starts as an empty list so that the count log and the loop below still run when no
        // RowSet comes back.
        List population = new ArrayList();
        List<WorkloadStatement> statementsList = null;
        DBConnectionManager connMgr = new DBConnectionManager();

        try {
            SQLBatchFactory sqlFactory = SQLBatchFactory.getInstance();
            // Set before getStatement so the lookup that follows runs with this location in
            // effect.
            sqlFactory.setFileLocation(FpMain.getI3RootDir() + "/products/oracle/bin");
            SQLStatement sqlStatement = SQLBatchFactory.getInstance().getStatement("advisor_prepared_queries." + populationQuery);
            if (batchProperties != null) {
                // Properties are applied to the statement text only when supplied; otherwise the
                // text runs as found.
                sqlStatement.setSQLTextWithProperties(batchProperties);
            }
            RowSet rowSet;
            if (bindVars != null) {
                rowSet = sqlStatement.execute(connMgr, null, bindVars, false);
            }
            else {
                rowSet = sqlStatement.execute(connMgr, null, null, false);
            }
            if (rowSet != null) {
                population = rowSet.getRows(0);
                rowSet.close();
            }

            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + this.getClass().getName() + "Population count: " + population.size() + "\n");

            //Get population for executing
            statementsList = new ArrayList<WorkloadStatement>();
            for (int currStmt = 0; currStmt < population.size(); currStmt++) {
                // Each row is an Object[] indexed by column position, with index 0 holding the SQL
                // text.
                Object[] stmtCurrentRow = (Object[])population.get(currStmt);

                //reject the statement if length more than 65500
                if (((String)stmtCurrentRow[0]).length() <= 65500) {
                    // Only texts of at most 65500 characters reach this point, because longer ones
                    // may have been cut off. For example, a text of exactly 65500 characters is
                    // kept, while a 70000-character text is logged and skipped.
                    WorkloadStatement stmtResult = new WorkloadStatement();
                    //setting module from invocationId parameter
                    stmtResult.setModule(invocationId);
                    stmtResult.setSqlText((String)stmtCurrentRow[0]);
                    stmtResult.setUserName((String)stmtCurrentRow[1]);
                    stmtResult.setPriority(((Number)stmtCurrentRow[2]).longValue());
                    // Every kept statement takes invocationId as its module, so all statements
                    // returned by one call share the same module value.
                    stmtResult.setStatementId(((Number)stmtCurrentRow[3]).longValue());
                    stmtResult.setDoExplain((String)stmtCurrentRow[4]);

                    statementsList.add(stmtResult);
                    TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + this.getClass().getName() + " Adding SQL to workload.\n" +
                                                         "=====>\n" +
                                                         stmtResult.getSqlText() + "\n" +
                                                         "<=====\n" +
                                                         "User:" + stmtResult.getUserName() + "\n" +
                                                         "Priority: " + stmtResult.getPriority() + "\n");
                }
                else {
                    // The text here is always longer than 65500 characters, so taking its first
                    // 250 characters for the log cannot run past its end.
                    TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + this.getClass().getName() + " Skipping SQL statement because the text is larger than 65500 " +
                                                         "and therefore is possibly cut and became invalid.\n" +
                                                         "SQL:" + ((String)stmtCurrentRow[0]).substring(0, 250) + "\n" +
                                                         "User:" + (String)stmtCurrentRow[1] + "\n");
                }
            }
        } finally {
            try {
                // Runs whether the query succeeded or threw. Catching Throwable here means a
                // release failure neither hides an exception already in flight nor changes the
                // returned list.
                connMgr.releaseAll();
            }
            catch (Throwable t) {
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_ALLWAYS, "In " + this.getClass().getName() + "Exception when releasing all connections. " + t.getMessage() + "\n",
                                                     t);
            }
        }
        return statementsList;
    }

    /**
     * Returns the first column of the first row as an int, and 0 when no RowSet is returned. The
     * value may be any Number, and it is narrowed by intValue.
     */
    public int getPopulationCount(String populationCountQuery,
                                  Properties batchProperties,
                                  Object[] bindVars,
                                  long invocationId) throws DBLayerException {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "In " + this.getClass().getName() + "In getPopulationCount()\n");

        DBConnectionManager connMgr = new DBConnectionManager();
        int populationSize = 0;
        try {
            SQLBatchFactory sqlFactory = SQLBatchFactory.getInstance();
            sqlFactory.setFileLocation(FpMain.getI3RootDir() + "/products/oracle/bin");
            SQLStatement sqlStatement = SQLBatchFactory.getInstance().getStatement("advisor_prepared_queries." + populationCountQuery);
            if (batchProperties != null) {
                sqlStatement.setSQLTextWithProperties(batchProperties);
            }
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, " Population count query: " + sqlStatement.getSQLText(batchProperties) + "\n");
            RowSet rowSet;
            if (bindVars != null) {
                rowSet = sqlStatement.execute(connMgr, null, bindVars, false);
            }
            else {
                rowSet = sqlStatement.execute(connMgr, null, null, false);
            }
            if (rowSet != null) {
                List populationRS = rowSet.getRows(0);
                rowSet.close();
                // Only the first row is read, and any further rows are ignored.
                Object[] firstRow = (Object[])populationRS.get(0);
                populationSize = ((Number)firstRow[0]).intValue();
            }
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + this.getClass().getName() + "Population count: " + populationSize + "\n");
        } finally {
            try {
                connMgr.releaseAll();
            }
            catch (Throwable t) {
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_ALLWAYS, "In " + this.getClass().getName() + "Exception when releasing all connections. " + t.getMessage() + "\n",
                                                     t);
            }
        }
        return populationSize;
    }

}
