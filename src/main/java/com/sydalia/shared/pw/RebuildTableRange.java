/*
 * Rebuilds PS_PWTR_TABLE_RANGE from the live data by deleting every row and then recording the
 * earliest and latest timestamps of each statistics table known to the "pw" DDML reader, per
 * summary level. findMaxMin drives the loop and picks a path by table type. Environment tables get
 * one grouped query and are stored under instance 0. Other tables first list their instance and
 * summary-level pairs from the partition ranges, then run one MIN/MAX query per pair. All methods
 * share the single connection taken in the constructor, and each inserted row is committed as soon
 * as it is written.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Used to populate the table PS_PWTR_TABLE_RANGE from the DB:
 * finds the min/max timestamps of each statistics table and inserts them.
 */
public class RebuildTableRange
{
	
	/**
	 * Yields one row per instance and summary level for the table's technology, counting only
	 * partitions after the bound cutoff; insertTableData reads only the instance and level
	 * columns.
	 */
	public static final String SELECT_PARTITION = 
		"SELECT MAX(PWPR_END_TIMESTAMP), PWII_ID, PWPR_SUMMARY_LEVEL " +
		"FROM PS_PWPR_PARTITION_RANGE,PW_PWII_INSTANCE_ID " +
		"WHERE PWPR_TABLE_NAME=? AND PWPR_PARTITION_TIMESTAMP > ? AND " +
		"PWII_TECHNOLOGY=? GROUP BY PWII_ID, PWPR_SUMMARY_LEVEL";
	public static final String INSERT_TABLE_RANGE =  "INSERT INTO PS_PWTR_TABLE_RANGE" +
			"(PWTR_PWII_ID,PWTR_TABLE_NAME,PWTR_START_TIMESTAMP,PWTR_END_TIMESTAMP, PWTR_SUMMARY_LEVEL) " +
			"VALUES (?,?,?,?,?)";
	/**
	 * Taken from the "pw" pool once; every query, insert and commit of the rebuild runs on it.
	 */
	private Connection m_connection = null;
	
	
	public RebuildTableRange() throws ConnectionPoolException
	{
		m_connection = ConnectionManager.getInstance().getConnection("pw");
	}
	
	/**
	 * Clears PS_PWTR_TABLE_RANGE and inserts the min/max timestamps of every statistics table.
	 * @throws SQLException
	 * @throws PssInternalException
	 */
	public void findMaxMin() throws SQLException, PssInternalException  {
			
		Statement stmt = null;
		try
		{
			stmt = m_connection.createStatement();
			// Emptying the table first makes the rebuild a replacement: rows from an earlier run
			// would otherwise sit beside the new ones.
			stmt.execute("DELETE FROM PS_PWTR_TABLE_RANGE");
			stmt.close();
				
		    /*
		     * now we need to calculate the table_range
		     */
			DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
			ArrayList<StatisticsTable> tables = dreader.getStatisticsTables();

			// will hold the table name
			String statTable = null;  
			// will hold the current prefix
			String prefix  = null;	   
			          
			for (int i = 0; i < tables.size(); i++)
			{
				StatisticsTable table = tables.get(i);
				statTable = table.getName();
				prefix  = table.getShortcut();
				// Environment tables are summarized without an instance filter, grouped by summary
				// level only.
				if(table instanceof EnvironmentTable) {
					insertTableDataNoInstance(statTable, prefix ) ;
				}else {
					insertTableData(statTable, prefix ) ;
				}
			}
				
			m_connection.commit();
			stmt.close();
		}
		catch (SQLException sqle)
		{
			if(stmt != null)
				stmt.close();
			// The statement is closed before rethrowing, so the caller sees the original
			// SQLException.
			throw sqle;
		}
			
	}
	
	private void insertTableData(String tableName, String prefix ) throws SQLException {
	    // Column names come from the table's shortcut: for prefix P the query reads P_TIMESTAMP
	    // and filters on P_PWII_INSTANCE_ID and P_SUMMARY_LEVEL.
	    String select = 
	    	"SELECT MIN(" + prefix + "_TIMESTAMP),MAX(" + prefix + "_TIMESTAMP)" +
	    	" FROM " + tableName + 
	    	" WHERE " + prefix + "_PWII_INSTANCE_ID=?" + 
	    			" AND " + prefix + "_SUMMARY_LEVEL =? ";
	    
	    // For each instance of the table's technology and each summary level, yields the latest
	    // partition end; the instance and level drive the per-instance MIN/MAX query.
	    PreparedStatement pstmt = m_connection.prepareStatement(SELECT_PARTITION);
	    PreparedStatement pstmt1 = null;
	    try
	    {   int instance;
	    	int summaryLevel;
	    	
	    	pstmt.setString(1, tableName);
	    	DBUtilities.setPwNotNullableTimestamp(pstmt,2,Timestamp.valueOf("1972-01-01 00:00:00.0"));
	        // The technology code is the first two characters of the prefix, so a prefix "ABCD"
	        // matches instances of technology "AB"; a prefix shorter than two characters throws
	        // StringIndexOutOfBoundsException.
	        pstmt.setString(3,prefix.substring(0,2));
	        ResultSet rset = pstmt.executeQuery();
	        while(rset.next())
	        {
	        	instance = rset.getInt(2);
	        	summaryLevel = rset.getInt(3);
	        	
	        	pstmt1 = m_connection.prepareStatement(select);
	        	pstmt1.setInt(1,instance);
	        	pstmt1.setInt(2,summaryLevel);
	        	ResultSet rset1 = pstmt1.executeQuery();
	        	// An ungrouped MIN/MAX query returns exactly one row, even when no data matches;
	        	// in that case both values are null and a row with null bounds is still inserted.
	        	if(rset1.next()) {
	        		insertIntoTableRange( summaryLevel, instance,tableName ,rset1.getTimestamp(1), rset1.getTimestamp(2));
	        	}
	        	pstmt1.close();
	        	rset1.close();
	        }
	        pstmt.close();
	    }
	    finally{
	    	if(pstmt1 != null) pstmt1.close();
	    	if(pstmt != null) pstmt.close();
	    }
	}

	private void insertTableDataNoInstance (String tableName, String prefix ) throws SQLException {
	    // One result row per summary level present in the table; an empty table yields no rows, so
	    // nothing is inserted for it.
	    String select_no_instance = 
	    	"SELECT MIN(" + prefix + "_TIMESTAMP), " +
	    	"MAX(" + prefix + "_TIMESTAMP), " +  prefix + "_SUMMARY_LEVEL " +
      		" FROM " + tableName + " GROUP BY " + prefix + "_SUMMARY_LEVEL";        
	      
	    Statement stmt = null;
	    try {
	    	stmt = m_connection.createStatement();
		    ResultSet rset1 = stmt.executeQuery(select_no_instance);
		    while( rset1.next()) {
		    	// Instance 0 marks a range that is not tied to any instance.
		    	insertIntoTableRange(rset1.getInt(3),0,tableName,rset1.getTimestamp(1), rset1.getTimestamp(2));
		    }
	    	stmt.close();
	    	rset1.close();
	      }
	    finally {
	    	if(stmt != null) stmt.close();
	    }
	}
	
	/**
	 * Inserts one range row and commits at once, so rows already written survive a later failure
	 * in the rebuild.
	 */
	private void insertIntoTableRange(int summaryLevel,int instance,String tableName,Timestamp minTime, Timestamp maxTime) throws SQLException {      
		PreparedStatement pstmt = null;  
		try {
			pstmt = m_connection.prepareStatement(INSERT_TABLE_RANGE);
			pstmt.setInt(1, instance);
			pstmt.setString(2, tableName);
			// MIN is null only when no rows were aggregated, and then MAX is null too, so both
			// bounds are written as SQL NULL.
			if( minTime == null ) {
				pstmt.setNull(3,Types.TIMESTAMP);
				pstmt.setNull(4,Types.TIMESTAMP);
			}
			else {
				pstmt.setTimestamp(3, minTime);
				pstmt.setTimestamp(4, maxTime);
			}
			pstmt.setInt(5, summaryLevel);
			pstmt.execute();
			m_connection.commit();
			pstmt.close();
		}
		finally {
			if(pstmt != null) pstmt.close();
		}
	}
	
	
	/**
	 * Runs a single full rebuild and exits; any exception propagates out of main before the
	 * success message is printed.
	 */
	public static void main (String[] args) throws Exception {
	    System.out.println("Starting rebuild of ps_pwtr_table_range");
	    RebuildTableRange initTableRange = new RebuildTableRange();
	    initTableRange.findMaxMin();
	    System.out.println("Finished rebuild of ps_pwtr_table_range successfully");
	    System.exit(0);
	}
}
