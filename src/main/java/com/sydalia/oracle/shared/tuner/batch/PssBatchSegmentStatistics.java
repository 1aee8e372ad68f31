/*
 * Runs a periodic collection of per-segment statistics from an Oracle instance, compares each
 * snapshot with the previous one kept in a baseline file, and loads the selected deltas into
 * SEG_STAT_TABLE through the loader `lb`. `executeLogic` drives the run: `init` reads properties
 * and registry values, an hourly frequency check and `validateBaseline` decide between doing
 * nothing, only saving, or executing, and `getCurrent` fetches the snapshot. On execute, the
 * records are compared, chosen, split over the elapsed interval and passed to `loadData`. For
 * large instances, `prepareTopObjects` and `saveMinValues` keep helper tables and a logical-reads
 * threshold in the registry (`gp`). `init` must run before the other helpers, because they read
 * the fields it sets.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.tuner.ControlManager;
import com.sydalia.oracle.shared.tuner.DBQueryDAL;
import com.sydalia.oracle.shared.tuner.FSQueryDAL;
import com.sydalia.oracle.shared.tuner.FSUpdateDAL;
import com.sydalia.oracle.shared.tuner.Record;
import com.sydalia.oracle.shared.tuner.RecordDiffComparer;
import com.sydalia.oracle.shared.tuner.RecordNumericFieldsComparator;
import com.sydalia.oracle.shared.tuner.RecordServices;
import com.sydalia.oracle.shared.tuner.RecordSet;
import com.sydalia.oracle.shared.tuner.RecordSetComparer;
import com.sydalia.oracle.shared.tuner.RegistryManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PssBatchSegmentStatistics extends PssBatchJob
{
    private static final String PATH_SEP = System.getProperty("file.separator");
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * The baseline file's last-modified time serves as the time of the previous run; both the
     * frequency check and `validateBaseline` read it.
     */
    private static final String BASELINE_FILE_NAME = "segstat.baseline";

    private static final String REGISTRY_LOCATION = PATH_SEP + "registry" + PATH_SEP + 
                                                    "products" + PATH_SEP + "indepth-oracle" + PATH_SEP + 
                                                    "processes";
    private static final String INSTANCE_STATISTICS_REGISTRY_ENTRY = "processes.instance-statistics";
    private static final String MAX_HOUR_NO_EXE = "max-hour-no-execute";
    private static final String MIN_MINUTES_BETWEEN_EXE = "min-minutes-between-execute";
    private static final String LOAD_TOP_SEGS_FREQ = "load-top-segs-freq";
    /**
     * Registry key whose value "large" (also the default) turns on the large-instance path; any
     * other value selects the original query and skips top-object preparation.
     */
    private static final String INSTANCE_SIZE = "segstat-instance-size";
    /**
     * Registry key for the logical-reads threshold. It is seeded by `getLogicalReadsSample`, only
     * raised by `saveMinValues`, and reset to "0" by `validateBaseline` after an instance restart.
     */
    private static final String MIN_READS_FOR_FILTER = "segstat-min-reads";
    /**
     * Registry key holding the time of the last top-segment load, formatted as yyyy-MM-dd
     * HH:mm:ss; an empty value triggers seeding of the reads threshold.
     */
    private static final String LAST_TOP_SEGS_OBJ_LOAD = "segstat-last-load-top-segs-obj";
    /**
     * Property giving the number of hours between runs; `init` parses it with `Integer.parseInt`,
     * so a missing or non-numeric value throws.
     */
    public static final String COLLECT_SEG_STAT = "collect-seg-stat";
    public static final String MAX_LOAD = "max-load";
    public static final String LOAD_SEGMENTS = "user-segments";
    /**
     * Batch size used when inserting the fetched top objects on the instance connection.
     */
    private static final int BATCH_SIZE = 47;
    
    private static final String STMT_FILE_LOC = PATH_SEP + "products" + PATH_SEP + "oracle" + PATH_SEP + "bin";
    private static final String STMT_FILE_NAME = "statistics_statements";
    
    private static final String SEG_STAT_TABLE = "PW_ORGS_SEGMENT_STATISTICS_H";
    private static final String TIMESTAMP_COL = "ORGS_TIMESTAMP";
    private static final String MIN_COUNT_COL = "ORGS_MINUTES_COUNT_SUM";
    private static final String OBJECT_NAME_COL = "ORGS_OBJECT_NAME_ID";
    
    
    /**
     * State values double as indexes into `processStateStr`, so the order of the two must stay
     * aligned.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_EXECUTE = 1;
    private static final int STATE_ONLY_SAVE = 2;
    private static final String [] processStateStr = {"Do nothing", "Execute process", "Save baseline"};
    
    private static final int DEFAULT_MAX_HOURS = 2;
    private static final int DEFAULT_MIN_MINUTES = 10;
    
    private static final String PW_CONNECTION = "pw";
    private static final String INSTANCE_CONNECTION = "instance";
    private int maxHoursNoExecute;
    private int minMinutesBetweenExecute;
    private int segstatFreq;
    private boolean isLargeIsntace;
    private int loadTopSegsFreq;
    private String baseLineFileLoc;
    /**
     * Overridden by the max-load property; it also sets `maxFetch` to ten times its value in
     * `init`.
     */
    private int maxLoad = 200;
    private int maxFetch;
    private String userDefinedSegs;
    
    /**
     * Key columns handed to `DBQueryDAL` together with the snapshot query.
     */
    private static final String pkFields[] = new String[] {
        "ORGS_OBJECT_OWNER_ID", 
        "ORGS_OBJECT_NAME_ID", 
        "ORGS_SUBOBJECT_NAME_ID",
        "ORGS_TS_ID",
        "ORGS_OBJECT_TYPE_ID",
        "DATAOBJ",
    };
    
    /**
     * Counter columns compared against the baseline, spread by `RecordServices.split`, and checked
     * for all-zero deltas before loading.
     */
    private static final String diffFields[] = new String[] {
        "ORGS_ITL_WAITS_SUM",
        "ORGS_BUFFER_BUSY_WAITS_SUM",
        "ORGS_DB_BLOCK_CHANGES_SUM",
        "ORGS_GC_BUFFER_BUSY_SUM",
        "ORGS_GC_CR_BLOCKS_RECEIVED_SUM",
        "ORGS_GC_CURRENT_BLOCKS_REC_SUM",
        "ORGS_LOGICAL_READS_SUM",
        "ORGS_PHYSICAL_READS_DIRECT_SUM",
        "ORGS_PHYSICAL_READS_SUM",
        "ORGS_PHYSICAL_WR_DI_SUM",
        "ORGS_PHYSICAL_WRITES_SUM",
        "ORGS_ROW_LOCK_WAITS_SUM",
        "ORGS_SEGMENT_SCANS_SUM",
        "ORGS_SPACE_ALLOCATED_SUM",
        "ORGS_SPACE_USED_SUM",
        "ORGS_AGING_TIMESTAMP_SUM",
        "ORGS_SERVICE_ITL_WAITS_SUM",
        "ORGS_GLOBAL_CACHE_CR_BL_SE_SUM",
        "ORGS_GL_CACHE_CURR_BLS_SE_SUM",
        "ORGS_RPX_100_SUM",
    };
    
    /**
     * Ranking columns for the first half of the load selection in `executeLogic`.
     */
    private static final String readFields[] = new String [] {
        "ORGS_LOGICAL_READS_SUM",
        "ORGS_PHYSICAL_READS_DIRECT_SUM",
    };
    
    /**
     * Ranking columns for the second half of the load selection, applied after the read-ranked
     * records are removed.
     */
    private static final String writeFields[] = new String [] {        
        "ORGS_PHYSICAL_WR_DI_SUM",
        "ORGS_PHYSICAL_WRITES_SUM",
    };
    
    /**
     * If any of these columns has a negative value in a diff record, `isRecordDeltaZero` reports
     * it as zero and the record is not loaded.
     */
    private static final String nonNegativeFields[] = new String [] {
        "ORGS_LOGICAL_READS_SUM",
        "ORGS_PHYSICAL_READS_DIRECT_SUM",        
        "ORGS_PHYSICAL_WR_DI_SUM",
        "ORGS_PHYSICAL_WRITES_SUM",
        "ORGS_PHYSICAL_READS_SUM",
        "ORGS_DB_BLOCK_CHANGES_SUM",
    };
    
    //registry params
    private GlobalParams gp;
    
    public PssBatchSegmentStatistics()
    {
        super("PssBatchSegmentStatistics", true);
    }
    
    /**
     * Carries out one run; on any exception it records an internal error, logs it and rethrows,
     * while the finally block releases every connection.
     */
    public void executeLogic(OutputStream os) throws Exception
    {
        // Set once `loadData` has registered the table's rowset, so the catch block does not
        // register a second, null one.
        boolean tableNameSet = false;
        DBConnectionManager cm = new DBConnectionManager();
        // `gp` must be set here, before `validateBaseline`, `prepareTopObjects` and
        // `saveMinValues` read or write the registry through it.
        gp = GlobalParamsMgr.getParams(hostName, sid);
        isLargeIsntace = gp.getParam(INSTANCE_SIZE,"large").equals("large");
        try {                        
            myLogger.fine("Starting PssBatchSegmentStatistics");
            // `init` sets `baseLineFileLoc`, `segstatFreq` and `maxFetch`, all of which are used
            // below, so it must come first.
            init();
            
            File baselineFile = new File(baseLineFileLoc);
            
            //check if we need to execute or not
            java.util.Date proccessTime = new java.util.Date();
            
            // Both times are truncated to the hour before the frequency is added, so runs align to
            // hour boundaries. Example with a 2-hour frequency and the last run at 10:47: at 11:59
            // the check is 11:00 against 12:00 and the run is skipped; at 12:05 it is 12:00
            // against 12:00 and the run proceeds.
            Date lastExec = ControlManager.getFileLastModified(baselineFile);
            if (lastExec != null) {
                GregorianCalendar now = new GregorianCalendar(); 
                now.setTime(proccessTime);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                GregorianCalendar last = new GregorianCalendar();
                last.setTime(lastExec);
                last.set(Calendar.MINUTE, 0);
                last.set(Calendar.SECOND, 0);
                last.set(Calendar.MILLISECOND, 0);
                last.add(Calendar.HOUR, segstatFreq);
                
                if (last.getTimeInMillis() > now.getTimeInMillis()) {
                    myLogger.fine("Not executing segstat, last execution was less than " + segstatFreq + " hours ago.");
                    return;
                }
            }
            
            // create a connection for querying
            Properties connProp = new Properties();        
            connProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");    
            connProp.put(DBConnectionManager.HOST_PROPERTY, hostName);      
            connProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
            connProp.put("client.info.module", "Precise_i3_i4o(PssBatchSegmentStatistics)");

            DBConnection conn = cm.connect(INSTANCE_CONNECTION, connProp);
            myLogger.fine("Connected to: " + hostName + "-" + sid);
            
            // check if we need to execute a full comaprison with baseline
            // or to only load the current snapshot to baseline            
            int processState = validateBaseline(baselineFile, conn, proccessTime);
            myLogger.fine("Process state: " + processStateStr[processState]);
            
            if (isLargeIsntace) {
                // An empty last-load value means top segments were never loaded, so the threshold
                // is seeded from a sample before `prepareTopObjects` binds it.
                if (gp.getParam(LAST_TOP_SEGS_OBJ_LOAD, "").equals("")) {
                    gp.setRegistry("product-oracle-instance", MIN_READS_FOR_FILTER, ""+getLogicalReadsSample(cm));
                }
                // `lastExec` may be null on a first run; `prepareTopObjects` then looks back four
                // hours.
                prepareTopObjects(cm, proccessTime, lastExec);            
            }
            
            // Builds a map of upper-cased segment names; `loadData` later removes entries from it.
            HashMap userDefinedSegsMap = String2Hash(userDefinedSegs, ",");
            RecordSet current = getCurrent(conn,cm);
            
            // With an empty snapshot, the job returns without rewriting the baseline or
            // registering a rowset.
            if (current.size() == 0) {
                myLogger.config("-1", "PssBatchSegmentStatistics - No segment statistics were found", null);                
                return;
            }
            
            if (isLargeIsntace) 
                saveMinValues(current);
            
            // `current` is known to be non-empty here, so `next()` has a record whose MAX_ROWS
            // value is logged as the segment total.
            Record r = (Record) current.iterator().next();
            myLogger.config("-1", "PssBatchSegmentStatistics - Total number of segments: " + r.getNumber("MAX_ROWS").intValue(), null);
                        
            myLogger.fine("Current query row count: " + current.size());
            // The database work ends here; the remaining steps use files and the loader only.
            cm.releaseAll();
            
            if (processState == STATE_EXECUTE) {
                // fetch baseline from file
                RecordSet baseline = (new FSQueryDAL(baselineFile)).execute();
                myLogger.fine("Baseline file row count: " + baseline.size());

                // comapre current and baseline to get diffs
                RecordSetComparer rsComp = new RecordSetComparer(baseline, current, new RecordDiffComparer(diffFields));
                RecordSet result = rsComp.compare();
                myLogger.fine("Compare result row count: " + result.size());
                
                // choose records from resutl
                ArrayList res = new ArrayList(result.values());
                ArrayList loadList = new ArrayList();
                
                // add user defined segments
                if (userDefinedSegsMap.size() > 0) {
                    Iterator it = res.iterator();
                    while (it.hasNext()) {
                        Record currRec = (Record)it.next();
                        if (userDefinedSegsMap.containsKey(currRec.getValue(OBJECT_NAME_COL))) {
                            loadList.add(currRec);
                        }
                    }                    
                }
                myLogger.fine("User defined segments load row count: " + loadList.size());
                
                // add records with maxLoad/2 top of readFields and maxLoad/2 top of writeFields, if needed
                if (res.size() - loadList.size() < maxLoad) {
                    loadList = res;
                } else {
                    res.removeAll(loadList);
                    
                    Collections.sort(res, new RecordNumericFieldsComparator(readFields, false));
                    ArrayList tmpList = new ArrayList(res.subList(0, (int) Math.round(maxLoad/(double)2)));
                    loadList.addAll(tmpList);
                    
                    // Removing the read-ranked picks keeps them from being chosen again by the
                    // write ranking.
                    res.removeAll(tmpList);
                    
                    Collections.sort(res, new RecordNumericFieldsComparator(writeFields, false));
                    loadList.addAll(res.subList(0, (int) Math.round(maxLoad/(double)2)));
                }
                myLogger.fine("Load list row count: " + loadList.size());
                
                // The baseline file has not been rewritten yet, so this is still the previous
                // run's time and marks the start of the interval being split.
                Date lastTime = ControlManager.getFileLastModified(baselineFile);                
                ArrayList splitLoad = new ArrayList();
                Iterator it = loadList.iterator();                
                while (it.hasNext()) {
                    // Each selected record is expanded into a list of rows between `lastTime` and
                    // `proccessTime`, using `diffFields`, the timestamp column and the
                    // minutes-count column; `addAll` is used because one record can yield several
                    // rows.
                    splitLoad.addAll(RecordServices.split(((Record)it.next()), lastTime, proccessTime, diffFields, TIMESTAMP_COL, MIN_COUNT_COL));
                }
                myLogger.fine("Split list row count: " + splitLoad.size());
                
                myLogger.fine("Loading data to the PW");
                // load data to PW
                ArrayList columnNames = current.getColumnNames();
                // The last two snapshot columns are dropped, so the loaded rows carry only the
                // remaining column names.
                columnNames.remove(columnNames.size()-1);
                columnNames.remove(columnNames.size()-1);
                loadData(SEG_STAT_TABLE, columnNames, splitLoad, lb, userDefinedSegsMap);
                tableNameSet = true;
            }
            
            // Both EXECUTE and ONLY_SAVE overwrite the baseline. Setting its modified time to
            // `proccessTime` makes this run's start the reference time for the next run.
            if (processState != STATE_NONE) {
                myLogger.fine("Saving current query result to baseline file");
                // save current query result to baseline file
                FSUpdateDAL fileDAL = new FSUpdateDAL(baselineFile);
                fileDAL.execute(current);
                fileDAL.setFileModified(proccessTime);
            }
            
            myLogger.fine("Finished PssBatchSegmentStatistics");
        }
        catch (Exception ex) {
            // If `loadData` has not registered the table yet, a null rowset is added for it before
            // the error is recorded.
            if (!tableNameSet) 
                lb.addRowset(SEG_STAT_TABLE, null);
            
            // handle job error
            errorCode = InspectConstants.ERR_INTERNAL_ERROR;
            errorMessageText ="ERROR: Batch Job Internal Error";
            myLogger.severe("5000952", "Segment Statistics: Error executing the process on instance %s(%s)", new Object[]{ sid, hostName }, ex);
            throw ex;
            
        }
        finally {
            cm.releaseAll();
        }
    }
    
    /**
     * Reads the job properties and registry entries into fields; it opens no database connection.
     */
    private void init()
    {
        myLogger.fine("<< in PssBatchSegmentStatistics.init >>");
        
        //max-load        
        String maxLoadStr = additionalProperties.getProperty(MAX_LOAD);
        myLogger.fine("maxLoad String value: " + maxLoadStr);       
        
        if (maxLoadStr != null)
            maxLoad = Integer.parseInt(maxLoadStr);
        
        myLogger.fine("maxLoad value: " + maxLoad);       
        
        // Example: maxLoad 200 gives maxFetch 2000; half of that, 1000, is the row limit bound
        // into the queries and the heap size used in `saveMinValues`.
        maxFetch = 10*maxLoad;
        
        // user defined segments
        userDefinedSegs = additionalProperties.getProperty(LOAD_SEGMENTS);
        if (userDefinedSegs == null)
            userDefinedSegs = "";
        else
            if (userDefinedSegs.indexOf("'") != -1) {
                myLogger.fine("Invalid character in user-defined segments: " + userDefinedSegs);
                userDefinedSegs = "";
            }
        
        myLogger.fine("User defined segments list: " + userDefinedSegs);
        
        // baseline file		
        baseLineFileLoc = FpMain.getFpRootDir() + PATH_SEP + hostName + PATH_SEP + sid + PATH_SEP + "data" + PATH_SEP + BASELINE_FILE_NAME;
        myLogger.fine("baseline file: " + baseLineFileLoc);
        
        RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
        rm.addPath(INSTANCE_STATISTICS_REGISTRY_ENTRY);
        
        maxHoursNoExecute = rm.getIntValue(MAX_HOUR_NO_EXE, new Integer(DEFAULT_MAX_HOURS));
        myLogger.fine("Maximum hours with no execution: " + maxHoursNoExecute);

        minMinutesBetweenExecute = rm.getIntValue(MIN_MINUTES_BETWEEN_EXE, new Integer(DEFAULT_MIN_MINUTES));
        myLogger.fine("Minimum minutes between executions: " + minMinutesBetweenExecute);

        // There is no default here; a missing collect-seg-stat property throws and ends the run
        // before any connection is opened.
        segstatFreq = Integer.parseInt(additionalProperties.getProperty(COLLECT_SEG_STAT));
        myLogger.fine("Process frequency: " + segstatFreq);

        // Top segments are reloaded every 12 hours unless the registry says otherwise.
        loadTopSegsFreq = rm.getIntValue(LOAD_TOP_SEGS_FREQ, new Integer(12));
        myLogger.fine("Loading top segs every " + loadTopSegsFreq + " hours");
        
        myLogger.fine("<< end PssBatchSegmentStatistics.init >>");
    }
    
    /**
     * Runs the snapshot query on the instance connection under a 40-second timeout and returns the
     * rows keyed by `pkFields`, limited to `maxFetch`.
     */
    private RecordSet getCurrent(DBConnection conn, DBConnectionManager cm) throws Exception 
    {
        
        myLogger.fine("<< in PssBatchSegmentStatistics.getCurrent >>");
        String queryToUse = "select_segment_statistics";
        
        DBQueryDAL qDAL;
        Properties stmtProp = new Properties();
        // The statement property receives the names as a quoted, comma-joined list. For example,
        // "a, b" becomes 'A','B', and an empty list becomes ''. The order follows the map's
        // values.
        stmtProp.put("userDefinedSegments", Array2String(new ArrayList(String2Hash(userDefinedSegs, ",").values())));
        ArrayList stmtBind = new ArrayList();
        
        if (!isLargeIsntace) {
            myLogger.fine("Using original segstat query");
            queryToUse = "select_segment_statistics_orig";
        } 
        
        SQLBatchFactory factory = SQLBatchFactory.getInstance();
        factory.setFileLocation(FpMain.getI3RootDir() + STMT_FILE_LOC);
        
        SQLStatement stmt = factory.getStatement(STMT_FILE_NAME + "." + queryToUse);
        // Binds, in order: the instance id, then `maxFetch/2` twice, passed as strings.
        stmtBind.add(instanceId);
        stmtBind.add(maxFetch/2+"");
        stmtBind.add(maxFetch/2+"");
        
        if (myLogger.isLoggerLevelEnabled(Level.FINE)) {
            myLogger.fine("Executing query: " + stmt.getSQLText(stmtProp).replaceAll("\t\t",LINE_SEP));
        }
        
        qDAL = new DBQueryDAL(conn,stmt, pkFields, maxFetch, stmtProp, stmtBind.toArray());
        
        // convert to our type of connection
        String poolName = getPoolName(hostName, sid);                    
        Connection myconn = cm.get(INSTANCE_CONNECTION).getJDBCConnection();
        
        ConnectionManager mycm = ConnectionManager.getInstance();
        
        // The pooled JDBC connection must be a `ConnectionTimestamp`; any other type makes this
        // cast throw a ClassCastException.
        ConnectionTimestamp connTS = (ConnectionTimestamp)myconn ;
        
        // register a 40 second timeout for this connection's query
        mycm.setTimeOutLong(poolName, 40000L, connTS);

        RecordSet rs ; 
        try 
        {
            connTS.startTimeout();
            rs = qDAL.execute();
            connTS.stopTimeout();
        }
        catch (DBLayerException dbe) 
        {
            int sqlError = dbe.getErrorCode();
            // Error code 28 is handled as the timeout case: the instance connection is released
            // and the session-killed message is logged. All other database errors get the generic
            // message. Both are rethrown.
            if    (sqlError == 28)
            {
                if (cm != null)
                cm.release(INSTANCE_CONNECTION);
                myLogger.severe("5000952", "Timeout occured in instance %s(%s). Your session has been killed.", new Object[]{ sid, hostName }, dbe);
                
            }
            else
            {
                myLogger.severe("5000952", "Oracle error occured in instance %s(%s). see #product-OR# #installation-FP# log files for more information.", new Object[]{ sid, hostName }, dbe);
            }
            
            throw dbe; 
        }
        
        catch (Exception e)
        {
            myLogger.severe("5000952", "Segment Statistics: Unable to load current RecordSet.", new Object[]{ sid, hostName }, e);
            throw e;
            
        }
        finally 
        {
            if (connTS!=null)
                connTS.stopTimeout();
        }
        
        myLogger.fine("<< end PssBatchSegmentStatistics.getCurrent >>");
                
        return rs ;
    }
    
    
    /**
     * Chooses the process state from the baseline file's age and the instance's last startup.
     * Example with frequency 2 and max-hours 2: an age over 4 hours gives ONLY_SAVE, and an age
     * under 10 minutes gives NONE. Otherwise, a startup before the baseline gives EXECUTE, and a
     * startup after it gives ONLY_SAVE.
     */
    private int validateBaseline(File blFile, DBConnection conn, Date currExec) throws Exception {
        myLogger.fine("in PssBatchSegmentStatistics.validateBaseline");
        
        // A missing baseline, or one without a modified time, cannot be compared against, so the
        // current snapshot only becomes the new baseline.
        if (!blFile.exists())
            return STATE_ONLY_SAVE;
        
        Date lastModified = ControlManager.getFileLastModified(blFile); 
        if (lastModified == null)
            return STATE_ONLY_SAVE;
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");

        if (myLogger.isLoggerLevelEnabled(Level.FINE)) {        
            myLogger.fine("Process time: " + sdf.format(currExec) + LINE_SEP +
                      "\tbaseline file last modified: " + sdf.format(lastModified));
        }
                              
        long interval = currExec.getTime() - lastModified.getTime();
        
        // if last process was long time ago, dont do anything just save to file
        if (interval > 1000*3600*(maxHoursNoExecute + segstatFreq)) 
            return STATE_ONLY_SAVE;
               
        // if last process is currently running, dont do anything
        if (interval < 1000*60*minMinutesBetweenExecute)
            return STATE_NONE;
      
        Date lastStartup = ControlManager.getLastInstanceStartup(conn.getJDBCConnection());       
        if (myLogger.isLoggerLevelEnabled(Level.FINE)) {        
            myLogger.fine("last instance startup: " + sdf.format(lastStartup));
        }
        
        // A startup after the baseline means the instance counters restarted, so a diff against
        // the old snapshot would not be meaningful.
        if (lastStartup.getTime() < lastModified.getTime())
            return STATE_EXECUTE;
        
        // instance was restarted after last process: reset the reads filter and only save to file
        if (isLargeIsntace)
            gp.setRegistry("product-oracle-instance", MIN_READS_FOR_FILTER, "0");
        
        return STATE_ONLY_SAVE;
    }
    
    /**
     * Fills the instance-side top-object tables: it clears them, loads recent objects from the PW
     * connection, updates them, deletes invalid and duplicate rows, and every `loadTopSegsFreq`
     * hours also inserts top logical-read segments. It ends with a commit.
     */
    private void prepareTopObjects(DBConnectionManager cm, Date procTime, Date lastExec) throws Exception {
        // see if we need to clean the OBJECTS table, only if its time
        GregorianCalendar lastTopSegstatLoad = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The epoch default makes a first run always load top segments. Example: with the last
        // load at 08:00 and frequency 12, the load recurs only once the process time is after
        // 20:00.
        lastTopSegstatLoad.setTime(sdf.parse(gp.getParam(LAST_TOP_SEGS_OBJ_LOAD, "1970-01-01 00:00:00")));
        
        myLogger.fine("Last top segs loading: " + sdf.format(lastTopSegstatLoad.getTime()));
        
        GregorianCalendar processTime = new GregorianCalendar();
        processTime.setTime(procTime);
        
        lastTopSegstatLoad.add(Calendar.HOUR, loadTopSegsFreq);
        
        boolean loadTopSegs = lastTopSegstatLoad.before(processTime);
        
        SQLBatchFactory factory = SQLBatchFactory.getInstance();
        factory.setFileLocation(FpMain.getI3RootDir() + STMT_FILE_LOC);
        String clearTopObjectsQueryStr = "clear_top_pw_objects";
        // A full clear is done only when top segments are reloaded; otherwise only the PW-derived
        // objects are cleared.
        if (loadTopSegs) {
            clearTopObjectsQueryStr = "clear_all_top_objects";
            
        }
        myLogger.fine("Cleaning query used: " + clearTopObjectsQueryStr);
        SQLStatement clearTmpTblStmt = factory.getStatement(STMT_FILE_NAME + "." + clearTopObjectsQueryStr);
        clearTmpTblStmt.execute(cm, null, null, false);       
        
        // load OBJECTS tables with current top objects from PW
        myLogger.fine("Loading top pw objects");
        cm.connectPW(PW_CONNECTION);
        
        GregorianCalendar lastTopPwLoad = new GregorianCalendar();
        
        // With no earlier run, objects are taken from the last four hours before now.
        if (lastExec == null)
            lastTopPwLoad.add(Calendar.HOUR, -4);
        else
            lastTopPwLoad.setTime(lastExec);
        
        lastTopPwLoad.setTimeZone(TimeZone.getTimeZone("GMT"));
        ArrayList bindVars = new ArrayList();
        bindVars.add(instanceId);
        bindVars.add(new Timestamp(lastTopPwLoad.getTime().getTime()));
        bindVars.add(new Integer(maxFetch/2));
        
        Properties timeZoneArgs = new Properties();
        timeZoneArgs.put("timeZoneOffset", ControlManager.getTimeZoneOfInstance(instanceId));
        
        SQLStatement getTopObjStmt = factory.getStatement(STMT_FILE_NAME + ".select_top_objects");
        SQLStatement loadTopObjStmt = factory.getStatement(STMT_FILE_NAME + ".insert_top_objects");
        
        DBStatement loadTopObjPrepStmt = cm.get(INSTANCE_CONNECTION).prepareStatement("insert_top_objects", loadTopObjStmt, null);
        loadTopObjPrepStmt.setBatchSize(BATCH_SIZE);
        // The rows returned by select_top_objects on the connection manager are fed as a batch
        // into the prepared insert_top_objects statement on the instance connection.
        loadTopObjPrepStmt.addBatch(getTopObjStmt.execute(cm, timeZoneArgs, bindVars.toArray(), false), 0);
        loadTopObjPrepStmt.execute();
               
        SQLStatement updateTmpTblStmt = factory.getStatement(STMT_FILE_NAME + ".update_top_objects");
        RowSet updCnt = updateTmpTblStmt.execute(cm, null, null, false);
        myLogger.fine("Using " + updCnt.getUpdateCount() + " pw objects");
        
        // delete invalid top objects
        SQLStatement deleteTmpTblStmt = factory.getStatement(STMT_FILE_NAME + ".delete_invalid_top_objects");
        RowSet delCnt = deleteTmpTblStmt.execute(cm, null, null, false);
        myLogger.fine("Deleted " + delCnt.getUpdateCount() + " objects with dataobj#");
        
        //load top logical reads segs if required
        if (loadTopSegs) {
            myLogger.fine("Loading top segs");
            bindVars = new ArrayList();
            // Binds the registry threshold and `maxFetch/2`; the threshold is parsed with
            // `Integer`, so a non-numeric registry value throws.
            bindVars.add(new Integer(gp.getParam(MIN_READS_FOR_FILTER, "0")));
            bindVars.add(new Integer(maxFetch/2));
                            
            SQLStatement loadTopSegsStmt = factory.getStatement(STMT_FILE_NAME + ".insert_top_logical_reads");
            RowSet insCnt = loadTopSegsStmt.execute(cm, null, bindVars.toArray(), false);
            myLogger.fine("Loaded " + insCnt.getUpdateCount() + " segs");
            
            // Stores this run's time so the next reload waits `loadTopSegsFreq` hours.
            gp.setRegistry("product-oracle-instance", LAST_TOP_SEGS_OBJ_LOAD, sdf.format(procTime));
        }
        
        // delete duplicate objects of top segs and top objects 
        SQLStatement loadTopSegsStmt = factory.getStatement(STMT_FILE_NAME + ".delete_duplicate_top_objects");
        delCnt = loadTopSegsStmt.execute(cm, null, null, false);
        myLogger.fine("Deleted " + delCnt.getUpdateCount() + " duplicate rows");
        
        // because of batch statements
        cm.get(INSTANCE_CONNECTION).commit();
    }
    
    /**
     * Returns the first column of the sample query's first row, or 0 when no row comes back; the
     * rowset is closed in every case.
     */
    private int getLogicalReadsSample(DBConnectionManager cm) throws Exception 
    {
        RowSet rs = null;
        try {
            SQLBatchFactory factory = SQLBatchFactory.getInstance();
            factory.setFileLocation(FpMain.getI3RootDir() + STMT_FILE_LOC);

            SQLStatement getLogicalReadsSampStmt = factory.getStatement(STMT_FILE_NAME + ".get_logical_reads_sample");

            ArrayList bindsList = new ArrayList();
            bindsList.add(new Integer(maxFetch/2));            

            
            rs = getLogicalReadsSampStmt.execute(cm, null, bindsList.toArray(), false);

            // no sample row returned
            if (!rs.next()) {
                return 0 ;
            }

            return rs.getInt(1);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) rs.close();        
        }
    }
                 
    /**
     * A negative value in any `nonNegativeFields` column counts as zero, so the record is skipped.
     * Otherwise it is zero only if every checked column is null or 0. Example: logical reads of -5
     * returns true, while a single nonzero diff column returns false.
     */
    private boolean isRecordDeltaZero(Record rec, String [] checkColumns)
    {
        for (int colIdx = 0; colIdx < nonNegativeFields.length; colIdx++) {
            Number val = rec.getNumber(nonNegativeFields [colIdx]);
            if ((val != null) && (val.longValue() < 0))                 
                return true;
        }
        
        for (int colIdx = 0; colIdx < checkColumns.length; colIdx++) {
            Number val = rec.getNumber(checkColumns [colIdx]);
            if ((val != null) && (val.longValue() != 0)) 
                return false;
        }
        
        return true;
    }
    
    /**
     * Registers the destination rowset and adds one row per record that has a real delta, reading
     * each column as a string. Skipped user-defined segments are reported once and removed from
     * the caller's map.
     */
    private void loadData(String destTable, ArrayList columnNames, ArrayList records, LoadBuilder lb, HashMap userDefSegs)
    {        
        try {
            lb.addRowset(destTable, columnNames, false, false, true, true);
            ArrayList row = new ArrayList();
            StringBuffer userDefSegsLog = new StringBuffer();
            
            Iterator it = records.iterator();
            while (it.hasNext()) {
                Record rec = (Record) it.next();
                
                // Records without a real delta are not loaded; only user-defined ones are
                // collected for the info message.
                if (isRecordDeltaZero(rec, diffFields)) {
                    if (userDefSegs.containsKey(rec.getString(OBJECT_NAME_COL))) {
                        userDefSegsLog.append("'").append(rec.getString(OBJECT_NAME_COL)).append("', ");
                        userDefSegs.remove(rec.getString(OBJECT_NAME_COL));
                    }                     
                    
                    continue;
                }                
                
                row.clear();                
                for (int colIdx = 0; colIdx < columnNames.size(); colIdx++)
                    row.add(rec.getString((String)columnNames.get(colIdx)));
                
                lb.addRowToRowset(row);                
            }
            
            if (userDefSegsLog.length() > 0) {                
                myLogger.info("-1", "Following user defined segments not loaded - no changes since last execution: " + 
                              userDefSegsLog.delete(userDefSegsLog.length()-2,userDefSegsLog.length()).toString(),null);
            }                      
        }
        catch (Exception e)
        {
            // Exceptions here are printed but not rethrown, so `executeLogic` goes on to save the
            // baseline.
            e.printStackTrace();
        }
    }   
        
    /**
     * For large instances, raises the registry's logical-reads threshold to the value at rank
     * `maxFetch/2` in the comparator's order, but only when the snapshot has at least that many
     * rows and the new value is higher. Example: maxLoad 200 and 1500 rows compares element 999
     * with the stored value.
     */
    private void saveMinValues(RecordSet rec) throws Exception 
    {
        myLogger.fine("<< in PssBatchSegmentStatistics.saveMinValues >>");
        
        int maxHeapSize = maxFetch/2;
        
        String columnName = "ORGS_LOGICAL_READS_SUM";
        
        if (rec.size() >= maxHeapSize) {
			int oldMinVal = Integer.parseInt(gp.getParam(MIN_READS_FOR_FILTER, "0"));
			
			ArrayList res = new ArrayList(rec.values());
            Collections.sort(res, new RecordNumericFieldsComparator(new String [] {columnName}, false));
                            
            // get the maxHeapSize -th value
            Number minReads = ((Record)res.get(maxHeapSize-1)).getNumber(columnName);
            
            if (minReads.intValue() > oldMinVal) {
				// save in registry        
				gp.setRegistry("product-oracle-instance", MIN_READS_FOR_FILTER, ""+minReads.intValue());
				myLogger.fine("Setting min reads: " + minReads.intValue());
			}
		}
        
        myLogger.fine("<< finished PssBatchSegmentStatistics.saveMinValues >>");
    }
    
    /**
     * Upper-cases the text with English locale rules, splits it on the delimiters, trims each
     * token and drops empty ones. Each name maps to itself, so duplicates collapse; for example "
     * a, b ,,c" yields A, B and C.
     */
    private HashMap String2Hash (String str, String delim) {
        StringTokenizer stk = new StringTokenizer ((str).toUpperCase (Locale.ENGLISH),delim);
        
        HashMap ret =  new HashMap((int)(1.4*stk.countTokens()));
        
        while (stk.hasMoreTokens()) {
            String currTkn = stk.nextToken().trim();
            if (!currTkn.equals(""))
                ret.put(currTkn, currTkn);
        }
        
        return ret;
    }
    
    /**
     * Wraps each element in single quotes and joins them with commas, so [A, B] becomes 'A','B'.
     * An empty list returns '' so the SQL list is never empty.
     */
    private String Array2String (ArrayList arr) {
        StringBuffer str = new StringBuffer();
        
        for (int arrIdx = 0; arrIdx < arr.size(); arrIdx++) {
            str.append("'").append(arr.get(arrIdx)).append("',");
        }
        
        if (str.length() == 0)
            return "''";
        
        str.deleteCharAt(str.length()-1);
        
        return str.toString();
    }
}
