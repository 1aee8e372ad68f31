package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Checks a given connection pool is valid<br>
 * <p>
 * Will run the given query and compares the returned number of rows with the
 * maximum desired number (present in the configuration of this function).<br>
 */
public class CheckLookupTables extends AbstractFunction {
	
    protected String query;
    protected String pool;
    protected long maxRows;
    
	/**
	 * Loads the check configuration
	 */
    @Override
    public void init(Conf configuration) throws Exception {
    	super.init(configuration);
        query = configuration.getString("query");
        pool = configuration.getString("connection-pool");
        // 0 disables the check; any other value is an exclusive upper bound on the count.
        maxRows = configuration.getLong("max-rows-for-alert");
    }

	/**
	 * Performs the check
	 */
    @Override
    public Result check() 
    {
    	// If maxRows is set to 0 - then we don't need to test - always return true
    	if (maxRows == 0) {
    		return processResult(true);
    	}
    	
    	ConnectionManager cm = null;
    	try {
    		cm = ConnectionManager.getInstance();
    	}catch(ConnectionPoolException cpex) {
    		Logger.severe("6570006", cpex);
    		return processResult(false);
    	}
    	
    	Connection con = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	long rowsCount = 0;
    	
    	try {
    		con = cm.getConnection(pool);
	    	pstmt = con.prepareStatement(query);
	  	  	rs = pstmt.executeQuery();
    		// The query must return a single count in its first column; an empty result set ends
    		// in an SQLException.
    		rs.next();
    		rowsCount = rs.getLong(1);
    		// Since we want to throw an alert if the query returns *MORE* rows
    		// then the maxRows,  we need to make sure the returned rows are smaller
    		// then maxRows.
    		processResult(rowsCount < maxRows);
    		this.result.addParam("Rows", rowsCount);
    		return this.result;
    	}catch(ConnectionPoolException cpex) {
    		Logger.severe("6570006", cpex);
    		return processResult(false);
    	}catch(SQLException sqlex) {
    		Logger.severe("6570007", query, sqlex);
    		return processResult(false);
    	}finally {
    		// The connection goes back to the pool on every path, null when getConnection failed.
    		// Statement and result set are closed first.
    		try {
    			if (rs != null) rs.close();
    		} catch (SQLException ignored) {
    		}
    		try {
    			if (pstmt != null) pstmt.close();
    		} catch (SQLException ignored) {
    		}
    		cm.freeConnection(pool, con);
    	}
    	
    }
}
