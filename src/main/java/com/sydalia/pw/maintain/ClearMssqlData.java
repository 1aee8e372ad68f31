package com.sydalia.pw.maintain;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * ClearData is responsible to clear old data in the database
 */
public class ClearMssqlData extends ClearDBData
{
    public ClearMssqlData(Connection con, JobGroup  jobGroup)
	{
		 super(con, jobGroup);
    }

	private final String SYNC_INCE_AND_PWDI = "DELETE FROM PS_PWDI_DELETED_INSTANCES WHERE PWDI_PWII_ID IN(SELECT INCE_ID FROM PS_INCE_INSTANCE WHERE INCE_DELETED = 'F')";
	private final String DELETED_MSSQL_INSTANCES = "SELECT INCE_ID,INCE_NAME,INCE_INTE_CODE FROM PS_INCE_INSTANCE WHERE INCE_DELETED='T' AND NOT EXISTS(SELECT * FROM PS_PWDI_DELETED_INSTANCES WHERE INCE_ID = PWDI_PWII_ID)";
	private final String INSERT_DELETED_INSTANCE = "INSERT INTO PS_PWDI_DELETED_INSTANCES VALUES(?)";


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
			// Drops PWDI markers for instances no longer flagged deleted, so a re-deleted instance
			// with the same id is cleared again.
			stmt.execute(SYNC_INCE_AND_PWDI);

			pstmt = m_con.prepareStatement(INSERT_DELETED_INSTANCE);
			pstmt.setInt(1, instanceId);
			pstmt.executeUpdate();
			// The sync delete and the insert commit together; on failure both are rolled back.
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
/************************************************************************
*
* deletes data from all tabled per deleted instance
* @param alarmId related alarm id.
* @exception java.sql.SQLException
*
***********************************************************************/

	public void clearDeletedInstances(int alarmId) throws SQLException, PssInternalException
	{
		Statement instancesStmt = null;
		PreparedStatement tablesPstmt = null;
		ResultSet deletedInstancesRset = null;
		ResultSet tablesRset = null;
		String tableName = "";
		int instanceId = -1;

		try
		{
			instancesStmt = m_con.createStatement();
			deletedInstancesRset = instancesStmt.executeQuery(DELETED_MSSQL_INSTANCES);


			while (deletedInstancesRset.next())
			{
				instanceId = deletedInstancesRset.getInt(1);
				jh = m_jobGroup.getNewJobHistory(instanceId, deletedInstancesRset.getString(2), "DELETE INSTANCE");
				tablesPstmt = m_con.prepareStatement(GET_INSTANCE_TABLES);
				tablesPstmt.setInt(1, instanceId);
				tablesRset = tablesPstmt.executeQuery();
				// The hour check is made before each table; outside the window the loop stops
				// early and the instance is not marked deleted below, so its remaining tables
				// are revisited by the PWDI-filtered query on a later run.
				boolean hasMoreTables;
				while ((hasMoreTables = tablesRset.next()) && isCurrentHourInRange())
				{
					tableName = tablesRset.getString(1);

					deleteNonPartitionedInstance(tableName, instanceId);
					deleteSummaryController(tableName, instanceId);
					TimeRangeTableManager.deleteTableRange(m_con, instanceId , tableName);
					// Commit per table so each finished table's data, controller rows and range
					// entry are kept even if a later table fails.
					m_con.commit();
				}
                tablesPstmt.close();
				if (!hasMoreTables)
					updateDeletedInstance(instanceId);
				jh.finishJob();
			}
		}
		catch (Exception e)
		{
		 	if (jh != null)
			 	jh.updateJobFailed(e.getMessage());

			// Every failure, including SQLException, is rethrown wrapped as InfraException; the
			// instance stays unmarked so it is retried next run.
			throw new InfraException(e, logger.getMSGTranslation("2000340",null,null));
		}
		finally
		{
			if (instancesStmt != null)
				instancesStmt.close();
			if (tablesPstmt != null)
				tablesPstmt.close();
		}

	}
}
