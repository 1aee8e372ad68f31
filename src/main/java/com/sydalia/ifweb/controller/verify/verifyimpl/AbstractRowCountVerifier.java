/*
 * Counts rows with a query built by the subclass on a pooled connection and compares the count to
 * a configured limit. init reads the table, pool and limit; doTest then runs the query and appends
 * a status line to the shared status file. When the count is over the limit or anything throws, it
 * records an error under LOOKUP_ERROR in the rule status and returns false.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public abstract class AbstractRowCountVerifier extends FileOutputVerifier {

	protected String tableName;
	protected String pool;
	protected long maxRowsThreshold;

	
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		
		// Upper-cased here, and subclasses splice it straight into their SQL.
		tableName = configuration.getString("table-name").toUpperCase();
		pool = configuration.getString("connection-pool");
		maxRowsThreshold = configuration.getLong("max-rows-threshold");
		}
	

	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) {
		ConnectionManager cm = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String errorMsg = null;
		String query = buildQuery();

		// Recorded before the query, so the table name is in the status whether the check passes
		// or fails.
		status.put("TABLE_NAME",tableName);
		
		try {			
			cm = ConnectionManager.getInstance();				
			long rowsCount = 0;
			con = cm.getConnection(pool);
			pstmt = con.prepareStatement(query);
			rs = pstmt.executeQuery();					
			rs.next();
			// The query is expected to return a single count in its first column.
			rowsCount = rs.getLong(1);
			writeMsg(BuildStatusMsg(rowsCount));
								
				// The limit is inclusive: with a threshold of 100, a count of 100 passes and 101
				// fails.
				if(rowsCount <= maxRowsThreshold){			                       
					return true;							
				}
				errorMsg = BuildErrorMsg(rowsCount);
				status.put("LOOKUP_ERROR",errorMsg);
				

				return false;
		} catch (Exception ex) {	
						
			errorMsg = "Returned error: " + ex;
			// On an exception the exception object itself, not a string, is stored under the same
			// key.
			status.put("LOOKUP_ERROR",ex);
	
			return false;
		}finally{
		 if (rs != null) try { rs.close(); } catch (Exception e) { }
		 if (pstmt != null) try { pstmt.close(); } catch (Exception e) { }
		 // Gives the connection back to the pool after both the pass and the fail return.
		 cm.freeConnection(pool, con );
		}

	
	}

	protected abstract String buildQuery();
	
	protected abstract String BuildErrorMsg(long rowsCount);
	
	protected abstract String BuildStatusMsg(long rowsCount);

}
