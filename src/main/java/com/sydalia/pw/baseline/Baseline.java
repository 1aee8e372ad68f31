package com.sydalia.pw.baseline;

import com.sydalia.pw.maintain.MaintainDB;
import com.sydalia.pw.maintain.OracleMaintain;
import com.sydalia.pw.maintain.SqlServerMaintain;
import com.sydalia.pw.scheduler.DisposableTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public abstract class Baseline extends DisposableTask {

	protected final String BASELINE_ALONE = "stand-alone";
	protected final String BASELINE_ADD = "add-to-default";
	protected final String BASELINE_IGNORE = "ignore";
	protected final String BASELINE_DIMENSION = "dim";

	protected final String DIMENSION_COLUMN = "column";
	protected final String DIMENSION_COLUMN_NAME = "name";

	protected int m_time = 0;
	protected int m_baselineId = 0;
	protected String m_timeUnits = null;
	protected Connection m_con = null;
	protected StatisticsTable m_statTable = null;
	protected int m_numRows = 0;
	public Properties m_props = new Properties();
	protected Element m_definition = null;
	protected JobHistory m_jh = null;
	private ConnectionManager m_cm = null;
	
	protected Logger m_baselineLog = LogService.loadLogger(
			"com.sydalia.pw.baseline", null, "PW", "FP", null, null, false,
			null, InstanceServersController.getInstance());

	public Baseline(int alarmId, String threadGroup, JobGroup jobGroup,
			int baselineId, int time, String timeUnits,
			StatisticsTable statTable, Element definition, JobHistory jh) {
		super(alarmId, threadGroup, jobGroup);

		m_baselineId = baselineId;
		m_time = time;
		m_timeUnits = timeUnits;
		m_definition = definition;
		m_statTable = statTable;
		m_jh = jh;
		
	}

	@Override
	public void runTask() {
		
		try {
			
			// set properties for exceptions

			m_props.setProperty("statTable", m_statTable.getName());

			m_cm = ConnectionManager.getInstance();
			m_con = m_cm.getConnection("pw");
			m_con.setAutoCommit(false);
			
			// Set the session's territory / first day of week settings
			Statement statement = null;
			try {
				statement = m_con.createStatement();
				// The pool type decides which dialect's setting is sent. A failure here is only
				// logged and the baseline still runs.
				String szPoolType = m_cm.getPoolType("pw");
				if (szPoolType.equalsIgnoreCase("oracle"))
					statement.execute("alter session set nls_territory='AMERICA'");
				else if (szPoolType.equalsIgnoreCase("mssql"))
					statement.execute("set datefirst 7");
				statement.close();
			} catch (Exception e){
				m_baselineLog.log(Level.SEVERE, e.getMessage());
				if (statement!=null)
					statement.close();
			}
			
			
			// create instance of a JobHistory
			
			m_jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, m_statTable
					.getBaselineTable().getName(), "BASELINE");

			((ConnectionTimestamp) m_con).setActivatePres(true);

			// The temporary table is filled before the baseline table is truncated, and the
			// per-identifier inserts run only after the truncate commits.
			insertIntoTempTable();
			truncateBaselineTable();
			// Environment tables have no per-instance rows, so the instance step is skipped for
			// them.
			if (!(m_statTable instanceof EnvironmentTable)) {
				insertStatmentForInstance();
			}
			insertStatmentForIdentifiers(m_definition);
			m_jh.setRowsProcessed(m_numRows);

			String path = "/registry/products/pw/parameters/run-stats-after-baseline";
			String runStats = "true";
			try {
				runStats = QuickRegistry.getValue(path);
			} catch (PssInternalException rExp) {
				// leave with default
			}
			// When the registry value cannot be read, statistics are still computed because
			// runStats stays "true".
			if (runStats.equalsIgnoreCase("true"))
				estimateStatisticsForBaselineTable();

			m_jh.finishJob();
			
			m_baselineLog.log(Level.FINE, "-1", m_props.toString(), null);
			
			
			// Release a connection used by this baseline back to the pool
			m_cm.freeConnection(m_con);

		} catch (Exception e) {
			// If any exception occurred, release a connection used by this
			// baseline back to the pool
			m_baselineLog.log(Level.SEVERE, "2000300", null, new Object[] {
					m_statTable.getName(), m_props.toString() }, e);
			// Set job status to be: failed
			try {
				// m_jh is replaced by a new job history at the start of the run, so a failure
				// before that point marks the job history given to the constructor as failed.
				if (m_jh != null) {
					m_jh.updateJobFailed(e.getMessage());
				}
			} catch (Exception e2) {
			}
			try {
				if (m_cm != null && m_con != null) {
					m_cm.freeConnection(m_con);
				}
			} catch (Exception e2) {
			}
		}
	}

	private void estimateStatisticsForBaselineTable() throws Exception {
		Statement stmt = null;
		Connection estimateCon = null;
		try {
			// Statistics use a separate pooled connection, which is always returned in the finally
			// block, so the baseline connection's transaction is not affected.
			estimateCon = m_cm.getConnection("pw");

			MaintainDB maintainDB = null;
			String poolType = DBType.getPWDBType();
			if (poolType.equalsIgnoreCase("oracle")) 
			{
				stmt = estimateCon.createStatement();

				// Fixes the decimal and group separators for this session before the Oracle
				// maintenance code runs.
				stmt.execute("alter session set NLS_NUMERIC_CHARACTERS ='.,'");
				stmt.close();
				maintainDB = new OracleMaintain(estimateCon, m_jobGroup);
			}
			else if (poolType.equalsIgnoreCase("mssql") || poolType.equalsIgnoreCase("hsql"))
			{
				maintainDB = new SqlServerMaintain(estimateCon, m_jobGroup);
			}
			else
				throw new Exception("PW type is not valid.");
			
			// don't run statistics with Job - we already have a job of main
			// baseline run
			maintainDB.setAddJob(false);
			maintainDB.computeStatisticsForTable(m_statTable.getBaselineTable(),
					m_cm.getPoolUserName("pw"));
		} catch (Exception exp) {
			throw exp;
		} finally {
			if (stmt != null)
				stmt.close();
			if (estimateCon != null)
				m_cm.freeConnection(estimateCon);
		}
	}

	protected void truncateBaselineTable() throws SQLException {

		// Up to three attempts. Each failure rolls back and waits 3 seconds, including the last
		// one, after which the original SQLException is rethrown. Setting i to 3 on success is
		// what ends the loop.
		for (int i = 0; i < 3;) {
			Statement stmt = null;
			try {
				stmt = m_con.createStatement();
				stmt.execute("truncate table "
						+ m_statTable.getBaselineTable().getName());
				m_con.commit();
				stmt.close();
				i = 3;
			} catch (SQLException sqle) {
				if (stmt != null)
					stmt.close();
				i++;

				m_baselineLog
						.log(
								Level.FINE,
								"Failed to truncate baseline table: "
										+ m_statTable.getBaselineTable()
												.getName() + ". " + i
										+ " time(s), rollback.");
				// rollback the transaction
				m_con.rollback();
				if (i < 3) {
					m_baselineLog.log(Level.FINE, "Retry to truncate "
							+ m_statTable.getBaselineTable().getName() + ".");
				}
				try {
					// wait for 3 seconds before trying again
					Thread.sleep(3000);
				} catch (InterruptedException ex) {
				}
				if (i == 3) {
					throw sqle;
				}
			}
		}
	}

	public void runInsertStatement(String sqlText) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			m_props.setProperty("sqlText", sqlText);

			// Executes the statement
			pstmt = m_con.prepareStatement(sqlText);
			// set start and end timestamps
			DBUtilities.setPwNotNullableTimestamp(pstmt, 1, getStartTimestamp());
			DBUtilities.setPwNotNullableTimestamp(pstmt, 2, getEndTimestamp());
			int rows = pstmt.executeUpdate();
			// m_numRows accumulates across all insert statements of this run and is reported to
			// the job history once at the end.
			if (rows > 0) {
				// get additional how many records were processed
				m_numRows += rows;
			}
			// if success than commit the transaction
			m_con.commit();
			m_baselineLog.log(Level.FINE, "-1", "Rows inserted:" + m_numRows
					+ ", from date:" + getStartTimestamp() + ", to date:"
					+ getEndTimestamp(), null);
		} catch (SQLException sqle) {
			m_baselineLog.log(Level.FINE, "-1",
					"Fail to execute INSERT, UPDATE or DELETE statement. Rollback. "
							+ sqle.getMessage(), null);
			
			// rollback the transaction
			m_con.rollback();
			throw sqle;
		} finally {
			// close the statement
			if (pstmt != null)
				pstmt.close();
		}
	}

	protected Timestamp getStartOfDataTimestamp() {
		PreparedStatement stmt = null;
		Timestamp t = null;
		try {
			stmt = m_con
					.prepareStatement("SELECT MIN(PWTR_START_TIMESTAMP) FROM PS_PWTR_TABLE_RANGE WHERE PWTR_TABLE_NAME=?");
			stmt.setString(1, getSelectTable());
			ResultSet rset = stmt.executeQuery();

			// MIN over no matching rows still returns one row with a null value, so null means the
			// table has no recorded range. Any error also returns null.
			if (rset.next()) {
				t = rset.getTimestamp(1);
				stmt.close();
				return t;
			}
			stmt.close();
			return t;
		} catch (Exception e) {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException sqle) {
			}
			return null;
		}
	}

	protected abstract String getSelectTable();

	protected Timestamp getStartTimestamp() {
		// get current time
		Timestamp currentTime = new Timestamp(new Date().getTime());
		Timestamp startTime = null;

		if (m_timeUnits.equals("D")) {
			// in this case we work with DAYS, we decrease required number of
			// days
			startTime = DateUtil.DecreaseDays(currentTime, m_time);
		} else if (m_timeUnits.equals("W")) {
			// in this case we work with WEEKS, we need to set timestamp to first
			// day of week, and then decrease required number of weeks
			startTime = DateUtil.getFirstDayOfWeekTimestamp(currentTime);
			startTime = DateUtil.DecreaseWeeks(startTime, m_time);
		} else if (m_timeUnits.equals("M")) {
			// in this case we work with MONTHS, we need to set timestamp to
			// first
			// day of month, and then decrease required number of months
			startTime = DateUtil.getFirstDayOfMonthTimestamp(currentTime);
			startTime = DateUtil.minusMonthsTimeStamp(startTime, m_time);
		}
		// The start is moved to the first second of its day, so it pairs with the last-second end
		// from getEndTimestamp.
		startTime = DateUtil.setFirstSec(startTime);

		// If the table's data starts after the computed start point, start
		// from the beginning of the data instead
		Timestamp dataStartTime = getStartOfDataTimestamp();

		// If the table holds no data older than the computed start, the window begins at the
		// oldest data instead. A null from getStartOfDataTimestamp keeps the computed start.
		if (dataStartTime != null && dataStartTime.after(startTime)) {
			startTime = dataStartTime;
		}

		m_props.setProperty("startTime", startTime.toString());

		return startTime;
	}

	protected Timestamp getEndTimestamp() {
		// get current time
		Timestamp currentTime = new Timestamp(new Date().getTime());
		Timestamp endTime = null;

		if (m_timeUnits.equals("D")) {
			// in this case the End time is the current time
			endTime = currentTime;
		} else if (m_timeUnits.equals("W")) {
			// in this case the End time is the first day of current week
			// i.e set to FirstDayOfWeek and decrease one day
			endTime = DateUtil.getFirstDayOfWeekTimestamp(currentTime);
		} else if (m_timeUnits.equals("M")) {
			// in this case the End time is the first day of current month
			// i.e set to first day and decrease one day
			endTime = DateUtil.getFirstDayOfMonthTimestamp(currentTime);
		}
		// For every unit the end is the last second of the day before the reference point. With
		// "D" that is the end of yesterday; with "W" or "M" it is the end of the day before the
		// current week or month begins. Data from the current day, week or month is therefore
		// never included.
		endTime = DateUtil.DecreaseOneDay(endTime);
		endTime = DateUtil.setLastSec(endTime);

		m_props.setProperty("endTime", endTime.toString());

		return endTime;
	}

	protected String getDayType() {
		// The value is returned already quoted so it can be placed directly into SQL text.
		return "'W'";
	}

	protected void insertStatmentForIdentifiers(Element definition)
			throws SQLException {
		// true if all single identifiers must be run as defaults
		boolean runDefaults = true;

		if (definition != null) {
			// go over all dimensions
			List<Element> dims = XmlUtility.getChildren(definition,
					BASELINE_DIMENSION);
			String dimType = null;
			Element dim = null;
			for (int i = 0; i < dims.size(); i++) {
				// we get the definition of single dimension
				dim = dims.get(i);
				// we get type of dimension
				dimType = dim.getAttributeValue("type");
				// Only the three known dimension types are accepted. "ignore" is accepted but does
				// nothing, and any other or missing type aborts the whole baseline with an
				// SQLException.
				if (dimType != null
						&& (dimType.equals(BASELINE_ADD)
								|| dimType.equals(BASELINE_ALONE) || dimType
								.equals(BASELINE_IGNORE))) {
					if (dimType.equals(BASELINE_ALONE)) {
						// If type of dimension is Stand-Alone, then only these
						// dimensions to be counted together.
						// we get the list of them (in one dimension we may
						// have few)
						List<String> columns = getIdentifiersListFromDim(XmlUtility
								.getChildren(dim, DIMENSION_COLUMN));
						// we add them to the query
						insertStatmentForIdentifier(columns);
					} else if (dimType.equals(BASELINE_ADD)) {
						// in this case we need to add these dimensions to the
						// default dimensions
						runDefaults = false;
						List<String> columns = getIdentifiersListFromDim(XmlUtility
								.getChildren(dim, DIMENSION_COLUMN));
						// here we need to add the list to all other
						// identifiers, one by one, in the system
						runAllIdentifiers(columns);
					}
				} else {
					m_baselineLog.log(Level.SEVERE, "2000301", null,
							new Object[] { m_statTable.getName(), dimType });
					throw new SQLException(m_baselineLog.getMSGTranslation(
							"2000301", null, new Object[] {
									m_statTable.getName(), dimType }));
				}

			}
		}
		// if no add-to-default dimension was given, we need to run all single
		// identifiers
		if (runDefaults) {
			// Each identifier becomes its own baseline, e.g. identifiers A and B give two inserts,
			// [A] and [B].
			runAllIdentifiers(null);
		}
	}

	protected void runAllIdentifiers(List<String> addedCols)
			throws SQLException {
		Properties types = m_statTable.getColumnsType();
		// get the column
		Column col = null;
		// get the type of the column
		String colType = null;
		String tablePrefix = m_statTable.getShortcut();
		int numOfColumns = m_statTable.getColumnsNumber();
		// new list is required since we may have or may not have Add-To-Default
		// columns
		List<String> dimColumns = null;
		// go on the list of columns
		for (int i = 0; i < numOfColumns; i++) {
			col = m_statTable.getColumn(i);
			// get the type of the column
			colType = types.getProperty(col.getName());
			// checks if the column is an identifier and if not ignores it
			if (colType.equals("IDENTIFIER")) {
				String colName = col.getName();
				// skip the grouping, instance and summary level columns
				if (!colName.equals(tablePrefix + "_PWHG_ID")
						&& !colName.equals(tablePrefix + "_PWII_INSTANCE_ID")
						&& !colName.equals(tablePrefix + "_SUMMARY_LEVEL")) {
					// here we need to check if this is not a dimension that was
					// already added in add-to-default scenario
					if (addedCols == null
							|| !isColumnInAddedCols(addedCols, colName)) {
						if (addedCols != null) {
							// A fresh copy is made for each identifier so that addedCols is never
							// modified between iterations.
							dimColumns = new ArrayList<String>(addedCols);
							dimColumns.add(colName);
						} else {
							dimColumns = new ArrayList<String>();
							dimColumns.add(colName);
						}
						// now to pass this list to Insert Statement creation
						// and all additional produced columns will be
						// incorporated
						insertStatmentForIdentifier(dimColumns);
					}
				}
			}
		}
	}

	protected boolean isColumnInAddedCols(List<String> addedColumns,
			String colName) {
		for (int i = 0; i < addedColumns.size(); i++) {
			if (addedColumns.get(i).equals(colName))
				return true;
		}
		return false;
	}

	protected String buildCountersList() {
		Properties types = m_statTable.getColumnsType();
		// get the column
		Column col = null;
		// get the type of the column
		String colType = null;
		String text = new String();
		int numOfColumns = m_statTable.getColumnsNumber();

		// go on the list of columns
		for (int i = 0; i < numOfColumns; i++) {
			col = m_statTable.getColumn(i);
			// get the type of the column
			colType = types.getProperty(col.getName());
			// checks if the column is counter or quality and if not ignores it
			if (!colType.equals("IDENTIFIER") && !colType.equals("DATE")
					&& !colType.equals("OTHER")) {
				text += col.getName() + ",";
			}
		}

		// delete last ','
		text = text.substring(0, text.length() - 1);
		return text;
	}

	protected abstract void insertStatmentForInstance() throws SQLException;

	protected abstract void insertStatmentForIdentifier(
			List<String> identifiers) throws SQLException;

	protected abstract String buildCountersSelect();

	protected abstract void insertIntoTempTable() throws SQLException;

	// returns an empty string for environment tables, otherwise the given text
	protected String eliminateEnvString(String text) {
		// Lets subclasses drop instance-specific SQL fragments when the table is an environment
		// table.
		if (m_statTable instanceof EnvironmentTable) {
			return "";
		}
		return text;
	}

	// Additional WHERE clause to Baseline
	protected String checkAdditionalWhere() {
		String whereClause = "";
		// get the columns that have non empty baseline
		List<Column> cols = m_statTable.getBaselinesWhereColumns();

		// go over the columns
		for (int i = 0; i < cols.size(); i++) {
			Column col = cols.get(i);
			// Every condition ends with " AND ", e.g. "A = 'x' AND B = 5 AND ", so the caller must
			// append another condition after it. When no columns have a baseline value the result
			// is "".
			whereClause += col.getName() + " = ";

			// get data type
			String colType = col.getDataType();
			// Only character and boolean types are quoted. The value is placed into the SQL text
			// as it is.
			if (colType.equals("CHAR") || colType.equals("VARCHAR")
					|| colType.equals("NVARCHAR") || colType.equals("BOOLEAN")
					|| colType.equals("LONG VARCHAR")) {
				whereClause += "'" + col.getBaselineValue() + "' AND ";
			} else {
				whereClause += col.getBaselineValue() + " AND ";
			}
		}
		return whereClause;
	}

	// Returns a list of identifiers. e.g: for two identifiers with name ID1 and
	// ID2, the result will be
	// "ID1,ID2".
	protected String getIdentifiersList(List<String> identifiers) {
		// Returns null, not "", when the list is empty.
		String idList = null;
		// go over the list of identifiers
		for (int i = 0; i < identifiers.size(); i++) {
			if (idList == null) {
				idList = identifiers.get(i);
			} else {
				idList += ("," + identifiers.get(i));
			}
		}
		return idList;
	}

	// Returns a list of identifiers. e.g: for two identifiers with name ID1 and
	// ID2, the result will be
	// "ID1 IS NOT NULL AND ID2 IS NOT NULL".
	protected String getIdentifiersWhereClause(List<String> identifiers) {
		String idList = "";
		// go over the list of identifiers
		for (int i = 0; i < identifiers.size(); i++) {
			// The reference comparison works here only because idList starts as the "" literal and
			// changes only by concatenation. Any non-empty value is a different object.
			if (idList != "") {
				idList += "AND ";
			}
			// Each condition ends with a space, e.g. [A, B] gives "A IS NOT NULL AND B IS NOT NULL
			// ". An empty list gives "".
			idList += identifiers.get(i) + " IS NOT NULL ";
		}
		return idList;
	}

	protected List<String> getIdentifiersListFromDim(List<Element> identifiers) {
		String identifier = null;
		List<String> identifiersNames = new ArrayList<String>();
		// go over all columns of the dimension
		for (int i = 0; i < identifiers.size(); i++) {
			identifier = identifiers.get(i).getAttributeValue(
					DIMENSION_COLUMN_NAME);
			// A column element without a name attribute adds null to the list.
			identifiersNames.add(identifier);
		}
		return identifiersNames;
	}

}
