package com.sydalia.shared.pw;

import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TimestampController {
	/*
	 * ###########################################################################
	 * -> TNT_INSERT_SUMMARY - insert summary info into
	 * PS_PWSC_SUMMARY_CONTROLLER.
	 */
	private final String INSERT_SUMMARY = "INSERT INTO PS_PWSC_SUMMARY_CONTROLLER"
			+ " (PWSC_PWII_INSTANCE_ID,PWSC_TABLE_NAME,PWSC_DATA_START_TIMESTAMP,PWSC_PROCESS_START_TIMESTAMP)"
			+ " VALUES(?,?,?,?)";
	/*
	 * ###########################################################################
	 * -> TNT_DELETE_SNAPSHOT - delete snapshot info from
	 * PS_PWNC_SNAPSHOT_CONTROLLER.
	 */
	private final String DELETE_SNAPSHOT = "DELETE FROM PS_PWNC_SNAPSHOT_CONTROLLER"
			+ " WHERE PWNC_PWII_INSTANCE_ID=? AND PWNC_TABLE_NAME = ? AND PWNC_PROCESS_START_TIMESTAMP < ? AND PWNC_DATA_START_TIMESTAMP <=?";
	/*
	 * ###########################################################################
	 * -> TNT_DELETE_SUMMARY - delete summary info from
	 * PS_PWSC_SUMMARY_CONTROLLER.
	 */
	private final String DELETE_SUMMARY = "DELETE FROM PS_PWSC_SUMMARY_CONTROLLER"
			+ " WHERE PWSC_PWII_INSTANCE_ID=? AND PWSC_TABLE_NAME = ? AND PWSC_PROCESS_START_TIMESTAMP < ? AND PWSC_DATA_START_TIMESTAMP <=? ";
	/*
	 * ###########################################################################
	 * -> TNT_SELECT_DATA_START_SUMMARY - select DATA_START_SUMMARY info from
	 * PS_PWSC_SUMMARY_CONTROLLER.
	 */
	private final String SELECT_DATA_START_SUMMARY = "SELECT MIN(PWSC_DATA_START_TIMESTAMP)"
			+ " FROM PS_PWSC_SUMMARY_CONTROLLER"
			+ " WHERE  PWSC_PWII_INSTANCE_ID=? AND PWSC_TABLE_NAME = ? AND PWSC_PROCESS_START_TIMESTAMP < ?";

	/*
	 * ###########################################################################
	 * -> TNT_INSERT_SAME_SUMMARY - insert prefix; the values come from a
	 * SELECT appended to it.
	 */
	private final String INSERT_SAME_SUMMARY = "INSERT INTO PS_PWSC_SUMMARY_CONTROLLER"
			+ " (PWSC_PWII_INSTANCE_ID,PWSC_TABLE_NAME,PWSC_DATA_START_TIMESTAMP,PWSC_PROCESS_START_TIMESTAMP) ";
	public static Logger m_logger = LogService.loadLogger(
			"com.sydalia.shared.pw", null, "IN", "INBA",
			null, null, false,
			null);
	private static boolean isTCSet = false;
	private static TimestampController m_instance = null;
	private static HashMap<String, ArrayList<String>> snapshotTablesTime = new HashMap<String, ArrayList<String>>(); // hold
	// the
	// snapshot
	// tables
	// which
	// are
	// refresh
	// by
	// TIME
	// and
	// list
	// of
	// table
	// that
	// generate
	// them.(keys
	// are
	// snapshot
	// table
	// and
	// values
	// are
	// tables
	// that
	// generate
	// them.)
	private static HashMap<String, ArrayList<String>> snapshotTablesLoad = new HashMap<String, ArrayList<String>>(); // hold
	// the
	// snapshot
	// tables
	// which
	// are
	// refresh
	// by
	// LOAD
	// and
	// list
	// of
	// table
	// that
	// generate
	// them.
	// (keys
	// are
	// tables
	// that
	// generate
	// load
	// snapshots
	// table
	// and
	// values
	// are
	// list
	// of
	// snapshots
	// tables
	// created
	// by
	// that
	// table.)
	private static ArrayList<String> loadTablesWithSnapshots = null;
	private static final Object sync = new Object();
	private DdmlFilesReader ddml = null;

	// this constructor reads the pw DDML and builds the snapshot table lists
	private TimestampController() {
		try {
			ddml = DdmlFilesReader.getInstance("pw");
			// A DDML failure is logged but not rethrown, so the instance still exists and ddml may
			// be null, in which case later table lookups will throw.
			setSnapshotTablesList();
		} catch (PssInternalException pss) {
			m_logger.log(Level.WARNING, "2050062", null,
					null, pss);
		}
	}
	
	/**
	 * The first successful call builds the single instance; if construction throws, the exception
	 * is logged, null is returned and the next call tries again.
	 */
	public static TimestampController getInstance() {
		synchronized (TimestampController.class) {
		    if (!isTCSet) {
		      try {
		        m_instance = new TimestampController();
		      }
		      catch (Exception ex) {
		        m_logger.log(Level.WARNING, "2050062", null,
		            null, ex);
		      }
		      if (null != m_instance) {
		        isTCSet = true;
		      }
		    }
		  } 
		return m_instance;
	}

	public void addSameEntry(Connection con, String prefix,
			String selectTableName, String insertTableName)
			throws PssInternalException {
		// Everything after the last underscore is the summary level; with no underscore,
		// lastIndexOf gives -1 and the whole name is taken, so it falls into the own-entry branch.
		String sumLevel = insertTableName.substring(insertTableName
				.lastIndexOf("_") + 1);
		// A D table gets two controller rows, named with the ^W and ^M suffixes, one per higher
		// level; W and M tables get no row of their own.
		if (sumLevel.equals("D")) {
			insertSameEntry(con, prefix, selectTableName, insertTableName, "^W");
			insertSameEntry(con, prefix, selectTableName, insertTableName, "^M");
		} else if (sumLevel.equals("W") || sumLevel.equals("M"))
			return;
		else
			insertSameEntry(con, prefix, selectTableName, insertTableName, "");
	}

	private synchronized void insertSameEntry(Connection con, String prefix,
			String selectTableName, String insertTableName, String addOn)
			throws PssInternalException {
		Statement stmt = null;
		try {
			// For environment tables the instance column becomes the literal 0 and the GROUP BY is
			// dropped, giving one row across all instances; otherwise one row per instance id.
			String select = " SELECT "
					+ changeEnvString(prefix + "_PWII_INSTANCE_ID,", "0,",
							insertTableName) // replace instance id with 0
					// for env tables
					+ "'"
					+ insertTableName
					+ addOn
					+ "', MIN("
					+ prefix
					+ "_TIMESTAMP), MIN("
					+ prefix
					+ "_RECIEVED_TIMESTAMP) FROM "
					+ selectTableName
					+ changeEnvString(" GROUP BY " + prefix
							+ "_PWII_INSTANCE_ID", "", insertTableName); // remove
			// group
			// by
			// if
			// Env
			// table
			stmt = con.createStatement();
			// Runs twice per call, once with MIN and once with MAX, so each call adds two rows per
			// instance holding the earliest and latest timestamps of the select table.
			stmt.execute(INSERT_SAME_SUMMARY + select);
			select = " SELECT "
					+ changeEnvString(prefix + "_PWII_INSTANCE_ID,", "0,",
							insertTableName) // replace instance id with 0
					// for env tables
					+ "'"
					+ insertTableName
					+ addOn
					+ "', MAX("
					+ prefix
					+ "_TIMESTAMP), MAX("
					+ prefix
					+ "_RECIEVED_TIMESTAMP) FROM "
					+ selectTableName
					+ changeEnvString(" GROUP BY " + prefix
							+ "_PWII_INSTANCE_ID", "", insertTableName); // remove
			// group
			// by
			// if
			// Env
			// table
			stmt.execute(INSERT_SAME_SUMMARY + select);
		} catch (Exception e) {
			// Any failure, including one from changeEnvString, is wrapped so callers only see
			// InfraException; if the second insert fails, the first one has already been executed
			// on this connection.
			throw (new com.sydalia.shared.util.exception.InfraException(e,
					"insert failed"));
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns textToReplace for environment tables and for summary tables whose type is
	 * ENVIRONMENT (any case), otherwise text unchanged.
	 */
	private String changeEnvString(String text, String textToReplace,
			String tableName) throws PssInternalException {
		// The lookup passes true, which may decide how a missing table is handled; a null table is
		// not an instance of either type and so keeps the original text.
		Table table = ddml.getTable(tableName, true);
		if ((table instanceof EnvironmentTable)
				|| (table instanceof SummaryTable && ((SummaryTable) table)
						.getTableType().equalsIgnoreCase("ENVIRONMENT")))
			return textToReplace;
		else
			return text;
	}

	private void insertSummaryRecord(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataStartTime)
			throws PssInternalException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(INSERT_SUMMARY);
			pstmt.setInt(1, instance);
			pstmt.setString(2, tableName);
			pstmt.setTimestamp(3, dataStartTime);
			pstmt.setTimestamp(4, processStartTime);
			pstmt.executeUpdate();
		} catch (Exception e) {
			throw (new com.sydalia.shared.util.exception.InfraException(e,
					"insert failed"));
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/*
	 * add summary entry: a D table gets entries for its W and M levels, W and
	 * M tables get none, any other table gets its own entry. Statistics tables
	 * without a next level are skipped.
	 */
	public synchronized void addEntry(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataStartTime)
			throws PssInternalException {
		String sumLevel = tableName
				.substring(tableName.lastIndexOf("_") + 1);
		Table table = ddml.getTable(tableName, true);
		// A statistics table with no next level table has nothing to roll up into, so no
		// controller row is written for it.
		if (table instanceof StatisticsTable // check if hasChildren in order
				// to
				// decide if to write to summary
				&& ((StatisticsTable) table).getNextLevelTableName() == null) {
			return;
		}
		// Same level rule as addSameEntry: D gives ^W and ^M rows, W and M give none, any other
		// suffix gives a row under the plain name.
		if (sumLevel.equals("D")) {
			insertSummaryRecord(con, tableName + "^W", instance,
					processStartTime, dataStartTime);
			insertSummaryRecord(con, tableName + "^M", instance,
					processStartTime, dataStartTime);
		} else if (sumLevel.equals("W") || sumLevel.equals("M"))
			return;
		else
			insertSummaryRecord(con, tableName, instance, processStartTime,
					dataStartTime);
	}

	/*
	 * delete records of earlier processes whose data start is lower or equal
	 * to the given one.
	 */
	public void deleteSummaryTimestamps(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataStartTime)
			throws java.sql.SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(DELETE_SUMMARY);
			pstmt.setInt(1, instance);
			pstmt.setString(2, tableName);
			// Timestamps go through the nullable helper here, unlike deleteSnapshotTimestamps,
			// which binds them directly with setTimestamp.
			DBUtilities.setPwNullableTimestamp(pstmt, 3, processStartTime);
			DBUtilities.setPwNullableTimestamp(pstmt, 4, dataStartTime);
			pstmt.executeUpdate();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/*
	 * delete records of earlier processes whose data start is lower or equal
	 * to the given one.
	 */
	public void deleteSnapshotTimestamps(Connection con, String tableName,
			int instance, Timestamp processStartTime, Timestamp dataStartTime)
			throws java.sql.SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(DELETE_SNAPSHOT);
			pstmt.setInt(1, instance);
			pstmt.setString(2, tableName);
			pstmt.setTimestamp(3, processStartTime);
			pstmt.setTimestamp(4, dataStartTime);
			pstmt.executeUpdate();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/*
	 * return the earliest data start timestamp recorded before the given
	 * process start.
	 */
	public Timestamp selectSummaryTimestamp(Connection con, String tableName,
			int instance, Timestamp processStartTime)
			throws java.sql.SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Timestamp startData = null;
		try {
			pstmt = con.prepareStatement(SELECT_DATA_START_SUMMARY);
			pstmt.setInt(1, instance);
			pstmt.setString(2, tableName);
			// MIN over no rows still returns one row holding SQL NULL, so null comes back both
			// when nothing matches and when nothing is found.
			DBUtilities.setPwNullableTimestamp(pstmt, 3, processStartTime);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				startData = rset.getTimestamp(1);
			}
		} finally {
			// Only the statement is closed; its result set is closed along with it under the JDBC
			// contract.
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return startData;
	}

	// Methods that return snapshot info:
	// setSnapshotTablesList() - Fill the arrays with the snapshots info,
	// ans tables.
	public static void setSnapshotTablesList() throws PssInternalException {
		synchronized (sync) {
			DdmlFilesReader ddml = DdmlFilesReader.getInstance("pw");
			// New objects are assigned rather than clearing the old ones, so maps handed out by
			// the getters earlier keep their old contents.
			loadTablesWithSnapshots = new ArrayList<String>();
			snapshotTablesLoad = new HashMap<String, ArrayList<String>>();
			snapshotTablesTime = new HashMap<String, ArrayList<String>>();
			List<Table> tables = ddml.getSnapshotsTables();
			Table t;
			for (int i = 0; i < tables.size(); i++) {
				t = tables.get(i);
				String fromList = t.getSource();
				String refreshRate = t.getSnapshotRefreshRate();
				String snapshotName = t.getName();
				// Every snapshot table must have a refresh rate, since a null value throws here;
				// any value other than LOAD is treated as time-based.
				boolean loadRate = refreshRate.equals("LOAD");
				Table table;
				ArrayList<String> list = new ArrayList<String>();
				// Without a source the snapshot is marked FULL TEXT; this is allowed only for time
				// refresh.
				if (fromList == null) {
					list.add("FULL TEXT");
					if (loadRate) {
						throw new com.sydalia.shared.util.exception.InfraException(
								null, m_logger.getMSGTranslation("2050061",
										null,
										new Object[] { snapshotName }));
					}
				} else {
					StringTokenizer tokenizer = new StringTokenizer(fromList,
							",");
					String tableName = null;
					boolean notFound = true;
					while (tokenizer.hasMoreTokens()) {
						tableName = tokenizer.nextToken();
						tableName = tableName.trim();
						table = ddml.getTable(tableName, false);
						if (table != null) {
							// A LOAD snapshot must not be built from a table that has a source of
							// its own, i.e. from another snapshot.
							if (table.getSource() != null
									&& loadRate) {
								throw new com.sydalia.shared.util.exception.InfraException(
										null, m_logger.getMSGTranslation(
												"2050060", null,
												new Object[] { snapshotName }));
							}
							// Only statistics tables are counted as generators; names that do not
							// resolve to a table, or resolve to another kind, are skipped without
							// error.
							if (table instanceof StatisticsTable) {
								notFound = false;
								list.add(tableName);
								// A table feeding several snapshots is added once per snapshot, so
								// this list can hold duplicates.
								loadTablesWithSnapshots.add(tableName);
							}
						}
					}
					// tableName in the message is the last token read, not necessarily the one at
					// fault.
					if (loadRate && notFound) {
						throw new com.sydalia.shared.util.exception.InfraException(
								null, m_logger.getMSGTranslation("2050059",
										null, new Object[] {
												snapshotName, tableName }));
					}
				}
				if (loadRate) {
					for (int j = 0; j < list.size(); j++) {
						if (snapshotTablesLoad.containsKey(list.get(j))) {
							ArrayList<String> values = snapshotTablesLoad
									.get(list.get(j));
							values.add(snapshotName);
							snapshotTablesLoad.put(list.get(j), values);
						} else {
							ArrayList<String> values = new ArrayList<String>();
							values.add(snapshotName);
							snapshotTablesLoad.put(list.get(j), values);
						}
					}
				} else {
					// A time-refreshed snapshot keyed by name; a duplicate name replaces the
					// earlier list. LOAD entries instead are keyed by the generating table, with
					// the snapshot names collected.
					snapshotTablesTime.put(snapshotName, list);
				}
			}// end snapshot table loop
		}// end sync
	}

	// HashMap:Key - snapshot table name
	// Value - arrayList of table that create snapshot.
	public HashMap<String, ArrayList<String>> getSnapshotTimeList() {
		// The lock covers only the read of the reference; the live map is returned and its
		// contents are not protected.
		synchronized (sync) {
			return snapshotTablesTime;
		}
	}

	// HashMap:Key -agent table that create the snapshots.
	// Value -arrayList of snapapshot which are refresh by LOAD , and create by
	// that agent table.
	public HashMap<String, ArrayList<String>> getSnapshotLoadList() {
		synchronized (sync) {
			return snapshotTablesLoad;
		}
	}

	// Return true if this table is create snapshot.
	public boolean doesTableHasSnapshot(String tableName) {
		synchronized (sync) {
			return snapshotTablesLoad.containsKey(tableName);
		}
	}

	// Return arrayList with all the load-tables with snapshots.
	public ArrayList<String> getLoadTablesWithSnapshots() {
		synchronized (sync) {
			return loadTablesWithSnapshots;
		}
	}
}
