package com.sydalia.pw.purge;

import com.sydalia.pw.summary.SummarizePartition;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Set;

/**
 * Oracle implementation for PurgeByDBSize.
 */
public class PurgeByDBSizeOracle extends PurgeByDBSize {
	private static final String TABLE_QUERY_PARAM = "~tablesList~";
	
	private static final String TABLESPACE_QUERY_PARAM = "~tablespaceList~";
			
	/**
	 * Query for getting the size of the database.
	 * This query returns the allocated size and the free space of the PW tablespaces.
	 */
	private static final String DB_SIZE = 
		//the size of allocated space.
		"select sum(bytes)/1024 total_size from dba_data_files "+
		"where TABLESPACE_NAME in ("+TABLESPACE_QUERY_PARAM+") "+
		"union all "+
		//the free space in the database.
		"select sum(bytes)/1024 total_size from dba_free_space "+
		"where TABLESPACE_NAME in ("+TABLESPACE_QUERY_PARAM+") ";
	
	/**
	 * Query for getting the size of tables.
	 */
	private static final String TABLES_SIZE = 
		"select sum(bytes)/1024 total_size from dba_segments where segment_name in ("+TABLE_QUERY_PARAM+") and owner = ?";
	
	/**
	 * Query for getting the size of a partition.
	 */
	private static final String PARTITION_SIZE = 
		"select sum(bytes)/1024 total_size from dba_segments where partition_name in ("+TABLE_QUERY_PARAM+") and owner = ?";
	
	/**
	 * Query for getting all tables from pw partition range table.
	 */
	private static final String ALL_STATISTICS_TABLES = 
		"SELECT DISTINCT PWPR_TABLE_NAME FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_START_TIMESTAMP > ?";	

	//Tablespace string list for the database size information query.
	private static String m_tablespaceStrList = null;
	
	private String m_allStatTableStrList = null;
	
	public PurgeByDBSizeOracle(Connection con, JobGroup jobGroup, DdmlFilesReader ddmlReader,
	   SummarizePartition sumPartition){		
		super(con, jobGroup, ddmlReader, sumPartition);
	}
	
	/**
	 * The allocated size of the PW database in KB; also updates the free space.
	 * @return									The allocated size of the PW database in KB.
	 * @throws PssInternalException				Cam't create query builder.
	 * @throws SQLException						Error reading data from the database.
	 */
	protected double getDBSizeInKB() throws SQLException, PssInternalException{
		Statement stmt =null;
		ResultSet rs=null;
        double dbSize=0;
        
		try{
			// The tablespace list is static, so it is built once per process and reused by every
			// instance.
			if(m_tablespaceStrList == null) { //need to get the table spaces information.
				m_tablespaceStrList = getTablespaceName();
			}
			stmt = m_con.createStatement();
			rs = stmt.executeQuery(StringUtil.findAndReplace(DB_SIZE, TABLESPACE_QUERY_PARAM, 
					 								    m_tablespaceStrList)); 

			// The union returns the allocated row first and the free row second; the code depends
			// on that order.
			if (rs.next() == false) {
				throw new SQLException("Query returns no results.");
			}
			
			dbSize = rs.getDouble("total_size"); //total_size
			// An empty union of sums still yields rows with null values, and getDouble reads a
			// null as 0.
			if (rs.next() == false) {
				throw new SQLException("Query returns no results.");
			}
			m_freeSpace = rs.getDouble("total_size"); //total_free_space
			return dbSize;
		}
		catch(PssInternalException e) {
			throw e;
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, "2000366", null,
					new Object[] { e.getMessage() }, e );
			throw e;
		}
		finally {
			if (rs != null) 
				try { rs.close(); } catch (Exception ignore) { }
			if (stmt != null) 
				try { stmt.close(); } catch (Exception ignore) { }
		}
	}	


	/**
	 * Calculate total tables size.
	 * If tablesName is for table size, the owner is the connection owner.
	 * If tablesName is for partititon size, make sure that the connection also points to the PW owner.
	 * 
	 * @param query							Query for retrieving size.
	 * @param tablesName					Table names.
	 * @return								Table size in KB.
	 * @throws SQLException					Cant read the table size.
	 * @throws ConnectionPoolException		Cant get connection.
	 */
    private static double getTablesSizeInKB(String query, String tablesName) throws SQLException, ConnectionPoolException{
    	PreparedStatement pstmt=null;
		ResultSet rs=null;
		ConnectionManager cm = null;
		Connection con=null;
		
		try {
			cm=ConnectionManager.getInstance();
			con=cm.getConnection("pw");
	    	// The names are placed into the SQL text, not bound as parameters, so each is passed
	    	// through wrappedString to quote it.
	    	pstmt = con.prepareStatement(StringUtil.findAndReplace(query, TABLE_QUERY_PARAM, tablesName));
	    	//set owner = the connection owner.
	    	pstmt.setString(1, cm.getPoolUserName("pw"));
	    	rs = pstmt.executeQuery();
	        if (rs.next() == false) {
	        	// A -1 result means no row came back; callers must not add it to a size.
	        	return -1;
	        }
	        return rs.getDouble("total_size"); //total_size    
	    }
		catch(SQLException e){
			logger.log(Level.SEVERE, "2000368", null,
					new Object[] { tablesName, e.getMessage() }, e  );
			throw e;
		}
		catch(ConnectionPoolException e){
			logger.log(Level.SEVERE, "2000364", null,
					new Object[] { e.getMessage() }, e  );
			throw e;
		}
		finally {
			if (rs != null) 
				try { rs.close(); } catch (Exception ignore) { }
			if (pstmt != null) 
				try { pstmt.close(); } catch (Exception ignore) { }
			// The pooled connection is freed here, separately from m_con, which this class never
			// closes.
			if (cm != null) {
				cm.freeConnection(con);
			}
		}
	}
    
    /**
 	 * Get rototal size in KB of all tables that maintained as stat tables.
	 * 
	 * @return 									The size in KB
	 * @throws SQLException						Error getting the size.
	 * @throws ConnectionPoolException			Error getting connection.
     */
    protected double getAllStatTableSizeInKB() throws SQLException, ConnectionPoolException{
    	if(m_allStatTableStrList == null) { //need to get tables information.
    		m_allStatTableStrList = getStatTableList();
		}   	
    	return getTablesSizeInKB(TABLES_SIZE, m_allStatTableStrList);
    }    	
    /**
 	 * Get rototal size in KB for partitions.
	 * 
     * @param tableNames					Tables name.
	 * @return 								The size in KB
	 * @throws SQLException					Error getting the size.
	 * @throws ConnectionPoolException		Error getting connection.
     */
    public static double getAllStatTableSizeInKB(Set<String> tableNames) throws SQLException, ConnectionPoolException{
    	StringBuffer sb = new StringBuffer("");
    	for(String curStr : tableNames) {
   			sb.append(addNameToList(curStr));    		
    	}
    	//delete last delimiter.
    	int lastDel=sb.lastIndexOf(LIST_DELIMITER);
    	// Removes the trailing comma left by addNameToList; when no names were added the list
    	// stays empty and the IN clause is invalid.
    	if(lastDel>0){
    		sb.deleteCharAt(lastDel);
    	}

		return getTablesSizeInKB(PARTITION_SIZE,sb.toString());
    }    	      
    
    /**
	 * Oracle does not shrink database space.
	 * @throws SQLException						Problem reading DB values.
	 * @throws ConnectionPoolException			Cant read data.
	 */
	protected void shrinkDatabase() throws SQLException, ConnectionPoolException {
	}

	
	/**
	 * Get formated tablespace name for using in sql category.
	 * 
	 * @return	Tablespaces name formated for using in sql category.
	 * @throws PssInternalException		Can't get tablespaces name from the database.
	 */
    private static String getTablespaceName() throws PssInternalException{
    	StringBuffer sb = new StringBuffer("");
    	try{
	    	InstallParamsManager ipm = new InstallParamsManager();
	    	HashMap<String, String> parameters = ipm.getParams();
	    	String largeTablespaceName = parameters.get("tab_large_tbs_name");
	    	String mediumTablespaceName = parameters.get("tab_medium_tbs_name");
	    	String smallTablespaceName = parameters.get("tab_small_tbs_name");
	    	String largeIndTablespaceName = parameters.get("ind_large_tbs_name");
	    	String mediumIndTablespaceName = parameters.get("ind_medium_tbs_name");
	    	String smallIndTablespaceName = parameters.get("ind_small_tbs_name");
	    	sb.append(addNameToList(largeTablespaceName));
	    	sb.append(addNameToList(mediumTablespaceName));
	    	sb.append(addNameToList(smallTablespaceName));
	    	sb.append(addNameToList(largeIndTablespaceName));
	    	sb.append(addNameToList(mediumIndTablespaceName));
	    	// The last name is added without a delimiter, so no trimming is needed.
	    	sb.append(addNameToList(smallIndTablespaceName,END_LIST));
    	}
    	catch(PssInternalException e){
    		logger.log(Level.SEVERE, "2000364", null,
    				new Object[] { e.getMessage() }, e  );
			throw e;
    	}
        
    	return sb.toString();
    }
    
    /**
     * Add the given value append with delimiter.
     * 
     * @param str		String to add.
     * @return 			String.
     */
    private static String addNameToList(String str){
    	return addNameToList(str, false);
    }

    /**
     * Add the given value append with delimiter.
     * 
     * @param str		String to add
     * @param endList	End list or not.
     * @return 			String.
     */
    private static String addNameToList(String str, boolean endList){
    	StringBuffer sb = new StringBuffer("");
		sb.append(wrappedString(str));
		if(!endList){
			sb.append(LIST_DELIMITER); //add delimitet.
		}
		return sb.toString();   	
    }

    /**
     * Wrapped string with STRING_RAPPER, doubling any STRING_RAPPER inside it.
     * @param str		String to wrap.
     * @return			String.
     */
    private static String wrappedString(String str){
    	StringBuffer sb = new StringBuffer("");
		sb.append(STRING_RAPPER);
		// A null name turns into the text 'null' between quotes rather than failing.
		sb.append(str == null ? null : str.replace(STRING_RAPPER, STRING_RAPPER + STRING_RAPPER));
		sb.append(STRING_RAPPER);
		return sb.toString();   	
    }        
    
	/**
	 * Get quoted tables names for using in the purge task.
	 * 
	 * @return								Tables names formated for using in sql category.
	 * @throws SQLException					Can't get tables name from the database.
	 */
    private String getStatTableList() throws SQLException{
		StringBuffer sb = new StringBuffer("");		
		PreparedStatement pstmt=null;
		ResultSet rs=null;	
		try{
			pstmt = m_con.prepareStatement(ALL_STATISTICS_TABLES);
			// Only rows with a start timestamp after the epoch are taken as stat tables.
			DBUtilities.setPwNotNullableTimestamp(pstmt, 1, Timestamp.valueOf( "1970-01-01 00:00:00.0" ));
	    	rs = pstmt.executeQuery();	    	
	    	while (rs.next()) {
				sb.append(addNameToList(rs.getString("PWPR_TABLE_NAME")));
	        }
	    	//delete last delimiter.
	    	int lastDel=sb.lastIndexOf(LIST_DELIMITER);
	    	if(lastDel>0){
	    		sb.deleteCharAt(lastDel);
	    	}
		}
		catch(SQLException e){
			logger.log(Level.SEVERE, "2000364", null,
					new Object[] { e.getMessage() }, e  );
			throw e;
		}
		return sb.toString();    	
    }
    
    /**
     * Find if now need to erase data.
     * 
     * @return 			Yes/no.
     */
    protected boolean isExceededSize(){
        // Free space inside the tablespaces is taken off, so only used space counts against the
        // limit. m_freeSpace is read once at the start and is not changed by purges.
        return  ((m_PWCurSize-m_freeSpace) >  m_PWMaxSize);
    }
}
