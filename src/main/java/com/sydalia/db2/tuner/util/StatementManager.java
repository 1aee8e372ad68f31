package com.sydalia.db2.tuner.util;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.util.ExplainException;

/**
 * A statement manager.<br>
 * A statements file take the SQL statements from a resource file.<br>
 *
 */
public class StatementManager {
    /**
     * Shared static fields are rewritten on every call, so concurrent callers share them; only the
     * values a caller sets itself are used.
     */
    private static String pathSep = null;  
    private static String STATEMENTS_FILE_LOCATION = null;
    private static String STATEMENTS_FILE = null;
    
    private StatementManager(){
    }
    
        
    /**
     * Composes the SQL statement specified by the "queryName"<br>
     * @param queryName - string that represent the statement.
     * @return prepared statement to match the query.
     */
    public static SQLStatement getSQLStatement(String queryName, String process) throws ExplainException {
        SQLStatement statement = null;
        
        pathSep = System.getProperty("file.separator"); 
        
        try {          
            // With a "/" separator this gives products/db2/files.
            STATEMENTS_FILE_LOCATION = "products" + pathSep + "db2" + pathSep + "files";    
            SQLBatchFactory.getInstance().setFileLocation(STATEMENTS_FILE_LOCATION);
            // For example, process "explain" and query "q1" look up explain_prepared_queries.q1.
            STATEMENTS_FILE = process + "_prepared_queries";
            statement = SQLBatchFactory.getInstance().getStatement(STATEMENTS_FILE + "." + queryName);          
        } catch( DBLayerException e) {     
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "Failed to get statement " + e.getStatementText() + "\n" + e.getMessage());
            throw new ExplainException("Failed to get SQLStatement " + queryName + " from " + STATEMENTS_FILE, TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
        }       
        
        return statement;       
    }

    /**
     * Composes a batch.<br>
     * @param queryName - string that represent the batch.
     * @return the batch to match the query.
     */
    public static SQLBatch getBatch(String queryName, String process) throws ExplainException {
        SQLBatch sqlBatch = null;
        
        pathSep = System.getProperty("file.separator"); 
        
        try {
            STATEMENTS_FILE_LOCATION = "products" + pathSep + "db2" + pathSep + "files";            
            SQLBatchFactory.getInstance().setFileLocation(STATEMENTS_FILE_LOCATION);
            STATEMENTS_FILE = process + "_prepared_queries";
            sqlBatch = SQLBatchFactory.getInstance().getBatch(STATEMENTS_FILE + "." + queryName);
        } catch( DBLayerException e) {      
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "Failed to get statement " + e.getStatementText() + "\n" + e.getMessage() + "\n" + e.getCause() + "\n");
            throw new ExplainException("Failed to get SQLBatch " + queryName + " from " + STATEMENTS_FILE, TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
        }           
        
        return sqlBatch;
    }
    
    /**
     * Returns the statement already prepared on the connection, preparing it if needed.
     * @param queryName - string that represent the statement.
     * @return the prepared statement.
     */
    public static DBStatement getBatchStatement(String queryName, String process, DBConnection conn) throws ExplainException{
        // A statement already prepared on this connection under queryName is reused, so it is only
        // prepared once per connection.
        DBStatement batchQuery = conn.get(queryName); 
        
        if (batchQuery  == null) { 
            SQLStatement sqlStatement = getSQLStatement(queryName, process);            
           
            try {
                batchQuery = conn.prepareStatement(queryName, sqlStatement, null);
            } catch (DBLayerException e) {           
                TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE, "Failed to get statement text " + e.getStatementText());
                throw new ExplainException("Failed to get statement "+ queryName + "\n", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
            }
        }
        return batchQuery;
    }
    
}
