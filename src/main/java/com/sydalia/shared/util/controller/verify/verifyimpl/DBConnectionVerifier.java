/*
 * Checks database reachability by running a configured query through a named connection pool. The
 * check is skipped, and passes, when the PW product is not installed anywhere in the database.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DBConnectionVerifier extends AbstractVerifier
{
	protected String m_query;
	protected String m_pool;

	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
	
		m_query = configuration.getString("query");
		m_pool = configuration.getString("connection-pool");
	}


	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
	{
		boolean result = false;
		status.put("CONNECTION_POOL", m_pool);
		
		
		// Is PW installed?
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
        {
        	// Without that product installed there is nothing to check, so the test passes without
        	// opening a connection.
        	return true;
        }
				
		ConnectionManager cm = null;
		Connection con = null;
		Statement stmt = null;
		
		
		try 
		{
			cm = ConnectionManager.getInstance();
			con = cm.getConnection(m_pool);
			stmt = con.createStatement();
			
			// Only successful execution matters; the result set is never read.
			stmt.executeQuery(m_query);
			result = true;
		}
		catch(Exception x)
		{
			//$JL-EXC$
			status.put("DB_ERROR", x);
			// The exception is recorded under DB_ERROR and then rethrown, so a failure reaches the
			// caller as an exception rather than as false.
			throw x;
			
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException e)
				{
	        		//$JL-EXC$
					//ignore
				}
			}
			// The statement is closed and the connection is returned to the pool on both success
			// and failure.
			if(cm != null)
			{
				cm.freeConnection(m_pool, con);
			}
		}
		
		return result;
	}



}
