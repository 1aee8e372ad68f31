/*
 * Runs WarehouseIVP's collection steps and then its display steps, but only when the pooled "pw"
 * database uses partitions, has the type exactly "mssql" and a version starting with "10". Every
 * early return and any Throwable still pass through finally, which returns the connection and
 * releases the manager. Failures are only logged at FINE, so a scheduled run never propagates an
 * error.
 */
package com.sydalia.pw.verify;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;

/**
 * scheduler to run the collect* and display* functions in WarehouseIVP
 * on a partitioned MSSQL PW of version 10.
 */

public class WarehouseIVPScheduler implements Runnable {
    /**
     * Shared by all instances and used only to record a failed run.
     */
    private static Logger logger = LogService.loadLogger("com.sydalia.pw.verify",null, "PW" ,
			"FP",null, null, false, null);


	 /**
	 * run function for thread
	 */
	@Override
	public void run() {
	    ConnectionManager cm = null;
	    Connection con = null;
		try {
	        cm = ConnectionManager.getInstance();
	        con = cm.getConnection("pw");
	        String dbType =  cm.getPoolAttribute("pw",
	                    "type");
            if (!cm.isPWUsePartitions(con))
                return;
            if (!dbType.equals("mssql"))
                return;
            String version = ConnectionManager.getInstance().getPoolAttribute("pw",
                    "version");
            if(version.startsWith("10"))
            {
                // The collect calls come before the display calls, in the order shown; an
                // exception in any call skips the rest and goes to the log.
                WarehouseIVP ivp = new WarehouseIVP();
                ivp.collectHeavyStatements();
                ivp.collectRecompiledStatements();
                ivp.collectExcessiveCompilations();
                ivp.collectBufferDescriptors();
                ivp.collectLocks();
                ivp.collectDeadlocks();
                ivp.collectDbErrors();

			    ivp.displayDBErrors();
			    ivp.displayDeadlocks();
			    ivp.displaySQLServerAndSystemMemoryStatus();
    		    ivp.displayMissingIndexes();
    			ivp.displayBufferCachePressure();
    			ivp.displayHeavyStatements();
    			ivp.displayRecompiledStatements();
    			ivp.displayExcessiveCompilations();
            }

		} catch (Throwable t) {

	          String results = "Failed to run the WarehouseIVPScheduler";
	          logger.log(Level.FINE,"2050037", "%s", new Object[] {
	                  results}, new Object[] {t});

		}
		finally {
		    if (cm != null) {
		        cm.freeConnection("pw",con);
		        cm.release();
		    }
		}
	}

}
