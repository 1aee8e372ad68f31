/*
 * Runs the scheduled Performance Warehouse maintenance as a reusable task and picks a weekly or a
 * daily routine by the alarm id the task was built with. runTask opens one pool connection into
 * m_con and picks the Oracle or SQL Server MaintainDB implementation from that connection's pool
 * type. It then reads control values from the instance process parameters and from the registry,
 * and calls the private steps in a fixed order; several of these steps open their own job history
 * in m_jobGroup. The connection and manager fields are shared by those steps and are given back in
 * releaseResources after the run. autoRepair is static and, when given nulls, opens its own
 * connection and implementation.
 */
package com.sydalia.pw.maintain;

import com.sydalia.pw.manager.StartWarehouse;
import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.verify.WarehouseIVP;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DeleteChunk;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.dbms.utils.SQLScriptHandler;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class performs the routine maintenance procedures that should run on
 * schedule in order for Performance Warehouse to operate properly.
 */
public class Maintain extends ReusableTask
{
	// Logging
	protected final static Logger logger = LogService.loadLogger(
			"com.sydalia.pw.maintain", null, "PW", "FP", null, null, false, null);

	public static boolean isCleanUpRunning = false;

	/**
	 * Alarm id that marks the weekly run: runTask takes the weekly branch only when m_alarmId
	 * equals it, and getParameters always loads the process parameters stored under this id, even
	 * on the daily run.
	 */
	public static final int MAINTAIN_ALARM_ID = 7;
		
	/**
	 * Registry keys under PROCESSES_URL whose boolean values switch statistics gathering on the
	 * daily and weekly runs; a missing key leaves gathering on.
	 */
	public static final String GATHER_DAILY_STATS = "gather-daily-stats";
	public static final String GATHER_WEEKLY_STATS = "gather-weekly-stats";
	public static final String PROCESSES_URL = "registry/products/pw/maintain/processes/";
	/**
	 * Mode strings passed to MaintainDB.maintainIndexes.
	 */
	public static final String WEEKLY = "WEEKLY";
	public static final String DAILY = "DAILY";

	/**
	 * Job history of the delete-tables step; clearDeletedInstancesData also marks it failed when
	 * it is set, so the two steps share it.
	 */
	private JobHistory jh = null;
	/**
	 * Pool manager and connection for the current run, set at the start of runTask and given back
	 * by releaseResources.
	 */
	private ConnectionManager m_cm = null;
	private Connection m_con = null;
	
	//Constructor - declares this to be a reusable task
	public Maintain(int weekday, int hour, int mintues, int seconds,
			String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout) 
	{
		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, 
				threadGroup, timeout);
	}
	
	/**
	 * Deletes old job-group and job-history rows and, on partitioned schemas, drops old
	 * job-history and IVP partitions, all under its own DELETE TABLES job history. SAVE-JOBS-TIME
	 * is a number of days: with "30", rows that began more than 30 days ago are deleted unless
	 * their job id is still listed in PS_PWSE_SCHEDULED_EVENTS. A missing value fails the job and
	 * throws, but every exception here is logged and swallowed, so runTask goes on with its next
	 * steps.
	 */
	private void deleteTables(HashMap<String, String> params, MaintainDB analyze)
	{
		try {
			jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "INTERNAL", "DELETE TABLES");
			String timeToKeep = params.get("SAVE-JOBS-TIME");
			// IVP retention is read separately and is used only for the partitioned IVP tables
			// below.
			String ivpTimeToKeep = WarehouseIVP.getIvpTimeToSave();
			if (timeToKeep == null) {
				jh.updateJobFailed(logger.getMSGTranslation("2000338", 
						null, new Object[]{"SAVE-JOBS-TIME"}));
				throw new InfraException(null,
						logger.getMSGTranslation("2000338", 
								null, new Object[]{"SAVE-JOBS-TIME"}));
			}
			
			((ConnectionTimestamp)m_con).setActivatePres(true);

			// delete PW_PWJG_JOB_GROUP records
			String whereClause = " PWJG_BEGIN_TIMESTAMP < {pss dateadd(DAY,-" + timeToKeep
					+ ",{pss getdate()})} and PWJG_ID not in (select PWSE_JOB_ID "
					+ "from PS_PWSE_SCHEDULED_EVENTS)";
			// Job groups are always deleted row by row in chunks of 1000; job history is deleted
			// this way only without partitions, and on a partitioned schema it is removed by
			// dropping partitions below.
			DeleteChunk.deleteInChunks(m_con, m_cm.getPoolType("pw"),
					"PW_PWJG_JOB_GROUP",
					whereClause, "PWJG_PWSE_ID",1000);
			if (!m_cm.isPWUsePartitions(m_con)) {
				// delete PW_PWJH_JOB_HISTORY records
				whereClause = "PWJH_BEGIN_TIMESTAMP < {pss dateadd(DAY,-" + timeToKeep
						+ ",{pss getdate()})} and PWJH_PWJG_ID not in "
						+ "(select PWSE_JOB_ID from PS_PWSE_SCHEDULED_EVENTS)";
				DeleteChunk.deleteInChunks(m_con, m_cm.getPoolType("pw"),
						"PW_PWJH_JOB_HISTORY",
						whereClause, "PWJH_PWSE_ID",1000);
				((ConnectionTimestamp)m_con).setActivatePres(false);
			}
			
			// take care of partitions.
			if(m_cm.isPWUsePartitions(m_con))
			{
				//delete PW_PWJH_JOB_HISTORY partitions
				analyze.deleteJobHistoryPartitionedData(timeToKeep);
				
				//delete IVP partitions
				analyze.deletePerformanceTablesPartitionedData(ivpTimeToKeep);
			}
			
			// Reached only when every delete succeeded; otherwise the catch marks the job failed
			// and ignores any second failure there.
			jh.finishJob();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "-1", "Unable to delete PW internal tables.", null, e);

			try {
				if (jh != null) {
					jh.updateJobFailed(e.getMessage());
				}
			} catch (Exception sqle) {}
		}
	}
	
	/**
	 * Runs index maintenance for the given mode when the DEFRAG-THRESHOLD
	 * parameter is below 100.
	 */
	private void maintainIndexes(HashMap<String, String> params, MaintainDB analyze, String mode) throws Exception
	{
		// get DEFRAG-THRESHOLD value from parameters
		String thresholdString = params.get("DEFRAG-THRESHOLD");
		// A missing DEFRAG-THRESHOLD throws, and a non-numeric value makes parseInt throw
		// NumberFormatException; both propagate to runTask and end the run.
		if (thresholdString == null) {
			throw new InfraException( null,
					logger.getMSGTranslation("2000338", null, new Object[]{"DEFRAG-THRESHOLD"} ) );
		}
		
		int threshold = Integer.parseInt(thresholdString);
		
		// if threshold is set to 100%, then do not perform index defrag
		if (threshold < 100)
		{
			// The threshold is a percent: with "30" the implementation gets 30 and the given mode,
			// while "100" or more skips index work entirely.
			analyze.maintainIndexes(threshold, mode);
		}
	}

	/**
	 * Gives the run's connection back to the "pw" pool and releases the manager; runTask calls it
	 * from its finally block, so it runs after success and failure alike. It does nothing when
	 * m_cm was never set.
	 */
	private void releaseResources()
	{
		if ( m_cm != null )
		{
			m_cm.freeConnection("pw", m_con);
			m_cm.release();
		}
	}
	
	/**
	 * Runs normalization-table maintenance unless CLEAR-NORM-TABLES is exactly "F", so a lowercase
	 * "f" still runs it, and a missing value throws. When the maintenance returns a job history id
	 * other than -1, that id is stored in m_jobHistoryId.
	 */
	private void maintainNormalizationTables(HashMap<String, String> paramsHash) throws
	ConnectionPoolException, PssInternalException
	{
		String shouldDelete = paramsHash.get("CLEAR-NORM-TABLES");
		if (shouldDelete == null)
			throw new InfraException(null, logger.getMSGTranslation("2000338", null,
					new Object [] {"CLEAR-NORM-TABLES"}));
		
		if (shouldDelete.equals("F"))
			return;
		
		MaintainNormalization mn = new MaintainNormalization(m_cm, m_con, m_jobGroup);
		long res =  mn.performNormalizationMaintain();
		if (res != -1)
		{
			m_jobHistoryId = res;
		}
	}
	
	/**
	 * Removes the data of deleted instances unless CLEAR-DATA is exactly "F". It uses
	 * ClearOracleData for Oracle and ClearMssqlData for both mssql and hsql, chosen by the PW
	 * database type. Any exception, a missing CLEAR-DATA included, is logged and handled here, so
	 * the run continues.
	 */
	private void clearDeletedInstancesData(HashMap<String, String> paramsHash) throws PssInternalException
	{
		try {
			ClearDBData clear = null;
			String shouldDelete = paramsHash.get("CLEAR-DATA");
			if (shouldDelete == null)
				throw new InfraException(null, logger.getMSGTranslation("2000338", null,
						new Object [] {"CLEAR-DATA"}));

			if (shouldDelete.equals("F"))
				return;
			
			if(DBType.getPWDBType().equalsIgnoreCase("oracle"))
			{
				clear = new ClearOracleData(m_con, m_jobGroup);
			}
			else if(DBType.getPWDBType().equalsIgnoreCase("mssql") || DBType.getPWDBType().equalsIgnoreCase("hsql"))
			{
				clear = new ClearMssqlData(m_con, m_jobGroup);
			}
			else
			{
				throw new Exception("DB Type is not legal.");
			}
			
			// Non-statistics tables are cleared first; the instance removal after it receives this
			// task's alarm id.
			clear.clearDeletedInstancesFromNonStatsTables();
			
			//should be last
			clear.clearDeletedInstances(m_alarmId);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "2000307", null, null,
						e );
			if (jh != null)
			{
				jh.updateJobFailed(e.getMessage());
			}
		}
	}
	
	/**
	 * Get some parameter from Perform registry. this parameters used to control
	 * maintain activity.
	 * 
	 * @return HashMap<String, String> parameters.
	 * @throws Exception
	 */
	private HashMap<String, String> getParameters() throws Exception, PssInternalException
	{
		// Reads the process parameters stored for MAINTAIN_ALARM_ID and flattens one row into a
		// name-to-text map; an element SAVE-JOBS-TIME with text 30 becomes the entry
		// "SAVE-JOBS-TIME" -> "30". A retrieval failure is rethrown as InfraException.
		HashMap<String, String> hb = new HashMap<String, String>();
		Document doc = null;
		try
		{
			doc = InstanceParamsManager.getProcessParameters(
					MAINTAIN_ALARM_ID, true);
		}
		catch (RetrieverException rExp)
		{
			throw new InfraException(rExp, logger.getMSGTranslation("2000339", null, null));
		}

		// Only the first row element of the rowset is read; a document without a rowset or row
		// makes getChild return null and throws NullPointerException, which runTask catches as a
		// failed run.
		Element row = doc.getRootElement().getChild("rowset").getChild("row");

		Iterator<Element> i = XmlUtility.getChildren(row).iterator();
		while (i.hasNext())
		{
			Element item = i.next();
			hb.put(item.getName(), item.getText());
		}
		return hb;
	}
	
	// This method is called once a week. It saves the partition size for all partitions
	private void saveOracleDBSizes() throws java.sql.SQLException, PssInternalException{
		
		// Runs weekly on Oracle only and replaces the whole content of PW_PWSP_SIZE_PREDICTION
		// with current partition and index size figures. It takes its own pool connection rather
		// than m_con. The DELETE and INSERT are committed together, so a failure in either rolls
		// both back, returns the connection and rethrows the SQLException to runTask.
		m_cm=ConnectionManager.getInstance();
		Connection con=m_cm.getConnection("pw");
		
		Statement stmt=null;
	
		try
		{
			//clear table first.
			con.setAutoCommit(false);
			stmt =con.createStatement();
			stmt.execute("DELETE FROM PW_PWSP_SIZE_PREDICTION");
			stmt.close();
			
			//save data
			stmt =con.createStatement();
			
			
			// Copies table rows from PW_PWPS_PARTITIONS_SIZES and index rows from
			// PW_PWIS_INDEXES_SIZES, and table rows get a NULL index name. Each size figure is cut
			// to seven decimals and floored at zero, so 1.123456789 becomes 1.1234567 and -0.5
			// becomes 0.
			stmt.execute("INSERT INTO PW_PWSP_SIZE_PREDICTION "+
					"SELECT PWPS_PWII_ID, PWPS_INSTANCE_NAME, PWPS_TECHNOLOGY, PWPS_SERVER, " +
					"PWPS_TABLE_NAME, GREATEST(trunc(PWPS_PARTITION_SIZE_AVG,7),0), " +
					"GREATEST(trunc(PWPS_TIME_TO_KEEP_AVG,7),0), GREATEST(trunc(PWPS_ESTIMATED_SIZE,7),0), " +
					"PWPS_PARTITIONS_COUNT, NULL AS PWIS_INDEX_NAME " +
					"FROM PW_PWPS_PARTITIONS_SIZES " +
					
					"UNION ALL " +
					
					"SELECT " +
					" PWIS_PWII_ID , PWIS_INSTANCE_NAME, PWIS_TECHNOLOGY, PWIS_SERVER, PWIS_TABLE_NAME, " +
							"GREATEST(trunc(PWIS_PARTITION_SIZE_AVG,7),0), GREATEST(trunc(PWIS_TIME_TO_KEEP_AVG,7),0), GREATEST(trunc(PWIS_ESTIMATED_SIZE,7),0), " +
							"PWIS_PARTITION_COUNT, PWIS_INDEX_NAME " +
							"FROM PW_PWIS_INDEXES_SIZES");
				
			stmt.close();
			
			con.commit();
			
			m_cm.freeConnection(con);
			
		}catch (SQLException sqle)
		{
			if (stmt != null)
				try
				{
					stmt.close();
				} catch (Exception e)
				{}
			con.rollback();
			m_cm.freeConnection("pw", con);
			throw sqle;
		}
	}
	
	/**
	 * Reads the boolean switches under PROCESSES_URL into a map from element name to
	 * Boolean.valueOf of its value, so "true" in any letter case gives true and any other text
	 * gives false. If the registry tree cannot be read, an empty map is returned and every switch
	 * keeps its default.
	 */
	private HashMap<String, Boolean> getRegistryParams()
	{
		HashMap<String, Boolean> hash = new HashMap<String, Boolean>();
		
		Element processes = null;
		try {
			processes = QuickRegistry.getTree(PROCESSES_URL, PROCESSES_URL);
		} catch (PssInternalException exp) {
			// Okay. can continue the section as ok.
			// (There the value is not in the registry.)
			return hash;
		}
		
		List<Element> list = XmlUtility.getChildren(processes);
		Iterator<Element> itor = list.iterator();
		
		while(itor.hasNext()) {
			Element elem = itor.next();
			String name = elem.getName();
			String value = elem.getValue();
			Boolean bool = Boolean.valueOf(value);

			hash.put(name, bool);
		}
		
		return hash;
	}

	/**
	 * The main entry point of the maintain 
	 */
	@Override
	public void runTask()
	{
		// Holds the MAINTAIN or MAINTAIN_DAILY job history so the catch can mark it failed when
		// the run throws after it was created.
		JobHistory defaultJh = null;
		try {
			// create a connection the default DB that connects through the pool
			m_cm = ConnectionManager.getInstance();
			m_con = m_cm.getConnection("pw");
			// The chosen MaintainDB implementation and every step below share this connection,
			// with auto-commit off.
			m_con.setAutoCommit(false);
			
			// The pool type picks the implementation in any letter case: "oracle" gives
			// OracleMaintain, "mssql" or "hsql" gives SqlServerMaintain, and anything else ends
			// the run.
			String tmpDBType = ((ConnectionTimestamp)m_con).getPoolType();
			MaintainDB analyze = null;
			if(tmpDBType.equalsIgnoreCase("oracle")){
				analyze = new OracleMaintain(m_con, m_jobGroup);
			}else if(tmpDBType.equalsIgnoreCase("mssql") || tmpDBType.equalsIgnoreCase("hsql")){
				analyze = new SqlServerMaintain(m_con, m_jobGroup);
			}else{
				throw new InfraException(null, "dbType is not legal.");
			}
			
			// Statistics gathering defaults to on and is turned off only by an explicit non-true
			// registry switch for the current run type.
			boolean isGatherStatistics = true;
			HashMap<String, Boolean> maintainParams = getRegistryParams();
			HashMap<String, String> params = getParameters();
			// The weekly run clears the checkup script folder, auto-repairs with job indexes
			// rebuilt, and clears deleted-instance data. It then gathers table statistics,
			// maintains normalization tables and indexes, saves Oracle sizes and finally runs the
			// checkup script. An exception from any step ends the rest of the run.
			if (m_alarmId == MAINTAIN_ALARM_ID)
			{
				defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "MANAGER",
				"MAINTAIN");

				try {
					cleanCheckupFolder();
					autoRepair(m_jobGroup, true, analyze, m_con);
					clearDeletedInstancesData(params);
					Boolean gatherWeeklyStats = maintainParams.get(GATHER_WEEKLY_STATS);
					if (gatherWeeklyStats != null) {
						isGatherStatistics = gatherWeeklyStats;
					}
					if (isGatherStatistics) {
						analyze.analayzeTables();
					}
					
					maintainNormalizationTables(params);

					maintainIndexes(params, analyze, WEEKLY);
					
				} catch (PssInternalException exp) {
					throw exp;
				}
				
				//The below call is required for Oracle DB, but not for MSSQL
				//do this only if the database is Oracle
                if(isOracleSaveSizesRequired()) {
				    saveOracleDBSizes();
                }
				
				// Run the PW checkup script
				try
				{
					SQLScriptHandler script = new SQLScriptHandler(false);
					// Runs pw_checkup.sql against the "pw" pool, and any failure is wrapped in
					// InfraException and fails the weekly run.
					script.run("pw", "products/pw/etc/pw_checkup.sql",
							"pw", true, false);
				} catch (Exception e)
				{
					throw new InfraException(e, logger.getMSGTranslation("2000320", null, null));
				}
				
			} else //MAINTAIN DAILY
			{
				// The daily run deletes old job rows, auto-repairs without rebuilding job indexes,
				// clears deleted-instance data and updates the GMT difference. It then gathers
				// daily statistics and, for mssql only, maintains indexes in DAILY mode.
				defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "MANAGER",
				"MAINTAIN_DAILY");
				
				deleteTables(params, analyze);
				autoRepair(m_jobGroup, false, analyze, m_con);
				clearDeletedInstancesData(params);
				StartWarehouse.updateGMTDifference(m_con);
				
				Boolean gatherDailyStats = maintainParams.get(GATHER_DAILY_STATS);
				if (gatherDailyStats != null) {
					isGatherStatistics = gatherDailyStats;
				}
				if (isGatherStatistics) {
					analyze.analayzeDailyStatistics();
				}
				
				// This test uses the PW database type rather than the pool type, and hsql runs
				// skip daily index work even though they use SqlServerMaintain.
				if(DBType.getPWDBType().equalsIgnoreCase("mssql")){
					maintainIndexes(params, analyze, DAILY);
				}
			}
			// Reached only if no step threw; on an exception the catch logs it, marks the job
			// history failed and logs any failure of that update separately.
			defaultJh.finishJob();
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "2000308",	null, null, e);
			try {
				if (defaultJh != null) {
					defaultJh.updateJobFailed(e.getMessage());
				}
			} catch (Exception sqle) 
			{
				logger.log(Level.SEVERE, "2000309", null, null, sqle);
			}
		} finally {
			releaseResources();
		}
	}
	
	/**
	 * Returns true only when the PW database type is Oracle and the save-oracle-db-sizes registry
	 * value is true, which it is by default when absent.
	 */
	private boolean isOracleSaveSizesRequired() throws PssInternalException
	{
		if (!DBType.getPWDBType().equalsIgnoreCase("oracle")) {
			// This is not oracle...
			return false;
		}
		
		if (! QuickRegistry.getValueBooleanWithDefault(
				"/registry/products/pw/maintain/db-sizes/save-oracle-db-sizes",
				true) ) {
			// User does not want to save information about the size of the DB.
			return false;
		}
		
		return true;
	}
	
	/**
	 *	Rebuilds PW indexes, fixes the partition range when partitions are used
	 *	and recompiles views.
	 */
	public static void autoRepair(JobGroup jg, boolean rebuildJobsIndexes, MaintainDB analyzeDB, Connection conn)
	{
		// With a null connection it takes one from the "pw" pool and frees it in finally; a
		// connection passed by the caller is used and is not freed here. With a null analyzer it
		// builds the implementation from the connection's pool type, as runTask does.
		ConnectionManager cm = null;
		Connection con = null;
		MaintainDB analyze = null;
		try {
			cm = ConnectionManager.getInstance();
			
			if(conn == null)
				con = cm.getConnection("pw");
			else
				con = conn;
			
			if(analyzeDB == null)
			{
				String dbType = ((ConnectionTimestamp)con).getPoolType();
				if(dbType.equalsIgnoreCase("oracle"))
					analyze = new OracleMaintain(con, jg);
				else if(dbType.equalsIgnoreCase("mssql") || dbType.equalsIgnoreCase("hsql"))
					analyze = new SqlServerMaintain(con, jg);
				else
					throw new Exception("dbType is not legal.");
			}
			else
				analyze = analyzeDB;

			// Indexes are rebuilt first, then partition ranges on a partitioned schema, then
			// views; an exception stops the remaining steps and is logged only at FINE level, not
			// thrown.
			analyze.rebuildIndexes(con, cm, rebuildJobsIndexes);
				
			boolean isPartition = ((ConnectionTimestamp)con).isUsingPartitions();
			if (isPartition)
			{
				// The partition fix runs with auto-commit off and then turns it on, which leaves a
				// caller's connection, such as runTask's m_con, in auto-commit mode afterwards.
				con.setAutoCommit(false);
				analyze.fixPartitionRange(con);
				con.setAutoCommit(true);
			}

			//View re-compilation
			analyze.recompileViews(con);
			
		} catch (Exception e) {
			logger.log(Level.FINE, "-1", "Auto repair failed", null, e);
		}finally{
			if(conn == null && cm != null)
				cm.freeConnection(con);
		}
	}

	/**
	 * Records a CLEAN SCRIPTS job history and empties products/dbms/files/sqlscripts with an OS
	 * shell command. An os_flavor of "unix" in any letter case uses ksh rm, and every other value
	 * is treated as Windows and uses del. Unreadable parameters, a missing os_flavor and command
	 * failures are recorded on the job history and logged rather than thrown.
	 */
	private void cleanCheckupFolder() throws PssInternalException
	{
		// **** START CLEANING CHECKUP FOLDER ****
		// ***************************************
		JobHistory jhl = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "INTERNAL",
				"CLEAN SCRIPTS");
		// get the OS type from the PW parameters file (registry)
		HashMap<String,String> parameters = null;
		try {
			InstallParamsManager ipm = new InstallParamsManager();
			parameters = ipm.getParams();
		} catch (com.sydalia.shared.util.exception.PssInternalException e ) {
			if (jhl != null) {
				jhl.updateJobFailed("Could not read PW parameters file from registry " + 
						" because " + e.getMessage());
				}
				logger.log(Level.SEVERE, "2000510", "Could not read PW parameters file %s",
						new Object[] {"registry/products/pw/focalpoint/"},
						e);
				return;
		}

		String os = parameters.get("os_flavor");
		InputStream inputStream = null;
		OutputStream outputStream = null;
		InputStream errorStream = null;

		try {
			if (os == null) {
				jhl.updateJobFailed("Could not read the OS type from the PW parameters file "
									+ "registry/products/pw/focalpoint/");
				logger.log(Level.SEVERE, "2000330", "Could not read the OS type from the PW parameters"
							+ " file %s", new Object[] {"registry/products/pw/focalpoint/"});
				return;
			}

			if (os.equalsIgnoreCase("unix")) {
				String[] cmd = { "/bin/ksh", "-c",
						"rm -f products/dbms/files/sqlscripts/*", "2>&1" };
				// let's run the delete command
				Process p = Runtime.getRuntime().exec(cmd);
				// wait until the command ends
				p.waitFor();
				
				// The process streams are closed only after waitFor returns, so the delete has
				// finished before the step is marked done.
				inputStream = p.getInputStream();
				outputStream = p.getOutputStream();
				errorStream = p.getErrorStream();
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				if (errorStream != null)
					errorStream.close();
				
			} else {
				// For Windows
				Process p = Runtime.getRuntime().exec(
						"cmd /c del /Q /F products\\dbms\\files\\sqlscripts\\*");
				// let's run the delete command
				// wait until the command ends
				p.waitFor();
				
				inputStream = p.getInputStream();
				outputStream = p.getOutputStream();
				errorStream = p.getErrorStream();
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				if (errorStream != null)
					errorStream.close();
			}
		} catch (Throwable th) {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
				if (errorStream != null)
					errorStream.close();
			} catch (IOException ioExp) {}  // Closing quietly
				
			if (jhl != null) {
				jhl.updateJobFailed("Unable to delete files from the log folder because "
						+ th.getMessage());
			}
			logger.log(Level.SEVERE, "2000341",
						 "Unable to delete files from the log folder",null,th );
		} // end of try
		// finishJob also runs after the catch, so it is reached after a recorded command failure
		// too, while the early returns above skip it.
		if (jhl != null) {
			jhl.finishJob();
		}
		// ****** END OF CLEANING CHECKUP FOLDER *********
		// *************************************************
	}

	/**
	 * Runs one weekly maintenance pass outside the scheduler: the task is built with
	 * MAINTAIN_ALARM_ID, so runTask takes the weekly branch, and the process exits with status 0
	 * on success. The preset m_con and m_cm are replaced when runTask fetches its own connection.
	 */
	public static void main(String[] args)
	{
		try
		{
			Connection con = ConnectionManager.getInstance().getConnection(
					"pw");
			Maintain cu = new Maintain(2, 2, 0, 0, "WEEKS", 1, MAINTAIN_ALARM_ID, "MAINTAIN",
					-1);
			cu.m_jobGroup = JobGroup.produce(MAINTAIN_ALARM_ID);
			cu.m_con = con;
			cu.m_cm = ConnectionManager.getInstance();
			cu.runTask();
			ConnectionManager.getInstance().freeConnection(con);
			System.exit(0);
		} catch (Exception ex)
		{
			// On failure the stack trace is printed and main returns without calling System.exit.
			ex.printStackTrace();
		}
	}
}
