package com.sydalia.pw.manager;

import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

/**
* Background process that checks the database once an hour for the last time alarm 71 has finished 
* successfully. If more than 24 hours have passed since then and no such process is running, 
* the alarm is executed right away.
*/
public class CheckSTSPurge implements Runnable {

    /**
     * Runs forever with no stop flag; each pass queries once and then sleeps an hour.
     */
    private static Logger m_logger = LogService.loadLogger("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);
    
    /**
     * With no successful run of alarm 71 yet, the last end time falls back to the current GMT time
     * minus 3, so the hour difference comes from that fallback.
     */
    private static final String STS_PURGE_QUERY = "select HOURS_DIFF, COUNT_RUNNING_PROCESS from (select {pss datediff (hour,coalesce(max(PWJG_END_TIMESTAMP),{pss getdate(\"gmt\")}-3),{pss getdate(\"gmt\")})} HOURS_DIFF from PW_PWJG_JOB_GROUP where PWJG_PWSE_ID=71 and PWJG_STATUS='OK') JOB_OK, (select count(*) COUNT_RUNNING_PROCESS from PW_PWJG_JOB_GROUP where PWJG_PWSE_ID=71 and PWJG_STATUS='ST') JOB_START";
    private static final String PRODUCT_CODE = "PW";
    private static ConnectionManager m_cm = null;
    
    public void run() {
    	
    	Statement stmt = null;
    	Connection conn = null;
    	boolean hasToRunStsPurge = false;

    	while (true) {
    		hasToRunStsPurge = false;
    		stmt = null;
    		conn = null;
    		try {
    			if (m_cm == null) {
    				m_cm = ConnectionManager.getInstance();
    			}
    			conn = m_cm.getConnection("pw");
    			((ConnectionTimestamp)conn).setActivatePres(true);
    			stmt = conn.createStatement();
    			ResultSet rset = stmt.executeQuery(STS_PURGE_QUERY);
    			if (rset.next()) {
    				// Column 2 is the count of runs in status 'ST' and column 1 is the hours since
    				// the last 'OK' end; a purge starts only when none is running and more than 24
    				// hours have passed.
    				if (rset.getInt(2) == 0 && rset.getInt(1) > 24) {
    					// we have more than 24 hours from last successful run and no job is running at the moment.
    					// run it now.
    					hasToRunStsPurge = true;
    				}
    			}
    			stmt.close();
    			// The connection is returned before the alarm runs, so it is not held for the
    			// length of the purge.
    			m_cm.freeConnection("pw", conn);
    			conn = null;
    			if (hasToRunStsPurge) {
    				m_logger.finer("Executing sts purge process by CheckSTSPurge...");
    				Scheduler sc = Scheduler.getInstance(PRODUCT_CODE);
    				try {
    					// Failures from the alarm are ignored; the next hourly pass will try again
    					// if the conditions still hold.
    					sc.runAlarmNow(71);
    				} catch (Exception ee) {}
    			}
    		} catch (Exception e) {
    			m_logger.config("2050202", "Failed to run CheckSTSPurge.", null, e);
    			closeStatementAndFreeConnection(stmt, conn);
    		}
    		try {
    			m_logger.finer("CheckSTSPurge: sleep a hour..." + new Timestamp(System.currentTimeMillis()));
    			Thread.sleep(1000*60*60); // sleep a hour.
    		} catch (Exception e) {
    			m_logger.config("2050202", "Failed to run CheckSTSPurge.", null, e);
    		}
    	}    	
    }
    
    private void closeStatementAndFreeConnection(Statement stmt, Connection conn) {
    	if (stmt != null)
            try {
                stmt.close();
            }
            catch (Exception ee) {}
        if (conn != null) {
            m_cm.freeConnection("pw", conn);
        }
    }    
}
