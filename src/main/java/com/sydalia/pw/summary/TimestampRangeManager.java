/*
 * Keeps the progress timestamps for one instance id and table name pair in a single database row,
 * held in either the summary table or the snapshot table depending on the process type. The
 * constructor turns off auto-commit, and getInfo then loads that row or inserts an empty one.
 * Three cached fields mirror the row's columns. updateTimeStamps, setEndedTimestamps, clearData
 * and deleteRow change the row without committing, so the caller must commit or roll back on the
 * connection. Of these, only deleteRow leaves the cache as it was. Only the insert in
 * createTimeRange commits by itself.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The class is managed the timestamps of summary 
 * process. In case that more that one thread
 * waits for locks of specific statements we must
 * synchronized the methods
 *
 */
public class TimestampRangeManager 
{
   
    /**
     * Selects by the same instance id and table name key that every update and delete uses, and
     * the columns are then read by name.
     */
    private static final String GET_INFO_SUMMARY = 
    	"SELECT PWST_PWII_INSTANCE_ID," +
		"PWST_TABLE_NAME," +
		"PWST_START_TIMESTAMP," +
		"PWST_START_RECEIVED_TIMESTAMP," +
		"PWST_END_RECEIVED_TIMESTAMP " +
		"FROM PS_PWST_SUMMARY_TIMESTAMP " +
		" WHERE PWST_PWII_INSTANCE_ID = ? AND PWST_TABLE_NAME = ?";
   
    private static final String GET_INFO_SNAPSHOT = 
    	"SELECT PWNT_PWII_INSTANCE_ID," +
		"PWNT_TABLE_NAME," +
		"PWNT_START_TIMESTAMP," +
		"PWNT_START_RECEIVED_TIMESTAMP," +
		"PWNT_END_RECEIVED_TIMESTAMP " +
		"FROM PS_PWNT_SNAPSHOT_TIMESTAMP " +
		" WHERE PWNT_PWII_INSTANCE_ID = ? AND PWNT_TABLE_NAME = ?";
   
    /**
     * These column labels are passed to getTimestamp when reading a summary row; the PWNT labels
     * below serve snapshot rows.
     */
    private static final String PWST_START_TIMESTAMP = "PWST_START_TIMESTAMP";
    
    private static final String PWST_START_RECEIVED_TIMESTAMP = "PWST_START_RECEIVED_TIMESTAMP";
    
    private static final String PWST_END_RECEIVED_TIMESTAMP = "PWST_END_RECEIVED_TIMESTAMP";
    
    private static final String PWNT_START_TIMESTAMP = "PWNT_START_TIMESTAMP";
    
    private static final String PWNT_START_RECEIVED_TIMESTAMP = "PWNT_START_RECEIVED_TIMESTAMP";
    
    private static final String PWNT_END_RECEIVED_TIMESTAMP = "PWNT_END_RECEIVED_TIMESTAMP";
    
    public static final int SUMMARY = 1; // a const for the summary process
    
    public static final int SNAPSHOT = 2; // a const for the snapshot process
    
    private Connection m_conn = null;
    
    private int m_instanceId = -1;
    
    private String m_tableName = null;
    
    /**
     * Because it is static, one lock is shared by every instance in the same class loader. Only
     * getInfo takes it, so the select-then-insert of one instance cannot interleave with another
     * instance's getInfo.
     */
    private static final Object sync = new Object();
    
    private Timestamp m_startTime = null;
    
    /**
     * These caches stay null until they are set from the row or by an update; a freshly created
     * row leaves all three null.
     */
    private Timestamp endRecieved = null;
    
    private Timestamp startRecieved = null;
    
    private int m_processType = 0; // indicates whether this is summary or snapshot
    
    
    public TimestampRangeManager(Connection conn, int instanceId, String tableName, int processType) 
    		throws SQLException, PssInternalException 
    {
    		// Auto-commit stays off for the whole connection from here on, which also affects any
    		// other code using that connection.
    		conn.setAutoCommit(false);
	    m_conn = conn;
	    m_instanceId = instanceId;
	    m_tableName = tableName;
	    m_processType = processType;
	    getInfo();
    }
    
	private void getInfo()
	throws SQLException, PssInternalException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
		    synchronized(sync)
		    {
				// Any type other than SUMMARY or SNAPSHOT throws InfraException before any SQL
				// runs. This is why later methods, which treat every non-SUMMARY type as snapshot,
				// only ever see the two valid values.
				if (m_processType == SNAPSHOT)
				    pstmt = m_conn.prepareStatement(GET_INFO_SNAPSHOT);
				else if (m_processType == SUMMARY)
				    pstmt = m_conn.prepareStatement(GET_INFO_SUMMARY);
				else
				    throw new InfraException(null, "Invalid process type " + m_processType);
				
				pstmt.setInt(1, m_instanceId);
				pstmt.setString(2, m_tableName);
				rs = pstmt.executeQuery();
				// When no row exists yet, the select is closed and a row holding only the key
				// columns is inserted, so the cached timestamps stay null.
				if (!rs.next()) // if no row exist
				{
				    pstmt.close();
				    createTimeRange();
				}
				else
				{
				    // The column names differ between the two tables, so the row is read using the
				    // prefix of its process type.
				    if (m_processType == SUMMARY)
				    {
						m_startTime = rs.getTimestamp(PWST_START_TIMESTAMP);
						endRecieved = rs.getTimestamp(PWST_END_RECEIVED_TIMESTAMP);
						startRecieved = rs.getTimestamp(PWST_START_RECEIVED_TIMESTAMP);
				    }
				    else
				    {
						m_startTime = rs.getTimestamp(PWNT_START_TIMESTAMP);
						endRecieved = rs.getTimestamp(PWNT_END_RECEIVED_TIMESTAMP);
						startRecieved = rs.getTimestamp(PWNT_START_RECEIVED_TIMESTAMP);
				    }
				}
		    }	
		}
		finally
		{
			// Both the statement and the result set are closed even when the query or the insert
			// throws.
			if (pstmt != null)
				pstmt.close();	
			if (rs != null)
				rs.close();
		}
	}
	
	private void createTimeRange()
	throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			if (m_processType == SUMMARY)
				pstmt = m_conn.prepareStatement(
					"INSERT INTO PS_PWST_SUMMARY_TIMESTAMP " +
					"(PWST_PWII_INSTANCE_ID, PWST_TABLE_NAME) values(?,?)");
			else
				pstmt = m_conn.prepareStatement(
					"INSERT INTO PS_PWNT_SNAPSHOT_TIMESTAMP " +
					"(PWNT_PWII_INSTANCE_ID, PWNT_TABLE_NAME) values(?,?)");
			
			pstmt.setInt(1, m_instanceId);
			pstmt.setString(2,m_tableName);
			pstmt.executeUpdate();
			// The insert is committed at once, so the row stays for later updates even if the
			// caller's later work is rolled back. On failure the insert is rolled back and the
			// SQLException is rethrown.
			m_conn.commit();
		}
		catch (SQLException e)
		{
			m_conn.rollback();
			throw e;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();	
		}
	}
	
	public void updateTimeStamps(Timestamp startTime, Timestamp startReceivedTime,
	        Timestamp endReceivedTime) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			if (m_processType == SUMMARY)
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWST_SUMMARY_TIMESTAMP SET " +
					"PWST_START_TIMESTAMP=?," +
					"PWST_START_RECEIVED_TIMESTAMP=?," +
					"PWST_END_RECEIVED_TIMESTAMP=? " +
					"WHERE PWST_PWII_INSTANCE_ID = ? AND PWST_TABLE_NAME = ?");
			else
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWNT_SNAPSHOT_TIMESTAMP SET " +
					"PWNT_START_TIMESTAMP=?," +
					"PWNT_START_RECEIVED_TIMESTAMP=?," +
					"PWNT_END_RECEIVED_TIMESTAMP=? " +
					"WHERE PWNT_PWII_INSTANCE_ID = ? AND PWNT_TABLE_NAME = ?");
			// Parameters 1 to 3 follow the SET list, and parameters 4 and 5 are the WHERE key.
			pstmt.setTimestamp(1, startTime);
			pstmt.setTimestamp(2, startReceivedTime);
			pstmt.setTimestamp(3, endReceivedTime);
			pstmt.setInt(4, m_instanceId);
			pstmt.setString(5,m_tableName);
			pstmt.executeUpdate();
			// The cache changes only after executeUpdate returns, so a failed update leaves it as
			// it was. A key with no matching row updates nothing, yet the cache still takes the
			// new values.
			m_startTime = startTime;
			startRecieved = startReceivedTime;
			endRecieved = endReceivedTime;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();	
		}
	}
	
	public void setEndedTimestamps()
	throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			// Clears the start and end received columns but keeps the start received one, so
			// getStartReceivedTimestamp still reports it afterwards.
			if (m_processType == SUMMARY)
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWST_SUMMARY_TIMESTAMP SET " +
					"PWST_START_TIMESTAMP=NULL," +
					"PWST_END_RECEIVED_TIMESTAMP=NULL " +
					"WHERE PWST_PWII_INSTANCE_ID = ? AND PWST_TABLE_NAME = ?");
			else
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWNT_SNAPSHOT_TIMESTAMP SET " +
					"PWNT_START_TIMESTAMP=NULL," +
					"PWNT_END_RECEIVED_TIMESTAMP=NULL " +
					"WHERE PWNT_PWII_INSTANCE_ID = ? AND PWNT_TABLE_NAME = ?");
			
			pstmt.setInt(1, m_instanceId);
			pstmt.setString(2,m_tableName);
			pstmt.executeUpdate();
			m_startTime = null;
			endRecieved = null;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();	
		}
	}
	
	public Timestamp getStartTimestamp()
	{
		return m_startTime;	
	}
	
	public Timestamp getStartReceivedTimestamp()
	{
		return startRecieved;	
	}
	
	public Timestamp getEndReceivedTimestamp()
	{
		return endRecieved;	
	}
	
	public void deleteRow()
	throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			if (m_processType == SUMMARY)
				pstmt = m_conn.prepareStatement(
				"DELETE FROM PS_PWST_SUMMARY_TIMESTAMP " +
				"WHERE PWST_PWII_INSTANCE_ID = ? AND PWST_TABLE_NAME = ?");
			else
				pstmt = m_conn.prepareStatement(
				"DELETE FROM PS_PWNT_SNAPSHOT_TIMESTAMP " +
				"WHERE PWNT_PWII_INSTANCE_ID = ? AND PWNT_TABLE_NAME = ?");
			
			pstmt.setInt(1, m_instanceId);
			pstmt.setString(2,m_tableName);
			// The cached timestamps are left as they were after the delete.
			pstmt.executeUpdate();
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();	
		}
	}
	
	public void clearData()
	throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			if (m_processType == SUMMARY)
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWST_SUMMARY_TIMESTAMP SET " +
					"PWST_START_TIMESTAMP=?" +
					" WHERE PWST_PWII_INSTANCE_ID = ? AND PWST_TABLE_NAME = ?");
			else
				pstmt = m_conn.prepareStatement(
					"UPDATE PS_PWNT_SNAPSHOT_TIMESTAMP SET " +
					"PWNT_START_TIMESTAMP=?" +
					" WHERE PWNT_PWII_INSTANCE_ID = ? AND PWNT_TABLE_NAME = ?");
			// Only the start column is nulled, using setNull with the TIMESTAMP type; both
			// received timestamps stay in the row and in the cache.
			pstmt.setNull(1, Types.TIMESTAMP);
			pstmt.setInt(2, m_instanceId);
			pstmt.setString(3, m_tableName);
			pstmt.executeUpdate();
			m_startTime = null;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();	
		}
	}
	
	public synchronized void clearStatement()
	{
		// Resets only the in-memory cache and leaves the database row untouched. The lock taken
		// here belongs to this instance, not the shared static one.
		m_startTime = null;
		startRecieved = null;
		endRecieved = null;
	}
}
