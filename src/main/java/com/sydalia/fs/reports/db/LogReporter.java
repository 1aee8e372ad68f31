/*
 * Runs a list of SQL queries over the report's start/end window and either executes them as
 * updates (when storing to the database) or collects every returned row into resultArray, then
 * adds an optional record-count sentence. executeReport filters the query text, passes it through
 * SyntaxParser.substitutePresCommands for the connection's pool type and version, binds the
 * window, executes, calls postReportDataRetrieval and only then commits. The query list is closed
 * in a finally block, even when any step throws. Subclasses filter rows by overriding
 * handleDataRow.
 */
package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.FreeSQLPerformanceQueryList;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pres.SyntaxParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

public class LogReporter extends Reporter
{
    //parameter that enables the number of records summary sentence
    public static final String repRecordParam = "repRecord";

    public LogReporter (Integer contextId, Integer reportId, Connection conn,
            Map<String,Object> parameters) throws java.sql.SQLException
    {
        super(contextId,reportId,conn,parameters);
    }

    /**
     * Execute queryList. Queries in the queryList may be regular SQL statements.
     *
     * @param queryListStr list of all queries to execute in this report
     * @throws SQLException if interaction with the database fails
     */
    public void executeReport(String queryListStr)
        throws SQLException
    {
        // When rows are read back, only segments starting with " SELECT " (case-sensitive, with
        // both spaces) up to and including the next ';' are kept. Example: "X; SELECT a; DELETE b;
        // SELECT c" becomes "0; SELECT a; SELECT c".
        if (!isStoreToDB)
        {
            //keep only the SELECT queries
            int sqidx = queryListStr.indexOf(" SELECT ");
            String selectStr = "0;";
            while (sqidx != -1)
            {
                int eqidx = queryListStr.indexOf(";", sqidx);
                // A last SELECT with no closing ';' runs to the end of the text.
                if (eqidx == -1)
                {
                    selectStr += queryListStr.substring(sqidx);
                    break;
                }
                selectStr += queryListStr.substring(sqidx, eqidx + 1);
                sqidx = queryListStr.indexOf(" SELECT ", eqidx + 1);
            }
            queryListStr = selectStr;
        }

        String queryBeforePrss = null;
        FreeSQLPerformanceQueryList queryList = null;

        try
        {
            try 
            {
                SyntaxParser parser = new SyntaxParser();
                queryBeforePrss = queryListStr;
                queryListStr = parser.substitutePresCommands(queryListStr,
                                                      ((com.sydalia.shared.connectionpool.ConnectionTimestamp)m_connection).getPoolType(),
                                                      ((com.sydalia.shared.connectionpool.ConnectionTimestamp)m_connection).getPoolVersion());
            }
            catch (Exception e)
            {
                // Parser failures surface as SQLException, with the unsubstituted text passed as
                // the second constructor argument, which is the SQLState.
                throw new SQLException (e.getMessage(), queryBeforePrss);
            }

            queryList = new FreeSQLPerformanceQueryList(m_connection, queryListStr, this);
            // Every query receives the same two positional bind values, the report window's start
            // and end.
            Object[] bindVars = new Object[2];
            bindVars[0] = startDate;
            bindVars[1] = endDate;
            queryList.setBindVariables(bindVars);
            if (isStoreToDB)
            {
                // m_isEmpty is cleared only if the updates report at least one affected row.
                if (queryList.executeUpdates() > 0)
                {
                    m_isEmpty = false;
                }
            }
            else
            {
                ResultSet[] res = queryList.executeQueries();
                for (int i = 0; i < res.length; i++)
                {
                    boolean empty = getResults(res[i]);
                    // Stays true only while every result set is empty; once false it is never set
                    // back to true here.
                    m_isEmpty = m_isEmpty && empty;
                }
            }
            
            /*
             * Insert summary rows only after all detail rows were retrieved, so that it is known
             * whether the report has detail rows.
             */
            postReportDataRetrieval();
            m_connection.commit();
        }
        finally
        {
            if (queryList != null)
            {
                queryList.close();
            }
        }
    }

    private boolean getResults(ResultSet res) throws SQLException
    {
        ResultSetMetaData meta = res.getMetaData();
        int numOfCols = meta.getColumnCount();

        // An empty result set returns true without calling handleDataRow.
        if (!res.next())
        {
            return true;
        }
        do
        {
            Object[] row = new Object[numOfCols];
            for (int i = 0; i < numOfCols; i++)
            {
            	// Columns are read 1-based from JDBC and stored 0-based in the row.
            	row[i] = PerformanceRetriever.getObject(res, i + 1, meta); 
            }
            if (handleDataRow(row))
            {
                resultArray.add(row);
            }
        }
        while (res.next());

        return false;
    }

    /**
     * The default keeps every row; returning false drops it from resultArray.
     */
    protected boolean handleDataRow(Object[] row)
    {
        return true;
    }
    
    protected void postReportDataRetrieval () throws SQLException
    {
        clearSummaryResults();
        // Any non-null repRecord value enables the sentence; it counts the rows kept in
        // resultArray.
        if (!m_isEmpty && getParameterValue (repRecordParam) != null)
        {
            String ss = repDict.get ("${NumberOfRecords}", reportParameters, new Object[] { "" + resultArray.size() });
            summarySentencesArray.add(ss);
        }
        super.afterReportDataRetrieval();
    }	
}
