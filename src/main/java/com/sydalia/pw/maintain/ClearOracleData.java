/*
 * Clears the data of deleted instances on Oracle. clearDeletedInstances takes each flagged
 * instance not yet listed in PS_PWDI_DELETED_INSTANCES, clears every table recorded for it in the
 * table range, and records the instance there once all its tables are done. On partitioned
 * connections each table is purged partition by partition through PartitionHandler.
 * deletePartitionedInstanceTable raises m_partitionPurgeStopped when the hour window closes
 * midway, and the caller then stops on that table and leaves the instance unrecorded for a later
 * run. Work is committed after each table and again after the instance is recorded.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * ClearData is responsible to clear old data in the database
 */
public class ClearOracleData extends ClearDBData
{
    public ClearOracleData(Connection con, JobGroup  jobGroup)
	{
		super(con, jobGroup);
	}

	private final String SYNC_INCE_AND_PWDI = "DELETE FROM PS_PWDI_DELETED_INSTANCES WHERE PWDI_PWII_ID IN(SELECT INCE_ID FROM PS_INCE_INSTANCE WHERE INCE_DELETED = 'F')";
	/**
	 * Excludes instances already recorded in PS_PWDI_DELETED_INSTANCES, so finished instances are
	 * not revisited.
	 */
	private final String DELETED_ORACLE_INSTANCES = "SELECT INCE_ID,INCE_NAME,INCE_INTE_CODE FROM PS_INCE_INSTANCE WHERE INCE_DELETED='T' AND NOT EXISTS(SELECT * FROM PS_PWDI_DELETED_INSTANCES WHERE INCE_ID = PWDI_PWII_ID)";
	private final String INSERT_DELETED_INSTANCE = "INSERT INTO PS_PWDI_DELETED_INSTANCES VALUES(?)";

	/**
	 * Reset for each instance; true means a partitioned table still had ranges left when the hour
	 * window closed.
	 */
	private boolean m_partitionPurgeStopped = false;


	/**********************************************************
	 * Update PS_PWDI_DELETED_INSTANCES table with last deleted instance.
	 * @param instanceId last deleted instance
	 *********************************************************/
	protected void updateDeletedInstance(int instanceId) throws SQLException
	{
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try
		{
			stmt = m_con.createStatement();
			// Removes PWDI rows of instances no longer flagged deleted before inserting, so an
			// instance that is undeleted and deleted again is picked up anew; both steps commit or
			// roll back together.
			stmt.execute(SYNC_INCE_AND_PWDI);

			pstmt = m_con.prepareStatement(INSERT_DELETED_INSTANCE);
			pstmt.setInt(1, instanceId);
			pstmt.executeUpdate();
			m_con.commit();
		}
		catch (SQLException sqle)
		{
			m_con.rollback();
			throw sqle;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();

			if (stmt != null)
				stmt.close();
		}

	}

	/**
	 *
	 * deletes data from all tabled per deleted instances
	 * @param alarmId -- related alarm Id
	 *
	 **/
	public void clearDeletedInstances(int alarmId) throws SQLException, PssInternalException
	{
		Statement stmt = null;
		ResultSet rset = null;
		ResultSet rset2 = null;
		PreparedStatement pstmt = null;
		int instanceId = -1;

		String tableName = "";
    	// Requires the connection to be a ConnectionTimestamp; any other type throws
    	// ClassCastException before the try block, so no job history is touched.
    	boolean isPartition = ((ConnectionTimestamp)m_con).isUsingPartitions();

		try
		{
			stmt = m_con.createStatement();
			rset = stmt.executeQuery(DELETED_ORACLE_INSTANCES);

			// The hour is checked only before each instance, so on a non-partitioned connection an
			// instance started inside the window is cleared in full even if the window closes
			// meanwhile.
			while (rset.next() && isCurrentHourInRange())
			{

				instanceId = rset.getInt(1);
				// The flag is a field that persists across instances, so it must be cleared before
				// each one.
				m_partitionPurgeStopped = false;
				jh = m_jobGroup.getNewJobHistory(instanceId, rset.getString(2), "DELETE INSTANCE");

				pstmt = m_con.prepareStatement(GET_INSTANCE_TABLES);
				pstmt.setInt(1, instanceId);
				rset2 = pstmt.executeQuery();
				while (rset2.next())
				{
					tableName = rset2.getString(1);
				    if (isPartition)
						deletePartitionedInstanceTable(tableName, instanceId);
                    else
					    deleteNonPartitionedInstance(tableName, instanceId);

                    // An unfinished table keeps its summary-controller and range rows, so
                    // GET_INSTANCE_TABLES still lists it on the next run.
                    if (m_partitionPurgeStopped)
                        break;

                    deleteSummaryController(tableName, instanceId);
					TimeRangeTableManager.deleteTableRange(m_con, instanceId, tableName);
					// Committing per table keeps already cleared tables if a later table fails.
					m_con.commit();
				}
				rset2.close();

				jh.finishJob();
				pstmt.close();
				// An instance stopped midway is not recorded, so DELETED_ORACLE_INSTANCES returns
				// it again next time.
				if (!m_partitionPurgeStopped)
					updateDeletedInstance(instanceId);
				m_con.commit();
			}
			stmt.close();
			rset.close();
		}
		catch (Exception e)
		{
			// Any failure, even in one table, ends the whole run and is reported as InfraException
			// with the translated message.
			if (stmt != null)
			{
				stmt.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (jh != null)
			{
				jh.updateJobFailed(e.getMessage());
			}
			throw new InfraException(e,logger.getMSGTranslation("2000340",null,null));
		}
	}


	/**
	 * Runs one parameterless SQL text and closes the statement on success and on SQLException,
	 * without committing.
	 */
	protected void executeUpdateStmt(String sqlText) throws SQLException
	{
		Statement stmt = null;
		try
		{
			stmt = m_con.createStatement();
			stmt.execute(sqlText);
			stmt.close();
		}
		catch (SQLException sqle)
		{
			if (stmt != null)
				stmt.close();
			throw sqle;
		}
	}

	/**
	 *
	 * delete instance from partitioned table
	 * @param tableName Table to remove instance from (partitioned table) )
	 * @param instanceId Instance to remove from table.
	 */
	private void deletePartitionedInstanceTable(String tableName, int instanceId) throws PssInternalException
    {
		PartitionHandler ph = null;
		DdmlFilesReader dm = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try
		{
			dm = DdmlFilesReader.getInstance("pw");

			pstmt = m_con.prepareStatement(GET_START_TIMESTAMP);
			pstmt.setInt(1, instanceId);
            pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			Timestamp startTimestamp = null;
			// Each distinct start timestamp identifies one partition range to purge; the hour
			// check can stop purging midway, which is flagged so the caller leaves the instance
			// for a later run.
			boolean hasRow = false;
			// rset.next() runs before the hour check, so hasRow stays true only when a fetched row
			// was left unpurged. For example, with three timestamps and the window closing after
			// the first, hasRow ends true; when every row is purged, next() returns false.
			while ((hasRow = rset.next()) && isCurrentHourInRange())
			{
				startTimestamp = rset.getTimestamp(1);

				// A table with no DDML definition is skipped silently, and its ranges count as
				// purged.
				Table table = dm.getTable(tableName, false);
				if (table != null)
				{
					ph = PartitionHandler.handlerFactory(table, "oracle");
					ph.purgePartition(instanceId, m_con, startTimestamp, true);
				}
            }
			if (hasRow)
				m_partitionPurgeStopped = true;
			rset.close();
			pstmt.close();

		}
		catch(Exception e)
		{
			// Every error, SQL or not, is wrapped so the caller's catch marks the job failed.
			throw new InfraException(e, "delete partition failed");
		}
		finally
		{
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch (Exception e) {}
			}
		}
    }
}
