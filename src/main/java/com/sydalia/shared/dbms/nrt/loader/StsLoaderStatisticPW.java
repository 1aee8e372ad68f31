/*
 * Loads one time slice of statistics rows through the base loader, setting each row's hour group
 * and recording the slice time as both start and end of the job's data range. When the load class
 * supplies temporary-table creation text, the temporary table is emptied or created before the
 * insert statement is prepared. At pre-commit each snapshot table's insert-select runs under its
 * own SNAPSHOT job history entry. The loaded table is then registered with the summary controller
 * if the load class has a summary.
 */
package com.sydalia.shared.dbms.nrt.loader;

import com.sydalia.pw.summary.StsSummaryController;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobHistory;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

public class StsLoaderStatisticPW extends StsLoaderPW {
	private final int m_context;
	private final int m_hourGroupId;
	private final Timestamp m_sliceTimestamp;


	protected StsLoaderStatisticPW(Connection conn, StsEntryProperties properties,
			String[] columns, LoadClassInterface lci, InMemoryJobHistory imjh) throws PssInternalException {
		super(conn, properties, columns, lci, imjh);
		m_context = properties.getEntityId();
		// Computed once from the slice start, so every row this loader adds carries the same hour
		// group.
		m_hourGroupId = HourGroupsManager.getInstance().getHourGroupIdOfGMT(m_sliceStartTime);
		m_sliceTimestamp = PsDateFormat.getTimestampGMT(m_sliceStartTime);
		m_jobHistory.setDataStartTime(m_sliceTimestamp);
		m_jobHistory.setDataEndTime(m_sliceTimestamp);
	}


	@Override
	protected PreparedStatement prepareInsertStatement() throws PssInternalException {
		String createTempText;
		if ((createTempText = m_lci.getCreateTemporaryTableText()) != null) {
			Statement creStmt = null;
			try {
				creStmt = m_conn.createStatement();
				// Truncation empties the temporary table so the load starts from no rows.
				creStmt.execute("TRUNCATE TABLE " + getTempTableName(m_tableName));
			}
			catch (SQLException se) {
				// 4701: the temporary table does not exist yet, so create it
				if (se.getErrorCode() != 4701) {
					throw new InfraException(se,"prepare failed");
				} else {
					try {
						if (creStmt != null) {
							// The same statement runs the creation text, and the finally block
							// closes it on every path.
							creStmt.execute(createTempText);
						}
					}
					catch (SQLException se1) {
						throw new InfraException(se1,"prepare failed");
					}
				}
			}
			finally {
				if ( creStmt != null ) {
					try {
						creStmt.close();
					}
					catch (Exception ignore) {
						// nothing to do
					}
				}
			}
		}
        return super.prepareInsertStatement();
	}


	@Override
	public void addRow(String[] data) throws PssInternalException {
		try {
			// Parameter 2 takes the hour group id here before super.addRow hands the row on; the
			// load class's setParameters fills parameters 3 and 4 from the row data.
			m_insertStatement.setInt(2, m_hourGroupId);	        
		}
		catch (SQLException se) {
			try {
				// Closed before the partition check so the statement is not left open when the
				// exception propagates.
				m_insertStatement.close();
			} catch (SQLException ignore) {
			}
			checkMissingPartition(se);
			throw new InfraException(se,"add failed");
		}
		super.addRow(data);
	}


	@Override
	protected void doPreCommit() throws SQLException, PssInternalException {
		StsSummaryController sc = StsSummaryController.getInstance();
		HashMap<String, String> snapshotsMap = m_lci.getSnapshotTables();
		if (snapshotsMap.size() > 0) { // load snapshot tables
            // Each entry maps a snapshot table name to the insert-select text that fills it.
            for (String tableName: snapshotsMap.keySet()) {
            	String insertSelectText = snapshotsMap.get(tableName);
                loadSnapShotTable(tableName, insertSelectText, m_jobGroup);
            }
        }
        if (m_lci.hasSummary()) {
        	sc.addLoadedTable(m_tableName, m_context, m_sliceStartTime, m_receivedTime, m_conn);
        }
	}

	
	private void loadSnapShotTable(String tableName, String insertSelectText, InMemoryJobGroup imjg) throws SQLException, PssInternalException {
        JobHistory jobHistory = imjg.getNewJobHistory(m_context, tableName, "SNAPSHOT");
        Statement st = null;
        try {
        	jobHistory.setDataStartTime(m_sliceTimestamp);
        	jobHistory.setDataEndTime(m_sliceTimestamp);

        	st = m_conn.createStatement();
			int rowsInserted = st.executeUpdate(insertSelectText);
	        jobHistory.setRowsProcessed(rowsInserted);

	        jobHistory.finishJob();            
        }
		catch (SQLException se) {
			// The job is marked failed with the driver message before the exception is wrapped.
			jobHistory.updateJobFailed(se.getMessage());
			checkMissingPartition(se, tableName);
			throw new InfraException(se, "Failed to load snapshot table " + tableName);            
		}
        finally {
        	if (st != null) {
            	st.close();
            }
        }
	}


	/**
	 * Drops the first three characters and prefixes TMP_ on Oracle or #TMP_ otherwise, so
	 * PW_TEST_IN_STS_S becomes TMP_TEST_IN_STS_S or #TMP_TEST_IN_STS_S. A name shorter than three
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static String getTempTableName(String tableName) {
    	if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
        	return "TMP_" + tableName.substring(3);
    	}

        return "#TMP_" + tableName.substring(3);
	}

}
