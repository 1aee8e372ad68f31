/*
 * Runs the native tuner STATS batch for one database instance and, when it reports success, copies
 * the tuner's instance-statistics rows into a load stream. It first reads the last loaded
 * timestamp of each history table from the PW server. It then queries each of seventeen source
 * tables on the production server for active rows newer than that time and passes them through
 * LoadData into one LoadBuilder. An optional segment-statistics job writes to the same builder
 * before the stream is flushed. The stmt field is shared: getInstStatTableData opens it and
 * executeLogic closes it after each table, and every failure sets errorCode and errorMessageText
 * before the exception is rethrown.
 */
package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.TunerWrapper;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.loader.LoadBuilder;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public final class PssBatchInstStat extends PssBatchJob {
	/**
	 * Source tables on the production server; entry i is read with selectStmt[i] and loaded into
	 * targetTables[i], so the order of this array, targetTables and selectStmt must stay matched.
	 */
	private static final String[] srcTables = {"PS_ORDI_V_DISPATCHER_PREV","PS_ORQU_V_QUEUE_PREV","PS_ORFV_STAT_FILE_VIEW_PREV","PS_ORLA_V_LATCH_PREV","PS_ORLI_V_LIBRARYCACHE_PREV","PS_ORPQ_V_PQ_SYSSTAT_PREV","PS_ORRO_V_ROLLSTAT_PREV","PS_ORRW_V_ROWCACHE_PREV",
		"PS_ORSE_V_SYSTEM_EVENT_PREV","PS_ORSG_V_SGASTAT_PREV","PS_ORPG_V_PGASTAT_PREV","PS_OROT_V_OSSTAT_PREV","PS_ORTM_V_SYS_TIME_MODEL_PREV","PS_ORSY_V_SYSSTAT_PREV","PS_ORWA_V_WAITSTAT_PREV","PS_ORLC_V_LICENSE_PREV",
		"PS_ORBS_V_BUFF_POOL_STATS_PREV"};
	/**
	 * History table names used both as rowset names in the load stream and as keys in
	 * PS_PWTR_TABLE_RANGE; position i pairs with srcTables[i].
	 */
	private static final String[] targetTables = {"PW_ORDI_V_DISPATCHER_H","PW_ORQU_V_QUEUE_H","PW_ORFV_STAT_FILE_VIEW_H","PW_ORLA_V_LATCH_H","PW_ORLI_V_LIBRARYCACHE_H","PW_ORPQ_V_PQ_SYSSTAT_H","PW_ORRO_V_ROLLSTAT_H","PW_ORRW_V_ROWCACHE_H",
		"PW_ORSE_V_SYSTEM_EVENT_H","PW_ORSG_V_SGASTAT_H","PW_ORPG_V_PGASTAT_H","PW_OROT_V_OSSTAT_H","PW_ORTM_V_SYS_TIME_MODEL_H","PW_ORSY_V_SYSSTAT_H","PW_ORWA_V_WAITSTAT_H","PW_ORLC_V_LICENSE_H",
		"PW_ORBS_BUFF_POOL_STATS_H"};

	/**
	 * Production-server connection, held in a field across the table loop so the failure handler
	 * can return it to the pool.
	 */
	private Connection conn = null;
	/**
	 * Statement shared by getInstStatTableData, which creates it, and executeLogic, which closes
	 * it once a table's rows are read and then sets it back to null.
	 */
	private Statement stmt = null;
	/**
	 * Reset before each table and set by LoadData once the rowset header is added; the failure
	 * handler reads it to decide whether an empty rowset is still needed.
	 */
	private boolean isRowsetAdded;

	public PssBatchInstStat() {
		super("PssBatchInstStat", true);
	}

	/**
	 * Loads data only when the tuner returns 0; any other status sets ERR_TUNER_BATCH_FAILED and
	 * an error text, and the method returns without throwing.
	 */
	protected void executeLogic(OutputStream os) throws Exception {
		myLogger.fine("Started");
		String tunerCmd = "STATS";
		int tunerStatus;
		TunerWrapper tunerWrapper = new TunerWrapper();

		// The returned status picks the branch below, where 0 means success and anything else
		// means failure.
		tunerStatus = tunerWrapper.runBatch(hostName, sid, databaseId, tunerCmd, additionalProperties, NativeProcessController.PssBatchInstStat);

/*  At most 3 tries */

		myLogger.fine("Run Status=" + tunerStatus + " (0 is OK Any Other Number Is Not)");

		if (tunerStatus == 0) {
			tunerWrapper.deleteTunerBatchErrorFile();
			int tblIdx;
			String lastLoad, segPattern;
			Connection pwConn;
			ConnectionPoolException cpe;
			// Selects the last end timestamp of every target table for this instance; a null
			// PWTR_END_TIMESTAMP becomes 01-01-1990, formatted as dd/mm/yyyy HH24:mi:ss to match
			// the to_date mask used in the source selects.
			StringBuffer pwSelect = new StringBuffer("SELECT to_char(nvl(PWTR_END_TIMESTAMP,to_date('01-01-1990','DD-MM-YYYY')), 'dd/mm/yyyy HH24:mi:ss') lastload, PWTR_TABLE_NAME FROM PS_PWTR_TABLE_RANGE WHERE PWTR_PWII_ID = ").append(this.instanceId).append(" AND PWTR_TABLE_NAME in(");			
			for(tblIdx = 0; tblIdx < targetTables.length; tblIdx++)
				pwSelect.append("'").append(targetTables[tblIdx]).append("',");
			
			// Every table name is appended with a trailing comma, so the last character is always
			// a comma; replacing it closes the IN list, e.g. "IN('A','B'," becomes "IN('A','B')".
			pwSelect.replace(pwSelect.length() - 1, pwSelect.length(), ")");

			try {
				pwConn = ConnectionManager.getInstance().getConnection("pw");
			} catch (ConnectionPoolException e) {
				cpe = e;
				myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, cpe);
				this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
				this.errorMessageText = "Unable to get Connection to the PW server. Received the following exception: " + cpe.getMessage();
				throw cpe;
			}
			// Reuses the shared stmt field; it is closed and cleared below before any production
			// query opens a new one.
			stmt = pwConn.createStatement();
			ResultSet rs = stmt.executeQuery(pwSelect.toString());
			HashMap<String, String> hm = new HashMap<String, String>();
			
			//collect the last load time of each target table
			while (rs.next()) {
				// Keyed by table name with the formatted timestamp as value; a table with no row
				// in PS_PWTR_TABLE_RANGE is simply absent from the map.
				hm.put(rs.getString(2), rs.getString(1));
			}
			rs.close();
			stmt.close();
			stmt = null;

			try {
				// The PW connection is needed only for this lookup and is returned before the
				// production connection is taken.
				freeConnection(pwConn);
			} catch (ConnectionPoolException e) {
				cpe = e;
				myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, cpe);
				this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
				this.errorMessageText = "Unable to free Connection to the PW. Received the following exception: " + cpe.getMessage();
				throw cpe;
			}			
			
			segPattern = " where row_type='A' and time_slice_start_day-1/24 > to_date('"; // keep action for active buckets only.
			
			//create the sql statements to be passed to the target array
			String[] selectStmt = {
				"SELECT " + this.instanceId + " as ORDI_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORDI_TIMESTAMP, network as ordi_network_id, MESSAGES as ORDI_MESSAGES_SUM, BYTES as ORDI_BYTES_SUM, BREAKS as ORDI_BREAKS_SUM,IDLE*10 as ORDI_IDLE_SUM, BUSY*10 as ORDI_BUSY_SUM FROM ",
			    "SELECT " + this.instanceId + " as ORQU_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORQU_TIMESTAMP, network as orqu_network_id, wait as ORQU_WAIT_SUM,totalq as ORQU_TOTALQ_SUM FROM ",
			    "SELECT " + this.instanceId + " as ORFV_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORFV_TIMESTAMP,   ts as orfv_ts_id, name as orfv_file_id, FILE_TYPE as ORFV_FILE_TYPE, PYR as ORFV_PYR_SUM,  PYW as ORFV_PYW_SUM,  PRT*10 as ORFV_PRT_SUM,  PWT*10 as ORFV_PWT_SUM,  PBR as ORFV_PBR_SUM,  PBW as ORFV_PBW_SUM from ",
			    "SELECT " + this.instanceId + " as ORLA_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORLA_TIMESTAMP,  LATCH# as ORLA_LATCH_NUM,  LEVEL# as ORLA_LEVEL_NUM,  name as orla_latch_id,  GETS as ORLA_GETS_SUM, MISSES as ORLA_MISSES_SUM, SLEEPS as ORLA_SLEEPS_SUM, IMMEDIATE_GETS as ORLA_IMMEDIATE_GETS_SUM, IMMEDIATE_MISSES as ORLA_IMMEDIATE_MISSES_SUM, WAITERS_WOKEN as ORLA_WAITERS_WOKEN_SUM,  WAITS_HOLDING_LATCH as ORLA_WAITS_HOLDING_LATCH_SUM,  SPIN_GETS as ORLA_SPIN_GETS_SUM, SLEEP1 AS ORLA_SLEEP1_SUM, SLEEP2 AS ORLA_SLEEP2_SUM, SLEEP3 AS ORLA_SLEEP3_SUM, SLEEP4 AS ORLA_SLEEP4_SUM, SLEEP5 AS ORLA_SLEEP5_SUM, SLEEP6 AS ORLA_SLEEP6_SUM, SLEEP7 AS ORLA_SLEEP7_SUM, SLEEP8 AS ORLA_SLEEP8_SUM, SLEEP9 AS ORLA_SLEEP9_SUM, SLEEP10 AS ORLA_SLEEP10_SUM, SLEEP11 AS ORLA_SLEEP11_SUM, WAIT_TIME/10000 AS ORLA_WAIT_TIME_SUM from ",
			    "SELECT " + this.instanceId + " as ORLI_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORLI_TIMESTAMP,  namespace as orli_namespace_id,  GETS as ORLI_GETS_SUM, GETHITS as ORLI_GETHITS_SUM,  GETHITRATIO as ORLI_GETHITRATIO_SUM,  PINS as ORLI_PINS_SUM, PINHITS as ORLI_PINHITS_SUM,  PINHITRATIO as ORLI_PINHITRATIO_SUM,  RELOADS as ORLI_RELOADS_SUM,  INVALIDATIONS as ORLI_INVALIDATIONS_SUM,  DLM_LOCK_REQUESTS as ORLI_DLM_LOCK_REQUESTS_SUM,  DLM_PIN_REQUESTS as ORLI_DLM_PIN_REQUESTS_SUM, DLM_PIN_RELEASES as ORLI_DLM_PIN_RELEASES_SUM, DLM_INVALIDATION_REQUESTS as ORLI_DLM_INVALID_REQUESTS_SUM, DLM_INVALIDATIONS as ORLI_DLM_INVALIDATIONS_SUM  FROM ",
			    "SELECT " + this.instanceId + " as ORPQ_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORPQ_TIMESTAMP,  statistic as orpq_statistic_id,  VALUE as ORPQ_VALUE_SUM FROM ",
			    "SELECT " + this.instanceId + " as ORRO_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORRO_TIMESTAMP,  segment_name as orro_segment_id,  USN as ORRO_USN,  EXTENTS as ORRO_EXTENTS_SUM,  RSSIZE as ORRO_RSSIZE_SUM, WRITES as ORRO_WRITES_SUM, XACTS as ORRO_XACTS_SUM,  GETS as ORRO_GETS_SUM, WAITS as ORRO_WAITS_SUM,  OPTSIZE as ORRO_OPTSIZE_SUM,  HWMSIZE as ORRO_HWMSIZE_SUM,  SHRINKS as ORRO_SHRINKS_SUM,  WRAPS as ORRO_WRAPS_SUM,  EXTENDS as ORRO_EXTENDS_SUM,  AVESHRINK as ORRO_AVESHRINK_SUM,  AVEACTIVE as ORRO_AVEACTIVE_SUM,  status as orro_status_id,  CUREXT as ORRO_CUREXT_SUM, CURBLK as ORRO_CURBLK_SUM  FROM ",
			    "SELECT " + this.instanceId + " as ORRW_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORRW_TIMESTAMP,  CACHE# as ORRW_CACHE_NUM,  type as orrw_cache_type_id, SUBORDINATE# as ORRW_SUBORDINATE_NUM,  parameter as orrw_parameter_id,  COUNT as ORRW_COUNT_SUM,  USAGE as ORRW_USAGE_SUM,  FIXED as ORRW_FIXED_SUM,  GETS as ORRW_GETS_SUM, GETMISSES as ORRW_GETMISSES_SUM,  SCANS as ORRW_SCANS_SUM,  SCANMISSES as ORRW_SCANMISSES_SUM, SCANCOMPLETES as ORRW_SCANCOMPLETES_SUM,  MODIFICATIONS as ORRW_MODIFICATIONS_SUM,  FLUSHES as ORRW_FLUSHES_SUM,  DLM_REQUESTS as ORRW_DLM_REQUESTS_SUM, DLM_CONFLICTS as ORRW_DLM_CONFLICTS_SUM,  DLM_RELEASES as ORRW_DLM_RELEASES_SUM  FROM  ",
			    "SELECT " + this.instanceId + " as ORSE_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORSE_TIMESTAMP,  EVENT_SEQ# as ORSE_EVENT_SEQ_NUM, event_name as orse_event_id, TOTAL_WAITS as ORSE_TOTAL_WAITS_SUM,  TOTAL_TIMEOUTS as ORSE_TOTAL_TIMEOUTS_SUM, TIME_WAITED as ORSE_TIME_WAITED_SUM  FROM ",
			    "SELECT " + this.instanceId + " as ORSG_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORSG_TIMESTAMP,  pool as orsg_pool_id, name as orsg_sga_component_id,  BYTES as ORSG_BYTES_AVG FROM ",
			    "SELECT " + this.instanceId + " as ORPG_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORPG_TIMESTAMP,  name as orpg_name_id, VALUE_AVG as ORPG_VALUE_AVG, VALUE_SUM as ORPG_VALUE_SUM FROM ",
				"SELECT " + this.instanceId + " as OROT_PWII_INSTANCE_ID,time_slice_start_day-1/24 as OROT_TIMESTAMP,  stat_name as OROT_STAT_NAME_ID, osstat_id as OROT_OSSTAT_ID,  VALUE as OROT_VALUE_SUM FROM ",
				"SELECT " + this.instanceId + " as ORTM_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORTM_TIMESTAMP,  stat_name as ORTM_STAT_NAME_ID, stat_id as ORTM_STAT_ID,  VALUE as ORTM_VALUE_SUM FROM ",
				"SELECT " + this.instanceId + " as ORSY_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORSY_TIMESTAMP,  statistic# as ORSY_STATISTIC_NUM, name as orsy_statistic_id, class as orsy_class, VALUE as ORSY_VALUE_SUM FROM ",
			    "SELECT " + this.instanceId + " as ORWA_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORWA_TIMESTAMP,  class as orwa_class_id,  COUNT as ORWA_COUNT_SUM,  TIME as ORWA_TIME_SUM FROM ",
			    "SELECT " + this.instanceId + " as ORLC_PWII_INSTANCE_ID,time_slice_start_day-1/24 as ORLC_TIMESTAMP,  SESSIONS_HIGHWATER as ORLC_SESSIONS_HIGHWATER_AVG FROM ",
				"SELECT " + this.instanceId + " as ORBS_PWII_INSTANCE_ID, TIME_SLICE_START_DAY-1/24 as ORBS_TIMESTAMP, ID as ORBS_ID, name as	orbs_buffer_pool_id, BLOCK_SIZE as ORBS_BLOCK_SIZE, SET_MSIZE as ORBS_SET_MSIZE_SUM, CNUM_REPL as ORBS_CNUM_REPL_SUM, CNUM_WRITE as ORBS_CNUM_WRITE_SUM, CNUM_SET as ORBS_CNUM_SET_SUM, BUF_GOT	as ORBS_BUF_GOT_SUM,  SUM_WRITE as ORBS_SUM_WRITE_SUM, SUM_SCAN as ORBS_SUM_SCAN_SUM, FREE_BUFFER_WAIT as ORBS_FREE_BUFFER_WAIT_SUM, WRITE_COMPLETE_WAIT as ORBS_WRITE_COMPLETE_WAIT_SUM, BUFFER_BUSY_WAIT as ORBS_BUFFER_BUSY_WAIT_SUM, FREE_BUFFER_INSPECTED as ORBS_FREE_BUFF_INSPECTED_SUM, DIRTY_BUFFERS_INSPECTED	as ORBS_DIRTY_BUFF_INSPECTED_SUM, DB_BLOCK_CHANGE as ORBS_DB_BLOCK_CHANGE_SUM, DB_BLOCK_GETS as ORBS_DB_BLOCK_GETS_SUM, CONSISTENT_GETS as ORBS_CONSISTENT_GETS_SUM, PHYSICAL_READS as ORBS_PHYSICAL_READS_SUM, PHYSICAL_WRITES as ORBS_PHYSICAL_WRITES_SUM FROM "};

			// Completes each select with its source table and a filter on active rows;
			// time_slice_start_day-1/24 moves the slice start back one hour, the same value stored
			// as the timestamp column, so only rows later than the last loaded timestamp are
			// selected.
			for (int i = 0; i < selectStmt.length; ++i) {

				if((lastLoad = hm.get(targetTables[i])) == null)
				{
					// Same fallback as the nvl default in the lookup query, so a table that was
					// never loaded gets all of its active rows.
					lastLoad = "01/01/1990 00:00:00";
				}
				selectStmt[i] += srcTables[i] + " where row_type='A' and time_slice_start_day-1/24 > to_date('" + lastLoad + "', 'dd/mm/yyyy HH24:mi:ss')";
			}

			myLogger.fine("Instatiating LoadBuilder");
			// The builder writes to the caller's stream; lbCreated records that it now exists.
			this.lb = new LoadBuilder(os);
			lbCreated = true;

			try {
				// Production connections are keyed by sid and host joined with a hyphen, e.g. sid
				// ORCL on host db1 gives "ORCL-db1".
				conn = ConnectionManager.getInstance().getConnection(this.sid + "-" + this.hostName);
			} catch (ConnectionPoolException e2) {
				cpe = e2;
				myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, cpe);
				this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
				this.errorMessageText = "Unable to get Connection to the Production server (" + this.sid + "-" + this.hostName + "). Received the following exception: " + cpe.getMessage();
				throw cpe;
			}			
			rs = null;
			
			// Tables are loaded one at a time in array order; the first failure ends the loop and
			// aborts the whole job.
			for (tblIdx = 0; tblIdx < srcTables.length; tblIdx++) {
				// Extract data from the source views (on the target server)
				try {
					isRowsetAdded = false;
					rs = getInstStatTableData(selectStmt[tblIdx], srcTables[tblIdx], conn);
					LoadData(rs, os, targetTables[tblIdx], this.lb);
				} catch (Exception e3) {
					// An empty rowset with null columns is added only when LoadData had not
					// already added one, so a failed table never gets two rowsets.
					if (!isRowsetAdded)
						this.lb.addRowset(targetTables[tblIdx],null); // register an empty rowset for the failed table
					Exception ex = e3;
					myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, ex);
					this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
					this.errorMessageText = "ERROR: Batch Job Internal Error";

					// The normal cleanup after the loop is skipped on this path, so this
					// iteration's result set, statement and the production connection are released
					// here before rethrowing.
					if (rs != null)
						try { rs.close(); } catch (SQLException e) {}
					if (stmt != null)
					{
						try { stmt.close(); } catch (SQLException e) {}
					}
					if (conn != null)
						freeConnection(conn);

					throw ex;
				}

				myLogger.fine("After loadDate, before free connection");
				// free resources
				try { rs.close(); } catch (SQLException e) {}
				// Closing per table means only one statement is open on the production connection
				// at a time.
				try {
					stmt.close();
	 				stmt = null;
				} catch (SQLException e) {}
			}

			try {
				freeConnection(conn);
			} catch (ConnectionPoolException e) {
				cpe = e;
				myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, cpe);
				this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
				this.errorMessageText = "Unable to free Connection to the Production server (" + this.sid + "-" + this.hostName + "). Received the following exception: " + cpe.getMessage();
				throw cpe;
			}
			// readAdditionalInputProperties always sets this key, defaulting to "1"; zero or a
			// negative value skips segment statistics, and a non-numeric value makes parseInt
			// throw.
			int segstatFreq = Integer.parseInt(additionalProperties.getProperty("collect-seg-stat"));
			if(segstatFreq > 0)
			{
				//check oracle version on the traget server
				GlobalParams globalParams = GlobalParamsMgr.getParams(this.hostName, this.sid);
				String sVer = globalParams.getParam("oracle-version-vvr",globalParams.getParam("connection.version")); 
				// The version must parse as an integer and, per the check below, 9.2 is written as
				// 92, e.g. "102" passes and "81" does not.
				int oraVer = Integer.parseInt(sVer);
				
				//collect segment stat only if the db oracle version is 9.2 or later
				if(oraVer >= 92)
				{
					//create an object and run its logic to collect segment stat
					PssBatchSegmentStatistics segstat = new PssBatchSegmentStatistics();
					// The segment job receives this job's host, sid, instance, properties, logger
					// and LoadBuilder, so its rowsets go into the same stream ahead of the single
					// flush below.
					segstat.setHostName(this.hostName);
					segstat.setSid(this.sid);
					segstat.setInstanceId(instanceId);
					segstat.setAdditionalPropertiesStr(additionalProperties);
					segstat.setMyLogger(myLogger);
					segstat.setLB(this.lb);
					segstat.executeLogic(os);
				}
			}
			// Reached only on full success; every failure path throws before this point.
			this.lb.flushStream();
			myLogger.fine("Finished");			
		} else {
			this.errorCode = InspectConstants.ERR_TUNER_BATCH_FAILED;
			// The tuner's own error text is used only when it is non-null and non-empty; otherwise
			// a generic message names the database, sid, host and instance.
			String batchError = tunerWrapper.getBatchErrorMessage();
			if (batchError != null){
				if (!batchError.equals("")){
					this.errorMessageText = batchError;
				}
				else
					this.errorMessageText = "pss_tuner failed abnormally for "+this.databaseId+" statistics "
					+ "calculation, check tuner logs/traces. sid="+this.sid+", host="+this.hostName+", "
					+ "instance id="+this.instanceId;
			}
			else
				this.errorMessageText = "pss_tuner failed abnormally for "+this.databaseId+" statistics "
				+ "calculation, check tuner logs/traces. sid="+this.sid+", host="+this.hostName+", "
				+ "instance id="+this.instanceId;
		}
	}

	/**
	 * The null check lets cleanup paths pass a connection that was never obtained.
	 */
	private void freeConnection(Connection conn) throws ConnectionPoolException {
		if (conn == null) {
			return;
		}
		ConnectionManager.getInstance().freeConnection(conn);
	}

	/**
	 * Adds one rowset to lb named targetTable, whose columns are the result set's column names in
	 * order, then adds one row per result row with every value read as a string; rs is read to the
	 * end but is not closed here.
	 */
	private void LoadData(ResultSet rs, OutputStream os, String targetTable, LoadBuilder lb) throws Exception {
		String val;
		int colCounter;
		ResultSetMetaData rsm;
		java.util.List<Object> columns;

		/* Load the data into the build */

		try {
			myLogger.fine("getting metadata " + os);
			rsm = rs.getMetaData();
			myLogger.fine("getting column count from rsm " + rsm);
			colCounter = rsm.getColumnCount();
			myLogger.fine("building columns and starting loop " + colCounter);
			columns = new ArrayList<Object>(colCounter);

			for (int counter = 1; counter <= colCounter; ++counter) {
				columns.add(rsm.getColumnName(counter));
			}
			myLogger.fine("columns added to builder");
			// After this call a rowset exists for the table, so the flag below stops the caller
			// from adding an empty one if a later row fails.
			lb.addRowset(targetTable, columns);
			isRowsetAdded = true;
			// One list is cleared and refilled for every row instead of being created per row.
			java.util.List<Object> row = new ArrayList<Object>(colCounter);
			myLogger.fine("going over all rows");

			while (rs.next()) {
				row.clear();

				for (int counter = 1; counter <= colCounter; ++counter) {
					val = rs.getString(counter);
					int colType = rsm.getColumnType(counter);
				    // Only character columns are filtered, because other values read as strings
				    // cannot hold XML-illegal characters.
				    if(colType == java.sql.Types.VARCHAR || colType == java.sql.Types.CHAR)
				    	val = replaceIllegalCharacters(val);
					row.add(val);
				}
				lb.addRowToRowset(row);
			}
		} catch (Exception ex) {
			myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, ex);
			myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, new Object[]{"Failed to select rows (Instance Statistics) for table", targetTable});
			this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
			this.errorMessageText = "Failed to populate the Load Builder(Instance Statistics) for table " + targetTable + ". Receieved the following error: " + ex.getMessage();

			// Errors are logged and recorded here, then rethrown so executeLogic can release its
			// resources and stop the job.
			throw ex;
		}
		myLogger.fine("all rows added");
	}

	// Runs statement to select rows to be loaded
	private ResultSet getInstStatTableData(String selectStmt,String srcTable,Connection conn)
			throws Exception {
		ResultSet rs = null;

		try {
			// The new statement is kept in the shared stmt field, so the caller can close it after
			// reading the returned result set.
			stmt = conn.createStatement();
			// GLOBAL_NAMES is set to FALSE for this session on the same statement before the
			// select runs.
			stmt.executeUpdate("ALTER SESSION SET GLOBAL_NAMES=FALSE");
			myLogger.finer(selectStmt);
			rs = stmt.executeQuery(selectStmt);
			myLogger.finer("rows selected from " + srcTable);
		} catch (Exception ex) {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}

			// On failure the statement is closed and cleared here, so the caller's handler finds
			// stmt null and does not close it again.
			if (stmt != null)
				try {
					stmt.close();
					stmt = null;
				} catch (SQLException e) {
				}
			myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, ex);
			myLogger.severe("5000952", ERROR_TEXT, new Object[]{this.sid, this.hostName}, new Object[]{"Failed to select rows (Instance Statistics) from table for select statement", srcTable, selectStmt});
			this.errorCode = InspectConstants.ERR_INTERNAL_ERROR;
			this.errorMessageText = "Failed to select rows (Instance Statistics) for table " + srcTable + " for select statement " + selectStmt + ". Receieved the following error: " + ex.getMessage();

			throw ex;
		}

		return rs;
	}

	protected void readAdditionalInputProperties(Element rootElement) {

		// A fresh Properties object replaces any earlier one; each key is set only when its
		// attribute is present, except collect-seg-stat.
		this.additionalProperties = new Properties();
		String loadPreciseStmts = rootElement.getAttributeValue("LOAD_PSS_STATEMENTS");

		if (loadPreciseStmts != null) {
			additionalProperties.setProperty("pss_pw_load_precise", loadPreciseStmts);
		}

		String collectSegStat = rootElement.getAttributeValue("COLLECT-SEG-STAT");
		if(collectSegStat != null)
		{
			additionalProperties.setProperty("collect-seg-stat", collectSegStat);
		}
		else
			this.additionalProperties.setProperty("collect-seg-stat",String.valueOf("1"));		// default is to collect 
		
		String maxLoad = rootElement.getAttributeValue("MAX-LOAD");
		if(maxLoad != null)
		{
			additionalProperties.setProperty("max-load", maxLoad);
		}

		String userSegs = rootElement.getAttributeValue("LOAD-SEGMENTS");
		if(userSegs != null)
		{
			additionalProperties.setProperty("user-segments", userSegs);
		}
	}
	
	/**
	 * Replaces every character that may not appear in an XML document with '?'.
	 **/
	private String replaceIllegalCharacters(String src) {
		// Null values, as read from SQL NULL columns, pass through unchanged.
		if (src == null) {
			return src;
		}

		// The output has the same length as the input because each char maps to exactly one char.
		StringBuffer dest = new StringBuffer(src.length());
		for (int chrIdx=0; chrIdx < src.length(); chrIdx++) {
			char chr = src.charAt(chrIdx);
			dest.append(isIllegalChar(chr) ? '?' : chr);
		}
		return dest.toString();
	}

	/**
	* A character is legal if it may appear in an XML document. 
	* Legal char should:
	* 1 not contain low-surrogate and high-surrogate characters (0xDC00 to 0xDFFF and 0xD800 to 0xDBFF)
	* 2 not contain 0xFFFE and 0xFFFF
	* 3 not contain below chars: 0x0 - 0x1F except TAB and LF and CR 0x9, 0xA, 0xD
	* @param c - char
	* @return boolean - true for illegal char
	**/
	private boolean isIllegalChar(char c) {
		// Java uses UTF-16 to store strings inside
		if ((c <= 0x1F || c >= 0xD800) && (c <= 0xDFFF || c >= 0xFFFE)) {
			// The outer test keeps only chars in 0x00-0x1F, 0xD800-0xDFFF or 0xFFFE-0xFFFF; e.g.
			// 0x0B passes it and is illegal, 0x09 passes it but is allowed, and 0xE000 fails it
			// and is legal.
			if (c <= 0x1F) {
				return (c != 0x9 && c != 0xA && c != 0xD);
			} else {
				// Each half of a surrogate pair counts as illegal on its own, so a supplementary
				// character becomes two '?' characters.
				return c <= 0xDFFF && c >= 0xD800 || c >= 0xFFFE;
			}
		}
		return false;
	}

	/**
	 * Callers pass the sid and then the host name for its two %s placeholders.
	 */
	private static final String ERROR_TEXT = "Instance Statistics Batch Load Error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.";
}
