/*
 * Deletes the stored rows of instances flagged INCE_DELETED='T' and provides the shared pieces
 * that the database-specific subclasses build on. The constructor reads the allowed run-hour
 * window from the registry, and subclasses implement clearDeletedInstances, calling
 * isCurrentHourInRange between steps. The protected helpers delete one instance's rows from a
 * table and its summary-controller entries. clearDeletedInstancesFromNonStatsTables walks every
 * deleted instance over the DDML-listed tables. All methods work on the connection and job group
 * given to the constructor, and the job history of the current step is kept in jh.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DeleteChunk;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

import org.jdom.Element;

/**
 * Base class for clear db
 *
 */
public abstract class ClearDBData
{

	/**
	 * Selects every instance flagged deleted with no check against PS_PWDI_DELETED_INSTANCES, so
	 * instances already cleared are returned again on each call.
	 */
	protected final String DELETED_INSTANCES = "SELECT INCE_ID,INCE_NAME,INCE_INTE_CODE FROM PS_INCE_INSTANCE WHERE INCE_DELETED='T' ";
	protected final String GET_INSTANCE_TABLES = "SELECT PWTR_TABLE_NAME FROM PS_PWTR_TABLE_RANGE WHERE PWTR_PWII_ID= ? ORDER BY PWTR_TABLE_NAME";
	/**
	 * One row per table and partition name, with the earliest start and latest end timestamp of
	 * that partition for the given instance.
	 */
	protected final String GET_INSTANCE_PART_TABLES = "SELECT DISTINCT PWPR_TABLE_NAME, PWPR_PARTITION_NAME, MIN(PWPR_START_TIMESTAMP), " +
            "MAX(PWPR_END_TIMESTAMP) FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_PWII_ID = ? GROUP BY PWPR_TABLE_NAME, PWPR_PARTITION_NAME " +
            "ORDER BY PWPR_PARTITION_NAME";
	protected final String GET_START_TIMESTAMP = "SELECT DISTINCT PWPR_START_TIMESTAMP FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_PWII_ID = ? AND PWPR_TABLE_NAME=?";
	/**
	 * The table name is matched with LIKE, and deleteSummaryController binds the name plus %, so
	 * entries of any table whose name starts with the given one are removed too.
	 */
	protected final String DELETE_SUMMARY_CONTROLLER = "DELETE FROM PS_PWSC_SUMMARY_CONTROLLER WHERE PWSC_PWII_INSTANCE_ID=? AND PWSC_TABLE_NAME like ? ";

	/**
	 * Registry tree read by setRunHours, which expects the children min-hour and max-hour.
	 */
	protected static final String MAINTAIN_URL = "registry/products/pw/maintain/run-hours";

	/** the connection to the DB*/
	protected Connection m_con = null;
	protected JobGroup m_jobGroup = null;
	/**
	 * Job history of the step being processed; each clear method replaces it and marks it failed
	 * in its error handler.
	 */
	protected JobHistory jh = null;

	protected Logger logger = LogService.loadLogger("com.sydalia.pw.maintain", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());

    /**
     * Stays -1 until setRunHours assigns it; isCurrentHourInRange treats -1 in either bound as no
     * limit.
     */
    private int minHour = -1;
    private int maxHour = -1;

	public ClearDBData(Connection con, JobGroup jobGroup)
	{
		m_con = con;
		m_jobGroup = jobGroup;
        // Called from the constructor, so the hour window is fixed for the object's lifetime and a
        // registry change needs a new object.
        setRunHours();
	}

	/************************************************************************
	 *
	 * deletes data from all tabled per deleted instances
	 * @param alarmId related alarm id.
	 * @exception java.sql.SQLException
	 *
	 ***********************************************************************/
	public abstract void clearDeletedInstances(int alarmId) throws java.sql.SQLException, PssInternalException;


	/************************************************************************
	 *
	 * deletes data from all non-stats tabled per deleted instances
	 *
	 * @exception java.sql.SQLException
	 *
	 ***********************************************************************/
	public void clearDeletedInstancesFromNonStatsTables() throws java.sql.SQLException, PssInternalException
	{
		Statement instancesStmt = null;

		ResultSet deletedInstancesRset = null;

		int instanceId = -1;

		instancesStmt = m_con.createStatement();
		deletedInstancesRset = instancesStmt.executeQuery(DELETED_INSTANCES);

		DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
		// Only the tables that the pw DDML marks for deleted-instance clearing are visited.
		ArrayList<Table> tables = dreader.getClearDeletedInstanceDataTables();
		String instanceName = null;
		String tableName = null;
		String tablePrefix = null;
		String whereClause = null;


		while (deletedInstancesRset.next())
		{
			instanceId = deletedInstancesRset.getInt(1);
			instanceName = deletedInstancesRset.getString(2);
			try
			{
				for (int i=0;i<tables.size();i++)
				{
					Table table = tables.get(i);
					tableName = table.getName();
					if (tableName != null)
					{
						// Characters 3 to 6 of the name form the column prefix, e.g.
						// PS_PWDI_DELETED_INSTANCES gives PWDI and the filter column
						// PWDI_PWII_INSTANCE_ID; a name shorter than 7 characters throws
						// StringIndexOutOfBoundsException.
						tablePrefix = tableName.substring(3, 7);
						whereClause = tablePrefix + "_PWII_INSTANCE_ID=" + instanceId;
						// Tables without that instance column are skipped, and no job history is
						// created for them.
						if (table.getColumn(tablePrefix + "_PWII_INSTANCE_ID")!= null)
						{
							jh = m_jobGroup.getNewJobHistory(instanceId, tableName, "DELETE INSTANCE " + instanceName);
							// Deletes the instance's rows in batches of 10000 keyed on the
							// instance column, passing the pw pool type along.
							DeleteChunk.deleteInChunks(m_con, ConnectionManager.getInstance().getPoolType("pw"), tableName, whereClause, tablePrefix+"_PWII_INSTANCE_ID", 10000);
							jh.finishJob();
						}
					}
				}
			}
			catch (SQLException sqle)
			{
				if (jh != null)
				{
					jh.updateJobFailed(sqle.getMessage());
				}
				// Closing and rethrowing here ends the loop, so the remaining deleted instances
				// are left for a later call.
				instancesStmt.close();
				deletedInstancesRset.close();
				logger.log(Level.WARNING, "2000502", null, new Object[]{instanceName, tableName}, sqle);
				throw sqle;
			}

		}//while instances
		deletedInstancesRset.close();
		instancesStmt.close();
	}

    private void setRunHours()
	{
		Element hoursDef = null;

		try
        {
			// The 0 and 6 fallback is used only when the registry read throws
			// PssInternalException; a missing or non-numeric child makes Integer.parseInt throw
			// NumberFormatException instead.
			hoursDef = QuickRegistry.getTree(MAINTAIN_URL);
			String hour = hoursDef.getChildText("min-hour");
		    minHour = Integer.parseInt(hour);
			hour = hoursDef.getChildText("max-hour");
		    maxHour = Integer.parseInt(hour);
        }
		catch(PssInternalException re)
        {
			logger.log(Level.WARNING, "2000322", null, re);
			minHour = 0;
			maxHour = 6;
        }
	}

	/**
	 *
	 * utility to verify that current time is within the clearing hours
	 * @return true if current hour is in range, otherwise false.
	 */

	protected boolean isCurrentHourInRange()
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Both bounds are exclusive: with the fallback 0 and 6, hours 1 to 5 pass while 0 and 6
        // fail, and a window such as 22 to 4 never passes.
        if (minHour == -1 || maxHour == -1)
            return true;

        if (hour < maxHour && hour > minHour)
            return true;

        return false;
   }


	/**
	 *
	 * delete given instance from non-partitioned table
	 * @param tableName table to delete from.
	 * @param instanceId instance to delete.
	*/
	protected void deleteNonPartitionedInstance(String tableName, int instanceId) throws SQLException
	{
		Statement deleteStmt = null;
		try
		{
			String tablePrefix = "";
			tablePrefix = tableName.substring(3,7);
			deleteStmt = m_con.createStatement();
			// Removes all of the instance's rows in one statement with no chunking and no commit;
			// the subclasses commit after each table.
			deleteStmt.execute("DELETE FROM " + tableName + " WHERE " + tablePrefix +"_PWII_INSTANCE_ID=" + instanceId);
		}
		catch (SQLException sqle)
		{
		   // Logs and rethrows; the statement is closed in finally either way.
		   logger.log(Level.SEVERE, "2000310", null, new Object[]{new Integer(instanceId), tableName}, sqle);
		   throw sqle;
		}
		finally
		{
			if (deleteStmt != null)
			{
				deleteStmt.close();
			}
		}
	}


	/**
	*
	* delete from summary controller entries described by table name and instance id
	* @param tableName table to delete from.
	* @param instanceId instance to delete.
	*/
	protected void deleteSummaryController(String tableName, int instanceId) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			pstmt = m_con.prepareStatement(DELETE_SUMMARY_CONTROLLER);
			pstmt.setInt(1, instanceId);
			pstmt.setString(2, tableName + "%");
			// No commit here either, so this delete is committed together with the table delete by
			// the caller.
			pstmt.executeUpdate();

		}
		catch (SQLException sqle)
		{
			logger.log(Level.SEVERE, "2000341", null, new Object[]{new Integer(instanceId), tableName}, sqle);
			throw sqle;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();
		}
	}

 }
