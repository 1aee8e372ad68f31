package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.partition.NonStatTablePartitionHandler;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * An object containing job run information.
 * 
 * Usually a JobHistory object is created to log data about current run of a job.
 * It contains generic information - such as jobID, timestamps , status. 
 * Creating the DB row is done by createNew, which inserts a row into
 * PW_PWJH_JOB_HISTORY. Every write is committed immediately, so ongoing
 * jobs are visible in the DB.
 */

public class JobHistory  {
	
	/**
	 * Messages longer than 666 characters are cut to 666 before they reach the DB. Nothing in this
	 * class reads this constant.
	 */
	public static final int STRING_MAX_SIZE = 2000;
	
	/**
	 * Status codes are ordered. PersistentJobGroup.setFinished takes MIN(PWJH_STATUS) per group,
	 * so ST (0) outranks FL (1), and FL outranks OK (2) and above.
	 */
	public static final int ST = 0;
	public static final int FL = 1;
	public static final int OK = 2;
	public static final int FR = 3;
	public static final int EM = 4;
	
	public static final String NO_TABLE = "N/A";
	
	public static final int NO_INSTANCE = -1;
	
	/**
	 * Row key in PW_PWJH_JOB_HISTORY. A negative id makes updateChanges do nothing, but createNew
	 * still inserts it.
	 */
	protected final long m_id;
	
	protected final JobGroup m_jg;
	
	protected int m_instance = NO_INSTANCE;
	
	protected Timestamp m_beginTime = null; 
	
	protected Timestamp m_endTime = null;
	
	protected String m_tableName = null;
	
	protected String m_subProcess = null;
	
	protected Timestamp m_beginDataTime = null;
	
	protected Timestamp m_endDataTime = null;
	
	protected int m_status = ST;
	
	protected int m_rowsProcessed = 0;
	
	protected String m_errorMsg = null;
	
	protected String m_fileName = null;
	
	/**
	 * Set only by createNew. updateChanges and setStatus use it, so createNew must run first on
	 * each instance.
	 */
	private ConnectionManager m_cm = null;
	
	protected Logger logger = LogService.loadLogger("com.sydalia.shared.dbms.jobHistory", null, "IN", "INBA", null, null, false, null);
	
	/**
	 * Constructor. Constructs a JobHistory
	 * from the passed information. No DB update is performed at this stage !
	 * @param jg - The JobGroup this JobHistory belongs to.
	 * @param instance - The instance id
	 * @param tableName - the tableName
	 * @param subProcess - the sub process name
	 * @param jhId - the id in the jobhistory table. A negative id is never updated in DB  
	 */
	public JobHistory (JobGroup jg, int instance, String tableName, String subProcess, long jhId) {
		m_jg = jg;
		m_id = jhId;
		m_instance = instance;
		m_tableName = tableName;
		this.m_subProcess = subProcess;
	}


	/**
	 * Creates a new monitor history.
	 * Only JobGroup should call this method!!!
	 * @param status - the status of this
	 * @throws PssInternalException
	 */
	public void createNew(int status) throws PssInternalException {
		
		// The status is recorded before any DB work, so it stays set even if the insert fails.
		m_status = status;
		
		Connection con = null;
		
		// Get connection
		try {
			m_cm = ConnectionManager.getInstance();
			con = m_cm.getConnection("pw");
		} catch (Exception e) {
			// Any failure to get the pool or a connection becomes an InfraException. No connection
			// is held at this point.
			throw new InfraException(e,
					"Error creating job history");
		}

		// Shifts "now" back by the configured hour offset, at 3.6E06 ms per hour. With an offset
		// of 2, 7,200,000 ms are subtracted.
		Timestamp currentTime = new Timestamp((long)(I3Time.getTime()-3.6E06*HourOfOffSet.getHourOfOffSet()));
				
		// Create SQL
		String sqlText = "INSERT INTO PW_PWJH_JOB_HISTORY " +
				"(PWJH_ID, PWJH_PWJG_ID, PWJH_PWII_ID, PWJH_BEGIN_TIMESTAMP, " +
				"PWJH_PROCESSED_OBJECT, PWJH_DATA_START_TIMESTAMP, PWJH_DATA_END_TIMESTAMP, PWJH_END_TIMESTAMP, PWJH_STATUS," +
				"PWJH_ROWS_PROCESSED,PWJH_SUB_PROCESS, PWJH_PWSE_ID) " +
				"VALUES (?,?,?,?,?,NULL,NULL,NULL,?,0,?, ?)";

		PreparedStatement pstmtInsert = null;
				
		try {
			
			pstmtInsert = con.prepareStatement(sqlText);
			
			pstmtInsert.setLong(1, m_id);
			pstmtInsert.setLong(2, m_jg.getId());
			
			// Any negative instance, not only NO_INSTANCE, is stored as NULL.
			if (m_instance < 0)
				pstmtInsert.setNull(3, Types.INTEGER);
			else
				pstmtInsert.setInt(3, m_instance);
			
			// A begin time set before createNew is kept. Otherwise the row starts now.
			if (m_beginTime == null)
				m_beginTime = currentTime;
			
			// The end time also defaults to now. A later updateChanges writes it unless finishJob
			// or updateJobFailed replaces it first.
			if (m_endTime==null){
				m_endTime = currentTime;
			}
			
			pstmtInsert.setTimestamp(4, m_beginTime);
			pstmtInsert.setString(5, m_tableName);
			
			pstmtInsert.setInt(6, status);
			
			if (m_subProcess != null){
				pstmtInsert.setString(7, m_subProcess);
			}
			else{
				pstmtInsert.setNull(7, Types.VARCHAR);
			}
			
			// Parameter 8 fills PWJH_PWSE_ID with the group's alarm id.
			pstmtInsert.setInt(8, m_jg.getAlarmId());
			Timestamp partitionEndTime;
			
			//Check if new partition should be created before insert.
			//
			//Get last partition high value.
			JobHistoryPartitionManager manager = JobHistoryPartitionManager.getInstance();
			Timestamp lastPart = manager.getLastPartitionHighValue();
			
			// A new partition is needed when the cached high value is unknown (null) or when the
			// begin time is at or past it. A begin time equal to the high value belongs to the
			// next partition.
			if(lastPart == null || !(m_beginTime.before(lastPart))){
				
				// Calculate partition end time
				partitionEndTime = DateUtil.addSecs(DateUtil.getEndOfDayInLocalTime(m_beginTime), 1);
				logger.fine("Trying to create a new partition until : " + partitionEndTime);	
				// The row is inserted only when createPartition returns true. The cached high
				// value is advanced only in that case too.
				if (NonStatTablePartitionHandler.createPartition("PW_PWJH_JOB_HISTORY", partitionEndTime, con))
				{
					JobHistoryPartitionManager.getInstance().setLastPartitionHighValue(partitionEndTime);
					logger.fine("Set last partition high value to: " + partitionEndTime);
					pstmtInsert.executeUpdate();
				}
			}
			else {
				pstmtInsert.executeUpdate();
			}
		
			pstmtInsert.close();
			
			// Each insert is committed at once, so a running job is visible to other sessions.
			con.commit();
			
			m_cm.freeConnection(con);
		} catch (Exception e) {
			// Errors while closing the statement are ignored so that the original exception is the
			// one wrapped and thrown.
			try{
				if (pstmtInsert!=null) pstmtInsert.close();} 
				catch (SQLException sqle){
			}
			m_cm.freeConnection(con);
			throw new InfraException(e, "create failed");
		}
		
	}
	
	/**
	 * Writes the current state of this job history to DB.
	 * Does nothing if the id is negative.
	 * @throws PssInternalException
	 */
	public void updateChanges() throws PssInternalException {
				
		// Negative ids are never written back. All setters then only change this object.
		if (m_id<0)
			return;
		
		Connection con = null;

		// get connection
		try {
			con = m_cm.getConnection("pw");
		} catch (ConnectionPoolException ex) {
			throw new InfraException(ex,"Cannot get connection");
		}

		// build the update statement
		StringBuffer sqlText = 
			new StringBuffer("UPDATE PW_PWJH_JOB_HISTORY ");
		// On SQL Server the update asks for row locks. Other pool types get the plain UPDATE.
		if(m_cm.getPoolType("pw").equals("mssql")){
			sqlText.append("WITH (ROWLOCK) ");
		}
		sqlText.append("SET PWJH_PWII_ID = ?, PWJH_END_TIMESTAMP = ?, "+
				"PWJH_PROCESSED_OBJECT = ?," +
				"PWJH_SUB_PROCESS = ?, " +
				"PWJH_DATA_START_TIMESTAMP = ?, " + "PWJH_DATA_END_TIMESTAMP = ?, " +
				"PWJH_STATUS = ?, PWJH_ROWS_PROCESSED = ?, PWJH_ERROR_MESSAGE = ?," +
				"PWJH_FILE_NAME = ? WHERE PWJH_ID = ? ");
		
		PreparedStatement pstmt = null;
		
		try {
			// Parameters are numbered with ++i, so the setter calls must stay in the same order as
			// the SET list.
			int i = 0;
			
			pstmt = con.prepareStatement(sqlText.toString());

			if (m_instance < 0) {
				pstmt.setNull(++i, Types.INTEGER);
			} else {
				pstmt.setInt(++i, m_instance);
			}

			if (m_endTime == null) {
				pstmt.setNull(++i, Types.TIMESTAMP);
			} else {
				pstmt.setTimestamp(++i, m_endTime);
			}
			pstmt.setString(++i, m_tableName);
			pstmt.setString(++i, m_subProcess);
			pstmt.setTimestamp(++i, m_beginDataTime);
			pstmt.setTimestamp(++i, m_endDataTime);
			
			pstmt.setInt(++i, m_status);
			pstmt.setInt(++i, m_rowsProcessed);
			
			// This repeats the 666-character limit because m_errorMsg can be set without going
			// through setErrorMessage.
			if (m_errorMsg!=null && m_errorMsg.length() > 666)
				m_errorMsg = m_errorMsg.substring(0, 666);
			
			pstmt.setString(++i, m_errorMsg);
			pstmt.setString(++i, m_fileName);
			
			
			pstmt.setLong(++i, m_id);
			pstmt.execute();

			pstmt.close();
			
			con.commit();
			
			m_cm.freeConnection(con);
			
		} catch (SQLException sqlEE) {
			try {if (pstmt!=null) pstmt.close();} catch (SQLException sqleeE){}
			m_cm.freeConnection(con);
			throw new InfraException(sqlEE, "create failed");
		} 
	}

	public void setInstanceId(int instance){
		m_instance = instance;
	}
	
	public void setTableName(String table){
		m_tableName = table;
	}
	
	public void setDataStartTime(Timestamp dataStartTime){
		m_beginDataTime = dataStartTime;
	}
	
	public void setDataEndTime(Timestamp dataEndTime){
		m_endDataTime = dataEndTime;
	}
	
	/**
	 * Set status and update instance in DB. 
	 * @param status
	 * @throws PssInternalException
	 */
	public void setStatus(int status) throws PssInternalException{
		m_status = status;
		updateChanges();
	}
	
	public void setRowsProcessed(int rowsProcessed){
		m_rowsProcessed = rowsProcessed;
	}
	
	public void setFileName(String fileName){
		m_fileName = fileName;
	}
	
	public void setSubProcess(String subProcess){
		m_subProcess = subProcess;
	}
	
	public void setErrorMessage(String errorMessage){
		// A null message is replaced only when the status is already FL. Otherwise the previous
		// message is kept.
		if (errorMessage == null) {
			if (m_status==FL)
				m_errorMsg="No error message";
		}
		else if(errorMessage.length() > 666){
			// trimming the error string before sending it to DB.
			m_errorMsg = errorMessage.substring(0, 666);
		}
		else
			m_errorMsg = errorMessage;
	}
	
	public void finishJob() throws PssInternalException{
		// Clears any earlier message so a successful row carries no error text.
		m_errorMsg = null;
		m_endTime = new Timestamp((long)(I3Time.getTime()-3.6E06*HourOfOffSet.getHourOfOffSet()));
		setStatus(OK);
	}
	
	/**
	 * The message is set before the status changes to FL. A null message therefore gets no default
	 * text here unless the job was already FL.
	 */
	public void updateJobFailed(String errorMessage) throws PssInternalException{
		setErrorMessage(errorMessage);
		m_endTime = new Timestamp((long)(I3Time.getTime()-3.6E06*HourOfOffSet.getHourOfOffSet()));
		setStatus(FL);
	}
	
	public int getRowsProcessed(){return m_rowsProcessed;}
	
	public long getJobId(){return m_id;}

	public int getJobStatus() {return m_status;}
	
	public JobGroup getJobGroup(){return m_jg;}
}
