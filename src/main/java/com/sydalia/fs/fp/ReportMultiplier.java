/*
 * Runs a check of all environments once as a standalone program, logging any failure as a warning
 * instead of exiting with an error.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.util.ForesightLogger;

public class ReportMultiplier {

	public ReportMultiplier()
	{
	}
	
	public static void main(String args[])
	{
		try
		{ 
			ReportScheduler.getInstance().checkEnvironments();
		}
		catch(Exception e)
		{
			ForesightLogger.log(e, 
					ForesightLogger.WARN, 
					"2510204", 
					"Failed to synchronize infra and foresight data.");
		}

	}
	
}
