package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * A JobGroup whose state is kept in the PW_PWJG_JOB_GROUP table.
 * JobHistory instances belonging to this group are created with
 * getNewJobHistory, which also writes them to DB.
 * @see JobGroup 
 */
public class PersistentJobGroup extends JobGroup
{
	
	protected PersistentJobGroup (int alarmId) throws ConnectionPoolException, SQLException {
		
		super(alarmId);
	
	}
	
	/**
	 * Constructs a new instance from an existing one in DB.
	 * @param alarmId
	 * @param id
	 * @param beginTime
	 */
	public PersistentJobGroup (int alarmId, int id, Timestamp beginTime ){
		super(alarmId, id, beginTime);
	}

	/**
	 * Update the job group end time in DB. Considers the current
	 * system time as it's end.
	 * @throws SQLException in case DB went wrong.
	 * @throws ConnectionPoolException in case noo connection is available.
	 */
	@Override
	public void updateEndTime() throws SQLException, ConnectionPoolException{
		
		// Same hour-offset shift as JobHistory. For example, an offset of 1 moves the end time
		// back by 3,600,000 ms.
		endTime = new Timestamp((long)(I3Time.getTime()-3.6E06*HourOfOffSet.getHourOfOffSet()));
		
		String sqlStr = "UPDATE PW_PWJG_JOB_GROUP SET PWJG_END_TIMESTAMP = ? " +
		"WHERE PWJG_ID = ?";
	
		PreparedStatement pstmt = null;
		Connection con = null;
		
		try {
			con = cm.getConnection("pw");
			pstmt = con.prepareStatement(sqlStr);
			pstmt.setTimestamp(1, endTime);
			pstmt.setInt(2, m_id);
			pstmt.executeUpdate();
			// Committed right away, independent of any job history rows.
			con.commit();
			logger.fine("Updated end time of job group:" + m_id + " to " + endTime.toString());
		} finally {
			try {if (pstmt!=null) pstmt.close();} catch (SQLException sqle){}
			if (con!=null)
				cm.freeConnection(con);
		}
	}

	/**
	 * This method is called after all job histories of this job group
	 * finished successfully or not. update the status of this jobGroup
	 * to a status that reflects the status of the job histories.
	 * @throws SQLException - in case DB went wrong.
	 * @throws ConnectionPoolException - in case no connection is available.
	 */
	@Override
	public  void setFinished() throws SQLException, ConnectionPoolException{
		
		PreparedStatement pstmt = null;
		
		String status = null;
		
		// The group status is derived from the lowest job status. Statuses {OK, FL} give MIN 1,
		// which maps to 'FL'. {OK, FR} gives 2, which maps to 'OK'. Any ST row gives 'ST'.
		String getStatus = "SELECT {pss DECODE(MIN(PWJH_STATUS), 1,'FL',0,'ST','OK')} FROM PW_PWJH_JOB_HISTORY " +
		"WHERE PWJH_PWJG_ID=?";

		String sqlStr = "UPDATE PW_PWJG_JOB_GROUP SET PWJG_STATUS = {pss cast(VARCHAR,?)} " +
		"WHERE PWJG_ID = ?";
		
		ConnectionTimestamp con = null;
		
		try {
			
			con = (ConnectionTimestamp)cm.getConnection("pw");
			// The statement uses {pss ...} escapes. Presumably this flag must be on to translate
			// them, and it is switched off again before the connection returns to the pool.
			con.setActivatePres(true);
			
			pstmt = con.prepareStatement(getStatus);
			
			pstmt.setInt(1, m_id);
			
			ResultSet rset = pstmt.executeQuery();
			
			// Get the status of the JobGroup by checking the minimal status of all the job-histories.
			// -- currently disregard status FR (fail recovery) and EM (email sent)
			if (rset.next()){
				status = rset.getString(1);
				logger.fine("Getting status for job group " + m_id + " is " + status);
			}
			else
				status = "OK";
			
			pstmt.close();
			
			pstmt = con.prepareStatement(sqlStr);
			pstmt.setString(1, status);
			pstmt.setInt(2, m_id);
			pstmt.executeUpdate();
			con.commit();
		} finally{
			try {if (pstmt!=null) pstmt.close();} catch (SQLException sqle){}
			if (con!=null){
				con.setActivatePres(false);
				cm.freeConnection(con);
			}
		}	
	}

	/**
	 * Gets a new generated JobHistory object.
	 * the method will automatically update DB with the new row.
	 * @param instance - the instance id
	 * @param tableName - (optional) table name
	 * @param subProcess - (optional) sub process name
	 * @return the new JobHistory.
	 * @throws PssInternalException - in case no JobHistory could be created.
	 */
	@Override
	public JobHistory getNewJobHistory(int instance, String tableName, String subProcess) throws PssInternalException{

		JobHistory jh=null;
		
		try {
			// The id is drawn from sg before the row exists. Any failure there is wrapped as
			// InfraException.
			jh = new JobHistory(this, instance, tableName, subProcess, sg.next());
						
		} catch (Exception e) {
			throw new InfraException(e,
					"Error creating new job history");
		}
		
		// The insert happens here with status ST, so every history returned by this method already
		// has a committed row.
		jh.createNew(JobHistory.ST);
		
		return jh;
	}

	/**
	 * Get the id.
	 * @return the DB id.
	 */
	@Override
	public long getId(){return m_id;}

	/**
	 * Getter for the alarm id.
	 * @return the alarm id.
	 */
	@Override
	public int getAlarmId(){return m_alarmId;}

	public static void main(String[] args){
		try {
			
			Timestamp startTime = new Timestamp(System.currentTimeMillis());
			
			ConnectionManager connectionManager = ConnectionManager.getInstance();
			Connection con = connectionManager.getConnection("pw");
			
			Statement stat = con.createStatement();
			ResultSet rs = null;
			
			PersistentJobGroup jg1 = new PersistentJobGroup(14);
			PersistentJobGroup jg2 = new PersistentJobGroup(6);
			
			JobHistory  jh1 = jg1.getNewJobHistory(1, "TEST_TABLE");
			JobHistory  jh2 = jg1.getNewJobHistory(2, "TEST_TABLE");
			
			JobHistory  jh3 = jg2.getNewJobHistory(1, "TEST_TABLE");
			JobHistory  jh4 = jg2.getNewJobHistory(2, "TEST_TABLE");

			jh1.setDataStartTime(startTime);
			jh1.setDataEndTime(new Timestamp(startTime.getTime() + (60*60*24*1000)));
			jh1.setRowsProcessed(1000);
			jh1.setFileName("Test.file");
			
			jh1.finishJob();
			jh2.updateJobFailed("TEST ERROR!!!");
			
			jh3.setRowsProcessed(50);
			jh4.setRowsProcessed(50);
			
			jh3.finishJob();
			jh4.finishJob();
			
			jg1.updateEndTime();
			jg2.updateEndTime();
			
			con.commit();
			
			// Checks the rule used by setFinished: a group holding one failed history has a
			// minimum status of FL.
			rs = stat.executeQuery("SELECT MIN(PWJH_STATUS) FROM PW_PWJH_JOB_HISTORY WHERE PWJH_PWJG_ID = " + jg1.getId());
			rs.next();
			int status1 = rs.getInt(1);
			rs.close();
			if (status1 != 1) {
				System.out.println("ERROR status is " + status1 + " instead of " + JobHistory.FL);
				System.exit(0);
			}
			
			rs = stat.executeQuery("SELECT MIN(PWJH_STATUS) FROM PW_PWJH_JOB_HISTORY WHERE PWJH_PWJG_ID = " + jg2.getId());
			rs.next();
			int status2 = rs.getInt(1);
			rs.close();
			if (status2 != JobHistory.OK) {
				System.out.println("ERROR status is " + status2 + " instead of " + JobHistory.OK);
				System.exit(0);
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateStartTime(Timestamp startTime) throws SQLException, ConnectionPoolException {
		
		// The field changes before the update. If the update fails, the object and the DB differ.
		m_beginTime = startTime;
		
		String sqlStr = "UPDATE PW_PWJG_JOB_GROUP SET PWJG_BEGIN_TIMESTAMP = ? " +
							"WHERE PWJG_ID = ?";
		
		PreparedStatement pstmt = null;
		ConnectionTimestamp con = null;
		
		try {
			con = (ConnectionTimestamp)cm.getConnection("pw");
			pstmt = con.prepareStatement(sqlStr);
			pstmt.setTimestamp(1, startTime);
			pstmt.setInt(2, m_id);
			pstmt.executeUpdate();
			con.commit();
		} finally {
			try {if (pstmt!=null) pstmt.close();} catch (SQLException sqle){}
			if (con!=null)
				cm.freeConnection(con);
		}
	}
	
}
