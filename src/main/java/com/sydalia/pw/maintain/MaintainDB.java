/*
 * Defines the database-specific maintenance operations that Maintain drives, with implementations
 * for Oracle and for SQL Server or HSQL. Each instance is bound to one connection and one job
 * group at construction. Besides the abstract statistics, index, view and partition operations, it
 * holds a shared helper that deletes a partition's entry from PS_PWPR_PARTITION_RANGE under its
 * own job history, and an add-job flag.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class MaintainDB {
	// Logging
	protected Logger m_logger = LogService.loadLogger(
			"com.sydalia.pw.maintain", null, "PW", "FP", null, null, false, null,InstanceServersController.getInstance());
	
	/**
	 * State shared with subclasses: the connection and job group come from the constructor, and
	 * the other fields start unset for subclasses to fill.
	 */
	protected Connection m_con=null;
	protected JobHistory m_jh=null;
	protected JobHistory defaultJh=null;
	protected long jobHistoryID=0;
	protected JobGroup m_jobGroup=null;
	protected String m_errorMsg = null;
	/**
	 * Defaults to true; read through addJob and changed through setAddJob.
	 */
	private boolean m_addJob = true;
	
	public MaintainDB(Connection con, JobGroup jobGroup){
		this.m_con = con;
		this.m_jobGroup = jobGroup;
	}
	
	public abstract void computeStatisticsForTable(final Table table, String type) throws SQLException, PssInternalException;
	
	public abstract void analayzeDailyStatistics() throws SQLException, PssInternalException;
	
	public abstract void analayzeTables() throws SQLException, PssInternalException;
	
	/**
	 * deletePartitionRange - delete the entry of the given partition from PS_PWPR_PARTITION_RANGE
	 * @param con
	 * @throws java.lang.Exception
	 */
	protected void deletePartitionRange(Connection con, String tableName, String partitionName, String subPartitionName) throws Exception
	{
		PreparedStatement pstmt=null;
		JobHistory jh = null;
		try {
			jh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, 
												tableName, 
												"DELETE PARTITION ENTRY");
			// With a null subPartitionName the condition matches only the table and partition
			// names, so every subpartition row of that partition is removed; otherwise only the
			// named subpartition's row goes. Parameter 3 can be bound before 1 and 2 because JDBC
			// binds by index.
			if (subPartitionName == null)
			{
				pstmt=con.prepareStatement("DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME=? AND PWPR_PARTITION_NAME=? ");
			}
			else
			{
				pstmt=con.prepareStatement("DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME=? AND PWPR_PARTITION_NAME=? AND PWPR_SUBPARTITION_NAME = ?");
				pstmt.setString(3, subPartitionName);
			}
			pstmt.setString(1, tableName);
			pstmt.setString(2, partitionName);

			pstmt.execute();
			// The job history reports one processed row as a fixed value and keeps the deleted key
			// in its error message field, for example "Deleted PWPR_PARTITION_RANGE :T,P,null"
			// when no subpartition is given.
			jh.setRowsProcessed(1);
			jh.setErrorMessage("Deleted PWPR_PARTITION_RANGE :"+tableName+","+partitionName+","+subPartitionName);
			jh.finishJob();

			jh.updateChanges();
			pstmt.close();
		} catch (Exception e) {
			// On failure it closes the statement, marks the job failed and ignores a SQLException
			// from that cleanup, then rethrows the original exception to the caller.
			m_logger.log(Level.SEVERE, "2000310", null,
					new Object[]{tableName,partitionName}, e);
			try {
				if (pstmt != null) pstmt.close();
				if (jh != null) 
					jh.updateJobFailed("Cannot delete "+tableName+","+partitionName+" from PWPR_PARTITION_RANGE");
			} catch (SQLException sqle2) {}
			throw e;
		}
	}
	
	/**
	 * Maintain calls this only on connections that use partitions, with auto-commit turned off.
	 */
	public abstract void fixPartitionRange(Connection con);
	
	/**
	 * Rebuild all PW indexes
	 * 
	 * @param con
	 * @param cm ConnectionManager
	 */
	public abstract void rebuildIndexes(Connection con, ConnectionManager cm, boolean rebuildJobsIndexes);
	
	/**
	 * recompileViews compiles all invalid views registered in PW
	 * @param con connection
	 */	
	public abstract void recompileViews(Connection con);
	
	/**
	 * 	Goes over the indexes and rebuilds/defragments those whose
	 * 	fragmentation percent is above the given threshold.
	 * 
	 *threshold := threshold to check...
	 *mode := 'DAILY' or 'WEEKLY'
	 */
	public abstract void maintainIndexes(int threshold, String mode)throws PssInternalException;
	
	/**
	 * Retention arrives as the unparsed SAVE-JOBS-TIME string; Maintain calls this only on
	 * partitioned schemas.
	 */
	public abstract void deleteJobHistoryPartitionedData(String timeToKeep) throws PssInternalException;

	public boolean addJob()
	{
		return m_addJob;
	}
	
	public void setAddJob(boolean addJob)
	{
		m_addJob = addJob;
	}
	/**
	 * Retention arrives as the unparsed string from WarehouseIVP, and Maintain calls this only on
	 * partitioned schemas.
	 */
	public abstract void deletePerformanceTablesPartitionedData(String ivpTimeToKeep) throws PssInternalException;
}
