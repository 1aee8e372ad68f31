package com.sydalia.pw.summary;

import com.sydalia.pw.common.TableFilterHolder;
import com.sydalia.pw.common.TableFilterLine;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.loader.LoadController;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.pw.TimestampController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public abstract class Summary {

	protected static Logger m_logger = LogService
			.loadLogger("com.sydalia.pw.summary", null, "PW", "FP", null, null, false,
					null, InstanceServersController.getInstance());

	protected Timestamp m_startReceivedTime = null;
	protected Timestamp m_endDataDstTime = null;
	protected Timestamp m_dataStartTime = null;
	protected Timestamp m_dataEndTime = null;
	protected Timestamp m_currentDataStartTime = null;
	protected Timestamp m_currentDataEndTime = null;
	protected boolean m_instanceHasLicence = true;
	protected Connection m_con = null;
	protected TimeRangeTableManager m_selectTrtm = null;
	protected TimeRangeTableManager m_insertTrtm = null;
	protected TimestampRangeManager m_timeManager = null;
	protected String m_dbType = null;
	private int m_rowsInserted = 0;
	protected boolean m_summaryNeeded = true;
	protected JobHistory m_jh = null;
	protected int m_alarmId = 0;
	public boolean m_jobFailed = false;
	protected String m_insertText = null;
	protected String m_tablePrefix = null;
	protected String m_summaryRank = null;

	// Time difference in hours
	protected float m_hourDiff = 0;
	protected DdmlFilesReader m_ddml = null;
	protected Table m_sumTable = null;
	protected Table m_insertTable = null;

	// summary error information properties showed only in case of summary
	// failure
	protected HashMap<String, Object> m_errorInformationProps = new HashMap<String, Object>();

	// summary registry delay instance
	protected SummaryRegistryDelay m_srd = SummaryRegistryDelay.getInstance();

	// holds number of hours that will be deducted from the now time.
	protected int m_hoursDelay = 0;

	// hold the names of the specials columns i.e: not ended etc.
	protected ArrayList<String> m_specialCols = new ArrayList<String>();

	// holds the names of the source summary level and destination summary level
	protected String m_fromSumLevel = null;
	protected String m_sumLevel = null;

	protected Timestamp m_now = new Timestamp(I3Time.getTime());

	protected TimestampController m_tc = TimestampController.getInstance();
	private boolean m_continueRun = false;
	private boolean m_inRecovery = false;

	private PartitionHandler m_ph = null;
	
	protected JobGroup m_jobGroup = null;

	private boolean rankThisTable = false;
	private static HashMap<String,Integer> m_topnMap = new HashMap<String,Integer>();
	public static final String GET_ALL_TOP_N = "SELECT PWSN_TECHNOLOGY,PWSN_PWII_ID,PWSN_SUMMARY_LEVEL,PWSN_TOP_N FROM PS_PWSN_SUMMARY_INFORMATION";
	
	// by default the summary process ignores the error 547 (foreign key constraint violation)
	protected boolean m_ignoreSqlErrorNumber547 = true;

	/**
	 * Constructor
	 *
	 * @param selectTrtm
	 * @param insertTrtm
	 * @param con
	 * @param alarmId
	 * @throws SQLException
	 * @throws PssInternalException
	 */
	public Summary(TimeRangeTableManager selectTrtm,
			TimeRangeTableManager insertTrtm, Connection con, int alarmId, float hourDiff, JobGroup jobGroup)
			throws SQLException, PssInternalException {
		// initialize summary services
		m_insertTrtm = insertTrtm;
		m_selectTrtm = selectTrtm;
		m_con = con;
		m_alarmId = alarmId;
		m_hourDiff = hourDiff;
		m_jobGroup = jobGroup;
		// check if we have PW FP licence
		m_instanceHasLicence = true;

		//ensure pres exec
		((ConnectionTimestamp)con).setActivatePres(true);

		// extract summary level of source and destination
		m_sumLevel = insertTrtm.getTableName().substring(
				insertTrtm.getTableName().lastIndexOf("_") + 1);
		m_fromSumLevel = selectTrtm.getTableName().substring(
				selectTrtm.getTableName().lastIndexOf("_") + 1);

		// create job history
		m_jh = jobGroup.getNewJobHistory(insertTrtm.getInstanceId(), insertTrtm.getTableName(), "SUMMARY");
		m_logger.finer("summary for table " + insertTrtm.getTableName() +
		" instance: " + insertTrtm.getInstanceId()
		+ " job id :"+ m_jh.getJobId());
		m_ddml = DdmlFilesReader.getInstance("pw");
		m_sumTable = m_ddml.getTable(selectTrtm.getTableName(), false);
		m_insertTable = m_ddml.getTable(insertTrtm.getTableName(), false);

		// create timestamp range manager and get start timestamp
		m_timeManager = new TimestampRangeManager(con, insertTrtm
				.getInstanceId(), insertTrtm.getTableName(), 1);
		// check if loader should run now
		Timestamp loaderStart = LoadController.getInstance()
		.getMinStartTimeForTable(selectTrtm.getTableName());
		if (loaderStart != null && loaderStart.before(m_now)) {
			m_logger.fine("Loader process is running for instance "
					+ insertTrtm.getInstanceId() + " and table "
					+ insertTrtm.getTableName()
					+ " now time is set to: " + loaderStart);
			m_now = loaderStart;
		}
		getStartTimestamp();
		m_insertText = getSelectStatement();
	}

	/**
	 * set the current data start and end timestamps
	 * @throws PssInternalException
	 */
	protected abstract void setCurrentDataTimestamps() throws PssInternalException;

	/**
	 * return the from text for tables
	 * @return String - from part
	 * @throws PssInternalException
	 */
	protected abstract String getFromText() throws PssInternalException;

	/**
	 * return the where text for the where clause
	 * @return string
	 */
	protected abstract String getHGWhereClause();

	/**
	 * Return the max end time for the previous day high granularity
	 * 59 minutes for low granularity delta will subtracting the
	 * registry delay
	 */
	protected abstract Timestamp endTime(Timestamp date);

	/**
	 * Return the max end time for the last day in the statistics delta
	 * 59 minutes for low granularity delta will subtracting the
	 * registry delay
	 */
	protected abstract Timestamp lastEndTime(Timestamp date);

	/**
	 * Return the max end time for the last day in the statistics delta
	 * zone the same start as lastEndTime.
	 */
	protected abstract Timestamp startTime(Timestamp date) ;

	/**
	 * Return the Level date for the summary level.
	 *
	 * @return String
	 */
	protected String getLevelDate() {
		return " {pss date_group({pss dateadd(MINUTE," + (m_hourDiff*60) + ","
		+ m_tablePrefix + "_TIMESTAMP)}," + m_fromSumLevel + "," + m_sumLevel
		+ ")} ";
	}

	/**
	 * Get the average select statement text by letter (db type)
	 *
	 * @param tablePrefix
	 *            String
	 * @param columnName
	 *            String
	 * @return String
	 */
	protected abstract String getAvgSelect(String tablePrefix, String columnName) throws PssInternalException;

	/**
	 * Perform summary to the next time range
	 *
	 * @return true if the summary continued a previous run
	 * @throws SummaryException
	 */
	public boolean performSummary() throws SummaryException {
		// check if instance has licence and do summary.
		try {
			int instance = m_insertTrtm.getInstanceId();
			m_errorInformationProps.put("Instance is : ",new Integer(instance));

			m_ph = PartitionHandler.handlerFactory(m_insertTable,ConnectionManager.getInstance().getPoolType("pw"));
			// set data timestamps only if instance have licence
			// and perform summary process.
			if (m_instanceHasLicence) {
				setDataTimestamps();
			}
			if (m_summaryNeeded && m_instanceHasLicence) {
				// initialize current data start timestamps
				setCurrentDataTimestamps();
				if(m_ph!=null){
					if(m_currentDataEndTime.before(m_dataEndTime) ||
							m_currentDataEndTime.equals(m_dataEndTime)){
						m_ph.createPartition(m_insertTrtm.getInstanceId(),
								m_con,m_currentDataStartTime ,m_dataEndTime, ((StatisticsTable)(m_insertTable)).getSummaryLevel());
					}
				}
				// perform loop for inserting information when currentDataEndTime is
				// less from now after each insert move to the next day.
				Timestamp prevTimestamp = new Timestamp(0);
				while (!m_currentDataEndTime.after(m_dataEndTime)) {
					// perform summary
					executeSummary();
					setCurrentDataTimestamps();
					//In case of problem in getMaxOldDataTimestamp it can happen that the current date will not
					//progressed and we will have an infinite loop.
					if(!m_currentDataEndTime.after(prevTimestamp)){
						m_currentDataEndTime = DateUtil.addOneDay(m_currentDataEndTime);
					}
					prevTimestamp = m_currentDataEndTime;
				}
				m_currentDataStartTime = null;
				m_currentDataEndTime = null;

				// delete extra information form cntroller table
				// and set time stamps
				if (m_rowsInserted > 0 ) {
					deleteSummaryController(m_con, m_selectTrtm.getTableName(),
							m_selectTrtm.getInstanceId(), m_now, m_dataEndTime);
					m_timeManager.updateTimeStamps(null, m_now, null);
					m_jh.setDataStartTime(m_dataStartTime);
					m_jh.setDataEndTime(m_dataEndTime);
				} else{
					m_timeManager.setEndedTimestamps();
				}
				// finish interface of job group
				m_jh.finishJob();
			} else {
				// finish this job
				m_jh.finishJob();
			}
			// clear
			m_timeManager.clearStatement();
			// commit changes
			m_con.commit();
			return m_inRecovery;
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "2000331", null, null,
					new Object[] {e}, null, null, null,
					m_insertTrtm.getInstanceId(), null, false);
			try {
				if(m_jh!=null){
					m_jh
					.updateJobFailed("Exception encountered:"
							+ e.getMessage());
				}
				m_jobFailed = true;

				if (m_timeManager != null)
					m_timeManager.clearStatement();
				m_con.rollback();
			} catch (Exception sqle) {
				m_logger.log(Level.SEVERE, "2000309", null, null, new Object[] {e}, null, null, null,
						m_insertTrtm.getInstanceId(), null, false);
			}
			throw new SummaryException(m_logger.getMSGTranslation("2000331", null, null),e);
		}
	}

	/**
	 * Perform the summary in between buy getting all registry information and
	 * running the statement
	 *
	 * @throws SQLException
	 * @throws PssInternalException
	 */
	protected void executeSummary() throws SQLException, PssInternalException {

		int index = 0;
		int instanceId = 0;
		PreparedStatement pstmt = null;
		String className = null;

		try {
			m_logger.fine("currentDataStartTime:"+m_currentDataStartTime+
					",currentDataEndTime:"+m_currentDataEndTime+" ,endTime(endDataDstTime):"+
					endTime(m_endDataDstTime)+",startTime(startReceivedTime):"+
					startTime(m_startReceivedTime)+",startReceivedTime:"+m_startReceivedTime+
					",dataEndTime:"+m_dataEndTime+",now:"+m_now);

			m_errorInformationProps.put("now (1,8):", m_now);
			m_errorInformationProps.put("currentDataStartTime (2):",m_currentDataStartTime);
			m_errorInformationProps.put("currentDataEndTime (3):",m_currentDataEndTime);
			m_errorInformationProps.put("startTime(startReceivedTime) (4):",startTime(m_startReceivedTime));
			m_errorInformationProps.put("startReceivedTime (5,7):",m_startReceivedTime);
			m_errorInformationProps.put("endTime(endDataDstTime) (6):",endTime(m_endDataDstTime));
			m_errorInformationProps.put("dataEndTime:",m_dataEndTime);

			((ConnectionTimestamp)m_con).setActivatePres(true);
			((ConnectionTimestamp)m_con).setReadOnlyConnection(false);

			// create prepare statement
			pstmt = m_con.prepareStatement(m_insertText);

			// set now parameter
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_now);

			for (int j = 0; j < m_specialCols.size(); j++) {
				if (m_specialCols.get(j).equals("CONTINUED")) {
					DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_currentDataStartTime);
				} else {
					// final summary first slice time
					DBUtilities.setPwNotNullableTimestamp(pstmt, ++index,
							getLastSliceTime(m_selectTrtm.getTableName(),
									m_currentDataEndTime));
				}
			}
			// apply currentDataStartTime
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_currentDataStartTime);

			// apply currentDataEndTime
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_currentDataEndTime);

			// apply startReceivedTime by hours
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, startTime(m_startReceivedTime));

			// apply startReceivedTime
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_startReceivedTime);

			// apply endDataDstTime
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, endTime(m_endDataDstTime));

			// apply startReceivedTime
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_startReceivedTime);

			// apply now for the group by
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++index, m_now);

			// appl instance for the where clause if the instance is not
			// environment
			instanceId = m_selectTrtm.getInstanceId();
			if (!(m_sumTable instanceof EnvironmentTable)
					&& !(((m_sumTable instanceof SummaryTable))
					&& (((SummaryTable) m_sumTable)
							.getTableType()
							.equalsIgnoreCase("ENVIRONMENT")))) {
				pstmt.setInt(++index, instanceId);
			}

			m_errorInformationProps.put("The instance is : ", String.valueOf(m_selectTrtm.getInstanceId()));

			// if summary hook configured in ddml insert hook name to it
			if (((StatisticsTable) m_sumTable).getSummaryHook() != null) {
				className = ((StatisticsTable) m_sumTable).getSummaryHook();
				m_rowsInserted += runSummaryHook(m_con, className, m_selectTrtm
						.getTableName(), m_insertTrtm.getTableName(),
						m_selectTrtm.getInstanceId(), m_currentDataStartTime,
						m_currentDataEndTime, m_startReceivedTime, m_now,
						endTime(m_endDataDstTime),
						startTime(m_startReceivedTime));
			} else {
				// perform insert on final summary for the day
				int rows =  pstmt.executeUpdate();

				if (rows > 0) {
					m_rowsInserted += rows;
				}
			}

			m_jh.setRowsProcessed(m_rowsInserted);
				// insert controller data after summary, inside insert to table
				// job history is updated
				if ( m_rowsInserted  > 0) {
					addControllerEntry(m_con, m_insertTrtm.getTableName(),
							m_insertTrtm.getInstanceId(), m_now,
							startTime(m_currentDataStartTime));
				}

			// update timestamps for timestamps range manager
			m_timeManager.updateTimeStamps(DateUtil.addSecs(
					m_currentDataEndTime, 1), m_startReceivedTime, m_now);

			// update statistics
			m_logger.log(Level.FINER, "-1", "Summary on table "
					+ m_insertTrtm.getTableName() + " on instance "
					+ m_insertTrtm.getInstanceId() + " until date "
					+ m_currentDataEndTime + " " + m_rowsInserted + " rows were inserted"
					, null, null, null, null, null,
					m_insertTrtm.getInstanceId(), null, false);

			m_insertTrtm.updateMinMaxFromTable();

			m_con.commit();
		}
		catch (SQLException e) {
			if (m_jh != null) {
				m_jh.updateJobFailed("Exception encountered:"+ e.getMessage());
			}

			m_jobFailed = true;
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * user hook for summary to implement the insert
	 *
	 * @param con
	 *            connection to database
	 * @param className
	 *            String name of class that need to be loaded and run by summary
	 * @param srcTable
	 *            Source table of the summary
	 * @param dstTable
	 *            Destination table to insert the summary
	 * @param instanceId
	 *            Current instance that is under summary
	 * @param currentDataStartTime
	 *            start of the current data range
	 * @param currentDataEndTime
	 *            end of the current data range
	 * @param startReceivedTime
	 *            the last summary run data
	 * @param now
	 *            crated date of the summary job
	 * @param maxOldData
	 *            end time of the old data
	 * @param startOfRecievedPeriod
	 *            start of the received period
	 * @throws PssInternalException
	 *             if any problem occur (runtime error or invalid hook class)
	 * @return int number of inserted rows
	 */
	private int runSummaryHook(Connection con, String className,
			String srcTable, String dstTable, int instanceId,
			Timestamp currentDataStartTime, Timestamp currentDataEndTime,
			Timestamp startReceivedTime, Timestamp now, Timestamp maxOldData,
			Timestamp startOfRecievedPeriod) throws PssInternalException {

		SummaryExecute summaryHook = null;

		try {
			// create class by the name it was defined in ddml
			Class<?> neededClass = Class.forName(className);
			Object neededInstance = neededClass.newInstance();

			// insure that this class implements SummaryExecute
			summaryHook = (SummaryExecute) neededInstance;

			// run the insert
			return summaryHook.runInsert(con, instanceId, srcTable, dstTable, m_hourDiff,
					currentDataStartTime, currentDataEndTime, startReceivedTime,
					now, maxOldData, startOfRecievedPeriod);
		} catch (Exception e) {
			throw new InfraException(e, "Unable to run summary hook:"
					+ className);
		}
	}

	/**
	 * Get the last slice time of the special col 'not ended'
	 *
	 * @param statisticsTable
	 *            String source table name
	 * @param currentDataEndTime
	 *            Timestamp end of the current data range
	 * @return Timestamp the last slice time of table for not ended col.
	 */
	protected abstract Timestamp getLastSliceTime(String statisticsTable,
			Timestamp currentDataEndTime);

	/**
	 * Build the summary insert text from the source and destination tables
	 *
	 * @return summary insert string that include ? for parameters
	 */
	protected String getSelectStatement() throws PssInternalException {

		String insertStmt = null;

		// read source table from DDML
		Table table = m_ddml.getTable(m_selectTrtm.getTableName(), true);
		String insertTableName = m_insertTrtm.getTableName();

		m_errorInformationProps.put("Select table summary is : ",m_selectTrtm.getTableName());
		m_errorInformationProps.put("Insert table summary is : ",insertTableName);

		// set the short prefix for pw column names
		m_tablePrefix = table.getShortcut();

		// create table filter holder from filter settings by tableName
		// and instance id
		TableFilterHolder tfh = new TableFilterHolder(m_con, insertTableName,
				m_insertTrtm.getInstanceId());
		TableFilterTable tft = tfh.getFilterTableByName(insertTableName);
		List<TableFilterLine> handledLines = tft.getFilterLines(); //returns list of TableFilterLine

		Properties columnTypes = null;
		if (table instanceof StatisticsTable) {
			columnTypes = ((StatisticsTable) table).getColumnsType();
		} else {
			columnTypes = ((SummaryTable) table).getColumnsType();
		}

		//Init parameters
		boolean hasOuterSelect = false;
		String columnName = null;
		String outerColumnName = null;
		String columnType = null;
		String columnI3other = null;
		TableFilterLine tfl = null;

		String identifierList = "";
		String statisticsList = "";
		String selectStatisticsList = "";
		String outerSelectList = "SELECT CURR_DATE," + m_tablePrefix
		+ "_TIMESTAMP";
		String whereText = "";

		String rankingIdentifierList = "";
		String rankingSelectList = "";
		String rankingGroupByList = "";
		String rankingGroupByIdsList = "";
		String rankingSelectBegin = "";
		String rankingColumnName = null;
		String rankingStatisticsList = "";
		String columnNameNoPrefix = null;
		String top_n = null;
		String i3otherVal = null;

		// Cache the rankingSum option from ddml config
		rankThisTable =false;
		m_summaryRank = table.getSummaryRank();
		if (m_summaryRank != null) {
			m_summaryRank = EnhancedString.upper(m_summaryRank);
			String summaryLevel = insertTableName.substring(insertTableName.length()-1);
			int topN = getTopNvalue(insertTableName.substring(3, 5), m_insertTrtm.getInstanceId(), summaryLevel);
			if (topN > -1 && table.getRankTreeColumns() == null) {
				rankThisTable=true;
				top_n = String.valueOf(topN);
			}
		}
		rankingIdentifierList = "";
		rankingGroupByIdsList = "";

		for (int i = 0; i < handledLines.size(); i++) {
			tfl = handledLines.get(i);
			columnName = tfl.getColumnName();
			columnType = columnTypes.getProperty(columnName);

			// case column has free sql from filters take free sql col name
			if (tfl.getColumnFreeSql() != null) {
				outerColumnName = tfl.getColumnFreeSql();
			} else if (!(tfl.shouldColumnBeHandled())) {
				// case col not handled = other
				outerColumnName = "'_I3OTHER_'";
			}

			if (columnType.equals("IDENTIFIER")) {
				identifierList += "," + columnName;
				if (rankThisTable == true) {
					columnNameNoPrefix = columnName.substring(5);
					if (columnNameNoPrefix.equalsIgnoreCase("PWII_INSTANCE_ID") || columnNameNoPrefix.equalsIgnoreCase("PWHG_ID")) {
						rankingIdentifierList += "," + columnName;
						rankingGroupByIdsList += "," + columnName;
					} else {
						Column column = table.getColumn(columnName);
						columnI3other = column.getI3other();
						if (columnI3other != null) {
							i3otherVal = columnI3other;
						} else {
							i3otherVal = "0";
						}

						rankingColumnName = " CASE WHEN ROWNUM < "+top_n+" THEN "+columnName+" ELSE "+i3otherVal+" END ";
						rankingIdentifierList += ","+rankingColumnName+columnName;
						rankingGroupByIdsList += ","+rankingColumnName;
					}
				}
			} else if (!(columnType.equals("DATE")) && !(columnType.equals("OTHER"))) {
				// case columnName is SUM(minutes) just do sum
				if (columnName.equals(m_tablePrefix+"_MINUTES_COUNT_SUM")) {
					statisticsList += ", " + getHCColumn(columnName);
					rankingStatisticsList += ", " + getHCColumn(columnName);
					// case average operation
				} else if (columnType.equals("AVG")) {
					String text = getAvgSelect(m_tablePrefix, columnName);
					statisticsList += ", " + text + " " + columnName;
					rankingStatisticsList += ", " + text + " " + columnName;

					// case column type is continued
				} else if (columnType.equals("CONTINUED")) {
					String text = "sum({pss decode(" + m_tablePrefix
					+	"_TIMESTAMP,? ," + columnName + ",0)})";
					statisticsList += ", " + text + " " + columnName;
					m_specialCols.add("CONTINUED");
					rankingStatisticsList += ", SUM("+columnName+")" + " " + columnName;
				} else if (columnType.equals("NOT_ENDED")) {
					String text = "sum({pss decode(" + m_tablePrefix
					+	"_TIMESTAMP,? ," + columnName + ",0)})";

					m_specialCols.add("NOT_ENDED");
					statisticsList += ", " + text + " " + columnName;
					rankingStatisticsList += ", SUM("+columnName+")" + " " + columnName;
				} else { // default, add the column name as declared by ddml
					statisticsList += ", " + columnType + "(" + columnName + ")" + " "
					+columnName;
					rankingStatisticsList += ", " + columnType + "(" + columnName + ")" + " "
					+columnName;
				}
				selectStatisticsList += ", " + columnName;
			}

			// if column name is recieve and timestmamp just pass to next col
			if (columnName.equals(m_tablePrefix + "_RECIEVED_TIMESTAMP")
					|| columnName.equals(m_tablePrefix + "_TIMESTAMP")) {
			} else {
				// case column name has free sql take free sql col name from
				// filter
				// case where column is OTHER column name will be '_I3OTHER_'
				if (outerColumnName != null) {
					outerSelectList += ", " + outerColumnName;
					// set back no column free sql
					outerColumnName = null;
					hasOuterSelect = true;
				// case where there is no free sql
				} else {
					outerSelectList += ", " + columnName;
				}
			}

			String colOperator = tfl.getColumnOperator();
			if ((colOperator != null) && (!(columnType.equals("DATE")))) {
				colOperator = DBUtilities.transformOperator(colOperator);

				if (whereText != "") {
					whereText += " AND " + columnName + colOperator
					+ tfl.getColumnValue();
				} else {
					whereText += " WHERE " + columnName + colOperator
					+ tfl.getColumnValue();
				}
			}
		}//end of table loop

		if (hasOuterSelect) {
			outerSelectList += " FROM (";
			whereText = ") a1 " + whereText;
		} else {
			outerSelectList = "";
		}
		if (rankThisTable == true) {
			rankingSelectBegin = "CURR_DATE, " + m_tablePrefix + "_TIMESTAMP ";
			rankingSelectList = rankingSelectBegin+rankingIdentifierList+rankingStatisticsList;
			rankingGroupByList = rankingSelectBegin+rankingGroupByIdsList;
			insertStmt = "INSERT INTO "
				+ insertTableName
				+ " ("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP ,"
				+ m_tablePrefix
				+"_TIMESTAMP  "
				+ identifierList
				+ selectStatisticsList
				+ ") "
				+ "SELECT "
				+ rankingSelectList
				+ " FROM ("
				+ outerSelectList
				+ "SELECT "
				+ getSpecificDbmsRankingCounter()
				+ " ? CURR_DATE,"
				+ getLevelDate()
				+ m_tablePrefix
				+ "_TIMESTAMP"
				+ identifierList
				+ statisticsList
				+ getFromText()
				+ " WHERE "
				+ getHGWhereClause()
				+ " AND ("
				+ m_tablePrefix
				+ "_TIMESTAMP BETWEEN ? AND ?) AND (("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP BETWEEN ? AND ? AND "
				+ m_tablePrefix
				+ "_TIMESTAMP > ?) "
				+ " OR ("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP >= ? AND "
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP < ?)) "
				+eliminateEnvString("AND "+m_tablePrefix+"_PWII_INSTANCE_ID = ? ")
				+ " GROUP BY "
				+ getLevelDate()
				+ identifierList
				+ whereText
				+ getSpecificDbmsRankOrderBy()
				+ ") rank "
				+ "GROUP BY "
				+ rankingGroupByList;
		} else {
			insertStmt = "INSERT INTO "
				+ insertTableName
				+ " ("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP ,"
				+ m_tablePrefix
				+ "_TIMESTAMP  "
				+ identifierList
				+ selectStatisticsList
				+ ") "
				+ outerSelectList
				+ "SELECT ? CURR_DATE,"
				+ getLevelDate()
				+ m_tablePrefix
				+ "_TIMESTAMP"
				+ identifierList
				+ statisticsList
				+ getFromText()
				+ " WHERE "
				+ getHGWhereClause()
				+ " AND ("
				+ m_tablePrefix
				+ "_TIMESTAMP BETWEEN ? AND ?) AND (("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP BETWEEN ? AND ? AND "
				+ m_tablePrefix
				+ "_TIMESTAMP > ?) "
				+ " OR ("
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP >= ? AND "
				+ m_tablePrefix
				+ "_RECIEVED_TIMESTAMP < ?)) "
				+eliminateEnvString("AND "+m_tablePrefix+"_PWII_INSTANCE_ID = ? ")
				+ " GROUP BY "
				+ getLevelDate()
				+ identifierList
				+ whereText;
		}
		m_errorInformationProps.put("Summary select is : ",insertStmt);

		return insertStmt;
	}

	/**
	 * return the sum select text for the column
	 * @param columnName
	 * @return
	 */
	protected String getHCColumn(String columnName) {
		return ("SUM(" + columnName + ") " +columnName);
	}

	/**
	 * return empty string in case of environment in memory.
	 *
	 * @param text
	 *            String text to check in case of instance
	 * @return if table is environment return empty string, else return text
	 *         parameter
	 */
	protected String eliminateEnvString(String text) {
		if(m_sumTable instanceof EnvironmentTable ||
				((m_sumTable instanceof SummaryTable) &&
						(((SummaryTable)m_sumTable).getTableType().equalsIgnoreCase("ENVIRONMENT")))){
			return "";
		} else{
			return text;
		}
	}


	/**
	 * Return is summary table is environment SQL Select calculation are not the
	 * same as for other PW tables becouse their info is in memory only so they
	 * don't have instance, recieved date and other columns in the select
	 *
	 * @return true if table summery table of environemnt
	 */
	protected boolean isEnvironmentTable() {
		if(m_sumTable instanceof EnvironmentTable ||
				((m_sumTable instanceof SummaryTable) &&
						(((SummaryTable)m_sumTable).getTableType().equalsIgnoreCase("ENVIRONMENT")))){
			return true;
		}
		return false;
	}

	/**
	 * Set start time
	 *
	 * @param date
	 * @return new Timestamp
	 */
	protected Timestamp setStart(Timestamp date) {
		return DateUtil.setFirstSec(date);
	}

	/**
	 * Set end time
	 *
	 * @param date
	 * @return Timestamp
	 */
	protected Timestamp setEnd(Timestamp date) {
		return DateUtil.setLastSec(date);
	}

	/**
	 * Method used to get received time from the data table
	 *
	 * @throws PssInternalException
	 */
	protected void getStartTimestamp() throws PssInternalException {

		String sqlText = "";
		ResultSet rset = null;
		PreparedStatement pStmt = null;

		// retrive starte recived from range manager
		m_startReceivedTime = m_timeManager.getStartReceivedTimestamp();
		m_dataStartTime = m_timeManager.getStartTimestamp();
		// if range manager return received timestamp no summary should occure
		// only set maxnow from range manager
		if (m_dataStartTime != null) {
			m_now = m_timeManager.getEndReceivedTimestamp();
			m_continueRun = true;
			m_inRecovery = true;
			return;
		}

		try {
			if (m_startReceivedTime == null) {

				m_tablePrefix = m_ddml.getTable(m_insertTrtm.getTableName(),true).getShortcut();

				// get first record to perform the summary
				sqlText = "SELECT MIN(" + m_tablePrefix + "_RECIEVED_TIMESTAMP)"
				+ " MIN_TIMESTAMP FROM " + m_selectTrtm.getTableName();

				// check if this is environment table or not and do select by it
				boolean isEnv = isEnvironmentTable();
				if (!isEnv) {
					sqlText += " WHERE " +m_tablePrefix+"_PWII_INSTANCE_ID = ?";
				}

				pStmt = m_con.prepareStatement(sqlText);
				if (!isEnv) {
					pStmt.setInt(1, m_selectTrtm.getInstanceId());
				}

				rset = pStmt.executeQuery();
				rset.next();
				m_startReceivedTime = rset.getTimestamp(1);
				// if max recieved is null no summary to perform
				if (m_startReceivedTime == null){
					m_summaryNeeded = false;
				}
				// start one hour before the earliest received time
				m_startReceivedTime = DateUtil.minusHours(m_startReceivedTime,1);
				pStmt.close();
				rset.close();
			}
		} catch (SQLException e) {
			if(m_jh!=null){
				m_jh.updateJobFailed("Exception encountered:"+e.getMessage());
			}
			m_jobFailed = true;
			if(pStmt!=null){
				try{
					pStmt.close();
				} catch(Exception e2){}
			}
			if(rset!=null){
				try{
					rset.close();
				} catch(Exception e2){}
			}
			throw new InfraException(e, "get time failed");
		}
	}

	/**
	 * Method used to set summary data timestamps
	 *
	 * @throws PssInternalException
	 */
	protected void setDataTimestamps() throws PssInternalException {

		try {
			// get data start timestamp from controller table
			if (!m_continueRun) {
				m_dataStartTime = selectControllerEntry(m_con, m_selectTrtm
						.getTableName(), m_insertTrtm.getInstanceId(), m_now);

				if (m_startReceivedTime != null) {
					m_logger.log(Level.FINER, "-1", "startTime(startReceivedTime):" + startTime(m_startReceivedTime)
							, null, null, null, null, null, m_insertTrtm.getInstanceId(), null, false);
				}

				m_logger.log(Level.FINE, "-1", "dataStartTime:" + m_dataStartTime
						, null, null, null, null, null, m_insertTrtm.getInstanceId(), null, false);
			} else {
				m_continueRun = false;
			}

			// set end timestamp minus hours delay
			// by default is 0
			Timestamp nowGMT = getCurrentTime(m_now);
			nowGMT = DateUtil.minusHours(nowGMT, m_hoursDelay);
			// get last end time for the current delta
			m_dataEndTime = lastEndTime(nowGMT);

			m_logger.log(Level.FINE, "-1", "dataEndTime:" + m_dataEndTime
					, null, null, null, null, null,
					m_insertTrtm.getInstanceId(), null, false);

			// start time is start received time in case of no data start
			if (m_dataStartTime == null) {
				m_dataStartTime = m_startReceivedTime;
				m_summaryNeeded = false;

			} else {
				// end data dst time is from max timestamp in date time range
				m_endDataDstTime = getMaxOldDataTimestamp();
				m_logger.log(Level.FINER, "-1", "endDataDstTime:" + m_endDataDstTime
						, null, null, null, null, null,
						m_insertTrtm.getInstanceId(), null, false);
				if (m_endDataDstTime == null) {
					// if end dst time is null use last end time of the data start time
					m_endDataDstTime = lastEndTime(m_dataStartTime);
					m_logger.log(Level.FINER, "-1", "was null, endDataDstTime:" + m_endDataDstTime
					, null, null, null, null, null,
					m_insertTrtm.getInstanceId(), null, false);
				}
			}

		} catch (Exception e) {
			if(m_jh!=null){
				m_jh.updateJobFailed("Exception encountered:"+e.getMessage());
			}

			m_jobFailed = true;
			throw new InfraException(e, "set time failed");
		}
	}

	protected abstract Timestamp getCurrentTime(Timestamp now);

	/**
	 * Get the maximal timestamp that have been before the new data was entered
	 * to the statistics tables
	 *
	 * @return timestamp of max data
	 * @throws PssInternalException
	 */
	protected Timestamp getMaxOldDataTimestamp() throws PssInternalException {

		String sqlText = "";
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		Timestamp maxData = null;

		try {
			m_tablePrefix = m_ddml.getTable(m_insertTrtm.getTableName(), true).getShortcut();

			sqlText = "SELECT PWTR_END_TIMESTAMP FROM PS_PWTR_TABLE_RANGE "
				+ "WHERE PWTR_TABLE_NAME= ? AND PWTR_PWII_ID= ?";
			pStmt = m_con.prepareStatement(sqlText);
			pStmt.setString(1, m_insertTrtm.getTableName());
			pStmt.setInt(2, m_insertTrtm.getInstanceId());
			rset = pStmt.executeQuery();
			while (rset.next()) {
				maxData = rset.getTimestamp(1);
			}

			return maxData;
		} catch (SQLException e) {
			m_logger.warning("-1", "getMaxOldDataTimestamp failed.", null, e);
			if(m_jh!=null){
				m_jh.updateJobFailed("Exception encountered:"+e.getMessage());
			}
			m_jobFailed = true;
			return null;
		} finally{
			try{
				if(pStmt!=null){
					pStmt.close();
				}
			} catch(Exception e2){}
		}
	}



	/**
	 * Get the start timestamp of the source table range
	 *
	 * @return start timestamp of the source table
	 * @throws PssInternalException
	 */
	protected Timestamp getDataStart() throws PssInternalException {

		String sqlText = "";
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		Timestamp maxData = null;

		try {
			sqlText = "SELECT PWTR_START_TIMESTAMP "
				+ "FROM PS_PWTR_TABLE_RANGE WHERE PWTR_TABLE_NAME= ? "
				+ "AND " + "PWTR_PWII_ID= ?";
			pStmt = m_con.prepareStatement(sqlText);
			pStmt.setString(1, m_selectTrtm.getTableName());
			pStmt.setInt(2, m_selectTrtm.getInstanceId());
			rset = pStmt.executeQuery();
			rset.next();
			maxData = rset.getTimestamp(1);
			pStmt.close();
			rset.close();

			return maxData;

		} catch (SQLException e) {
			if(m_jh!=null){
				m_jh.updateJobFailed("Exception encountered:"+e.getMessage());
			}

			m_jobFailed = true;
			if(pStmt!=null){
				try{
					pStmt.close();
				} catch(Exception e2){}
			}
			throw new InfraException(e, "get data failed");
		}
	}

	/**
	 * Return Ranking definition  for the ranking order.
	 *
	 * @return String, the RANK definition
	 */
	protected String getSpecificDbmsRankingCounter() {
		if (DBType.getPWDBType().equalsIgnoreCase("mssql")) {
			return ("RANK() OVER (ORDER BY "+m_summaryRank+" DESC) ROWNUM, ");
		} else {
			return (m_summaryRank+" PRIMARY_COUNTER, ");
		}
	}

	/**
	 * In case of MSSQL the RANK clause do an order by automatically, for ORACLE we must add the clause
	 *
	 * @return String, the ORDER BY clause
	 */
	protected String getSpecificDbmsRankOrderBy() {
		if (DBType.getPWDBType().equalsIgnoreCase("oracle")) {
			return (" ORDER BY 1 DESC");
		} else {
			return ("");
		}
	}

	/**
	 * Cache entry point to TOP-N value update
	 *
	 * @param String, Engine technology name (RA, FM etc)
	 * @param Integer, Instance ID
	 * @param String, Summary level, E.g A
	 * @return int, -1 is none otherwise 1 + the TOP-N value as stored in DB
	 */
	public static int getTopNvalue( String tech, Integer instanceId, String summaryLevel) {

		Integer summaryLevelNum = StatisticsTable.getLevelEnum(summaryLevel);
		String summaryLevelNumStr = summaryLevelNum.toString();
		String instanceIdStr = instanceId.toString();
		String key = tech+"_"+instanceIdStr+"_"+summaryLevelNumStr;

		// check for specific config key
		if (m_topnMap.containsKey(key)){
			return m_topnMap.get(key).intValue()+1;
		}

		// check for general config key
		key = tech+"_"+"0"+"_"+summaryLevelNumStr;
		if (m_topnMap.containsKey(key)){
			return m_topnMap.get(key).intValue()+1;
		}

		// return no rankSum if key is not found in map
		return -1;
	}

	/**
	 * Cache the TOP-N value configured by UI
	 */
	public static void setTopnMap() throws  ConnectionPoolException {

		m_topnMap.clear();

		ConnectionManager cm = null;
		Connection con = null;
		cm = ConnectionManager.getInstance();
		con = cm.getConnection("pw");

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(GET_ALL_TOP_N);
			while (rs.next()) {
				String tech = rs.getString("PWSN_TECHNOLOGY");
				String instance = rs.getString("PWSN_PWII_ID");
				String summaryLevel = rs.getString("PWSN_SUMMARY_LEVEL");
				String key = tech+"_"+instance+"_"+summaryLevel;
				Integer topN = new Integer(rs.getString("PWSN_TOP_N"));
				m_topnMap.put(key, topN);
			}

			// update statements
			StsSummaryStatementsManager.rebuildTopN();

		} catch (Exception e) {
			m_logger.log(Level.WARNING,"2000390", null, null, e);
			throw new RuntimeException("Failed to get top n value. Reason = "+e.getMessage(),e);
		} finally {
			if (stmt != null){
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (con != null)
				cm.freeConnection(con);
		}
	}

	/**
	 * Returns the Job Id of the current summary job
	 *
	 * @return long
	 */
	public long getJobId() {
		return m_jh.getJobId();
	}

	protected void addControllerEntry(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataTime)
	throws PssInternalException {
		m_tc.addEntry(con, tableName, instance, processStartTime, dataTime);
	}

	protected Timestamp selectControllerEntry(Connection con, String tableName,
			int instance, Timestamp currentTime) throws SQLException {
		return m_tc.selectSummaryTimestamp(con, tableName, instance,
				currentTime);
	}

	protected void deleteSummaryController(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataStartTime)
	throws SQLException {
		m_tc.deleteSummaryTimestamps(con, tableName, instance, processStartTime,
				dataStartTime);
	}

	/**
	 * print information about the pw_summary process to the pw log file when
	 * error or exception occur
	 *
	 * @param level
	 */
	public void logErrorProperties(Level level) {
		m_logger.log(level,"2050000",null,new Object[]{m_errorInformationProps.toString()},(Throwable)null);
	}

	public boolean performPartitionSummary(Timestamp startData, Timestamp endData) throws SummaryException{
		try {
			int instance = m_insertTrtm.getInstanceId();
			m_errorInformationProps.put("Instance is : ",new Integer(instance));

			m_ph = PartitionHandler.handlerFactory(m_insertTable,ConnectionManager.getInstance().getPoolType("pw"));
			// set data timestamps only if instance have licence
			// and perform summary process.
			if (m_instanceHasLicence) {
				setPartitionTimestamp(startData, endData);
			}

			if(m_ph!=null){
				if(m_currentDataEndTime.before(m_dataEndTime) ||
						m_currentDataEndTime.equals(m_dataEndTime)){
					m_ph.createPartition(m_insertTrtm.getInstanceId(),
							m_con,m_currentDataStartTime ,m_dataEndTime, ((StatisticsTable)(m_insertTable)).getSummaryLevel());
				}
			}

			// perform summary
			executeSummary();

			// delete extra information form cntroller table
			// and set time stamps
			if (m_rowsInserted > 0) {
				deleteSummaryController(m_con, m_selectTrtm.getTableName(),
						m_selectTrtm.getInstanceId(), m_now, m_dataEndTime);
				m_timeManager.updateTimeStamps(null, m_now, null);
				m_jh.setDataStartTime(m_dataStartTime);
				m_jh.setDataEndTime(m_dataEndTime);
			} else{
				m_timeManager.setEndedTimestamps();
			}

			// finish interface of job group
			m_jh.finishJob();
			// clear
			m_timeManager.clearStatement();
			// commit changes
			m_con.commit();

			return m_inRecovery;

		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "2000331", null, null,
					new Object[] {e}, null, null, null,
					m_insertTrtm.getInstanceId(), null, false);
			try {
				if(m_jh!=null){
					m_jh
					.updateJobFailed("Exception encountered:"
							+ e.getMessage());
				}

				m_jobFailed = true;

				if (m_timeManager != null)
					m_timeManager.clearStatement();
				m_con.commit();
			} catch (Exception sqle) {
				m_logger.log(Level.SEVERE, "2000309", null, null, new Object[] {e}, null, null, null,
						m_insertTrtm.getInstanceId(), null, false);
			}
			throw new SummaryException(m_logger.getMSGTranslation("2000331", null, null),e);
		}
	}

	public void setPartitionTimestamp(Timestamp startData, Timestamp endData){
		m_currentDataStartTime = startData;
		m_currentDataEndTime = endData;
		m_startReceivedTime = startData;
		m_endDataDstTime = endData;
		m_dataEndTime = endData;
	}
}
