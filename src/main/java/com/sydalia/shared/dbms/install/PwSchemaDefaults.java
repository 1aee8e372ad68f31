/*
 * Populates a newly created repository schema with its default rows, and provides static helpers
 * that add, change or remove scheduled events. install stores the connection it is given, empties
 * every table it will fill, then inserts a number sequence, the default hour groups (through
 * HourGroupsManager), filter defaults, scheduled events with their parameters, job groups and
 * history, purge, summary and STS load defaults read from the settings XML, a default baseline and
 * a weekday-per-month calendar. Most steps commit their own work on that shared connection, so a
 * failure part way leaves the earlier steps committed. The insertMissing methods and the upgrade
 * entry point refill or adjust single areas of an existing schema.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobHistoryPartitionManager;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.partition.NonStatTablePartitionHandler;
import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.SettingsHandler;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The connection used by the instance methods is held in a field set by install or
 * upgradeSchemaDefaultsForV98, so one instance drives one connection at a time; the static helpers
 * synchronize on the class and take their connection as an argument instead.
 */
public class PwSchemaDefaults extends SchemaInstall{
    
    /**
     * The four placeholders take the year, the month (1 to 12), the weekday (Monday 1 through
     * Sunday 7) and the number of times that weekday falls in that month, as bound by
     * insertWeekdayPerMonth.
     */
    public static final String INSERT_INTO_MONTHS = "INSERT INTO PW_PWMO_MONTHS VALUES ( ?,?,?,?)";
    public static final String LOAD_ISJ2E = "LOAD-ISJ2E";
    /**
     * Fallback for the baseline time-to-keep when the settings omit it; insertDefaultBaseline
     * binds it as a string and does not parse it.
     */
    public static final String DEFAULT_TIME_TO_KEEP = "8";
    public static final String DEFAULT_BASELINE = "Default Baseline";
    /**
     * Table and column names for the two table-filter rows that insertFilterTables inserts, each
     * compared with GT against DEFAULT_TABLES_FILTER_VALUE.
     */
    public static final String SQST_TOTAL_INMSSQL_TIME_SUM = "SQST_TOTAL_INMSSQL_TIME_SUM";
    public static final String PW_SQST_STATEMENTS_STATS_T = "PW_SQST_STATEMENTS_STATS_T";
    public static final String DEFAULT_TABLES_FILTER_VALUE = "0";
    public static final String SQSE_TOTAL_INMSSQL_TIME_SUM = "SQSE_TOTAL_INMSSQL_TIME_SUM";
    public static final String PW_SQSE_SESSIONS_STMT_STATS_T = "PW_SQSE_SESSIONS_STMT_STATS_T";
	public static final String INSERT_INTO_TABLES_FILTER = "INSERT INTO PS_PWTF_TABLES_FILTER (PWTF_TABLE_NAME, PWTF_COLUMN_NAME, PWTF_HANDLE_COLUMN,PWTF_OPERATOR, PWTF_VALUE) VALUES (?,?,?,?,?)";
	public static final String INSERT_INTO_SIMPLE_FILTER ="INSERT INTO PS_PWSF_SIMPLE_FILTER VALUES (?,?,?)";
	public static final String INSERT_INTO_DUMMY_SEQUENCE = "INSERT INTO PS_PWDS_DUMMY_SEQUENCE VALUES (?)";
	/**
	 * Eight placeholders: the data start and end timestamps are fixed to NULL and rows processed
	 * to 0 in the SQL itself, so index 6 binds PWJH_END_TIMESTAMP, 7 the status and 8 the sub
	 * process.
	 */
	public static final String INSERT_INTO_JOB_HISTORY = "INSERT INTO PW_PWJH_JOB_HISTORY (PWJH_ID, PWJH_PWJG_ID, PWJH_PWII_ID, PWJH_BEGIN_TIMESTAMP, PWJH_PROCESSED_OBJECT, PWJH_DATA_START_TIMESTAMP, PWJH_DATA_END_TIMESTAMP, PWJH_END_TIMESTAMP, PWJH_STATUS,PWJH_ROWS_PROCESSED, PWJH_SUB_PROCESS) VALUES (?,?,?,?,?,NULL,NULL,?,?,0,?)";
	/**
	 * Three placeholders: the group id, the scheduled event id it belongs to, and the status.
	 */
	public static final String INSERT_INTO_JOB_GROUP = "INSERT INTO PW_PWJG_JOB_GROUP (PWJG_ID, PWJG_PWSE_ID,PWJG_STATUS) VALUES(?,?,?)";
	public static final String LOAD_UD = "LOAD-UD";
	public static final String UD = "UD";
	/**
	 * Most job constants below come in groups of three: a lowercase hyphenated code stored as
	 * event parameter 1, an uppercase hyphenated thread group name and an underscored process
	 * type, as combined in insertSchedulerEvents. For example, sq-object-data,
	 * SQL-COLLECT-OBJECT-DATA and SQL_COLLECT_OBJECT_DATA configure event 58.
	 */
	public static final String GET_SQL_FOCAL_INSTANCES = "get_sql_focal_instances";
	public static final String SQ_OBJECT_DATA = "sq-object-data";
	public static final String SQL_COLLECTOBJECTDATA = "SQL-COLLECT-OBJECT-DATA";
	public static final String SQL_COLLECT_OBJECT_DATA = "SQL_COLLECT_OBJECT_DATA";
	public static final String SQ_INDEX_STATS = "sq-index-stats";
	public static final String SQL_COLLECT_INDEX_STATS = "SQL_COLLECT_INDEX_STATS";
	public static final String SQL_COLLECTINDEXSTATS = "SQL-COLLECT-INDEX-STATS";
	public static final String OR_ACTUAL_PLANS_PARAM = "or-actual-plans"; 
	public static final String OR_ACTUALPLANS = "OR-ACTUAL-PLANS";
	public static final String OR_ACTUAL_PLANS = "OR_ACTUAL_PLANS";
	public static final String GET_DN_INSTANCES = "get_DN_instances";
	public static final String DN_SMARTUNE = "dn-smartune";
	public static final String DN_SMARTTUNE = "DN-SMART-TUNE";
	public static final String DN_SMART_TUNE = "DN_SMART_TUNE";
	public static final String OR_BIND_VARIABLES = "or-bind-variables";
	public static final String OR_BINDVARS = "OR-BIND-VARS";
	public static final String OR_BIND_VARS = "OR_BIND_VARS";
	public static final String SQ_OPER_STATS = "sq-oper-stats";
	public static final String SQSTATS = "SQ_STATS";
	public static final String GET_SQL_SMARTUNE_INSTANCES = "get_sql_smartune_instances";
	public static final String SQ_SMT_STMT_FINDINGS = "sq-smt-stmt-findings";
	public static final String SQ_STMTFINDING = "SQ-STMT-FINDING";
	public static final String SQ_STMT_FINDING = "SQ_STMT_FINDING";
	public static final String SY_PW_EXPLAIN_NEW = "sy-pw-explain-new";
	public static final String SY_EXPLNNEW = "SY-EXPLNNEW";
	public static final String MAINTAINSY = "MAINTAIN-SY";
	public static final String MAINTAIN_SY = "MAINTAIN_SY";
	public static final String SY_OBJECT_SPACE = "sy-object-space";
	public static final String SY_SPACE = "SY-SPACE";
	public static final String SY_INSTANCE_STATISTICS = "sy-instance-statistics";
	public static final String SY_STATS = "SY-STATS";
	public static final String SY_EXPLN = "SY-EXPLN";
	/**
	 * Names that start with get_ are stored as event parameter 2 of the general load scheduler
	 * events; get_SY_instances, for example, serves events 43, 44, 46, 48 and 49.
	 */
	public static final String GET_SY_INSTANCES = "get_SY_instances";
	public static final String SY_PW_EXPLAIN = "sy-pw-explain";
	public static final String LOAD_SY = "LOAD-SY";
	public static final String SY = "SY";
	public static final String DN = "DN";
	public static final String GET_SQ_SYMMETRIX_INSTALLATIONS = "get_SQ_symmetrix_installations";
	public static final String LOAD_SQ_ST = "LOAD-SQ-ST";
	public static final String SQ_SYMMETRIX_LOAD = "sq-symmetrix-load";
	public static final String PURGE_I4O = "PURGE-I4O";
	public static final String TC = "TC";
	public static final String LOAD_TAC = "LOAD-TAC";
	public static final String LOAD_OS 	= "LOAD-OS";
    public static final String LOAD_ISVC 	= "LOAD-ISVC";
	public static final String OS		    = "OS";
	public static final String OT          = "OT";
	public static final String VC          = "VC";
	public static final String LOAD_OT = "LOAD-OT";
	public static final String LOAD_OA = "LOAD-OA";
	public static final String OA = "OA";
	public static final String IS = "IS";
	public static final String IN = "IN";
    public static final String TU = "TU";
	public static final String LOAD_TU = "LOAD-TU";
	public static final String LOAD_MQ = "LOAD-MQ";
	public static final String MQ = "MQ";
	public static final String SQ_JOB_STATS = "sq-job-stats";
	public static final String SQ_JOBST = "SQ-JOBST";
	public static final String JOBST = "JOBST";
	public static final String NO_CLASS = "NO_CLASS";
	public static final String GET_PW_FOCAL = "get_pw_focal";
	public static final String SP_LOAD_VIEW_PARAM = "sp-load-view";
	public static final String SP_LOADVIEW = "SP-LOAD-VIEW";
	public static final String SP_LOAD_VIEW = "SP_LOAD_VIEW";
	public static final String SP = "SP";
	public static final String SQ_PW_EXPLAIN_NEW = "sq-pw-explain-new";
	public static final String SQ_EXPLNNEW = "SQ-EXPLNNEW";
	public static final String EXPLNNEW = "EXPLNNEW";
	public static final String UD_PW_EXPLAIN_NEW = "ud-pw-explain-new";
	public static final String UD_EXPLNNEW = "UD-EXPLNNEW";
	public static final String ORINSTANCE = "OR-INSTANCE";
	public static final String OR_INSTANCE = "OR_INSTANCE";
	public static final String LOAD_SP = "LOAD-SP";
	public static final String SQ_MAINTENANCE = "sq-maintenance";
	public static final String MAINTAINSQ = "MAINTAIN-SQ";
	public static final String MAINTAIN_SQ = "MAINTAIN_SQ";
	public static final String SQ_SCHEMA_CHANGES = "sq-schema-changes";
	public static final String SQ_SCHMA = "SQ-SCHMA";
	public static final String SQ_OBJECT_SPACE = "sq-object-space"; 
	public static final String SQ_SPACE = "SQ-SPACE";
	public static final String SPACE = "SPACE";
	public static final String SQ_DB_FILES = "sq-db-files"; 
	public static final String SQ_FILES = "SQ-FILES";
	public static final String FILES = "FILES";
	/**
	 * Fully qualified class names like this one are stored as event parameter 3 of general load
	 * scheduler events; this one is used by events 18, 20, 28, 44 and 54, while most of the others
	 * use MSSQL_SIMPLE_PARAMS.
	 */
	public static final String MSSQL_LOAD_PARAMS = "com.sydalia.pw.scheduler.MssqlLoadParams";
	public static final String SQ_INSTANCE_STATISTICS = "sq-instance-statistics";
	public static final String SQ_STATS = "SQ-STATS";
	public static final String SQ_PW_EXPLAIN = "sq-pw-explain";
	public static final String LOAD_SQ = "LOAD-SQ";
	public static final String LOAD_SY_RS = "LOAD-SY-RS";
	public static final String GET_SY_RS_INSTALLATIONS ="get_SY_RS_installations";
	public static final String OR_SCHEMA_STATISTICS 	= "or-schema-statistics";
	public static final String SCHEMA_STATS 	= "SCHEMA_STATS";
	public static final String OR_SCHMA="OR-SCHMA";
	public static final String SCHMA ="SCHMA";
	public static final String OR_INSTANCE_STATISTICS 	= "or-instance-statistics";
	public static final String OR_STATS 				= "OR-STATS";
	public static final String STATS 					= "STATS";
	public static final String OR_DB_STRUCT_CHANGES	= "or-db-struct-changes";
	public static final String OR_DBSTR				= "OR-DBSTR";
	public static final String DBSTR					= "DBSTR";
	public static final String OR_PW_EXPLAIN 			= "or-pw-explain";
	public static final String OR_SYMMETRIX_LOAD_MSG_CODE 		= "or-symmetrix-load-setup";
	public static final String OR_EXPLN 				= "OR-EXPLN";
    public static final String GET_OR_SYMMETRIX_INSTALLATIONS 	= "get_OR_symmetrix_installations";
    public static final String GET_I4O_FOCAL 			= "get_OR_focal";
    public static final String LOAD_OR_ST 				= "LOAD-OR-ST";
    public static final String OR_SYMMETRIX_LOAD 		= "or-symmetrix-load";
    public static final String ST 						= "ST";
    public static final String GET_I4O_ACTIVE_INSTANCES = "get_i4o_active_instances";
	public static final String OR_SCHEMA_CHANGES    	= "or-schema-changes";
	public static final String BASELINE				= "BASELINE";
	public static final String GET_SQ_INSTANCES        = "get_SQ_instances";
	public static final String GET_UD_INSTANCES        = "get_UD_instances";
	public static final String SQ_EXPLN                = "SQ-EXPLN";
	public static final String EXPLN                   = "EXPLN";
	public static final String SYMMETRIX_LOAD_TYPE     = "SYMMETRIX_LOAD";
	public static final String OUSGE                   = "OUSGE";
	public static final String SQ                      = "SQ";
	public static final String RS                      = "RS";
	public static final String SY_RS_LOAD              = "sy-rs-load";
	/**
	 * The lowercase form is stored as parameter 1 of summary event 5, whereas the general load
	 * events store the uppercase TRUE or FALSE as parameter 4.
	 */
	public static final String FALSE_LOWERCASE         = "false";
	
	public static final String LOAD_JE                 = "LOAD-JE";
	public static final String JE                      = "JE";
	public static final String FALSE                   = "FALSE";
	public static final String I4OSIMPLE_PARAMS        = "com.sydalia.pw.scheduler.I4OSimpleParams";
	public static final String MAINTAIN                = "MAINTAIN";
	public static final String PURGE                   = "PURGE";
	public static final String STS_LOAD                = "STS_LOAD";
	public static final String STS_SMT_LOAD			= "STS_SMT_LOAD";
	public static final String SYMMETRIX_LOAD          = "SYMMETRIX_LOAD";
	public static final String STS_PURGE               = "STS_PURGE";
	public static final String SUMMARY                 = "SUMMARY";
	public static final String STS_SUMMARY             = "STS_SUMMARY";
	public static final String TRUE                    = "TRUE";
	public static final String MSSQL_SIMPLE_PARAMS     = "com.sydalia.pw.scheduler.MssqlSimpleParams";
	public static final String PW_JOB_PARAMS_HANDLER   = "com.sydalia.pw.scheduler.PwJobParamsHandler";
	public static final String WW                      = "WW";
	public static final String LOAD_WW                 = "LOAD-WW";
	public static final String PW                      = "PW";
	public static final String LOAD_OR					= "LOAD-OR";
	public static final String OR                      = "OR";
	public static final String UD_EXPLN                = "UD-EXPLN";
	public static final String UD_PURGE = "UD-PURGE";
	public static final String UD_EXPLN_PROCESS = "UD_EXPLN";
	public static final String UD_PURGE_PROCESS = "UD_PURGE";
	public static final String UD_OUSGE = "UD-OUSGE";
	public static final String UD_OUSGE_PROCESS = "UD_OUSGE";
	public static final String UD_PW_EXPLAIN = "ud-pw-explain";
	public static final String UD_PW_PURGE = "ud-pw-purge";
	public static final String UD_OBJ_USAGE = "ud-obj-usage";
	public static final String GET_I4UD_ACTIVE_INSTANCES = "get_i4ud_active_instances";
	public static final String I4DB2SIMPLE_PARAMS = "com.sydalia.pw.scheduler.I4DB2SimpleParams";
	/**
	 * Class names stored in PWSE_SCHEDULED_OBJECT through the runWhat argument of insertNewAlarm,
	 * one per kind of scheduled job.
	 */
	public static final String PURGE_CLASS = "com.sydalia.pw.purge.Purge"; 
	public static final String STS_PURGE_CLASS = "com.sydalia.pw.purge.StsPurge";
	public static final String GENERAL_LOAD_SCHEDULER = "com.sydalia.pw.scheduler.GeneralLoadScheduler";
	public static final String BASELINE_CLASS = "com.sydalia.pw.baseline.BaselineHandler";
	public static final String MAINTAIN_CLASS = "com.sydalia.pw.maintain.Maintain";
	public static final String PURGE_I4O_CLASS = "com.sydalia.pw.purge.PurgeI4O";
	public static final String SUMMARY_CLASS = "com.sydalia.pw.summary.SummaryHandler";
	public static final String STS_SUMMARY_CLASS = "com.sydalia.pw.summary.StsSummaryHandler";
	public static final String STS_LOAD_CLASS = "com.sydalia.shared.dbms.nrt.loader.StsLoadServersPullPwProcess";
	public static final String STS_SMARTLINK_CLASS = "com.sydalia.shared.dbms.nrt.loader.StsLoadSmartLinkPullProcess";
	/**
	 * The scheduled object of the per-technology load events; updateEvent writes the same class
	 * name as a literal string.
	 */
	public static final String LOADER_DEFUALT_CLASS = "com.sydalia.shared.loader.loaderImplementation.SchedulerImplementation";
	public static final String AGENT_AVAILABILITY_CLASS = "com.sydalia.pw.agents.CollectAgentStats";
	/**
	 * Passed as the weekday of event 65, so that weekly job is stored with PWSE_WEEKDAY 6.
	 */
	public static final int RANGE                      = 6;
    /**
     * Tag names read from the baseline settings element by insertDefaultBaseline; a missing child
     * falls back to a default there.
     */
    public static final String BASELINE_TAG       	   = "baseline";
    public static final String BASELINE_NAME_TAG = "name";
    public static final String SUM_LEVEL_TAG = "summary-level";
    public static final String TIME_TO_KEEP_TAG = "time-to-keep";
    public static final String TIME_UNITS_TAG = "time-units";
	


    public static final		String VERSION = "9.6.3";
	public static final String REGISTRRY_DATABASE_PATH = "/registry/products/pw/focalpoint/database/";
	public static final String REGISTRRY_FP_PATH = "/registry/products/pw/focalpoint/";

	//The DBMS connection
	private Connection m_con = null;
	
	/**
	 * Event parameters are keyed by event id and a 1-based order; insertSchedulerEvents uses
	 * orders 1 to 4.
	 */
	private static final String INSERT_ALARM_PARAMETERS = "INSERT INTO PS_PWEP_EVENT_PARAMETERS (PWEP_PWSE_ID,PWEP_ORDER,PWEP_VALUE) VALUES (?,?,?)";
	/**
	 * Eighteen columns but sixteen placeholders: PWSE_STATUS and PWSE_JOB_ID are inserted as NULL
	 * and filled later by updateAlarmStatus and updateAlarmJobHistory, so placeholder 9 binds
	 * PWSE_PRODUCT and placeholder 16 binds PWSE_TARGET_FP_PRDUCT_CODE.
	 */
	private static final String INSERT_ALARM = "INSERT INTO PS_PWSE_SCHEDULED_EVENTS (PWSE_ID, PWSE_SCHEDULED_OBJECT, PWSE_WEEKDAY, PWSE_HOUR, PWSE_MINUTES, PWSE_SECONDS, PWSE_TIME_UNITS, PWSE_INTERVAL, PWSE_STATUS,PWSE_JOB_ID, PWSE_PRODUCT, PWSE_PROCESS_TYPE, PWSE_THREAD_GROUP, PWSE_MAX_THREADS, PWSE_TECHNOLOGY, PWSE_TIMEOUT, PWSE_PW_RESPONSIBILITY, PWSE_TARGET_FP_PRDUCT_CODE) VALUES (?,?,?,?,?,?,?,?,NULL,NULL,?,?,?,?,?,?,?,?)";
	/**
	 * Both updates match a single event by PWSE_ID and change one column.
	 */
	private static final String UPDATE_ALARM_STATUS 	= "UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = ? WHERE PWSE_ID = ?";
	private static final String UPDATE_JOB_ID 			= "UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_JOB_ID = ? WHERE PWSE_ID = ?";
	
	/**
	 * Time unit names stored in PWSE_TIME_UNITS; together with PWSE_INTERVAL they give the repeat
	 * period, for example MINUTES with 15 for the load events.
	 */
	public static final String SECONDS = "SECONDS";
	public static final String MINUTES = "MINUTES";
	public static final String HOURS = "HOURS";
	public static final String DAYS = "DAYS";
	public static final String WEEKS = "WEEKS";
	public static final String MONTHS = "MONTHS";
	
	/**
	 * Process types stored in PWSE_PROCESS_TYPE by insertNewAlarm.
	 */
	public static final String LOAD_TYPE = "LOAD";
	public static final String TAC_LOAD_TYPE = "TAC_LOAD";
	public static final String J2EE_LOAD_TYPE = "J2EE_LOAD";
	public static final String SMART_LINK_LOAD_TYPE = "SMART_LINK_LOAD";
    public static final String PURGE_TYPE = "PURGE";
    public static final String STS_PURGE_TYPE = "STS_PURGE";
    public static final String SUMMARY_TYPE = "SUMMARY";
    public static final String STS_SUMMARY_TYPE = "STS_SUMMARY";
    public static final String CLEAN_UP = "MAINTAIN";
    /**
     * The status that updateAlarmStatus writes to switch off events 12 and 14 right after they are
     * inserted.
     */
    public static final String DISABLED = "DISABLED";
    public static final String MAINTAIN_DAILY = "MAINTAIN_DAILY";
    public static final String AGENT_AVAILABILITY = "AGENT_AVAILABILITY";
    
    /**
     * Each row pairs a technology code with a summary level and a top-N count; both callers in
     * this class bind the PWII id as 0.
     */
    public static final String SUMMARY_INFO = "INSERT INTO PS_PWSN_SUMMARY_INFORMATION (PWSN_TECHNOLOGY,PWSN_PWII_ID,PWSN_SUMMARY_LEVEL,PWSN_TOP_N) VALUES (?,?,?,?)";
    /**
     * Rows hold an environment id and its slice size; insertDummyStsLoadInfo writes one row for
     * the default environment.
     */
    public static final String STS_LOAD_INFO = "INSERT INTO PS_PWLI_STS_LOAD_INFORMATION (PWLI_ENV_ID,PWLI_SLICE_SIZE) VALUES (?,?)";
    
    /**
     * Per-event delete and update statements used by deleteOldEvent and updateEvent, each matching
     * rows by one event id.
     */
    private static final String DELETE_SCHEDULED_EVENT = "delete from PS_PWSE_SCHEDULED_EVENTS where PWSE_ID = ?";
    private static final String DELETE_EVENT_PARAM = "delete from PS_PWEP_EVENT_PARAMETERS where PWEP_PWSE_ID = ?";
    private static final String DELETE_JOB_GROUP = "delete from PW_PWJG_JOB_GROUP where PWJG_ID = ?";
    private static final String DELETE_JOB_HISTORY = "delete from PW_PWJH_JOB_HISTORY where PWJH_ID = ?";
    private static final String UPDATE_ALARM_OBJECT = "UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_SCHEDULED_OBJECT = ? WHERE PWSE_ID = ?"; 
       
    /**
     * Construct a PwSchemaDefaults
     */
    public PwSchemaDefaults() throws Exception 
    {
    }
        
    /**
     * Runs the default population in a fixed order; the first exception stops the remaining steps,
     * and rows from steps that already committed stay in the database.
     */
    public void install(Connection conn) throws Exception {

		// Stored before any step because the helpers called below read m_con instead of taking a
		// connection parameter.
		m_con = conn;

     	// Clearing first lets install run again on a filled schema, because the later inserts use
     	// fixed ids, such as event ids 1 to 76 and sequence values 0 to 500.
     	truncateTables();
	// install data into the repository
		insertDummySeq();
		// Runs after truncateTables has emptied PW_PWHG_HOUR_GROUPS and PW_PWHM_HOUR_MAPPING.
		HourGroupsManager.restoreDefaultHourGroups(m_con);
		insertFilterTables();
		// The scheduled events must exist before insertJobGroup links a job id to them; this step
		// does both for each event in turn.
		insertSchedulerEvents();
		insertDummyPurgeInfo();
		insertDummySummaryInfo();
		insertDummyStsLoadInfo();
		insertDefaultBaseline();
		insertWeekdayPerMonth();
		insertDefaultParameters();
    }
	
	/**
	 * Fills the sequence table with the 501 integers 0 to 500 in one batch inside an explicit
	 * transaction.
	 */
	private void insertDummySeq() throws SQLException
	{
		PreparedStatement pstmt = null;
		try {
			// Auto-commit is switched off so that the whole batch is committed once; the finally
			// block switches it back on even if the batch fails, so afterwards it is true whatever
			// it was on entry.
			m_con.setAutoCommit(false);
		
			pstmt = m_con.prepareStatement(INSERT_INTO_DUMMY_SEQUENCE);
			// The upper bound is inclusive: i runs from 0 through 500, which gives 501 rows.
			for(int i=0; i<=500;i++)
			{
				pstmt.setInt(1, i);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			m_con.commit();
		}
		finally {
			m_con.setAutoCommit(true); // restore auto commit
        	
			if (pstmt != null) pstmt.close();
		}
	}

	/**
	 * Inserts two simple-filter rows (technology, operator, value) and two table-filter rows,
	 * committing after each group.
	 */
	private void insertFilterTables() throws SQLException
	{
		// Parallel arrays: tech[n] gets the threshold defaults[n], which gives the rows OR GT 10
		// and JE GT 0.
		String[] tech = {"OR","JE"};
		String[] defaults = {"10","0"};
		PreparedStatement pstmt = null;
		try {
			pstmt = m_con.prepareStatement(INSERT_INTO_SIMPLE_FILTER);
			// The counter is 1-based only in the loop bounds; array access subtracts one, so i=1
			// reads OR and 10.
			for(int i=1;i<=tech.length;i++)
			{
				pstmt.setString(1,tech[i-1]);
				pstmt.setString(2,"GT");
				pstmt.setString(3,defaults[i-1]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			m_con.commit();
			// The batch statement is closed before the variable is reused, so the finally block
			// has only the second statement left to close.
			pstmt.close();
			pstmt = m_con.prepareStatement(INSERT_INTO_TABLES_FILTER);
			// One prepared statement runs twice with all five parameters rebound; only the table
			// and column differ between the session row and the statement stats row.
			pstmt.setString(1,PW_SQSE_SESSIONS_STMT_STATS_T);
			pstmt.setString(2,SQSE_TOTAL_INMSSQL_TIME_SUM);
			pstmt.setString(3,"T");
			pstmt.setString(4,"GT");
			pstmt.setString(5,DEFAULT_TABLES_FILTER_VALUE);
			pstmt.execute();
			pstmt.setString(1,PW_SQST_STATEMENTS_STATS_T);
			pstmt.setString(2,SQST_TOTAL_INMSSQL_TIME_SUM);
			pstmt.setString(3,"T");
			pstmt.setString(4,"GT");
			pstmt.setString(5,DEFAULT_TABLES_FILTER_VALUE);
			pstmt.execute();
			m_con.commit();
		}
		finally {
			if (pstmt != null) pstmt.close();
		}
	}
	
	/**
	 * Reads the baseline element from the settings and inserts one row marked as the primary
	 * baseline ('T'), with the configured or default name, time to keep, summary level and time
	 * units.
	 */
	private void insertDefaultBaseline() throws Exception
	{
		SettingsHandler st = new SettingsHandler();
		Element el = st.getElement(BASELINE_TAG);
		String name = el.getChildText(BASELINE_NAME_TAG);
		// JDOM's getChildText returns null when the child is absent, which selects the default; an
		// empty child gives an empty string, which is kept.
		if (name == null) name = DEFAULT_BASELINE;
		String timeToKeep = el.getChildText(TIME_TO_KEEP_TAG);
		if ( timeToKeep == null) timeToKeep = DEFAULT_TIME_TO_KEEP;
        // Both the summary level and the time units default to W.
        String sumLevel = el.getChildText(SUM_LEVEL_TAG);
        if(sumLevel == null)
            sumLevel = "W";
        String timeUnits = el.getChildText(TIME_UNITS_TAG);
        if(timeUnits == null)
            timeUnits = "W";
        String sqlText = "INSERT INTO PS_PWBI_BASELINES_INFORMATION (PWBI_SUMMARY_LEVEL,PWBI_TIME_TO_KEEP,PWBI_TIME_UNITS "+
            ",PWBI_PRIMARY_BASELINE, PWBI_BASELINE_NAME) values (?,?,?,'T',?)";
		PreparedStatement stmt = null;
		try {
			stmt = m_con.prepareStatement(sqlText);
			// StatisticsTable converts the level letter to its numeric enum, and the row stores
			// that number as a string.
			stmt.setString(1, String.valueOf(StatisticsTable.getLevelEnum(sumLevel)));
			stmt.setString(2, timeToKeep);
			stmt.setString(3, timeUnits);
			stmt.setString(4, name);
			stmt.executeUpdate();
			m_con.commit();
		}
		finally {
			if (stmt != null) stmt.close();
		}

	}
		
	/**
	 * Truncate tables that we insert into
	 */
	private void truncateTables() throws SQLException {
		// Deletes every row of each table that install fills later, then commits once.
		Statement stmt = null;
		
		try {
			stmt = m_con.createStatement();
			stmt.execute("DELETE FROM PS_PWDS_DUMMY_SEQUENCE");
			stmt.execute("DELETE FROM PW_PWHM_HOUR_MAPPING");
			stmt.execute("DELETE FROM PW_PWGI_GENERAL_INFORMATION");
			stmt.execute("DELETE FROM PW_PWHG_HOUR_GROUPS");
			stmt.execute("DELETE FROM PS_PWSF_SIMPLE_FILTER");
			stmt.execute("DELETE FROM PS_PWTF_TABLES_FILTER");
			stmt.execute("DELETE FROM PS_PWBI_BASELINES_INFORMATION");
			// History rows, which carry PWJH_PWJG_ID, and event parameters, which carry
			// PWEP_PWSE_ID, are deleted before the job groups and scheduled events they refer to.
			stmt.execute("DELETE FROM PW_PWJH_JOB_HISTORY");
			stmt.execute("DELETE FROM PS_PWSI_SCHEDULED_INSTANCES");
			stmt.execute("DELETE FROM PS_PWEP_EVENT_PARAMETERS");
			stmt.execute("DELETE FROM PS_PWSE_SCHEDULED_EVENTS");
			stmt.execute("DELETE FROM PW_PWJG_JOB_GROUP");
			stmt.execute("DELETE FROM PS_PWPI_PURGE_INFORMATION");
            stmt.execute("DELETE FROM PS_PWSN_SUMMARY_INFORMATION");
            stmt.execute("DELETE FROM PS_PWLI_STS_LOAD_INFORMATION");
			stmt.execute("DELETE FROM PW_PWMO_MONTHS");
			
            // There is a single commit at the end; whether the deletes form one transaction
            // depends on the auto-commit setting of the connection on entry.
            m_con.commit();
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}
	
	/**
	 * Insert scheduled events
	 */
	private void insertSchedulerEvents() throws Exception 
	{
		// install data into the repository
		insertNewAlarm(1,m_con,LOADER_DEFUALT_CLASS, -1, -1, 1, 0, MINUTES, 15, PW, OR, LOAD_TYPE, LOAD_OR, 4, -1,OR);
		// Loader events get a single parameter, a short code such as OR.
		insertAlarmParameter(m_con, 1, 1, OR);
		insertJobGroup(1);
		
		// Event ids are explicit and have gaps (3 is not used); each must be unique, because
		// insertJobGroup reuses it as the job group id and the job history id.
		insertNewAlarm(2,m_con,LOADER_DEFUALT_CLASS, -1, -1, 5, 0, MINUTES, 15, PW, WW, LOAD_TYPE, LOAD_WW, 4,-1,WW);
		insertAlarmParameter(m_con, 2, 1, WW);
		insertJobGroup(2);
	
		insertNewAlarm(4,m_con,LOADER_DEFUALT_CLASS, -1, -1, 6, 0, MINUTES, 15, PW, ST,LOAD_TYPE,LOAD_OR_ST, 4, -1,OR);
		insertAlarmParameter(m_con, 4, 1, ST);
		insertJobGroup(4);

		// Summary runs daily at hour 4, minutes 30, with seconds NULL; the null technology is
		// stored as a NULL CHAR, and the only parameter is the lowercase false.
		insertNewAlarm(5,m_con,SUMMARY_CLASS, -1, 4, 30, -1, DAYS, 1, PW, null, SUMMARY,SUMMARY, 4, -1, PW);
        insertAlarmParameter(m_con, 5, 1, FALSE_LOWERCASE);
		insertJobGroup(5);


		// Weekly jobs set a weekday: purge runs on weekday 2 at hour 2 with one thread and has no
		// parameters.
		insertNewAlarm(6,m_con,PURGE_CLASS, 2, 2, 0, -1, WEEKS, 1, PW, null, PURGE, PURGE, 1, -1, PW);
		insertJobGroup(6);

		insertNewAlarm(7,m_con,MAINTAIN_CLASS, 1, 1, 0, -1, WEEKS, 1, PW, null, MAINTAIN, MAINTAIN, 1, -1, PW);
		insertJobGroup(7);

		// General load scheduler events carry four parameters in order: the job code, the name
		// used to fetch instances, the parameters class and a TRUE or FALSE flag. This one runs
		// daily at hour 0, minutes 15, with timeout 43200000 instead of -1.
		insertNewAlarm(9,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 15, -1, DAYS, 1,OR, OR, EXPLN, OR_EXPLN, 4, 43200000, OR);
		insertAlarmParameter(m_con, 9, 1, OR_PW_EXPLAIN);
		insertAlarmParameter(m_con, 9, 2, GET_I4O_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 9, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 9, 4, FALSE);
		insertJobGroup(9);

		insertNewAlarm(10,m_con,GENERAL_LOAD_SCHEDULER, 2, 3, 0, -1, WEEKS, 1,OR, OR, DBSTR, OR_DBSTR, 4, -1, OR);
		insertAlarmParameter(m_con, 10, 1, OR_DB_STRUCT_CHANGES);
		insertAlarmParameter(m_con, 10, 2, GET_I4O_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 10, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 10, 4, FALSE);
		insertJobGroup(10);
		
		insertNewAlarm(11,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 5, -1, HOURS, 1,OR, OR, STATS, OR_STATS, 4, -1, OR);
		insertAlarmParameter(m_con, 11, 1, OR_INSTANCE_STATISTICS);
		insertAlarmParameter(m_con, 11, 2, GET_I4O_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 11, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 11, 4, TRUE);
		insertJobGroup(11);
		
		insertNewAlarm(12,m_con,GENERAL_LOAD_SCHEDULER, 2, 4, 0, -1, WEEKS, 1,OR, OR, SCHMA, OR_SCHMA, 4, 43200000, OR);
		insertAlarmParameter(m_con, 12, 1, OR_SCHEMA_CHANGES);
		insertAlarmParameter(m_con, 12, 2, GET_I4O_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 12, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 12, 4, FALSE);
        // The event is inserted with PWSE_STATUS NULL and then set to DISABLED, so the
        // schema-changes job exists but is switched off; its job group is still created
        // afterwards.
        updateAlarmStatus(m_con, 12, DISABLED);
		insertJobGroup(12);

		
		// The baseline event runs weekly on weekday 2 at hour 7 and is disabled right away, like
		// event 12.
		insertNewAlarm(14,m_con,BASELINE_CLASS, 2, 7, 0, -1, WEEKS, 1, PW, null, BASELINE,BASELINE,4, -1,PW);
        updateAlarmStatus(m_con, 14, DISABLED);		
		insertJobGroup(14);

		// SQ
		insertNewAlarm(16,m_con,LOADER_DEFUALT_CLASS, -1, -1, 1, 0, MINUTES, 15, PW, SQ, LOAD_TYPE, LOAD_SQ, 4, -1,SQ);
		insertAlarmParameter(m_con, 16, 1, SQ);
		insertJobGroup(16);
		
		insertNewAlarm(17,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 19, -1, DAYS, 1, SQ, SQ, EXPLN, SQ_EXPLN, 4, -1, SQ);
		insertAlarmParameter(m_con, 17, 1, SQ_PW_EXPLAIN);
		insertAlarmParameter(m_con, 17, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 17, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 17, 4, FALSE);
		insertJobGroup(17);

		// Runs every 15 minutes with minutes 0 and seconds 30, and uses the load parameters class
		// instead of the simple one.
		insertNewAlarm(18,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 0, 30, MINUTES, 15, SQ, SQ, STATS, SQ_STATS, 4, -1, SQ);
		insertAlarmParameter(m_con, 18, 1, SQ_INSTANCE_STATISTICS);
		insertAlarmParameter(m_con, 18, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 18, 3, MSSQL_LOAD_PARAMS);
		insertAlarmParameter(m_con, 18, 4, TRUE);
		insertJobGroup(18);

		insertNewAlarm(19,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 1, -1, HOURS, 1, SQ, SQ, FILES, SQ_FILES, 4, -1, SQ);
		insertAlarmParameter(m_con, 19, 1, SQ_DB_FILES);
		insertAlarmParameter(m_con, 19, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 19, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 19, 4, TRUE);
		insertJobGroup(19);

		insertNewAlarm(20,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 17, -1, DAYS, 1, SQ, SQ, SPACE,SQ_SPACE, 4, -1, SQ);
		insertAlarmParameter(m_con, 20, 1, SQ_OBJECT_SPACE);
		insertAlarmParameter(m_con, 20, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 20, 3, MSSQL_LOAD_PARAMS);
		insertAlarmParameter(m_con, 20, 4, TRUE);
		insertJobGroup(20);

		insertNewAlarm(21,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 5, -1, DAYS, 1, SQ, SQ, SCHMA, SQ_SCHMA, 4, 7200000, SQ);
		insertAlarmParameter(m_con, 21, 1, SQ_SCHEMA_CHANGES);
		insertAlarmParameter(m_con, 21, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 21, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 21, 4, FALSE);
		insertJobGroup(21);

		insertNewAlarm(22,m_con,GENERAL_LOAD_SCHEDULER, 2, 4, 12, -1, WEEKS, 1, SQ, SQ, MAINTAIN_SQ, MAINTAINSQ, 4, -1, SQ);
		insertAlarmParameter(m_con, 22, 1, SQ_MAINTENANCE);
		insertAlarmParameter(m_con, 22, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 22, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 22, 4, FALSE);
		insertJobGroup(22);
		
		// SP
		insertNewAlarm(23,m_con,LOADER_DEFUALT_CLASS, -1, -1, 3, 0, MINUTES, 15, PW, SP, LOAD_TYPE, LOAD_SP, 4, -1,SP);
		insertAlarmParameter(m_con, 23, 1, SP);
		insertJobGroup(23);

		// 26 sq-pw-explain-new
		insertNewAlarm(26,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 3, 0, MINUTES, 15, SQ, SQ, EXPLNNEW, SQ_EXPLNNEW, 4, -1, SQ);
		insertAlarmParameter(m_con, 26, 1, SQ_PW_EXPLAIN_NEW);
		insertAlarmParameter(m_con, 26, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 26, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 26, 4, FALSE);
		insertJobGroup(26);
		
		// 27 sp-load-view
		insertNewAlarm(27,m_con,GENERAL_LOAD_SCHEDULER, -1, 1, 0, -1, DAYS, 1, SP, SP, SP_LOAD_VIEW, SP_LOADVIEW, 4, -1, SP);
		insertAlarmParameter(m_con, 27, 1, SP_LOAD_VIEW_PARAM);
		insertAlarmParameter(m_con, 27, 2, GET_PW_FOCAL);
		insertAlarmParameter(m_con, 27, 3, NO_CLASS);
		insertAlarmParameter(m_con, 27, 4, TRUE);
		insertJobGroup(27);

		// 28 sq-job-stats
		insertNewAlarm(28,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 35, -1, DAYS, 1, SQ, SQ, JOBST, SQ_JOBST, 4, -1, SQ);
		insertAlarmParameter(m_con, 28, 1, SQ_JOB_STATS);
		insertAlarmParameter(m_con, 28, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 28, 3, MSSQL_LOAD_PARAMS);
		insertAlarmParameter(m_con, 28, 4, TRUE);
		insertJobGroup(28);


		
		// IS
		insertNewAlarm(29,m_con,LOADER_DEFUALT_CLASS, -1, -1, 4, 0, MINUTES, 15, PW, MQ, LOAD_TYPE, LOAD_MQ, 4, -1,IS);
		insertAlarmParameter(m_con, 29, 1, MQ);
		insertJobGroup(29);

        insertNewAlarm(30,m_con,LOADER_DEFUALT_CLASS, -1, -1, 4, 0, MINUTES, 15, PW,TU, LOAD_TYPE, LOAD_TU, 4, -1,IS);
        insertAlarmParameter(m_con, 30, 1, TU);
        insertJobGroup(30);
        
        insertNewAlarm(32,m_con,LOADER_DEFUALT_CLASS, -1, -1, 4, 0, MINUTES, 15, PW, OA, LOAD_TYPE, LOAD_OA, 4, -1,IS);
        insertAlarmParameter(m_con, 32, 1, OA);
        insertJobGroup(32);
        
        insertNewAlarm(33,m_con,LOADER_DEFUALT_CLASS, -1, -1, 4, 0, MINUTES, 15, PW, OT, LOAD_TYPE, LOAD_OT, 4, -1,IS);
        insertAlarmParameter(m_con, 33, 1, OT);
        insertJobGroup(33);
        
        // The TAC load uses process type TAC_LOAD, repeats every minute with minutes 0 and seconds
        // 0, and targets product IN.
        insertNewAlarm(35,m_con,LOADER_DEFUALT_CLASS, -1, -1, 0, 0, MINUTES, 1, PW, TC, TAC_LOAD_TYPE, LOAD_TAC, 4, -1,IN);
        insertAlarmParameter(m_con, 35, 1, TC);
        insertJobGroup(35);
        
        // The OR purge is weekly on weekday 3 at hour 1, with product and technology OR and one
        // thread.
        insertNewAlarm(36,m_con,PURGE_I4O_CLASS, 3, 1, 0, -1, WEEKS, 1, OR, OR, PURGE,PURGE_I4O, 1, -1,OR);
		insertJobGroup(36);

		// Takes ST as its parameter, like event 4, but targets SQ with thread group LOAD-SQ-ST.
		insertNewAlarm(37,m_con,LOADER_DEFUALT_CLASS, -1, -1, 6, 0, MINUTES, 15, PW, ST,LOAD_TYPE,LOAD_SQ_ST, 4, -1,SQ);
		insertAlarmParameter(m_con, 37, 1, ST);
		insertJobGroup(37);

		// Daily maintenance reuses MAINTAIN_CLASS with process type MAINTAIN_DAILY at hour 5.
		insertNewAlarm(38,m_con,MAINTAIN_CLASS, -1, 5, 0, -1, DAYS, 1, PW, null, MAINTAIN_DAILY,MAINTAIN_DAILY, 1, -1, PW);
		insertJobGroup(38);

		insertNewAlarm(39,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 30, -1, DAYS, 1, OR, OR, SCHEMA_STATS, SCHEMA_STATS, 4, -1, OR);
		insertAlarmParameter(m_con, 39, 1, OR_SCHEMA_STATISTICS);
		insertAlarmParameter(m_con, 39, 2, GET_I4O_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 39, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 39, 4, TRUE);
		insertJobGroup(39);
		
		insertNewAlarm(42,m_con,LOADER_DEFUALT_CLASS, -1, -1, 0, 45, MINUTES, 15, PW, SY, LOAD_TYPE, LOAD_SY, 4, -1,SY);
		insertAlarmParameter(m_con, 42, 1, SY);
		insertJobGroup(42);
		
		insertNewAlarm(43,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 19, -1, DAYS, 1, SY, SY, EXPLN, SY_EXPLN, 4, -1, SY);
		insertAlarmParameter(m_con, 43, 1, SY_PW_EXPLAIN);
		insertAlarmParameter(m_con, 43, 2, GET_SY_INSTANCES);
		insertAlarmParameter(m_con, 43, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 43, 4, FALSE);
		insertJobGroup(43);
	
		insertNewAlarm(44,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 1, 30, MINUTES, 15, SY, SY, STATS, SY_STATS, 4, -1, SY);
		insertAlarmParameter(m_con, 44, 1, SY_INSTANCE_STATISTICS);
		insertAlarmParameter(m_con, 44, 2, GET_SY_INSTANCES);
		insertAlarmParameter(m_con, 44, 3, MSSQL_LOAD_PARAMS);
		insertAlarmParameter(m_con, 44, 4, TRUE);
		insertJobGroup(44);
	
		insertNewAlarm(46,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 17, -1, DAYS, 1, SY, SY, SPACE,SY_SPACE, 4, -1, SY);
		insertAlarmParameter(m_con, 46, 1, SY_OBJECT_SPACE);
		insertAlarmParameter(m_con, 46, 2, GET_SY_INSTANCES);
		insertAlarmParameter(m_con, 46, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 46, 4, TRUE);
		insertJobGroup(46);
		
		insertNewAlarm(48,m_con,GENERAL_LOAD_SCHEDULER, 2, 4, 5, -1, WEEKS, 1, SY, SY, MAINTAIN_SY, MAINTAINSY, 4, -1, SY);
		// The job code here is written as a literal string, not taken from a constant.
		insertAlarmParameter(m_con, 48, 1, "sy-maintenance");
		insertAlarmParameter(m_con, 48, 2, GET_SY_INSTANCES);
		insertAlarmParameter(m_con, 48, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 48, 4, FALSE);
		insertJobGroup(48);
		
		insertNewAlarm(49,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 3, 0, MINUTES, 15, SY, SY, EXPLNNEW, SY_EXPLNNEW, 4, -1, SY);
		insertAlarmParameter(m_con, 49, 1, SY_PW_EXPLAIN_NEW);
		insertAlarmParameter(m_con, 49, 2, GET_SY_INSTANCES);
		insertAlarmParameter(m_con, 49, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 49, 4, FALSE);
		insertJobGroup(49);
		
		// Hourly at minutes 10, seconds 0; instances come from get_sql_smartune_instances, and
		// parameters come from the PW job params handler class.
		insertNewAlarm(50,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 10, 0, HOURS, 1, SQ, SQ, SQ_STMT_FINDING, SQ_STMTFINDING, 4, -1, SQ);
		insertAlarmParameter(m_con, 50, 1, SQ_SMT_STMT_FINDINGS);
		insertAlarmParameter(m_con, 50, 2, GET_SQL_SMARTUNE_INSTANCES);
		insertAlarmParameter(m_con, 50, 3, PW_JOB_PARAMS_HANDLER);
		insertAlarmParameter(m_con, 50, 4, TRUE);
		insertJobGroup(50);
		
		insertNewAlarm(54,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 5, -1, HOURS, 1, SQ, SQ, SQSTATS, SQ_STATS, 4, -1, SQ);
		insertAlarmParameter(m_con, 54, 1, SQ_OPER_STATS);
		insertAlarmParameter(m_con, 54, 2, GET_SQ_INSTANCES);
		insertAlarmParameter(m_con, 54, 3, MSSQL_LOAD_PARAMS);
		insertAlarmParameter(m_con, 54, 4, TRUE);
		insertJobGroup(54);
		
		insertNewAlarm(55,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 2, -1, HOURS,1, OR, OR, OR_BIND_VARS, OR_BINDVARS, 4, -1, OR);
        insertAlarmParameter(m_con, 55, 1, OR_BIND_VARIABLES);
        insertAlarmParameter(m_con, 55, 2, GET_I4O_ACTIVE_INSTANCES);
        insertAlarmParameter(m_con, 55, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 55, 4, TRUE);
        insertJobGroup(55);
        
        insertNewAlarm(57,m_con,GENERAL_LOAD_SCHEDULER, -1, -1,0, -1, HOURS,1, OR, OR, OR_ACTUAL_PLANS, OR_ACTUALPLANS, 4, -1, OR);
        insertAlarmParameter(m_con, 57, 1, OR_ACTUAL_PLANS_PARAM);
        insertAlarmParameter(m_con, 57, 2, GET_I4O_ACTIVE_INSTANCES);
        insertAlarmParameter(m_con, 57, 3, I4OSIMPLE_PARAMS);
		insertAlarmParameter(m_con, 57, 4, TRUE);
        insertJobGroup(57);
        
        // sq-object-data
        insertNewAlarm(58,m_con,GENERAL_LOAD_SCHEDULER, -1, 2, 19, -1, DAYS, 1, SQ, SQ, SQL_COLLECT_OBJECT_DATA, SQL_COLLECTOBJECTDATA, 4, -1, SQ);
        insertAlarmParameter(m_con, 58, 1, SQ_OBJECT_DATA);
        insertAlarmParameter(m_con, 58, 2, GET_SQL_FOCAL_INSTANCES);
        insertAlarmParameter(m_con, 58, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 58, 4, TRUE);
        insertJobGroup(58);
        
        //UD
        insertNewAlarm(59,m_con,LOADER_DEFUALT_CLASS, -1, -1, 1, 0, MINUTES, 15, PW, UD, LOAD_TYPE, LOAD_UD, 4, -1, UD);
		insertAlarmParameter(m_con, 59, 1, UD );
		insertJobGroup(59);
		
		// ud-pw-explain
		insertNewAlarm(61,m_con,GENERAL_LOAD_SCHEDULER, -1, 0, 15, -1, DAYS, 1, UD, UD, UD_EXPLN_PROCESS, UD_EXPLN, 4, 43200000, UD);
		insertAlarmParameter(m_con, 61, 1, UD_PW_EXPLAIN);
		insertAlarmParameter(m_con, 61, 2, GET_I4UD_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 61, 3, I4DB2SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 61, 4, FALSE);
		insertJobGroup(61);
		
		//UD-OUSGE
		insertNewAlarm(62,m_con,GENERAL_LOAD_SCHEDULER, -1, 1, 15, -1, DAYS, 1, UD, UD, UD_OUSGE_PROCESS, UD_OUSGE, 4, 43200000, UD);
		insertAlarmParameter(m_con, 62, 1, UD_OBJ_USAGE);
		insertAlarmParameter(m_con, 62, 2, GET_I4UD_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 62, 3, I4DB2SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 62, 4, TRUE);
		insertJobGroup(62);
		
		// RS
		insertNewAlarm(63,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 1, 0, MINUTES, 15, PW, RS, LOAD_TYPE, LOAD_SY_RS, 4, -1,SY);
		insertAlarmParameter(m_con, 63, 1, SY_RS_LOAD);
		insertAlarmParameter(m_con, 63, 2, GET_SY_RS_INSTALLATIONS);
		insertAlarmParameter(m_con, 63, 3, MSSQL_SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 63, 4, TRUE);
		insertJobGroup(63);
		
		insertNewAlarm(64,m_con,GENERAL_LOAD_SCHEDULER, -1, -1, 3, 0, MINUTES, 15, UD, UD, EXPLNNEW, UD_EXPLNNEW, 4, -1, UD);
		insertAlarmParameter(m_con, 64, 1, UD_PW_EXPLAIN_NEW);
		insertAlarmParameter(m_con, 64, 2, GET_I4UD_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 64, 3, I4DB2SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 64, 4, FALSE);
		insertJobGroup(64);
		
		// The weekday is RANGE (6); the job runs weekly at hour 1 with one thread.
		insertNewAlarm(65,m_con,GENERAL_LOAD_SCHEDULER, RANGE, 1, 0, -1, WEEKS, 1, UD, UD, UD_PURGE_PROCESS, UD_PURGE, 1, -1, UD);
		insertAlarmParameter(m_con, 65, 1, UD_PW_PURGE);
		insertAlarmParameter(m_con, 65, 2, GET_I4UD_ACTIVE_INSTANCES);
		insertAlarmParameter(m_con, 65, 3, I4DB2SIMPLE_PARAMS);
		insertAlarmParameter(m_con, 65, 4, FALSE);
		insertJobGroup(65);
		
		insertNewAlarm(70,m_con,STS_SUMMARY_CLASS, -1, -1, 1, 0, MINUTES, 15, PW, null, STS_SUMMARY,STS_SUMMARY, 4, -1,PW);
		insertJobGroup(70);
		
		insertNewAlarm(71,m_con,STS_PURGE_CLASS, -1, 23, 0, -1, DAYS, 1, PW,null, STS_PURGE,STS_PURGE, 1, -1,PW);
		insertJobGroup(71);

		// Seconds-based events store weekday, hour and minutes as NULL; the STS load runs at
		// seconds 1 with a 30-second interval, process type J2EE_LOAD and one thread.
		insertNewAlarm(73,m_con,STS_LOAD_CLASS, -1, -1, -1, 1, SECONDS, 30, PW,null, J2EE_LOAD_TYPE, STS_LOAD, 1, -1,PW);
		insertJobGroup(73);
		
		// The smart link load repeats every 10 seconds at seconds 3, with technology TC.
		insertNewAlarm(74,m_con,STS_SMARTLINK_CLASS, -1, -1, -1, 3, SECONDS, 10, PW ,TC, SMART_LINK_LOAD_TYPE, STS_SMT_LOAD, 1, -1,PW);
		insertJobGroup(74);
		
		// Agent availability runs every hour at minutes 15 and has no parameters.
		insertNewAlarm(76,m_con,AGENT_AVAILABILITY_CLASS, -1, -1, 15, -1, HOURS, 1, PW,null, AGENT_AVAILABILITY,AGENT_AVAILABILITY, 1, -1,PW);
		insertJobGroup(76);
	}
	

	/**
	 * Insert a job
	 */
	private void insertJobGroup(int alarmId) throws PssInternalException{
		// The begin time is the current time from I3Time minus the configured hour offset in
		// milliseconds; an offset of 2, for example, subtracts 2 * 3,600,000 = 7,200,000 ms.
		Timestamp beginTime = new Timestamp((long)(I3Time.getTime() - (3600 * 1000 * HourOfOffSet.getHourOfOffSet())));
		PreparedStatement pstmt = null;
		// A logger is loaded on each call and is used only for the partition messages below.
		Logger logger = LogService.loadLogger("com.sydalia.shared.connectionpool.utils",null,
        	PW, "FP", null, null,
        	false, null, InstanceServersController.getInstance());	
		try {
			// Creates the job group for an event and one initial history row, links the event's
			// job id to it, and commits. The group id, its event id, the history id and the
			// history's group id all equal the alarm id, which is what lets deleteOldEvent remove
			// all of them by that one id.
			pstmt = m_con.prepareStatement(INSERT_INTO_JOB_GROUP);
			pstmt.setInt(1, alarmId);
			pstmt.setInt(2, alarmId);
			// New groups start with status FR.
			pstmt.setString(3, "FR");
			pstmt.executeUpdate();
			pstmt.close();
		
			pstmt = m_con.prepareStatement(INSERT_INTO_JOB_HISTORY);
			pstmt.setLong(1, alarmId);
			pstmt.setLong(2, alarmId);
			// The history row gets instance id -1, processed object N/A, equal begin and end
			// timestamps, status 3 and a NULL sub process.
			pstmt.setInt(3,-1);
			pstmt.setTimestamp(4, beginTime);
			pstmt.setString(5,"N/A");
			pstmt.setTimestamp(6,beginTime);
			pstmt.setInt(7, 3);
			pstmt.setNull(8, Types.VARCHAR);
			
			try {
			    pstmt.executeUpdate();
			} catch (SQLException e) {
			    // Only error code 14400 is handled here. The code creates a partition that ends
			    // one second after the end of the begin day, then retries the insert once. Any
			    // other SQLException is rethrown.
			    if (e.getErrorCode() == 14400) {
                    //need to create a new partiton
			        Timestamp partitionEndTime = DateUtil.addSecs(DateUtil.getEndOfDayInLocalTime(beginTime),1);
		            logger.fine("Trying to create a new partition until : " + partitionEndTime);
                    if (NonStatTablePartitionHandler.createPartition("PW_PWJH_JOB_HISTORY", partitionEndTime, m_con)) {
                        // The manager's high value is updated only when createPartition reports
                        // success; the retry below runs either way, and a second failure reaches
                        // the outer catch.
                        JobHistoryPartitionManager.getInstance().setLastPartitionHighValue(partitionEndTime);
                        logger.fine("Set last partition high value to: " + partitionEndTime);
                    }
                    pstmt.executeUpdate();
			    } else {
			        throw e;
			    }
			}			
			// Sets the event's PWSE_JOB_ID to the same id; updateAlarmJobHistory skips only a job
			// id of 0, and no event id above is 0.
			updateAlarmJobHistory(m_con,alarmId, alarmId);
			m_con.commit();
			
		}
		catch(SQLException ex) {
	        // Any SQLException, a failed retry included, is wrapped with the alarm id and begin
	        // time so the failing event can be identified.
	        throw new InfraException(ex,"on alarm id: " + alarmId + " and begin time: " + beginTime);
		}
		finally {
			closeStatement(pstmt);
		}
	}

	/**
	 * Closes without throwing: a null statement is ignored and any exception from close is
	 * swallowed, so it cannot replace an exception already raised in insertJobGroup.
	 */
	private void closeStatement(PreparedStatement pstmt) {
	    //Closes the statement
		if (pstmt == null)
				return;
		try {
			pstmt.close();
		}
		catch(Exception exp) {};
	}

	/**
	 * Builds one purge row per technology and summary level from the settings. A technology that
	 * has a tech-specific-defaults child uses those children; any other technology uses the shared
	 * purge defaults. Each child's element name is the summary level, and its text is the time to
	 * keep.
	 */
	public void insertDummyPurgeInfo() throws SQLException,JDOMException,IOException
	{
		
		SettingsHandler st = new SettingsHandler();
		// The path string has a single backslash between its parts, the form SettingsHandler paths
		// take throughout this class.
		Element el = st.getElement("purge\\technologies");
		List<Element> technologies = XmlUtility.getChildren(el, "technology"); 
		el = st.getElement("purge\\defaults");
		List<Element> defaults = XmlUtility.getChildren(el);
	
		
		String tech = null;
		String summaryLevel;
		String summaryLevelName;
		Element techSpecificDefaultElement = null;
		List<Element> specificDefaults = null;
		PreparedStatement pstmt = null;
		
		
		try{
			pstmt = m_con.prepareStatement("INSERT INTO PS_PWPI_PURGE_INFORMATION (PWPI_PWII_ID,PWPI_SUMMARY_LEVEL,PWPI_TIME_TO_KEEP, PWPI_TECHNOLOGY,PWPI_PARTITION_LEVEL) VALUES (?,?,?,?,?)");
			for(int i=0;i<technologies.size();i++){
			   	tech = technologies.get(i).getText();
			   	//Reset the tech specific defaults element
			   	techSpecificDefaultElement = null;
			   	//get all tech specific defaults
			   	techSpecificDefaultElement = technologies.get(i).getChild("tech-specific-defaults");
				// When tech-specific defaults are present, the shared defaults are not used for
				// this technology at all, even for levels the specific list leaves out.
				if (techSpecificDefaultElement != null) {
					specificDefaults = XmlUtility.getChildren(techSpecificDefaultElement);
					 // If getChildren returns null here, this technology adds no rows.
					 if (specificDefaults != null)
					 {
	            		for(int j=0;j<specificDefaults.size();j++)
	            		{
							int k=0;
							// Parameters 1 to 4 are bound through the running index k: PWII id 0,
							// the numeric summary level, the time to keep parsed as an int
							// (non-numeric text throws NumberFormatException) and the technology
							// code.
							pstmt.setInt(++k,0);
							summaryLevelName = specificDefaults.get(j).getName(); 
		                    summaryLevel = EnhancedString.upper(summaryLevelName); 
		                	pstmt.setInt(++k,StatisticsTable.getLevelEnum(summaryLevel));
							pstmt.setInt(++k,Integer.parseInt(specificDefaults.get(j).getText()));
							pstmt.setString(++k,tech);
							// The partition level follows from the summary level: T maps to D, H
							// to W, and any other level to M; an element whose upper-cased name is
							// H gets partition W.
							if (summaryLevel.equals("T"))
						   		pstmt.setString(5,"D");
						   	else if (summaryLevel.equals("H"))
							   pstmt.setString(5,"W");
						   	else 
							   pstmt.setString(5,"M");
							pstmt.addBatch();
	            		}
	            	}
	            }
			   else 
			   {
			   		for(int j=0;j<defaults.size();j++)
            		{
            			int k=0;
						pstmt.setInt(++k,0);
						summaryLevelName = defaults.get(j).getName();
						summaryLevel = EnhancedString.upper(summaryLevelName);
                    	pstmt.setInt(++k,StatisticsTable.getLevelEnum(summaryLevel));
						pstmt.setInt(++k,Integer.parseInt(defaults.get(j).getText()));
						pstmt.setString(++k,tech);
						if (summaryLevel.equals("T"))
						   pstmt.setString(5,"D");
						else if (summaryLevel.equals("H"))
						   pstmt.setString(5,"W");
						else 
						   pstmt.setString(5,"M");
						pstmt.addBatch();
	            	 }						   
			  }
			}
			// All technologies go into one batch that is executed and committed once; an empty
			// technologies list runs an empty batch.
			pstmt.executeBatch();
			m_con.commit();
		}
		finally{
			if (pstmt != null)
				pstmt.close();
		}
	}
	
	/**
	 * Inserts one summary row per technology and summary level, with the top-N count taken from
	 * the element text. A technology element's own defaults child replaces the shared summary
	 * defaults for that technology. The technology code comes from the code attribute, not from
	 * the element text as in the purge settings.
	 */
	public void insertDummySummaryInfo() throws SQLException, JDOMException, IOException
	{
	    SettingsHandler st = new SettingsHandler();
	    Element summaryElement = st.getElement("summary");
	    Element defaultsElement = summaryElement.getChild("defaults");
	    List<Element> defaultsList = XmlUtility.getChildren(defaultsElement);
	    Element technologiesElement = summaryElement.getChild("technologies");
	    PreparedStatement pstmt = null;
	    
	    try{
	        pstmt = m_con.prepareStatement(SUMMARY_INFO);
	        for (Element techElement : XmlUtility.getChildren(technologiesElement, "technology")){
	            String tech = techElement.getAttributeValue("code");
	            // techDefaults starts as the shared list on each pass, so one technology's
	            // override never carries over to the next.
	            List<Element> techDefaults = defaultsList;
	            defaultsElement = techElement.getChild("defaults");
                if (defaultsElement != null) {
                    techDefaults = XmlUtility.getChildren(defaultsElement);
                }
                for (Element sumLevelTopN : techDefaults) {
                    int k=0;
                    pstmt.setString(++k, tech);
                    pstmt.setInt(++k, 0);
	                String summaryLevelName = sumLevelTopN.getName();
	                String summaryLevel = EnhancedString.upper(summaryLevelName);
	                pstmt.setInt(++k, StatisticsTable.getLevelEnum(summaryLevel));
	                pstmt.setInt(++k, Integer.parseInt(sumLevelTopN.getText()));
	                pstmt.addBatch();
                }
	        }
	        pstmt.executeBatch();
	        m_con.commit();
	    }
	    finally{
	        if (pstmt != null) pstmt.close();
	    }
	}
	
	/**
	 * Inserts a single STS load row for the default environment id, with the slice size taken from
	 * the first child of the sts-load defaults element; further children are ignored, and an empty
	 * list makes get(0) throw IndexOutOfBoundsException.
	 */
	public void insertDummyStsLoadInfo() throws SQLException, JDOMException, IOException
    {
        SettingsHandler st = new SettingsHandler();
        Element el = st.getElement("sts-load\\defaults");
        List<Element> defaults = XmlUtility.getChildren(el);
        PreparedStatement pstmt = null;
        try{
            pstmt = m_con.prepareStatement(STS_LOAD_INFO);
            int k=0;
            pstmt.setInt(++k, SliceSizeDataManager.DEFAULT_ENVID);
            String sliceSize = defaults.get(0).getText();
            pstmt.setInt(++k, Integer.parseInt(sliceSize));
            // A one-row batch, which executeBatch then runs.
            pstmt.addBatch();
            pstmt.executeBatch();
            m_con.commit();
        }
        finally{
            if (pstmt != null) pstmt.close();
        }
    }	

	/**
	 * Fills PW_PWMO_MONTHS with a count of each weekday for every month from January six years
	 * back to December six years ahead: 13 years of 12 months gives 156 months, and 7 rows each
	 * gives 1092 rows in one batch.
	 */
	private void insertWeekdayPerMonth() throws SQLException
	{
		Date now = new Date();
		Calendar before = Calendar.getInstance();
		before.setTime(now);
		// before becomes January 1 of the year six years back, and after becomes December 31 of
		// the year six years ahead; both keep the current time of day.
		before.add(Calendar.YEAR, -6);
		before.set(Calendar.MONTH, 0);
		before.set(Calendar.DATE, 1);
		
		Calendar after = Calendar.getInstance();
		after.setTime(now);
		after.add(Calendar.YEAR, 6);
		after.set(Calendar.MONTH, 11);
		after.set(Calendar.DATE, 31);
		
		int year, month, cur_day;
		int days[];
		PreparedStatement pstmt = null;
		try {
			pstmt = m_con.prepareStatement(INSERT_INTO_MONTHS);
			// Each pass of the outer loop handles one month and leaves before on the first day of
			// the next month, so the pass that starts on December 1 of the last year counts that
			// whole month and then ends the loop.
			while (before.before(after))
			{
				// Index 0 stays unused because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
				// (Saturday).
				days = new int[8];
					
				for (int i = 1; i < 8; i++)
					days[i] = 0;
			
				year = before.get(Calendar.YEAR);
				month = before.get(Calendar.MONTH);
			
				boolean loaded = false;
				// Walks day by day until the month changes, counting each weekday; a 31-day month
				// that starts on a Monday gives Monday, Tuesday and Wednesday 5 each and the other
				// days 4.
				while (before.get(Calendar.MONTH) == month)
				{
					loaded = true;
					cur_day = before.get(Calendar.DAY_OF_WEEK);
					days[cur_day]++;
					
					before.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				if (!loaded)
					continue;
				
				// Writes seven rows per month, one for each weekday.
				for (int i = 1; i < 8; i++)
				{
					// Calendar weekdays start at Sunday; store Monday as 1 and Sunday as 7
					int weekdayI = -1;
					if (i > 1)
					{
						// Maps the Calendar index i to the stored weekday: 2 (Monday) becomes 1, 7
						// (Saturday) becomes 6, and 1 (Sunday) becomes 7.
						weekdayI = i - 1;
					}
					else if (i == 1)
					{
						weekdayI = 7;
					}
					
					pstmt.setInt(1, year);
					// Calendar months are 0-based, so January is stored as 1.
					pstmt.setInt(2, month + 1);
					pstmt.setInt(3, weekdayI);
					pstmt.setInt(4, days[i]);
						
					pstmt.addBatch();
				}
				
			}
			pstmt.executeBatch();
			m_con.commit();
		}
		finally {
			if (pstmt != null)
				pstmt.close();
		}
	}
	
	private void insertDefaultParameters()
	{
	
	}
	
	/**
	 * Insert alarm parameters
	 */
	public static void insertAlarmParameter(Connection con, int alarmId, int order, String value) throws SQLException
	{
		// Inserts one parameter row for an event and commits straight away.
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(INSERT_ALARM_PARAMETERS);
			pstmt.setInt(1, alarmId);
			pstmt.setInt(2, order);
			pstmt.setString(3, value);
			pstmt.executeUpdate();
			// This commit also covers any earlier uncommitted work on con; in updateEvent it makes
			// the preceding update and delete permanent.
			con.commit();
		}
		finally {
			if (pstmt != null)
				pstmt.close();
		}
	}
	
	/**
	 * Insert alarms
	 */
	public static synchronized int insertNewAlarm(int alarmId, Connection con, String runWhat, int weekday, int hour, int minutes, int seconds, 
									  String timeUnits, int runEvery, String product, String technology, String processType, 
									  String threadGroup, int maxThreads, int timeout, String targetFpProductCode) throws SQLException
	{
		// Delegates with pwResponsibility true, so events created through this overload store T in
		// PWSE_PW_RESPONSIBILITY.
		return insertNewAlarm(alarmId, con, runWhat, weekday, hour, minutes, seconds, timeUnits, runEvery, product, technology, processType, threadGroup, maxThreads, timeout, true, targetFpProductCode);
	}
	//returns the event id
	public static synchronized int insertNewAlarm(int alarmId, Connection con, String runWhat, int weekday, int hour, int minutes, int seconds, 
										 String timeUnits, int runEvery, String product, String technology, String processType, 
										 String threadGroup, int maxThreads, int timeout, boolean pwResponsibility, String targetFpProductCode) throws SQLException
	{
		// Binds the sixteen placeholders of INSERT_ALARM, commits, and returns the alarm id it was
		// given unchanged; no id is generated.
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(INSERT_ALARM);
			pstmt.setInt(1, alarmId);
			pstmt.setString(2, runWhat);
	
			// -1 is the no-value sentinel for the four time fields and is stored as NULL; any
			// other value, 0 included, is stored as given.
			if (weekday == -1)
				pstmt.setNull(3, Types.INTEGER);
			else 
				pstmt.setInt(3, weekday);

			if (hour == -1)
				pstmt.setNull(4, Types.INTEGER);
			else 
				pstmt.setInt(4, hour);
				
			if (minutes == -1)
				pstmt.setNull(5, Types.INTEGER);
			else
				pstmt.setInt(5, minutes);
				
			if (seconds == -1)
				pstmt.setNull(6, Types.INTEGER);
			else
				pstmt.setInt(6, seconds);
				
			pstmt.setString(7, timeUnits);
			pstmt.setInt(8, runEvery);
			pstmt.setString(9, product);
			pstmt.setString(10, processType);
			pstmt.setString(11, threadGroup);
			pstmt.setInt(12, maxThreads);
			// Technology and target product code map null to a NULL of type CHAR; timeout and
			// maxThreads have no sentinel, so a timeout of -1 is stored as -1.
			if (technology == null)
			    pstmt.setNull(13, Types.CHAR);
			else
			    pstmt.setString(13, technology);
			pstmt.setInt(14, timeout);
			// The responsibility flag is stored as the string T or F.
			if (pwResponsibility)
			    pstmt.setString(15, "T");
			else 
			    pstmt.setString(15, "F");
			if (targetFpProductCode == null)
			    pstmt.setNull(16, Types.CHAR);
			else
			    pstmt.setString(16, targetFpProductCode);
			
			pstmt.executeUpdate();
			con.commit();
			pstmt.close();
			return alarmId;
		}
		catch(SQLException sqle) {
            // On failure the statement is closed before the exception is rethrown, and this method
            // does not commit.
            if (pstmt != null)
                    pstmt.close();
			
            throw sqle;
		}
	}
	
	/**
	 * update alarm status
	 */
	public static void updateAlarmStatus(Connection con, int alarmId, String status) throws SQLException
	{
		// Updates PWSE_STATUS of the event with this id and commits; an id with no event row
		// changes nothing and raises no error.
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(UPDATE_ALARM_STATUS);
			pstmt.setString(1, status);
			pstmt.setInt(2, alarmId);
			
			pstmt.executeUpdate();
			con.commit();
		}
		finally {
			if (pstmt != null)
				pstmt.close();
		}
	}
	
	/**
	 * update alarm job id
	 */
	public static void updateAlarmJobHistory(Connection con, int alarmId, long jobId) throws SQLException
	{
		// A job id of 0 means there is nothing to link, so the method returns without touching the
		// database.
		if (jobId == 0)
			return;

		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(UPDATE_JOB_ID);
			pstmt.setLong(1, jobId);
			pstmt.setInt(2, alarmId);
			
			pstmt.executeUpdate();
			pstmt.close();
			con.commit();
		}
		catch(SQLException sqle) {
		    if (pstmt != null)
		        pstmt.close();
		    
			throw sqle;
		}
	}
	
	/**
	 * Rebinds the instance connection before delegating, so later instance calls on this object
	 * also use con.
	 */
	public void upgradeSchemaDefaultsForV98(final Connection con, 
			final Logger logger, final String dbmsType) 
			throws SQLException, ConnectionPoolException, JDOMException, IOException {
		//set the connection
		this.m_con = con;

		deleteNoLongerExistEvents(con);
	}
	
	private void deleteNoLongerExistEvents(final Connection con) throws SQLException, ConnectionPoolException {
	}
	
	//=========================================================================
	/**
	 * Delete Old Event Parameter and schedule data
	 * @param con The DB Connection object to use.
	 * @param alarmId
	 * @throws SQLException
	 * 
	 */
	public synchronized static void  deleteOldEvent(Connection con, int alarmId) throws SQLException 
			,ConnectionPoolException {
		// Removes the job history row, the scheduled event, its parameters and its job group, all
		// matched by the same id, with one commit. This relies on the id layout of insertJobGroup,
		// where the history id and the group id equal the event id.
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(DELETE_JOB_HISTORY);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();
			
			pstmt = con.prepareStatement(DELETE_SCHEDULED_EVENT);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();
		
			pstmt = con.prepareStatement(DELETE_EVENT_PARAM);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();	
			
			pstmt = con.prepareStatement(DELETE_JOB_GROUP);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();

			con.commit();
			pstmt.close();
		}
		catch(SQLException sqle) {
            if (pstmt != null)
                    pstmt.close();
			
            throw sqle;
		}
	}
	
	//=========================================================================
	/**
	 * Update an existing event
	 * @param con The DB Connection object to use.
	 * @param alarmId
	 * @throws SQLException
	 */
	public static synchronized void  updateEvent(Connection con, int alarmId) throws SQLException 
			,ConnectionPoolException {
		PreparedStatement pstmt = null;
		try {
			// Points the event at the default loader class, replaces all its parameters with a
			// single ST parameter at order 1, and commits.
			pstmt = con.prepareStatement(UPDATE_ALARM_OBJECT);
			pstmt.setString(1, "com.sydalia.shared.loader.loaderImplementation.SchedulerImplementation");
			pstmt.setInt(2, alarmId);
			pstmt.executeUpdate();
			
			
			pstmt = con.prepareStatement(DELETE_EVENT_PARAM);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();		
			
			// insertAlarmParameter commits on the same connection, so the update and delete above
			// become permanent at this point, before the final commit.
			insertAlarmParameter(con, alarmId, 1,"ST");

			con.commit();
			pstmt.close();
		}
		catch(SQLException sqle) {
            if (pstmt != null)
                    pstmt.close();
			
            throw sqle;
		}
	}

	public static synchronized void  updateEventsSchedule(Connection con) throws SQLException 
			,ConnectionPoolException {
	}
	
	/**
	 * Insert missing technology ('RS') into schema defaults
	 * @param con
	 * @throws SQLException
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void insertMissingSummaryInfo(final Connection con) throws SQLException, JDOMException, IOException {
		// Replaces the RS summary rows: existing RS rows are deleted, then one row per shared
		// summary default is inserted, and everything is committed once. Technology-specific
		// defaults in the settings are not read here.
		String tech = RS;
		
		final SettingsHandler st = new SettingsHandler();
	    final Element summaryElement = st.getElement("summary");
	    final Element defaultsElement = summaryElement.getChild("defaults");
	    final List<Element> defaultsList = XmlUtility.getChildren(defaultsElement);
	    
	    Statement stmt = null;
	    PreparedStatement pstmt = null;
	    
	    try {
		    stmt = con.createStatement();
		    // The technology is the fixed constant RS, so the concatenated SQL reads
		    // PWSN_TECHNOLOGY='RS'.
		    stmt.execute("DELETE FROM PS_PWSN_SUMMARY_INFORMATION" + " WHERE " + "PWSN_TECHNOLOGY='" + tech + "'");
		    pstmt = con.prepareStatement(SUMMARY_INFO);
		    
	        for (Element sumLevelTopN : defaultsList) {
	            int k=0;
	            pstmt.setString(++k, tech);
	            pstmt.setInt(++k, 0);
                String summaryLevelName = sumLevelTopN.getName();
                String summaryLevel = EnhancedString.upper(summaryLevelName);
                pstmt.setInt(++k, StatisticsTable.getLevelEnum(summaryLevel));
                pstmt.setInt(++k, Integer.parseInt(sumLevelTopN.getText()));
                pstmt.addBatch();
	        }
	        
	        pstmt.executeBatch();
	        con.commit();
	    }
	    finally {
	        if (stmt != null) {
                stmt.close();
	        }
	        if (pstmt != null) {
	            pstmt.close();
	        }
	    }
	}
	
	/**
	 * Insert missing technology ('RS') into purge defaults
	 * @param con
	 * @throws SQLException
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void insertMissingPurgeInfo(final Connection con) throws SQLException, JDOMException, IOException {
		// Replaces the RS purge rows with one row per shared purge default, using the same level,
		// time-to-keep and partition mapping as insertDummyPurgeInfo and a PWII id of 0;
		// technology-specific purge defaults are not read.
		String tech = RS;
		
		SettingsHandler st = new SettingsHandler();
		Element defaultsElement = st.getElement("purge\\defaults");
		List<Element> defaults = XmlUtility.getChildren(defaultsElement);
		
		String summaryLevel;
		String summaryLevelName;

		Statement stmt = null;
		PreparedStatement pstmt = null;
		
		try {
		    stmt = con.createStatement();
		    // The delete runs before the batch, so running this again replaces the RS rows instead
		    // of adding to them.
		    stmt.execute("DELETE FROM PS_PWPI_PURGE_INFORMATION WHERE PWPI_TECHNOLOGY='" + tech + "'");
		    pstmt = con.prepareStatement("INSERT INTO PS_PWPI_PURGE_INFORMATION (PWPI_PWII_ID,PWPI_SUMMARY_LEVEL,PWPI_TIME_TO_KEEP, PWPI_TECHNOLOGY,PWPI_PARTITION_LEVEL) VALUES (?,?,?,?,?)");
		    
    		for(int j=0;j<defaults.size();j++) {
    			int k=0;
				pstmt.setInt(++k,0);
				summaryLevelName = defaults.get(j).getName();
				summaryLevel = EnhancedString.upper(summaryLevelName);
            	pstmt.setInt(++k,StatisticsTable.getLevelEnum(summaryLevel));
				pstmt.setInt(++k,Integer.parseInt(defaults.get(j).getText()));
				pstmt.setString(++k,tech);
				if (summaryLevel.equals("T"))
				   pstmt.setString(5,"D");
				else if (summaryLevel.equals("H"))
				   pstmt.setString(5,"W");
				else 
				   pstmt.setString(5,"M");
				pstmt.addBatch();
            }
		    
    		pstmt.executeBatch();
    		con.commit();
		}
		finally{
			if (stmt != null) {
		        stmt.close();		        
			}
			if (pstmt != null) {
		        pstmt.close();
			}
		}
	}
	
	/**
	 * Makes JEIS_INVOCATION_PATH a nullable varchar(3000) in three JE baseline tables, but only
	 * when dbmsType equals mssql exactly (a case-sensitive match); a null dbmsType throws
	 * NullPointerException.
	 */
	public static synchronized void  alterJeBaselineTables(Connection con, final String dbmsType) throws SQLException
    ,ConnectionPoolException {
	    PreparedStatement pstmt = null;
	    try {
	        if ( !dbmsType.equals("mssql") )
	        {
	            return;
	        }
            final String ALTER_COLUMN_TO_NULLABLE = " ALTER COLUMN JEIS_INVOCATION_PATH varchar(3000) NULL";
	        // The tables are altered one at a time; if one statement fails, the tables after it
	        // are not attempted.
	        pstmt = con.prepareStatement("ALTER TABLE PW_JEIS_HOT_SPOTS_B" + ALTER_COLUMN_TO_NULLABLE);
	        pstmt.executeUpdate();
	        pstmt = con.prepareStatement("ALTER TABLE PW_JEIS_INVOC_ENTRY_STAT_B" + ALTER_COLUMN_TO_NULLABLE);
	        pstmt.executeUpdate();
            pstmt = con.prepareStatement("ALTER TABLE PW_JEIS_INVOCATIONS_STAT_B" + ALTER_COLUMN_TO_NULLABLE);
	        pstmt.executeUpdate();
	        con.commit();
	        pstmt.close();
	    }
	    catch(SQLException sqle) {
	        if (pstmt != null)
	            pstmt.close();
	        
	        // Ignore error code 4902
	        if (sqle.getErrorCode() == 4902)
	            return; 
	        	
	        // Any error code other than 4902 is rethrown to the caller.
	        throw sqle;
	    }
	}
	
	/**
	 * Installs the defaults on the pw connection from ConnectionManager, then prints the two
	 * progress lines; if install throws, nothing is printed and the exception leaves main.
	 */
	public static void main(String[] args) throws Exception {
		Connection con1 = ConnectionManager.getInstance().getConnection("pw");
		PwSchemaDefaults sd = new PwSchemaDefaults();
		sd.install(con1);
		System.out.println("+PROGRESS");
		System.out.println("+100 100");

	}

}
