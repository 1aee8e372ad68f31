/*
 * Tracks, for each table, 15-minute slice and context, the earliest received time of data not yet
 * summarised, and mirrors it in PS_PWSC_STS_SUMMARY_CONTROLLER so the state outlives a restart.
 * Loaders register rows through addLoadedTable. A summary run calls startNewSummaryProcess, which
 * first recovers rows claimed by an unfinished earlier run and then builds one task per completed
 * table slice. Each context is then claimed with startTablePartitionSummary, which stamps the row
 * and drops it from memory, and finished with commitTablePartitionSummary, which deletes the row.
 * The single instance fills its map from the table on first use.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StsSummaryController {

	/**
	 * Both constants are 900,000 ms. PART_MILLIS drives the partition helpers at the end of the
	 * class; T_SLICE_MILLIS drives the slice rounding used for map keys and queries.
	 */
	public static long PART_MILLIS = 15 * 60 * 1000L;
	public static long T_SLICE_MILLIS = 15 * 60 * 1000L;
	private static StsSummaryController m_summaryController = null;

	private final Logger m_logger = LogService.loadLogger(
			"com.sydalia.shared.dbms.nrt.summary", null, "PW", "PWFP", null,
			null, false, null, null);

	// Map<TableName,Map<PartitionStartTime(String),Map<Context(Integer),-
	// SmallestReceivedTime(String)>
	private final HashMap<String, HashMap<String, HashMap<Integer, String>>> m_tablesMap = new HashMap<String, HashMap<String, HashMap<Integer, String>>>(
			20);

	/**
	 * Clears every claim mark. It runs at startup and after recovery, so claimed rows count as
	 * pending again.
	 */
	private static final String RESET_SUMMARY_STMT = "UPDATE PS_PWSC_STS_SUMMARY_CONTROLLER SET PWSC_SUMMARY_TIMESTAMP = NULL WHERE PWSC_SUMMARY_TIMESTAMP IS NOT NULL";

	/**
	 * INIT only fills memory and needs no connection. LOAD also inserts a row for a new key. SUMM
	 * re-registers a row claimed by an earlier run and keeps the earliest received time.
	 */
	private enum AddMode {
		INIT, LOAD, SUMM
	}

	private StsSummaryController() {
		init();
	}

	/**
	 * The first call builds the instance, which runs init against the database. Later calls skip
	 * the lock.
	 */
	public static StsSummaryController getInstance() {
		if (m_summaryController == null) {
			m_summaryController = getInstanceSynchronized();
		}
		return m_summaryController;
	}

	private static synchronized StsSummaryController getInstanceSynchronized() {
		if (m_summaryController == null) {
			m_summaryController = new StsSummaryController();
		}
		return m_summaryController;
	}

	public void addLoadedTable(String tableName, int instanceId,
			long sSliceStartTime, long receivedTimeMillis, Connection conn)
			throws SQLException {

		// Rounds down to the slice start. For example, 10:37:12 becomes 10:30:00, formatted in
		// GMT.
		String tSliceStartTime = PsDateFormat.formatGMT(sSliceStartTime
				/ T_SLICE_MILLIS * T_SLICE_MILLIS);
		String receivedTime = PsDateFormat.formatGMT(receivedTimeMillis);
		try {
			addLoadedTable(tableName, instanceId, tSliceStartTime,
					receivedTime, AddMode.LOAD, conn);
		} catch (ParseException pe) {
			throw new RuntimeException(
					"Failed to register loaded table due: " + pe.getMessage(),
					pe);
		}
	}

	private void addLoadedTable(String tableName, int instanceId,
			String tSliceStartTime, String receivedTime, AddMode addMode,
			Connection conn) throws SQLException, ParseException {

		boolean isNew = false;

		HashMap<String, HashMap<Integer, String>> tSlicesMap = m_tablesMap
				.get(tableName);
		// addTable is synchronized on the controller, so two threads cannot both create the map.
		// Re-reading afterwards picks up whichever map was stored.
		if (tSlicesMap == null) { // If table contexts map doesn't exist
			isNew = addTable(tableName); // Add table to controller
			tSlicesMap = m_tablesMap.get(tableName);
		}

		HashMap<Integer, String> instancesMap = null;
		synchronized (tSlicesMap) {
			instancesMap = tSlicesMap.get(tSliceStartTime);
			if (instancesMap == null) {
				instancesMap = new HashMap<Integer, String>(200);
				tSlicesMap.put(tSliceStartTime, instancesMap);
				isNew = true;
			}
		}

		String savedReceivedTime = null;
		synchronized (instancesMap) {
			savedReceivedTime = instancesMap.get(instanceId);
			// On the first sight of this context the received time is recorded. In LOAD mode an
			// existing context keeps its older time and no row is written, so the stored time
			// stays the earliest.
			if (savedReceivedTime == null) {
				instancesMap.put(instanceId, receivedTime);
				isNew = true;
			} else if ((addMode == AddMode.SUMM)
					&& (receivedTime.compareTo(savedReceivedTime) < 0)) {
				// In SUMM mode an earlier time from a recovered row replaces the saved one. The
				// row holding the later saved time is then deleted, leaving one row per context.
				// The times are compared as strings.
				instancesMap.put(instanceId, receivedTime);
				commitTablePartitionSummary(conn,tableName, tSliceStartTime,
						savedReceivedTime, instanceId);
			}

			// The insert happens under the context-map lock, so memory and the table change
			// together for this context.
			if ((addMode == AddMode.LOAD) && isNew) {
				insertIntoSummaryController(conn, tableName, instanceId,
						tSliceStartTime, receivedTime);
			}
		}
	}

	/**
	 * No commit is done here; the caller's connection decides when the insert is committed.
	 */
	private void insertIntoSummaryController(Connection conn, String tableName,
			int instanceId, String tSliceStartTime, String receivedTime)
			throws SQLException, ParseException {
		PreparedStatement ps = null;
		try {
			ps = conn
					.prepareStatement("INSERT INTO PS_PWSC_STS_SUMMARY_CONTROLLER (PWSC_TABLE_NAME, PWSC_CONTEXT_ID, "
							+ "PWSC_PARTITION_TIMESTAMP, PWSC_RECEIVED_TIMESTAMP) VALUES(?, ? ,?, ?)");
			ps.setString(1, tableName);
			ps.setInt(2, instanceId);
			ps.setTimestamp(3, PsDateFormat.parse(tSliceStartTime));
			ps.setTimestamp(4, PsDateFormat.parse(receivedTime));
			ps.executeUpdate();
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	private synchronized boolean addTable(String tableName) {
		HashMap<String, HashMap<Integer, String>> tSlicesMap = m_tablesMap
				.get(tableName);
		if (tSlicesMap == null) { // If table context hash doesn't exist
			tSlicesMap = new HashMap<String, HashMap<Integer, String>>(10); // Add table tSlices hash
			m_tablesMap.put(tableName, tSlicesMap);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks are cleared first, so rows left claimed by a stopped run become pending again. Rows
	 * are then loaded in INIT mode with a null connection, which that mode never touches. Any
	 * failure surfaces as a RuntimeException from the constructor.
	 */
	private void init() {
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		ConnectionManager cm = null;

		try {
			cm = ConnectionManager.getInstance();
			conn = cm.getConnection("pw");
			stmt = conn.createStatement();

			stmt.executeUpdate(StsSummaryController.RESET_SUMMARY_STMT);

			rs = stmt
					.executeQuery("SELECT PWSC_TABLE_NAME, PWSC_PARTITION_TIMESTAMP, PWSC_CONTEXT_ID, PWSC_RECEIVED_TIMESTAMP "
							+ "FROM PS_PWSC_STS_SUMMARY_CONTROLLER "
							+ "ORDER BY 1, 2, 3");

			while (rs.next()) {
				String tableName = rs.getString(1);
				String tSlicesStartTime = PsDateFormat
						.format(rs.getTimestamp(2));
				int contextId = rs.getInt(3);
				String receivedTime = PsDateFormat.format(rs.getTimestamp(4));
				addLoadedTable(tableName, contextId, tSlicesStartTime,
						receivedTime, AddMode.INIT, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(
					"Failed to initialize STS Summary Controller dut to: "
							+ e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException se) {
			} // do nothing
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException se) {
			} // do nothing
			// The connection goes back to the pool even when loading fails.
			if (cm != null) {
				cm.freeConnection(conn);
			}
		}
	}

	public ArrayList<StsSummaryParallelTask> startNewSummaryProcess(
			JobGroup jobGroup, Connection conn) {

		ArrayList<StsSummaryParallelTask> summaryTasks = new ArrayList<StsSummaryParallelTask>(
				100);

		// Recovery runs first, so contexts claimed by an unfinished run are pending again before
		// the task list is built.
		resetPreviousSummaryProcess(conn);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String tSliceStartTime = null;
		String tableName = null;

		try {
			stmt = conn
					.prepareStatement("SELECT DISTINCT PWSC_TABLE_NAME, PWSC_PARTITION_TIMESTAMP "
							+ "FROM PS_PWSC_STS_SUMMARY_CONTROLLER "
							+ "WHERE PWSC_PARTITION_TIMESTAMP < ? "
							+ "ORDER BY 2 DESC,1 ASC");
			// Only slices that have ended qualify. At 10:37 the current slice is 10:30, so 10:15
			// is listed and the running 10:30 slice is skipped. Results come newest partition
			// first, then by table name.
			long currTimeSlice = I3Time.getTime() / T_SLICE_MILLIS
					* T_SLICE_MILLIS;
			DBUtilities.setPwNotNullableTimestamp(stmt, 1, PsDateFormat
					.parse(PsDateFormat.formatGMT(currTimeSlice)));

			rs = stmt.executeQuery();
			while (rs.next()) {
				tableName = rs.getString(1);
				tSliceStartTime = PsDateFormat.format(rs.getTimestamp(2));

				try {
					// If building the task throws PssInternalException, that table and slice are
					// silently left out of this run.
					StsSummaryParallelTask rli = new StsSummaryParallelTask(
							tableName, tSliceStartTime, jobGroup);
					summaryTasks.add(rli);
				} catch (PssInternalException pExp) {
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(
					"Failed to get tables to be summaried due to:"
							+ e.getMessage(), e);
		} finally {
			closeResultSetAndStatement(stmt, rs);
		}

		return summaryTasks;
	}

	private void closeResultSetAndStatement(PreparedStatement stmt,
			ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException se) {
		} // do nothing
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException se) {
		} // do nothing

	}

	/**
	 * Synchronized against concurrent runs. Rows with a summary timestamp were claimed but never
	 * committed, so they are re-added in SUMM mode. The marks are cleared only if such rows exist,
	 * and the connection is then committed.
	 */
	private synchronized void resetPreviousSummaryProcess(Connection conn) {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			boolean isResetRequired = false;
			stmt = conn.createStatement();

			rs = stmt
					.executeQuery("SELECT PWSC_TABLE_NAME, PWSC_PARTITION_TIMESTAMP, PWSC_CONTEXT_ID, PWSC_RECEIVED_TIMESTAMP "
							+ "FROM PS_PWSC_STS_SUMMARY_CONTROLLER "
							+ "WHERE PWSC_SUMMARY_TIMESTAMP IS NOT NULL "
							+ "ORDER BY 1, 2, 3");
			while (rs.next()) {
				String tableName = rs.getString(1);
				String tSliceStartTime = PsDateFormat
						.format(rs.getTimestamp(2));
				int contextId = rs.getInt(3);
				String receivedTime = PsDateFormat.format(rs.getTimestamp(4));
				addLoadedTable(tableName, contextId, tSliceStartTime,
						receivedTime, AddMode.SUMM,conn);
				isResetRequired = true;
			}
			// Closed and nulled here so the finally block does not close it a second time.
			rs.close();
			rs = null;

			if (isResetRequired) {
				stmt.executeUpdate(StsSummaryController.RESET_SUMMARY_STMT);
			}
			conn.commit();
		} catch (Exception e) {
			throw new RuntimeException(
					"Failed to reset previous summary process due to:"
							+ e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException se) {
			} // do nothing
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException se) {
			} // do nothing
		}
	}

	/**
	 * Returns a copy, so later loads or removals do not affect the caller's iteration. An unknown
	 * table or slice yields an empty set.
	 */
	public Set<Integer> getContexts(String tableName, String tSliceStartTime) {

		HashMap<String, HashMap<Integer, String>> tSlicesMap = m_tablesMap
				.get(tableName);
		if (tSlicesMap == null) {
			return new HashSet<Integer>();
		}

		HashMap<Integer, String> contextsMap = tSlicesMap.get(tSliceStartTime);
		if (contextsMap == null) {
			return new HashSet<Integer>();
		}

		return new HashSet<Integer>(contextsMap.keySet());

	}

	/**
	 * Requires the table and slice to be in the map, as getContexts reports. Returns the range to
	 * summarise: the earliest received time for the context, then the current time in GMT.
	 */
	public String[] startTablePartitionSummary(Connection conn,
			String tableName, String tSliceStartTime, Integer contextId) {

		HashMap<String, HashMap<Integer, String>> tSlicesMap = m_tablesMap
				.get(tableName);
		HashMap<Integer, String> instancesMap = tSlicesMap.get(tSliceStartTime);
		String[] recievedRange = new String[2];

		// The context lock is held across the update and the removal. A concurrent LOAD waits,
		// then finds the context gone and inserts a fresh row.
		synchronized (instancesMap) {
			recievedRange[0] = instancesMap.get(contextId);
			recievedRange[1] = PsDateFormat.formatGMT(I3Time.getTime());

			PreparedStatement pStmt = null;
			try {
				((ConnectionTimestamp) conn).setActivatePres(true);
				pStmt = conn
						.prepareStatement("UPDATE PS_PWSC_STS_SUMMARY_CONTROLLER "
								+ "SET PWSC_SUMMARY_TIMESTAMP = ? "
								+ "WHERE PWSC_TABLE_NAME = {pss cast(varchar,?)} AND "
								+ "PWSC_RECEIVED_TIMESTAMP = ? AND "
								+ "PWSC_PARTITION_TIMESTAMP = ? AND "
								+ "PWSC_CONTEXT_ID = ?");
				DBUtilities.setPwNotNullableTimestamp(pStmt, 1, PsDateFormat
						.parse(recievedRange[1]));
				pStmt.setString(2, tableName);
				DBUtilities.setPwNotNullableTimestamp(pStmt, 3, PsDateFormat
						.parse(recievedRange[0]));
				DBUtilities.setPwNotNullableTimestamp(pStmt, 4, PsDateFormat
						.parse(tSliceStartTime));
				pStmt.setInt(5, contextId);
				int updateCount = pStmt.executeUpdate();

				// A row count other than one is only logged; the claim and removal still proceed.
				if (updateCount != 1) {
					m_logger
							.fine(
									"-1",
									"A single row should be updated. Updated rows count: "
											+ updateCount + ". Table: "
											+ tableName + ". Context: "
											+ contextId + ". Partition: "
											+ tSliceStartTime + ".", null);
				}
				conn.commit();
				// Once this entry is removed, new data for the context gets a new row and is
				// summarised in a later run.
				instancesMap.remove(contextId);

			} catch (Exception e) {
				throw new RuntimeException(
						"Failed to start table partition summary for Table: "
								+ tableName + ", Context: " + contextId
								+ ", Partition: " + tSliceStartTime
								+ " due to:" + e.getMessage(), e);
			} finally {
				((ConnectionTimestamp) conn).setActivatePres(false);
				if (pStmt != null) {
					try {
						pStmt.close();
					} catch (SQLException se) {
					} // do nothing
				}
			}
		}

		// The slice entry is dropped once its last context has been claimed. This uses a separate
		// lock, taken after the context lock is released.
		synchronized (tSlicesMap) {
			if (instancesMap.isEmpty()) {
				tSlicesMap.remove(tSliceStartTime);
			}
		}
		return recievedRange;
	}

	/**
	 * Deletes the claimed row, identified by its received time. It is used after a summary
	 * completes and during recovery to drop a duplicate. A ParseException propagates unwrapped;
	 * only SQLException is wrapped.
	 */
	public void commitTablePartitionSummary(Connection conn, String tableName,
			String tSliceStartTime, String receivedTime, Integer contextId)
			throws ParseException {

		PreparedStatement pStmt = null;

		try {
			((ConnectionTimestamp) conn).setActivatePres(true);
			pStmt = conn
					.prepareStatement("DELETE FROM PS_PWSC_STS_SUMMARY_CONTROLLER "
							+ "WHERE PWSC_RECEIVED_TIMESTAMP = ? AND "
							+ "PWSC_TABLE_NAME = {pss cast(varchar,?)} AND "
							+ "PWSC_PARTITION_TIMESTAMP = ? AND "
							+ "PWSC_CONTEXT_ID = ?");
			DBUtilities.setPwNotNullableTimestamp(pStmt, 1, PsDateFormat
					.parse(receivedTime));
			pStmt.setString(2, tableName);
			DBUtilities.setPwNotNullableTimestamp(pStmt, 3, PsDateFormat
					.parse(tSliceStartTime));
			pStmt.setInt(4, contextId);

			pStmt.executeUpdate();
			conn.commit();

		} catch (SQLException se) {
			throw new RuntimeException(
					"Failed to commit table partition summary for Table: "
							+ tableName + ", Context: " + contextId
							+ ", Partition: " + tSliceStartTime + " due to:"
							+ se.getMessage(), se);
		} finally {
			((ConnectionTimestamp) conn).setActivatePres(false);
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException se) {
				} // do nothing
			}
		}

	}

	/**
	 * For example, a time of 2,000,000 ms gives a start of 1,800,000 here and an end of 2,700,000
	 * in getPartitionEndTime.
	 */
	public static long getPartitionStartTime(long time) {
		return (time / StsSummaryController.PART_MILLIS)
				* StsSummaryController.PART_MILLIS;
	}

	public static long getPartitionEndTime(long time) {
		return (time / StsSummaryController.PART_MILLIS)
				* StsSummaryController.PART_MILLIS
				+ StsSummaryController.PART_MILLIS;
	}

}
