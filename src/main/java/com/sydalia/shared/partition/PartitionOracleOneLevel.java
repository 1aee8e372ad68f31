/*
 * Manages single-level Oracle range partitions for one statistics table: it creates the partition
 * that will hold a row's date, merges two adjacent partitions, and builds the ALTER TABLE text for
 * add, drop, exchange and local-index rebuild. Each structural change pairs DDL run on an "alter"
 * connection with inserts, updates or deletes to PS_PWPR_PARTITION_RANGE on a separate write
 * connection that has auto-commit off. In every row written here PWPR_PWII_ID is 0 and
 * PWPR_SUBPARTITION_NAME is null, because there is only one level. Partition names are used as
 * keys for the lock manager around merges.
 */
package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

public class PartitionOracleOneLevel extends PartitionOracle {

	/**
	 * The table must be a StatisticsTable; any other Table subtype fails the cast with a
	 * ClassCastException.
	 */
	protected PartitionOracleOneLevel(Table table, ConnectionManager cm) {
		m_cm = cm;
		m_tableName = table.getName();
		m_technology = ((StatisticsTable) table).getTechnology();
	}

	/**
	 * Loops until a partition covering rowDate exists. Each pass re-reads the catalog, and if the
	 * range is still missing it recomputes boundaries and name. A pass whose name differs from the
	 * previous pass's name starts another pass, because the neighbouring partitions have changed.
	 * Otherwise it tries up to ten times to split or add, and connections taken from the pool are
	 * reused across passes.
	 */
	@Override
	protected void createSyncPartition(Partition newPartition,
			Connection readConnection, Timestamp rowDate, int summaryLevel)
			throws PssInternalException {
		Connection alterCon = null;
		Connection writeCon = null;
		try {
			newPartition.setNextPartition(getNextPartitionByDate(readConnection, rowDate, 0));
			setPartitionName(newPartition);
			boolean needNewSync = true;
			while (needNewSync) {
				// The name from the previous computation is the reference used to detect that the
				// layout moved between passes.
				String syncPartitionName = newPartition.getPartitionName();
				needNewSync = false;
				// A non-null result means another caller already created the covering partition;
				// needNewSync stays false and the loop ends without doing anything.
				newPartition = getPartitionByDate(readConnection, rowDate, 0);
				if (newPartition == null) {
					newPartition = new Partition();
					setPartitionBoundaries(newPartition, rowDate, summaryLevel,
							0, readConnection);
					newPartition.setNextPartition(getNextPartitionByDate(readConnection, rowDate, 0));
					setPartitionName(newPartition);	
					if (!newPartition.getPartitionName().equals(syncPartitionName)) {
						needNewSync = true;
					}
					if (!needNewSync) {					
						newPartition.setSummaryLevel(summaryLevel);
						boolean actionDone = false;
						// Connections are only taken once a partition must really be created, and
						// the finally block frees them on every exit path, including exceptions.
						if (alterCon == null) {
							alterCon = m_cm.getConnection(connectionPoolName);
						}
						if (writeCon == null) {
							writeCon = m_cm.getConnection(connectionPoolName);
							// Auto-commit is off so the metadata row commits only together with
							// the matching DDL.
							setAutoCommitOff(writeCon);
						}
						for (int i = 0; !actionDone && i < 10 && !needNewSync; ++i) {
							Partition nextPartition = newPartition
									.getNextPartition();
							// A later partition already exists, so the new range has to be split
							// out of it; when none exists the range is appended above the current
							// highest bound.
							if (nextPartition != null) {
								actionDone = splitPartition(alterCon, writeCon,
										newPartition, nextPartition);
							} else {
								actionDone = addPartition(alterCon, writeCon,
										newPartition);
							}
							if (!actionDone && i < 10) {
								// After a failed attempt, first check whether someone else created
								// the covering partition meanwhile; if so, that counts as success.
								if (getPartitionByDate(readConnection, rowDate, 0) == null) {
									newPartition.setNextPartition(null);
									setPartitionBoundaries(newPartition,
											rowDate, summaryLevel, 0,
											readConnection);
									newPartition
											.setNextPartition(getNextPartitionByDate(readConnection, rowDate, 0));	
									newPartition.setPartitionName(null);
									setPartitionName(newPartition);
									newPartition.setSummaryLevel(summaryLevel);
									// Recomputed boundaries gave a different name, so the outer
									// loop restarts with the fresh layout instead of retrying
									// here.
									if (!newPartition.getPartitionName().equals(syncPartitionName)) {	
										needNewSync = true;										
									}
								} else {
									actionDone = true;
								}
							}
						}
						// Reached only after ten failed attempts with no layout change; the
						// message gets "10" and the table name.
						if (!actionDone && !needNewSync) {
							throw new InfraException(
									null,
									m_logger.getMSGTranslation("2050314", null,
											new Object[] { "10", m_tableName }));
						}
					}
				}
			}
		} finally {
			if (alterCon != null) {
				m_cm.freeConnection(alterCon);
			}
			if (writeCon != null) {
				m_cm.freeConnection(writeCon);
			}
		}
	}
	
	/**
	 * Returns an unexecuted insert of the new partition's range row; the caller executes and
	 * closes it. On failure the statement is closed before wrapping the error.
	 */
	@Override
	protected PreparedStatement getAddPartitionStatement(Connection con,
			Partition partition) throws PssInternalException {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) VALUES (?,?,?,?,?,?,?)");
			int i = 0;
			pstmt.setString(++i, m_tableName);
			pstmt.setString(++i, partition.getPartitionName());
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++i, partition.getStartDate());			
			DBUtilities.setPwNotNullableTimestamp(pstmt, ++i, partition.getEndDate());			
			// PWPR_PWII_ID is always 0 for a one-level table, and the subpartition name below is
			// always null.
			pstmt.setInt(++i, 0);
			pstmt.setInt(++i, partition.getSummaryLevel());
			pstmt.setNull(++i, Types.VARCHAR);
			return pstmt;		
		} catch (SQLException sqle) {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException exp) {
				m_logger.log(Level.CONFIG, "2050099",
						"Unable to close the statement", null, exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,
					new Object[] { "INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) VALUES (?,?,?,?,?,?,?)" }, sqle);
			throw new InfraException(sqle, m_logger
					.getMSGTranslation("2050329", null, new Object[] {}));
		}
	}

	@Override
	protected String getAddPartitionAlterText(Partition partition) {
		// The end date is the exclusive upper bound, so a partition P ending at E produces "ALTER
		// TABLE <table> ADD PARTITION P VALUES LESS THAN(<E as an Oracle date>)".
		return "ALTER TABLE " + m_tableName + " ADD PARTITION " + partition.getPartitionName() + " VALUES LESS THAN(" + OracleDateUtil.getOracleToDate(partition.getEndDate()) + ") ";
	}

	/**
	 * Produces the same range-row insert as the add path, wrapped in a one-element array; here the
	 * timestamps are bound with plain setTimestamp.
	 */
	@Override
	protected PreparedStatement[] getSplitStatement(Partition newPartition,
			Partition oldPartition, Connection con)
			throws PssInternalException {
		PreparedStatement pstmtInsert = null;
		try {
			pstmtInsert = con.prepareStatement("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) VALUES (?,?,?,?,?,?,?)");
			int i = 0;
			pstmtInsert.setString(++i, m_tableName);
			pstmtInsert.setString(++i, newPartition.getPartitionName());
			pstmtInsert.setTimestamp(++i, newPartition.getStartDate());
			pstmtInsert.setTimestamp(++i, newPartition.getEndDate());
			pstmtInsert.setInt(++i, 0);
			pstmtInsert.setInt(++i, newPartition.getSummaryLevel());
			pstmtInsert.setNull(++i, Types.VARCHAR);
			return new PreparedStatement[] { pstmtInsert };
		} catch (SQLException sqle) {
			try {
				if (pstmtInsert != null) {
					pstmtInsert.close();
				}
			} catch (SQLException exp) {
				m_logger.log(Level.CONFIG, "2050099",
						"Unable to close the statement", null, exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,
					new Object[] { "INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) VALUES (?,?,?,?,?,?,?)" }, sqle);
			throw new InfraException(sqle, m_logger
					.getMSGTranslation("2050332", null, new Object[] {}));
		}
	}

	@Override
	protected String getRetentionText(int retention) {
		return getRetentionOneLevel(retention);
	}

	/**
	 * The partitions must be contiguous: the first's end must equal the next's start. The result
	 * spans first.start to next.end and keeps next's summary level. Metadata changes run
	 * uncommitted on writeCon, the ALTER runs under partition locks, and the commit happens only
	 * after the ALTER succeeds.
	 */
	@Override
	protected Partition mergeTwoPartitions(Connection alterCon,
			Connection writeCon, Partition firstPartition,
			Partition nextPartition) throws PssInternalException {
		if (!firstPartition.getEndDate().equals(nextPartition.getStartDate())) {
			throw new InfraException(null, m_logger.getMSGTranslation("2050321", null,
					new Object[] { m_tableName,
							firstPartition.getPartitionName(),
							nextPartition.getPartitionName() }));
		}
		PreparedStatement[] pstmtVec = null;
		Statement alterStmt = null;
		String newPartitionName = getPartitionName(firstPartition.getStartDate(),
				nextPartition.getEndDate());
		Partition newPartition = new Partition(newPartitionName,
				m_tableName, firstPartition.getStartDate(),
				nextPartition.getEndDate(), 0,
				nextPartition.getSummaryLevel(), null);
		String lockVal = getLockVal(m_tableName, firstPartition.getPartitionName());
		// Monitors are taken in a fixed order, first partition then next partition, and stay held
		// for the whole merge.
		synchronized (m_partitionLockManager.syncObject(lockVal, true)) {			
			lockVal = getLockVal(m_tableName, nextPartition.getPartitionName());
			synchronized (m_partitionLockManager.syncObject(lockVal, true)) {
				PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
				try {
					pstmtVec = getMergePartitionStatements(writeCon,
							firstPartition, nextPartition, newPartitionName);
					// The delete and update run before the DDL, but stay uncommitted until
					// writeCon.commit below.
					for (int i = 0; i < pstmtVec.length; ++i) {
						pstmtVec[i].execute();
					}
				} catch (SQLException sqle) {
					try {
						writeCon.rollback();
					} catch (SQLException exp) {
						m_logger.log(Level.CONFIG, "Unable to rollback"
								, exp);
					}
					throw new InfraException(sqle, m_logger.getMSGTranslation("2050326", null,
							new Object[] { firstPartition.getPartitionName(),
									nextPartition.getPartitionName(),
									m_tableName }));
				}
				String alterText = null;
				try {
					alterText = getMergePartitionsAlterText(firstPartition,
							nextPartition, newPartitionName);
					alterStmt = alterCon.createStatement();
					partitionLockManagerHolder.addOnePartitionNameForExclusive(firstPartition.getPartitionName(), m_tableName);
					partitionLockManagerHolder.addOnePartitionNameForExclusive(nextPartition.getPartitionName(), m_tableName);
					// Exclusive locks on both source partition names are taken first, then a share
					// lock keyed by the table name, just before the ALTER.
					partitionLockManagerHolder.aquireExclusive();
					partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
					partitionLockManagerHolder.aquireShare();
					alterStmt.execute(alterText);
					// Closing again in the finally block is harmless, since JDBC defines close on
					// an already closed Statement as having no effect.
					for (int idx = 0; idx < pstmtVec.length; ++idx) {
						pstmtVec[idx].close();
					}
					// Indexes are rebuilt only when isOracleVersionHigherThan9 returns false.
					if (! isOracleVersionHigherThan9()) {
						rebuildIndexes(alterCon, newPartitionName, null);
					}					
					writeCon.commit();
					alterStmt.close();
				} catch (SQLException sqe) {
					try {
						writeCon.rollback();
					} catch (SQLException exp) {
						m_logger.log(Level.CONFIG, "Unable to rollback",
								exp);
					}
					m_logger.log(Level.CONFIG, "2050323", null,
							new Object[] { alterText }, sqe);
					// For error code 14274 the failure is only logged: the metadata stays rolled
					// back and the method still returns newPartition.
					if (sqe.getErrorCode() != 14274) {
						throw new InfraException(sqe, m_logger
								.getMSGTranslation("2050326", null,
										new Object[] { firstPartition
												.getPartitionName(),
												nextPartition
														.getPartitionName(),
												m_tableName }));
					} else {
						m_logger.log(Level.CONFIG, "Failed to merge partitions with error 14274");
					}
				} finally {
					try {
						for (int idx = 0; idx < pstmtVec.length; ++idx) {
							pstmtVec[idx].close();
						}												
						if (alterStmt != null) {
							alterStmt.close();
						}
					} catch (SQLException exp) {
						m_logger.log(
								Level.CONFIG,
								"2050099",
								"Unable to close the statement",
								null, exp);
					}
					// Runs on every path, so the share and exclusive locks never outlive the
					// merge.
					partitionLockManagerHolder.releaseShareAndExclusive();
				}
			}
		}
		return newPartition;
	}

	/**
	 * Builds two statements: delete the first partition's row, found by its end date, and update
	 * the second's row, found by its end date. For first [A,B) and second [B,C), the row ending at
	 * B is deleted and the row ending at C is renamed to newPartitionName with start A.
	 */
	@Override
	protected PreparedStatement[] getMergePartitionStatements(Connection writeCon,
			Partition firstPartition, Partition secondPartition,
			String newPartitionName) throws PssInternalException {
		PreparedStatement pstmtDelete = null;
		int i = 0;
		PreparedStatement pstmtUpdate = null;
		try {
			((ConnectionTimestamp) writeCon).setActivatePres(true);
			pstmtDelete = writeCon
					.prepareStatement("DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)");
			pstmtDelete.setString(++i, m_tableName);
			DBUtilities.setPwNotNullableTimestamp(pstmtDelete, ++i, firstPartition
					.getEndDate());
			pstmtDelete.setInt(++i, 0);
			// Binding 0 to both the PWPR_PWII_ID parameter and the "? = 0" parameter makes
			// "(PWPR_PWII_ID = ? OR ? = 0)" true, so rows match whatever their PWPR_PWII_ID.
			pstmtDelete.setInt(++i, 0);
			// The index restarts so the update's parameters are bound from position 1.
			i=0;
			pstmtUpdate = null;
		} catch (SQLException sqe) {
			try {
				if (pstmtDelete != null) {
					pstmtDelete.close();
				}
			} catch (SQLException exp) {
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement"
						, null, exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,
					new Object[] { "DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)" }, sqe);
			throw new InfraException(sqe, m_logger
					.getMSGTranslation("2050333", null, new Object[] {}));
		}
		try {
			pstmtUpdate = writeCon.prepareStatement("UPDATE PS_PWPR_PARTITION_RANGE SET PWPR_PARTITION_NAME = ?, PWPR_START_TIMESTAMP = ?, PWPR_SUMMARY_LEVEL = ? WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)");
			pstmtUpdate.setString(++i, newPartitionName);
			DBUtilities.setPwNotNullableTimestamp(pstmtUpdate, ++i, firstPartition.getStartDate());
			pstmtUpdate.setInt(++i, secondPartition.getSummaryLevel());			
			pstmtUpdate.setString(++i, m_tableName);
			DBUtilities.setPwNotNullableTimestamp(pstmtUpdate, ++i, secondPartition.getEndDate());
			pstmtUpdate.setInt(++i, 0);
			pstmtUpdate.setInt(++i, 0);
			((ConnectionTimestamp) writeCon).setActivatePres(false);
		} catch (SQLException sqe) {
			((ConnectionTimestamp) writeCon).setActivatePres(false);
			try {
				pstmtDelete.close();
				if (pstmtUpdate != null) {
					pstmtUpdate.close();
				}
			} catch (SQLException exp) {
				m_logger.log(Level.CONFIG, "2050099",
						"Unable to close the statement", null, exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,
					new Object[] { "UPDATE PS_PWPR_PARTITION_RANGE SET PWPR_PARTITION_NAME = ?, PWPR_START_TIMESTAMP = ?, PWPR_SUMMARY_LEVEL = ? WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)" }, sqe);
			throw new InfraException(sqe, m_logger
					.getMSGTranslation("2050333", null, new Object[] {}));
		}
		// Returned in execution order: the delete must run before the update.
		return new PreparedStatement[] { pstmtDelete, pstmtUpdate };
	}

	@Override
	protected String getPurgePartitionAlterText(Connection con, Partition partition) {
		// Drops the partition and its data in one DDL statement; the range row is not touched
		// here.
		return "ALTER TABLE " + m_tableName + " DROP PARTITION " + partition.getPartitionName();
	}

	@Override
	protected String getExchangePartitionAlterText(
			Partition currentPartition, String tempTableName) {
		// INCLUDING INDEXES swaps the local index segments along with the data, so indexes built
		// on the temporary table take the partition's place.
		return "ALTER TABLE " + m_tableName + " EXCHANGE PARTITION " + 
            currentPartition.getPartitionName() + " WITH TABLE " + tempTableName + " INCLUDING INDEXES";
	}

	@Override
	public boolean defragIndexes(Connection alterCon, String partitionName,
			String subPartitionName) {
		// Does nothing for this table type and always reports success.
		return true;
	}

	/**
	 * Rebuilds only the unusable local indexes of one partition; subPartitionName is ignored. A
	 * first failure is retried once, and false is returned only if the retry also throws.
	 */
	@Override
	public boolean rebuildIndexes(Connection alterCon, String partitionName,
			String subPartitionName) {
		Statement rebuild = null;
		String sqlToRun = null;
		sqlToRun = "ALTER TABLE " + m_tableName + " MODIFY PARTITION " + partitionName + " REBUILD UNUSABLE LOCAL INDEXES";
		try {
			rebuild = alterCon.createStatement();
			try {
				rebuild.execute(sqlToRun);
			} catch (SQLException sqle) {
				// Try one more time
				rebuild.execute(sqlToRun);
			}
		} catch (SQLException sqle) {
			m_logger.log(Level.SEVERE, "2050323",
					null, new Object[] { sqlToRun }, sqle);
			return false;
		} finally {
			try {
				if (rebuild != null) {
					rebuild.close();
				}
			} catch (SQLException sqle) {
				// Do nothing
			}
		}
		return true;
	}

	/**
	 * Ignores readCon and the partition end date, and delegates to the rebuild by partition name.
	 */
	@Override
	protected void rebuildIndexes(Connection alterCon, String partitionName,
			Connection readCon, Timestamp partitionEndDate) {
		rebuildIndexes(alterCon, partitionName, null);
	}
}
