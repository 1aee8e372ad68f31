/*
 * Command-line tool that prepares Foresight environments. It creates the NEW_ID sequence, clears
 * two static ReportScheduler flags, has the scheduler check environments and then shuts it down.
 * main prints +OK, or +FAIL with the error, and exits with status 0.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.dbms.utils.SequenceGenerator;

public class EnvironmentCreator {

	public EnvironmentCreator() throws Exception {
		try {
			SequenceGenerator.create("NEW_ID", 100000L, 1, 5);
			// Both static flags are cleared before the scheduler instance is fetched and used.
			ReportScheduler.isWIReady = false;
			ReportScheduler.isSchedulerStart = false;				
			ReportScheduler rs = ReportScheduler.getInstance();
			rs.checkEnvironments();
			rs.shutdown();
		}
		catch(Exception e) {
			// Logged, then rethrown so that main prints +FAIL.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2510204", "Failed to synchronize infra and foresight data.");
			throw e;
		}
	}

	public static void main(String[] args) {
		
		try{
			new EnvironmentCreator();
			System.out.println("+OK");
		}
		catch(Exception e) {
			System.out.println("+FAIL");
			System.out.println("+256: ERROR" + e.toString());
		}
		// Exit status is 0 on success and failure alike, so only the printed line tells them
		// apart.
		System.exit(0);
	}

}
