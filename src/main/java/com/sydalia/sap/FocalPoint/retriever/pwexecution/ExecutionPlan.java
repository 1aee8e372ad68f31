/*
 * Produces a readable execution plan for a SQL statement on the connection pool named "pw". format
 * takes a connection, rewrites the SQL with SyntaxParser for that pool's type and version, and
 * hands the result plus one Statement to a database-specific helper. Oracle plans are written into
 * a work table and read back as an indented tree, while SQL Server plans come from SHOWPLAN_ALL
 * rows. The returned text starts with a header naming the database type.
 */
package com.sydalia.sap.focalpoint.retriever.pwexecution;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pres.SyntaxParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Stack;

/**
 * SAP agent execution plan - utill class the implements needed functionallty
 * to format and retrive the statements execution plan.
 *
 */
public class ExecutionPlan {


	/**
	 * Work table for EXPLAIN PLAN INTO. Its columns follow the layout that statement fills, though
	 * only ID, PARENT_ID, OPERATION, OPTIONS, OBJECT_NAME and REMARKS are queried back.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE I4SAP_PLAN ("
			+ "STATEMENT_ID VARCHAR2(30)," + "TIMESTAMP DATE, "
			+ "REMARKS VARCHAR2(80)," + "OPERATION VARCHAR2(30),"
			+ "OPTIONS VARCHAR2(30)," + "OBJECT_NODE VARCHAR2(128),"
			+ "OBJECT_OWNER VARCHAR2(30)," + "OBJECT_NAME VARCHAR2(30),"
			+ "OBJECT_INSTANCE NUMBER(38)," + "OBJECT_TYPE VARCHAR2(30),"
			+ "OPTIMIZER VARCHAR2(255)," + "SEARCH_COLUMNS NUMBER,"
			+ "ID NUMBER(38)," + "PARENT_ID NUMBER(38),"
			+ "POSITION NUMBER(38)," + "COST NUMBER(38),"
			+ "CARDINALITY NUMBER(38)," + "BYTES NUMBER(38),"
			+ "OTHER_TAG VARCHAR2(255)," + "PARTITION_START VARCHAR2(255),"
			+ "PARTITION_STOP VARCHAR2(255)," + "PARTITION_ID NUMBER(38),"
			+ "OTHER LONG," + "DISTRIBUTION VARCHAR2(30))" ;

	
	public static String format( String sql)
		throws Exception {
		
		ConnectionManager cm = null;
		Connection con = null;
		
		try {
			
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			String poolType = cm.getPoolType("pw");
			String poolVer = cm.getPoolVersion( "pw");
			SyntaxParser sp = new SyntaxParser();
			String parsedSql = sp.substitutePresCommands(sql, poolType, poolVer);
			
			
			Statement stmt = con.createStatement();
			String explain = "Execution plan in DB " + poolType +  " for statement: ";
			// Only the "oracle" and "mssql" pool types are handled. Any other type, including
			// null, ends in UnsupportedOperationException after the connection was taken, and the
			// finally block still hands it back to the pool.
			if("oracle".equals( poolType)){
				explain += oracleExplain(parsedSql, stmt);
			}else if("mssql".equals( poolType)){
				explain += mssqlExplain(parsedSql, stmt);
			}else{
				throw new UnsupportedOperationException("poolType: " + poolType);
			}

			return explain;
			
		}	finally{
			
			if( cm != null){
				cm.freeConnection("pw", con);
				cm.release();
				if( con != null){
					con.close();
				}
				
			}		
		}
	}
	
	private static String oracleExplain( String parsedSql, Statement stmt)
			throws SQLException{
		
		try{
			// Old rows are cleared so the query below reads only this statement's plan. Any
			// SQLException from the delete is taken to mean the table is absent.
			stmt.executeUpdate("DELETE from I4SAP_PLAN");
		}catch( SQLException e){
			
			//Table doesn't exist - create it
			stmt.execute(CREATE_TABLE);
		}
		
		stmt.executeUpdate("EXPLAIN PLAN INTO I4SAP_PLAN FOR " + parsedSql);
		
		ResultSet resultSet = stmt.executeQuery("SELECT ID,OPERATION,OPTIONS,OBJECT_NAME,REMARKS,PARENT_ID FROM I4SAP_PLAN");
		
		//TODO: not necesarilly printing the execution plan in the DFS order...
		Stack stack = new Stack();

		String explain = parsedSql + '\n' + '\n';
		String indent = "";
		while(resultSet.next()){
			
			// getInt returns 0 for a null PARENT_ID, so a root row reads as having parent 0.
			int id = resultSet.getInt("ID");
			int parentId = resultSet.getInt("PARENT_ID");
	
			// Indent grows by two spaces per level. Trace: rows (id 0), (1, parent 0), (2, parent
			// 1), (3, parent 1) give stacks [0], [0,1], [0,1,2], then 2 is popped for row 3, so
			// the rows print at indents of 0, 2, 4 and 4 spaces.
			if(stack.isEmpty()){
				stack.push(id);
			}else{
				// unwind to the parent row, keeping the parent itself on the stack
				Integer lastId = (Integer)stack.peek();
				while (lastId != parentId){
					stack.pop();
					indent = indent.substring(0, indent.length() -2);
					lastId = (Integer)stack.peek();
				}
				
				stack.push(id);
				indent = indent + "  ";
			}
		
			explain += indent + formatOracleExplainRow(resultSet) + '\n';
			
		}
		
		return explain;
	}

	private static String mssqlExplain( String parsedSql, Statement stmt)
		throws SQLException{	
		
		String explain = "";
		
	 	// With SHOWPLAN_ALL on, SQL Server returns plan rows for the statement instead of running
	 	// it. The finally turns it off again so this connection runs later SQL normally.
	 	stmt.execute("SET SHOWPLAN_ALL ON");
	 	try {
	 	
		 	// show plan ALL works only with executeQuery operator
		 	ResultSet resultSet = stmt.executeQuery(parsedSql);
		
			while(resultSet.next()){
	
				explain += formatMSSQLExplainRow(resultSet) + '\n';
					
			}
		
	 	}finally {
	 		
	 		stmt.execute("SET SHOWPLAN_ALL OFF");
	 	}
		
	 	return explain;
	}

	private static  String formatOracleExplainRow(ResultSet resultSet)
		throws SQLException{
		return withoutNull(resultSet.getString("OPERATION")) +
		withoutNull(resultSet.getString("OPTIONS")) +
		withoutNull(resultSet.getString("OBJECT_NAME"));
	
	}
	
	private static  String formatMSSQLExplainRow(ResultSet resultSet)
		throws SQLException{
		
		return resultSet.getString("StmtText");
	
	}
	
	/**
	 * Appends a space to non-null values so the joined OPERATION, OPTIONS and OBJECT_NAME stay
	 * separated, while a null column contributes nothing.
	 */
	private static String withoutNull(String str) {

		if (str == null) {
			return "";
		}

		return str + " ";
		
	}

}
