/*
 * Caches, in one lazily built shared instance, the highest upper bound of the PW_PWJH_JOB_HISTORY
 * partitions, so an insert path can tell whether a row's time needs a new partition first. The
 * constructor reads that bound once from the database catalog: through the partition function's
 * range values on an mssql pool, and through user_tab_partitions otherwise. After construction the
 * value changes only through setLastPartitionHighValue.
 */
package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.connectionpool.ConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class JobHistoryPartitionManager {
	
	private static JobHistoryPartitionManager s_instance = null;
	
	private Timestamp m_lastCreatedPartitionHighValue = null;
	
	private JobHistoryPartitionManager(){
		
		Statement stmt = null;
		ConnectionManager m_cm = null;
		Connection conn = null;
		ResultSet rs = null;
		Statement getTimeStmt = null;
		
		//Initialise current last partition to Epoch.
		m_lastCreatedPartitionHighValue = new Timestamp(0);
		
		try
		{
			m_cm = ConnectionManager.getInstance();
			
			conn = m_cm.getConnection("pw");
			
			stmt = conn.createStatement();
			if(m_cm.getPoolType("pw").equals("mssql")){
				if (m_cm.isPWUsePartitions(conn))
				{	
					// MAX yields NULL when the function has no range values, and the null check
					// below then keeps the Epoch default.
					rs = stmt.executeQuery("select MAX(cast(value as datetime))  from sys.partition_range_values rv  join sys.partition_functions pf on pf.function_id = rv.function_id  where name = 'PW_PWJH_JOB_HISTORY_PARTITION_FUNC'");		
					if (rs.next())
					{
						Timestamp ts = null;
						try
						{
							ts = rs.getTimestamp(1);
						} catch (Exception exp)
						{}
						
						if (ts != null)
						{
							m_lastCreatedPartitionHighValue = ts;
						}
					}	
				}
			}
			else{
				if (m_cm.isPWUsePartitions(conn))
				{
					rs = stmt.executeQuery("select high_value from user_tab_partitions where table_name = 'PW_PWJH_JOB_HISTORY'");
					Timestamp time = null;
					
					while (rs.next())
					{
						String t = rs.getString(1);
						getTimeStmt = conn.createStatement();
						// high_value is an expression; evaluate it to get the timestamp
						ResultSet result = getTimeStmt.executeQuery("select " + t + " from dual");
						result.next();
						Timestamp ts = result.getTimestamp(1);
						result.close();
						
						// The first row seeds time; later rows replace it only when their bound is
						// strictly later.
						if (time == null || time.before(ts))
						{
							time = ts;
						}
						
						getTimeStmt.close();
					}
					
					// With no partition rows the loop never runs, so the cached value becomes null
					// rather than Epoch.
					m_lastCreatedPartitionHighValue = time;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any failure falls back to Epoch, so callers still get a non-null bound.
			m_lastCreatedPartitionHighValue = new Timestamp(0);
		} finally{
			
			if (stmt != null)
			{
				try
				{
					stmt.close();
				} catch (SQLException e)
				{}
			}
			if (getTimeStmt != null)
			{
				try
				{
					getTimeStmt.close();
				} catch (SQLException e)
				{}
			}
		    if (m_cm != null && conn != null) {
				m_cm.freeConnection(conn);
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build the instance, and query the catalog, only
	 * once.
	 */
	public static synchronized JobHistoryPartitionManager getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new JobHistoryPartitionManager();
		}
		
		return s_instance;
	}
	
	public Timestamp getLastPartitionHighValue()
	{
		return m_lastCreatedPartitionHighValue; 
	}
	
	public void setLastPartitionHighValue(Timestamp lastCreatedPartitionHighValue)
	{
		m_lastCreatedPartitionHighValue = lastCreatedPartitionHighValue;
	}
	
	public static void main(String[] args)
	{
		// Builds a separate instance outside the shared one and prints the bound it read.
		JobHistoryPartitionManager pm = new JobHistoryPartitionManager();
		System.out.println("" + pm.getLastPartitionHighValue());
	}
}
