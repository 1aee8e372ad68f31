/*
 * Records product codes that need their Oracle subpartition templates rebuilt, and later rebuilds
 * them. serverClassFunction reads the code from the request XML, inserts it into
 * PW_PWCT_CHANGED_TECHNOLOGY when the "pw" pool is Oracle and uses partitions, and writes a
 * finished progress report. updateSTSOracleSubPartitions reads each distinct pending code,
 * collects its ids, rewrites the subpartition template of each STS table for that code, then
 * deletes the code's rows. The changed-technology table is the only state the two methods share,
 * so a code is rebuilt only after it has been recorded.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class StsOracleSubPartitionTemplateUpdater implements ServerClassInterface {
	
	/**
	 * Only instances that are not deleted, monitored and enabled get a named subpartition.
	 */
	private static final String GET_INSTANCES_PER_TECH_QUERY = 
		"SELECT INCE_ID " +
		"FROM PS_INCE_INSTANCE " +
		"WHERE INCE_INTE_CODE = ? " +
			"AND INCE_DELETED = 'F'" +
			"AND INCE_MONITORED = 'T'" +
			"AND INCE_ENABLED = 'T'";
	
	private static final String GET_ENVIRONMENTS_IDS_QUERY = 
		"select INEN_ID " +
		"from PS_INEN_ENVIRONMENT " +
		"where INEN_DELETED = 'F'";
	
	private static final String INSERT_TECH_TO_TABLE = 
		"INSERT INTO PW_PWCT_CHANGED_TECHNOLOGY VALUES(?)"; 
	
	private static final String GET_CHANGED_TECH = 
		"SELECT DISTINCT PWCT_TECHNOLOGY " +
			"FROM PW_PWCT_CHANGED_TECHNOLOGY";
	
	private static final String DELETE_CHANGED_TECH =
		"DELETE FROM PW_PWCT_CHANGED_TECHNOLOGY " +
			"WHERE PWCT_TECHNOLOGY = ?";
	
	/**
	 * A SQLException is printed and swallowed; any other exception propagates to the caller after
	 * the statement and connection are released.
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface myData)
			throws Exception {
		
		Element root = myData.getXml().getRootElement();
		String techCode = root.getChildText("source-product-code"); 
		
		Connection conn = null;
		ConnectionManager cm = ConnectionManager.getInstance();
		PreparedStatement pstmt = null;
		
		try 
		{
			if (cm.getPoolType ("pw").equals("oracle") && cm.isPWUsePartitions(conn))
			{
				conn = cm.getConnection("pw");
				pstmt = conn.prepareStatement(INSERT_TECH_TO_TABLE);
				pstmt.setString(1, techCode);
				pstmt.execute();
			}
			
			// The progress lines are written whether or not a row was inserted.
			PrintStream ps = new PrintStream(myData.getOutputStream());
			ps.println("+PROGRESS");
			ps.println("+100 100");
			
		} catch (SQLException e) {
			e.printStackTrace();
            System.out.println(e);
		}
		finally{
			if (pstmt != null){
				pstmt.close();
			}
			if (conn != null){
	            cm.freeConnection(conn);
	            conn = null;
			}
		}
	}

	public void updateSTSOracleSubPartitions()  {
		Connection conn = null;
		PreparedStatement getChangedTech = null;
		PreparedStatement getTechInstances = null;
		PreparedStatement deleteChangedTech = null;
		Statement getEnvIds = null;
        ConnectionManager cm = null;
        ResultSet rs = null;
		Statement stmt = null;
        
        try
        {
        	cm = ConnectionManager.getInstance();
        	
        	// only when the PW repository is Oracle and uses partitions
        	if (	cm.getPoolType ("pw").equals("oracle") && 
        			cm.isPWUsePartitions(conn))
        	{        	
	            conn = cm.getConnection("pw");
	            
	            getChangedTech = conn.prepareStatement(GET_CHANGED_TECH);
	            getEnvIds = conn.createStatement();
	            deleteChangedTech = conn.prepareStatement(DELETE_CHANGED_TECH);
				getTechInstances = conn.prepareStatement(GET_INSTANCES_PER_TECH_QUERY);
				
				rs = getChangedTech.executeQuery();
				
				// One list is reused for every code and cleared after that code's tables are
				// altered, so ids never carry over to the next code.
				ArrayList<String> instanceId = new ArrayList<String>();
				ResultSet res = null;
				ArrayList<StsTable> stsTables = null;
				while (rs.next()){
					String techCode = rs.getString(1);
					// The "IN" code takes its ids from the non-deleted environments instead of
					// from instances.
					if (techCode.equals("IN")){
						res = getEnvIds.executeQuery(GET_ENVIRONMENTS_IDS_QUERY);
					}
					else{
						getTechInstances.setString(1, techCode);
						res = getTechInstances.executeQuery();
					}
						
					while (res.next()){
						// Ids are read as integers and kept as text because they become part of
						// subpartition names and values.
						instanceId.add(Integer.toString(res.getInt(1)));
					}
					
					//get a copy of current sts tables using ddml
					DdmlFilesReader ddmls = DdmlFilesReader.getInstance("pw");
					
					if (techCode.equals("IN")){
						stsTables = ddmls.getStsEnvironmentTables();
					}
					else{
						stsTables = ddmls.getStsTablesOfProduct(techCode);
					}
					
					stmt = conn.createStatement();
					Iterator iterator = stsTables.iterator();
					while(iterator.hasNext())
					{
						Table stsTab = (StsTable)iterator.next();
						StringBuffer alterStmt = new StringBuffer();
						// For ids 5 and 7 and shortcut XY this builds "ALTER TABLE T SET
						// SUBPARTITION TEMPLATE (SUBPARTITION S_5 VALUES (5) ,SUBPARTITION S_7
						// VALUES (7) ,SUBPARTITION XY_DFLT VALUES (DEFAULT))"; with no ids only
						// the default subpartition remains.
						alterStmt.append("ALTER TABLE " + stsTab.getName() + " SET SUBPARTITION TEMPLATE (");
						for (String id : instanceId){
							alterStmt.append("SUBPARTITION S_" + id + " VALUES (" + id + ") ,");
						}
						alterStmt.append("SUBPARTITION " + stsTab.getShortcut() + "_DFLT VALUES (DEFAULT))");
						
						stmt.execute(alterStmt.toString());
						alterStmt = null;
					}
					instanceId.clear();
					// The code's rows are deleted only after every table was altered; a failing
					// ALTER jumps to the catch, so the code stays pending for a later run.
					deleteChangedTech.setString(1, techCode);
					deleteChangedTech.execute();
				}

        	}
        } catch (Exception e) {
            // Errors are printed, not rethrown, so callers see no failure.
            e.printStackTrace();
        }
        finally
        {
        	//Freeing the conn object
            if (conn != null)
            { 
	            cm.freeConnection(conn);
	            conn = null;
            }
           
            // Close failures are printed and stop the remaining closes.
            try {
            	if (getChangedTech != null){ getChangedTech.close();}
            	if (getEnvIds != null){getEnvIds.close();}
            	if (getTechInstances != null) {getTechInstances.close();}
            	if (deleteChangedTech != null) {deleteChangedTech.close();}
            	if (stmt != null) {stmt.close();}
            	       		
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }  
    } 
}
