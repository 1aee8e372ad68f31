package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Checks a given connection pool is valid<br>
 * Will run the given query (usually a 'select 1') and create JDBC statement to test the connection validity<br>
 *
 *
 */
public class JDBCConnection extends AbstractFunction 
{
	private static final String TAG_QUERY = "query";
	private static final String TAG_CONNECTION_POOL = "connection-pool";
	
    protected String query;
    protected String pool;
	/**
	 * Not used by check(), which reads its own local variable.
	 */
	protected ConnectionManager cm;

	/**
	 * Loads the check configuration
	 */
    @Override
    public void init(Conf configuration) throws Exception 
    {
        super.init(configuration);
        query = configuration.getString(TAG_QUERY);
        pool = configuration.getString(TAG_CONNECTION_POOL);
    }

    /**
     * Perform the actual check
     * @return
     */
    @Override
    public Result check() 
    {
        ConnectionManager cm = null;
    	try 
    	{
    		cm = ConnectionManager.getInstance();
    	}
    	catch(ConnectionPoolException cpex) {
    		Logger.severe("6570006", cpex);
    		return processResult(false);
    	}
    	
    	Connection con = null;
    	Statement stmt = null;
    	
    	try 
    	{
    		con = cm.getConnection(pool);
	    	stmt = con.createStatement();
	  	  	// Success means only that the query ran; the rows are not looked at.
	  	  	stmt.executeQuery(query);
            return processResult(true);
    	}
    	catch(ConnectionPoolException cpex) {
    		Logger.severe("6570006", cpex);
    		return processResult(false);
    	}
    	catch(SQLException sqlex) {
    		Logger.severe("6570007", query, sqlex);
    		return processResult(false);
    	}
    	finally 
    	{
    		if (stmt != null)
    		{
    			try
    			{
    				// Closing the statement also closes its result set.
    				stmt.close();
    			}
    			catch(SQLException closeEx) {
    				// ignored, the connection is still returned below
    			}
    		}
    		// Returns the connection to the pool on every path, null when getConnection failed.
    		cm.freeConnection(pool, con);
    	}
    }
}
