/*
 * Collects Oracle statistics for tables, indexes and columns, plus tablespace capacity and object
 * counts, from a production instance, and writes them as rowsets through a LoadBuilder to the
 * job's output stream. executeLogic first runs dropped-object tracking, then reads per-target
 * last-loaded dates from ps_pwtr_table_range over the "pw" connection. It then builds five select
 * statements with getSchemaChangesStats, appends each statement's source table and date window,
 * and streams each result into LoadData over the production connection. The arrays and the index
 * constants are parallel: one index picks the source, target, column prefix and last-loaded date
 * for a statement. The shared stmt field is set by getSchemaStatTableData and closed by
 * executeLogic once the result set is consumed.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.tuner.schemaTrack.SchemaTrackDroppedObjects;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Batch job whose two settings, loadColumns and loadCapacityFrequency, are filled by
 * readAdditionalInputProperties and read by executeLogic.
 */
public final class PssBatchSchemaStats extends PssBatchJob {

    /**
     * Only when true does executeLogic run the COLUMNS_STATISTICS statement; the other four are
     * always attempted.
     */
    private boolean loadColumns;
    /**
     * Kept as the raw attribute text and bound twice as a string into to_number(?) in the range
     * query, so a non-numeric value fails in the database, not here.
     */
    private String loadCapacityFrequency;
    /**
     * Indexes into srcTables, targetTables, prefixArray, lastLoadedArray and the statement array;
     * the range query's decode maps each target table name to the same numbers.
     */
    private final static int TABLES_STATISTICS = 0;
    private final static int INDEXES_STATISTICS = 1;
    private final static int COLUMNS_STATISTICS = 2;
    private final static int CAPACITY_TRACK = 3;
    private final static int OBJECT_COUNT = 4;
    /**
     * Length of the default look-back window in days, used both by the constructor default and by
     * the nvl fallback in the range query.
     */
    private final static int DAYS_TO_CHECK = 14;
    /**
     * Alias of the decoded table index column, read back by name with getInt.
     */
    private final static String TABLE_ORDER_COL = "table_order";
    /**
     * The last two entries are empty because the capacity and object-count statements already
     * contain their whole FROM clause, so appending them changes nothing.
     */
    private final static String[] srcTables = { 
        "precise_all_tables",
        "precise_indexes",
        "DBA_TAB_COLUMNS",
        "",
        ""};
    /**
     * Load Builder rowset names; order must match the index constants and the names listed in the
     * range query's decode and IN list.
     */
    private final static String targetTables[] = {
        "PW_ORTA_TABLES_STATISTICS_D",
        "PW_ORIO_INDEXES_STATISTICS_D",
        "PW_ORCO_COLUMNS_STATISTICS_D",
        "PW_ORCT_CAPACITY_TRACK_D",
        "PW_OROC_OBJECT_COUNT_D"};
        
    /**
     * Per-target lower bound for LAST_ANALYZED, as a 19-character timestamp string; starts at the
     * constructor default and is overwritten for each target found in the range table.
     */
    private String[] lastLoadedArray;
        
    /**
     * Column-name prefixes; LoadData puts the prefix before PWII_INSTANCE_ID, giving for example
     * ORTA_PWII_INSTANCE_ID as the first column of the tables rowset.
     */
    private String[] prefixArray = {"ORTA_",
                                 "ORIO_",
                                 "ORCO_",
                                 "ORCT_",
                                 "OROC_"};
    private StringBuffer query = null;
    /**
     * Statement behind the most recent result set; getSchemaStatTableData replaces it on each
     * call, so the caller must close it before the next query.
     */
    private Statement stmt = null;
    
    /**
     * Default CTOR
     */
    public PssBatchSchemaStats() {
        super("PssBatchSchemaStats", true);

        //initialize starting date with today-14 day difference
        Calendar cal = new GregorianCalendar();
        // The calendar is lenient, so a day-of-year below one rolls into the previous year: day 5
        // minus 14 is -9, which becomes the 22nd of December of the year before.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - DAYS_TO_CHECK);
        // The quoted literal forces midnight, so every default is exactly 19 characters, the same
        // length the range-table values are cut to.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd '00:00:00'");
        String dateStr = sdf.format(cal.getTime());
        // One default per target, so a target with no row in ps_pwtr_table_range still gets a
        // 14-day window.
        this.lastLoadedArray = new String[]{dateStr, dateStr, dateStr, dateStr, dateStr};
    }
    
    /**
     * Loads all five targets into one LoadBuilder; a failing select is deferred until the
     * remaining targets are loaded, while failures in setup, loading rows or freeing connections
     * are thrown at once.
     */
    protected void executeLogic(OutputStream os) throws Exception {
        StringBuffer[] selectStmt = null;
        String tillWhenToLoadstr = null;
        Connection pwConn = null;
        Connection prodConn = null;
        ResultSet rs = null;
        Exception exp = null;
        String errTable = null;

        myLogger.fine("Started");
        
    // A failure here is only logged, so missing dropped-object tracking never blocks the
    // statistics load.
    try {
        //  run schema tracking Dropped Objects.
        SchemaTrackDroppedObjects droppedObjectTrack = new SchemaTrackDroppedObjects(sid, hostName, databaseId, instanceId, myLogger);
        droppedObjectTrack.executeLogic() ;
    } catch (Exception e) {
         //failure is only logged, the statistics load goes on
        myLogger.severe("5001030","Schema Changes Statistics Batch - Dropped Objects Tracking failed for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},e);
    }

    try {
        //load statistics till today's date
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd '00:00:00'");       
        // Today at midnight; it is embedded as the timestamp of every capacity and object-count
        // row.
        tillWhenToLoadstr = sdf.format(cal.getTime());
        myLogger.fine("Get schema changes statistics till:" + tillWhenToLoadstr);

        // Released right after the last-loaded dates are read; the rest of the job uses only the
        // production connection.
        pwConn = ConnectionManager.getInstance().getConnection("pw");

        //first of all we have to get the date that we last reported (from precise db)
        //* ORCT, OROC - the last end time is shifted by the load capacity frequency minus one day
            query = new StringBuffer("select nvl(decode (pwtr_table_name, 'PW_ORCT_CAPACITY_TRACK_D', PWTR_END_TIMESTAMP -1 + to_number(?)")
            .append(", 'PW_OROC_OBJECT_COUNT_D', ")
            .append(" PWTR_END_TIMESTAMP -1 + to_number(?)")
            .append(", PWTR_END_TIMESTAMP), to_date(trunc(sysdate,'DD') - ")
            .append(DAYS_TO_CHECK)
            .append(" , 'YYYY-MM-DD HH24:MI:SS')), ")
            .append(" decode(PWTR_TABLE_NAME, 'PW_ORTA_TABLES_STATISTICS_D', ")
            .append(TABLES_STATISTICS)
            .append(", 'PW_ORIO_INDEXES_STATISTICS_D', ")
            .append(INDEXES_STATISTICS)
            .append(", 'PW_ORCO_COLUMNS_STATISTICS_D', ") 
            .append(COLUMNS_STATISTICS)
            .append(", 'PW_ORCT_CAPACITY_TRACK_D', ")
            .append(CAPACITY_TRACK)
            .append(", 'PW_OROC_OBJECT_COUNT_D', ")
            .append(OBJECT_COUNT)
            .append(") ")
            .append(TABLE_ORDER_COL)
            .append(" from ps_pwtr_table_range ")
            .append(" where pwtr_table_name in ('PW_ORTA_TABLES_STATISTICS_D','PW_ORIO_INDEXES_STATISTICS_D','PW_ORCO_COLUMNS_STATISTICS_D','PW_ORCT_CAPACITY_TRACK_D','PW_OROC_OBJECT_COUNT_D') ")
            .append(" and PWTR_PWII_ID = ")
            .append(instanceId);
            
            // The query returns one row per target present in ps_pwtr_table_range for this
            // instance: column 1 is its end timestamp, or trunc(sysdate) minus DAYS_TO_CHECK when
            // that is null, and for capacity and object count it is shifted by frequency minus one
            // day, so frequency 1 leaves it unchanged and 7 adds six days. Those two shifted
            // values are stored and logged; the filter step below applies lastLoadedArray only to
            // the first three statements.
            myLogger.fine("Get last loaded date from " + "ps_pwtr_table_range" 
                    + " table, query:" + query); 

            // Passing two parameters makes getSchemaStatTableData use a PreparedStatement, binding
            // both to_number(?) placeholders; instanceId is concatenated into the text instead.
            rs = getSchemaStatTableData(query.toString(), "ps_pwtr_table_range", pwConn,
                    new String[]{loadCapacityFrequency, loadCapacityFrequency});

            while (rs.next()){
                // The IN list restricts rows to the five decoded names, so tableNumber is always 0
                // to 4.
                int tableNumber = rs.getInt(TABLE_ORDER_COL);
                lastLoadedArray[tableNumber] = rs.getString(1);
                // Keeps the first 19 characters, a date with time to the second, dropping any
                // fractional part; a shorter string would throw StringIndexOutOfBoundsException
                // and end the job through the catch below.
                lastLoadedArray[tableNumber]  = lastLoadedArray[tableNumber].substring(0,19);
                myLogger.fine("Last loaded date: " + lastLoadedArray[tableNumber] + " for table: " + targetTables[tableNumber]);
            }
                         
            //close used resources
            try{
                    rs.close();
            } catch(java.sql.SQLException sqle) {
            }
            try{
                // stmt is the statement getSchemaStatTableData opened for this query; nulling it
                // keeps the catch below from closing it again.
                stmt.close();
                stmt = null;
            } catch(java.sql.SQLException sqle) {
            }
            try {
                ConnectionManager.getInstance().freeConnection(pwConn);
                // Nulled so the catch block does not free the connection a second time.
                pwConn = null;
            } catch(Exception e) {
                 
            }

            // Builds the five statements; the first three still end with "FROM " and are completed
            // below.
            selectStmt = getSchemaChangesStats (tillWhenToLoadstr);

    } catch (Exception e) {

        //close used resources
        if(rs != null) {
            try {
                rs.close();
            } catch(java.sql.SQLException sqle) {
            }
        }
        if(stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch(java.sql.SQLException sqle) {
            }
        }
         // pwConn is still set only if the failure came before it was released.
         if (pwConn != null)
            ConnectionManager.getInstance().freeConnection(pwConn);
         myLogger.severe("5001030","Schema Changes Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},e);
         // errorCode and errorMessageText are set before rethrowing so the job reports the failure
         // along with the exception.
         errorCode = InspectConstants.ERR_INTERNAL_ERROR;
         errorMessageText = "Unable to get Connection to the Pw server (" + sid + "-" + hostName +  "). Received the following exception: " + e.getMessage();
         throw e;
    }

    //customize select statements 
        try {
            for (int stmtIdx=0; stmtIdx<selectStmt.length; stmtIdx++){
                if (stmtIdx < PssBatchSchemaStats.CAPACITY_TRACK){
                    // Completes the statement with its source table and a window: analyzed on a
                    // day after the last loaded day, before today, and within the last 700 days.
                    // With last loaded day D, rows analyzed on D+1 up to yesterday are loaded;
                    // ordering by column 1 sorts them by analysis day.
                    selectStmt[stmtIdx].append(srcTables[stmtIdx])
                                          .append(" where trunc(LAST_ANALYZED ,'DD') > to_date('")
                                          .append(lastLoadedArray[stmtIdx])
                                          .append("', 'YYYY-MM-DD HH24:MI:SS')")
                                          .append(" and LAST_ANALYZED < trunc(SYSDATE) and LAST_ANALYZED > trunc(sysdate - 700) order by 1");
                } else {
                    // Appends the empty source name, leaving the self-contained capacity and
                    // object-count statements as built.
                    selectStmt[stmtIdx].append(srcTables[stmtIdx]);
                }
            }

        } catch (Exception cpe) {
            myLogger.severe("5001030","Schema Changes Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},cpe);
            errorCode=InspectConstants.ERR_INTERNAL_ERROR;
            errorMessageText = "Unable to get Connection to the Production server (" + sid + "-" + hostName +  "). Received the following exception: " + cpe.getMessage();
            throw cpe;
        }

     myLogger.fine("Instatiating LoadBuilder");
     lb = new LoadBuilder(os);
     lbCreated = true;
     // Obtained outside any try, so a pool failure here propagates before any rowset is added.
     prodConn = ConnectionManager.getInstance().getConnection(sid + "-" + hostName);
       
     for (int tableCount=0; tableCount<srcTables.length; tableCount++){
         boolean errFound = false;

         // Column statistics are skipped unless loadColumns is true; every other index is always
         // loaded.
         if ((tableCount != COLUMNS_STATISTICS) || (loadColumns)){

            try{
                // No parameters, so a plain Statement runs the query with the session date format
                // set.
                rs = getSchemaStatTableData(selectStmt[tableCount].toString(), srcTables[tableCount], prodConn);
            } catch (Exception e) {
                myLogger.severe("5001030","Schema Changes Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},e);
                //save the exception to be thrown after all "ok" tables are loaded 
                exp = e;
                errTable = targetTables[tableCount];
                errFound = true;
            } 

            if (!errFound){
                 // LoadData throws on failure, which ends the loop after the resources and prodConn are released.
                 try {
                     // LoadData adds the rowset header and all rows for this target to the shared
                     // LoadBuilder.
                     LoadData (rs, os, targetTables[tableCount], prefixArray[tableCount], lb);
                 } catch (Exception e) {
                     try { if (rs != null) rs.close(); } catch (SQLException sqle) { }
                     try { if (stmt != null) stmt.close(); } catch (SQLException sqle) { }
                     try { ConnectionManager.getInstance().freeConnection(prodConn); } catch (Exception fe) { }
                     throw e;
                 }
            }

            myLogger.fine("After loadDate, before free connection");

            //close used resources
            try{
                // After a failed select rs still refers to the previous, already closed result
                // set; closing it again has no effect under JDBC.
                if(rs != null)
                   rs.close();
            } catch (SQLException sqle) {
            }

            try{
                if(stmt != null)
                    stmt.close();
            } catch (SQLException sqle) {
            }

         }

     } //for tableCnt

        try {
            // The production connection is freed only after all targets are processed, since each
            // query reuses it.
            ConnectionManager.getInstance().freeConnection(prodConn);
        } catch (ConnectionPoolException cpe) {
            myLogger.severe("5001030","Schema Changes Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},cpe);
            errorCode = InspectConstants.ERR_INTERNAL_ERROR;
            errorMessageText = "Unable to free Connection to the Production server (" + sid + "-" + hostName +  "). Received the following exception: " + cpe.getMessage();
            throw cpe;
        }

        myLogger.fine("Finished");

         // With no deferred error the builder is flushed; otherwise a rowset with null columns is
         // added for the failed table and the saved exception is thrown, with no flush call.
         if (exp == null){
            lb.flushStream();
         } else { //if exception is found
            myLogger.fine("Throwing overdue exception");
            lb.addRowset(errTable,null);
            errorCode = InspectConstants.ERR_INTERNAL_ERROR;
            errorMessageText = "ERROR: Batch Job Internal Error";
            throw exp;
         }
    }

    /**
     * Emits one rowset whose header is the prefixed instance id column followed by every result
     * column name, then one row per result row holding instanceId followed by each column value
     * read as a string; a failure is logged, recorded in errorCode and errorMessageText, and
     * rethrown.
     */
    private void LoadData(ResultSet rs, OutputStream os, String targetTable, String prefixArray, LoadBuilder lb) throws Exception {

        try{
            myLogger.fine("getting metadata " + os);
            ResultSetMetaData rsm = rs.getMetaData();
            myLogger.fine("getting column count from rsm " + rsm);
            int colCounter = rsm.getColumnCount();
            
            myLogger.fine("building columns and starting loop " + colCounter);
            // Sized to colCounter although it holds colCounter plus one entries; the list simply
            // grows.
            List columns = new ArrayList(colCounter);
            columns.add(prefixArray + "PWII_INSTANCE_ID");
                    
            for(int counter = 1; counter <= colCounter; ++counter) {          
              // Names come from the SELECT aliases, such as ORTA_TIMESTAMP, so each alias must
              // match a column of the target table.
              columns.add(rsm.getColumnName(counter));
            }
             lb.addRowset(targetTable,columns);
        
            myLogger.fine("columns added to builder");
            List values = new ArrayList(colCounter);
            
            myLogger.fine("going over all rows");
           
            while (rs.next()){
              // A single list is cleared and refilled for every row rather than allocated per row.
              values.clear();
              values.add(instanceId);
              for(int counter = 1; counter <= colCounter; ++counter) {          
                
                values.add(rs.getString(counter));
              }
                            
              lb.addRowToRowset(values);
            } //while
        } catch ( Exception ex) {
             myLogger.severe("5001030","Schema Changes Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},new Object[]{"Failed to select rows (Schema Changes Statistics) for table", targetTable});
             errorCode = InspectConstants.ERR_INTERNAL_ERROR;
             errorMessageText = "Failed to populate the Load Builder(Schema Changes Statistics) for table " + targetTable + ". Receieved the following error: " + ex.getMessage();
             throw ex;
        }

        myLogger.fine("all rows added");

        return;
    }

    /**
     * Overload for queries without bind parameters, taking the plain Statement path.
     */
    private ResultSet getSchemaStatTableData(String selectStmt, String srcTable, Connection conn) throws Exception   {
        return getSchemaStatTableData(selectStmt, srcTable, conn, null);
    }

    /**
     * Runs one query on conn and returns its open result set, leaving the statement in the shared
     * stmt field for the caller to close. The session date format is always set first. With
     * parameters, the plain statement is closed and replaced by a PreparedStatement, so stmt
     * always owns the returned result set. On failure both are closed, stmt is nulled, and the
     * exception is rethrown after errorCode and errorMessageText are set.
     */
    private ResultSet getSchemaStatTableData(String selectStmt, String srcTable, Connection conn, String[] params) throws Exception   {
        ResultSet rs = null;
        myLogger.fine("In getSchemaStatTableData");
        try {
            stmt = conn.createStatement();
            // Sets the format used for dates rendered as strings, which the substring(0,19) and
            // getString calls read.
            stmt.executeUpdate(" ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY MM DD HH24:MI:SS'");
            myLogger.finer(selectStmt);
            if (params != null && params.length > 0) {
                stmt.close();
                stmt = null;
                PreparedStatement ps = conn.prepareStatement(selectStmt);
                stmt = ps;
                for (int i = 0; i < params.length; i++) {
                    ps.setString(i + 1, params[i]);
                }
                rs = ps.executeQuery();
            } else {
                rs = stmt.executeQuery(selectStmt);
            }
            myLogger.finer("rows selected from " + srcTable);
        } catch ( Exception ex) {

            if(rs != null) {
                try {
                    rs.close();
                } catch(java.sql.SQLException sqle) {
                }
            }
            if(stmt != null) {
                try {
                    stmt.close();
                    // Nulled so the caller's cleanup does not close it again.
                    stmt = null;
                } catch(java.sql.SQLException sqle) {
                }
            }

            myLogger.severe("5001030","Schema change Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},ex);
            myLogger.severe("5001030","Schema change Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.",new Object[]{sid, hostName},new Object[]{"Failed to select rows (Schema change Statistics) from table for select statement", srcTable, selectStmt});
             errorCode = InspectConstants.ERR_INTERNAL_ERROR;
             errorMessageText = "Failed to select rows (Schema Changes Statistics) for table " + srcTable  + " for select statement "+ selectStmt + ". Receieved the following error: " + ex.getMessage();
             throw ex;
        }
        return rs;
    }

    /**
     * Reads two attributes from the job's input element. OR-LOAD-COLUMNS turns column loading off
     * only for the exact value "F", or when the attribute is missing; any other value, including
     * "f" or an empty string, turns it on. OR-LOAD-CAPACITY is kept unchecked, defaulting to "1".
     */
    protected void readAdditionalInputProperties(Element rootElement) {
        myLogger.fine("In readAdditionalInputProperties");
        
        // A new empty Properties object replaces additionalProperties; nothing is added to it
        // here.
        additionalProperties = new Properties();
        String loadCols = rootElement.getAttributeValue("OR-LOAD-COLUMNS");
        String loadCapacityFreqStr = rootElement.getAttributeValue("OR-LOAD-CAPACITY");

        if (loadCols != null){
             myLogger.fine("check log - OR-LOAD-COLUMNS parameter on " + sid + "(" + hostName + ") is: " + loadCols + ".");
             if (loadCols.equals("F")){
                loadColumns = false;
             } else {
               loadColumns = true;
             }
        } else {
            myLogger.fine("check log - OR-LOAD-COLUMNS parameter on " + sid + "(" + hostName + ") is: " + "null" + ".");
            loadColumns = false;
        }
                
        //set actual load capacity frequency, defaults to 1
        if (loadCapacityFreqStr != null){
             myLogger.fine("check log - OR-LOAD-CAPACITY parameter on " + sid + "(" + hostName + ") is: " + loadCapacityFreqStr + ".");
             loadCapacityFrequency = loadCapacityFreqStr;
        } else {  
            myLogger.fine("check log - OR-LOAD-CAPACITY parameter on " + sid + "(" + hostName + ") is: " + "null" + ".");
            loadCapacityFrequency = "1";
        }
    }

    /**
     * Returns five statements in the order of the index constants. The first three select analysis
     * day, owner, object and numeric statistics, aliased with the target prefix, and end at "FROM
     * " for executeLogic to complete. The capacity and object-count statements are complete and
     * take tillWhenToLoadstr as their timestamp, so each run stamps those rows with today's
     * midnight.
     */
    protected StringBuffer[] getSchemaChangesStats(String tillWhenToLoadstr){
        myLogger.fine("In getSchemaChangesStats");
        
        //selectStmt is an array with a number of queries 
        StringBuffer[] selectStmt =  {
            //orta select statment
            new StringBuffer("SELECT trunc(LAST_ANALYZED ,'DD') as ORTA_TIMESTAMP, ")
                       .append("OWNER as ORTA_OWNER_ID, ")
                       .append("OBJECT_NAME as ORTA_TABLE_ID, ")
                       .append("EXTENTS as ORTA_EXTENTS_AVG, ")
                       .append("SEGMENT_BLOCKS as ORTA_SEGMENT_BLOCKS_AVG, ")
                       .append("NUM_ROWS as ORTA_NUM_ROWS_AVG, ")
                       .append("BLOCKS as ORTA_BLOCKS_AVG, ")
                       .append("EMPTY_BLOCKS as ORTA_EMPTY_BLOCKS_AVG,")
                       .append("BLOCKS * BLOCK_SIZE  as ORTA_AVG_SPACE_AVG, ")
                       .append("CHAIN_CNT as ORTA_CHAIN_CNT_AVG, ")
                       .append("AVG_ROW_LEN as ORTA_AVG_ROW_LEN_AVG ")
                       .append("FROM "),

            //orio select statment
            new StringBuffer("SELECT trunc(LAST_ANALYZED ,'DD') as ORIO_TIMESTAMP, ")
                       .append("OWNER as ORIO_OWNER_ID, ")
                       .append("OBJECT_NAME as ORIO_INDEX_ID, ")
                       .append("TABLE_OWNER as ORIO_TABLE_OWNER_ID, ")
                       .append("TABLE_NAME as ORIO_TABLE_ID, ")
                       .append("BLEVEL as ORIO_BLEVEL_AVG, ")
                       .append("LEAF_BLOCKS as ORIO_LEAF_BLOCKS_AVG , ")
                       .append("DISTINCT_KEYS as ORIO_DISTINCT_KEYS_AVG, ")
                       .append("AVG_LEAF_BLOCKS_PER_KEY as ORIO_AVG_LEAF_BLK_PER_KEY_AVG, ")
                       .append("AVG_DATA_BLOCKS_PER_KEY as ORIO_AVG_DATA_BLK_PER_KEY_AVG, ")
                       .append("CLUSTERING_FACTOR as ORIO_CLUSTERING_FACTOR_AVG, ")
                       .append("NUM_ROWS as ORIO_NUM_ROWS_AVG, ")
                       .append("SAMPLE_SIZE as ORIO_SAMPLE_SIZE_AVG ")
                       .append("from "),

            //orco select statement                    
            new StringBuffer("SELECT trunc(LAST_ANALYZED ,'DD') as ORCO_TIMESTAMP, ")
                       .append("OWNER as ORCO_OWNER_ID, ")
                       .append("TABLE_NAME as ORCO_TABLE_ID, ")
                       .append("COLUMN_NAME as ORCO_COLUMN_ID, ")
                       .append("NUM_DISTINCT as ORCO_NUM_DISTINCT_AVG, ")
                       .append("DENSITY as ORCO_DENSITY_AVG, ")
                       .append("NUM_NULLS as ORCO_NUM_NULLS_AVG, ")
                       .append("NUM_BUCKETS as ORCO_NUM_BUCKETS_AVG ")
                       .append("FROM "),

            //orct select statment
            new StringBuffer("SELECT to_date('").append(tillWhenToLoadstr).append("' ,'yyyy-mm-dd hh24:mi:ss') as ORCT_TIMESTAMP,")
                       .append(" files_size.tablespace_name as ORCT_TABLESPACE_ID,")
                       .append("  datafile_bytes as ORCT_DATAFILE_BYTES_AVG,")
                       .append(" nvl(free_space_bytes, 0) as ORCT_FREE_SPACE_BYTES_AVG, ")
                       .append("  (nvl(table_blocks, 0) + nvl(tab_part_blocks, 0) + nvl(tab_subpart_blocks, 0)) * block_size as ORCT_TABLE_BYTES_AVG,")
                       .append("  (nvl(table_occupied_blocks, 0) + nvl(tab_part_occupied_blocks, 0) + nvl(tab_subpart_occupied_blocks, 0)) * block_size as ORCT_TABLE_OCCUPIED_BYTES_AVG,")
                       .append("  (nvl(index_blocks, 0) + nvl(index_part_blocks, 0) + nvl(index_subpart_blocks, 0)) * block_size as ORCT_INDEX_BYTES_AVG , ")
                       .append("  (nvl(index_occupied_blocks,0) + nvl(index_part_occupied_blocks, 0) + nvl(index_subpart_occupied_blocks, 0)) * block_size as ORCT_INDEX_OCCUPIED_BYTES_AVG")
                       .append(" from ")
                       .append("  ( select tablespace_name ")
                       .append(",sum(bytes) datafile_bytes, min(bytes / blocks) as block_size from dba_data_files group by tablespace_name) files_size,")
                       .append("  (select tablespace_name ,sum(bytes) free_space_bytes from dba_free_space group by tablespace_name) free_size , ")
                       .append("  (select tablespace_name , sum(segment_blocks) table_blocks , sum(blocks) table_occupied_blocks")
                       .append("  from precise_all_tables where tablespace_name is not null group by tablespace_name) tables_size,")
                       .append("  (select tablespace_name, sum(segment_blocks) tab_part_blocks, sum(blocks) tab_part_occupied_blocks ")
                       .append("   from precise_tab_partitions where table_name not like 'BIN$%' group by tablespace_name) tab_part_size, ")
                       .append("  (select tablespace_name, sum(segment_blocks) tab_subpart_blocks, sum(blocks) tab_subpart_occupied_blocks")
                       .append("  from precise_tab_subpartitions where table_name not like 'BIN$%' group by tablespace_name) tab_subpart_size, ")
                       .append("  (select tablespace_name, sum(segment_blocks) index_blocks, sum(leaf_blocks) index_occupied_blocks")
                       .append("  from precise_indexes where tablespace_name is not null group by tablespace_name) indexes_size , ")
                       .append("  (select tablespace_name, sum(segment_blocks) index_part_blocks, sum(leaf_blocks) index_part_occupied_blocks")
                       .append("   from precise_ind_partitions where index_name not like 'BIN$%' group by tablespace_name) indexes_part_size, ")
                       .append("  (select tablespace_name, sum(segment_blocks) index_subpart_blocks, sum(leaf_blocks) index_subpart_occupied_blocks")
                       .append("  from precise_ind_subpartitions where index_name not like 'BIN$%' group by tablespace_name) indexes_subpart_size ")
                       .append(" where files_size.tablespace_name = free_size.tablespace_name (+) and ")
                       .append("  files_size.tablespace_name = tables_size.tablespace_name (+) and")
                       .append("  files_size.tablespace_name = tab_part_size.tablespace_name (+) and ")
                       .append("  files_size.tablespace_name = tab_subpart_size.tablespace_name (+) and ")
                       .append("  files_size.tablespace_name = indexes_size.tablespace_name (+) and ")
                       .append("  files_size.tablespace_name = indexes_part_size.tablespace_name (+) and")
                       .append("  files_size.tablespace_name = indexes_subpart_size.tablespace_name (+)"),

            //oroc select statement
            new StringBuffer("select to_date('").append(tillWhenToLoadstr).append("' ,'yyyy-mm-dd hh24:mi:ss') as OROC_TIMESTAMP, ")
                    .append("sum(decode(object_type,'TABLE',1,0)) OROC_TOTAL_NUM_TABLES_AVG, ")
                    .append("sum(decode(object_type,'INDEX',1,0)) OROC_TOTAL_NUM_INDEXES_AVG")
                    .append("  from all_objects where object_type in ('TABLE','INDEX')")
        };

        // The capacity statement outer-joins every per-tablespace sum onto the data-file sizes, so
        // each tablespace with data files gets a row, with nvl turning absent sums into 0. Block
        // counts become bytes through the smallest bytes-per-block among that tablespace's files.
        // The object-count statement returns a single row with the numbers of tables and indexes
        // in all_objects.
        return selectStmt;
    }
    
}
