/*
 * Base for verifiers that compare a row count against a configured maximum. The subclass builds
 * the counting query once during init. doTest runs that query through the named connection pool
 * and passes when the single returned value does not exceed the threshold.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public abstract class AbstractRowCountVerifier  extends AbstractVerifier
{
	private String m_tableName;
	private String m_pool;
	private long m_maxRowsThreshold;
	private String m_query;

    protected String getPool() {
    	return m_pool;
    }
    
    protected String getTableName() {
    	return m_tableName;
    }
    
    protected long getMaxRowsThreshold() {
    	return m_maxRowsThreshold;
    }
	
	@Override
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);

		m_tableName = EnhancedString.upper(configuration.getString("table-name"));
		m_pool = configuration.getString("connection-pool");
		m_maxRowsThreshold = configuration.getLong("max-rows-threshold");
		// buildQuery runs after the table name, pool and threshold are set, so subclasses can use
		// the getters while building the query.
		m_query = buildQuery();
		
	}
	
	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception {
		ConnectionManager cm = null;
		Connection con = null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
        String errorMsg = null;
        // TABLE_NAME is recorded before any database work, so it appears in the status even when
        // the query fails.
        status.put("TABLE_NAME", m_tableName);

		try 
		{
			cm = ConnectionManager.getInstance();
			long rowsCount = 0;
			con = cm.getConnection(m_pool);
			pstmt = con.prepareStatement(m_query);
			rs = pstmt.executeQuery();
			// The count is read from the first column of the first row.
			rs.next();
			rowsCount = rs.getLong(1);
		
			// The threshold is inclusive: with max-rows-threshold 1000, a count of 1000 passes and
			// 1001 fails.
			if(rowsCount <= m_maxRowsThreshold){
				return true;
			} else {
				errorMsg = BuildErrorMsg(rowsCount);
				status.put("LOOKUP_ERROR", errorMsg);
				return false;
			}
		}
		catch (Exception ex) {
			// Any failure, including failure to get a connection, yields false; the exception
			// itself is stored under LOOKUP_ERROR.
			errorMsg = "Returned error: "+ex;
			status.put("LOOKUP_ERROR", ex);
			return false;
		}
		finally 
		{
			if(rs != null)
			{
				try { rs.close(); } catch (Exception e) { }
			}
			if(pstmt != null)
			{
				try { pstmt.close(); } catch (Exception e) { }
			}
			// The connection is handed back to the pool whenever the ConnectionManager was
			// obtained, whether the query succeeded or not.
			if(cm != null)
			{
				cm.freeConnection(m_pool, con);
			}
		}
		
	}
	
	protected abstract String buildQuery();
	protected abstract String BuildErrorMsg(long rowsCount);
	protected abstract String BuildStatusMsg(long rowsCount);

}
