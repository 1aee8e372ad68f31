/*
 * Singleton thread that acquires the ReportScheduler at construction and then idles until it is
 * stopped. The constructor retries ReportScheduler.getInstance, waiting retry_sleep between
 * failures, and exits the JVM once the failures exceed retry_count. The timing values are read
 * from registry entries, with the field values passed as defaults. run blocks on a private monitor
 * until stopScheduler shuts down the scheduler and sets shouldStop under that monitor.
 */
package com.sydalia.fs.scheduler;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.RegistryElement;

/**
 * This class serves as the main engine for the report scheduler
 */

public class RunReportScheduler extends Thread
{
	boolean shouldStop = false;
	
	private Object monitor = new Object();
	
	ReportScheduler sc = null;
	
	/**
	 * Defaults are in milliseconds and are replaced by registry values when loadRegisrtyParameters
	 * succeeds.
	 */
	private long initial_sleep  = 15L * 1000L;

	private long retry_sleep  = 30L * 1000L;
 	private long retry_count  = 19;
	private static RegistryElement initSleepElement = new RegistryElement("/registry/products/foresight/focalpoint/InitSleepTime");
	private static RegistryElement retrySleepElement = new RegistryElement("/registry/products/foresight/focalpoint/RetrySleepTime");
	private static RegistryElement retryCountElement = new RegistryElement("/registry/products/foresight/focalpoint/RetryCount");

	
	private static RunReportScheduler rScheduler = null;
	
	/**
	 * Return singleton instance of the report scheduler.
	 * 
	 * @return the instance of the report scheduler
	 */
	
	public static synchronized RunReportScheduler getInstance()
	{
		if (rScheduler == null)
			rScheduler = new RunReportScheduler();
		
		return rScheduler;
	}

	
	/**
	 * Create the report scheduler.
	 */

	RunReportScheduler()
	{   		
		int start_count = 0;
		long t;
		try
		{
		  // Registry failures are ignored, so the defaults stay in effect.
		  loadRegisrtyParameters();
		}
		catch (Exception e)
		{}
		sc = null;
		
		while ( sc == null)
		{
			try
			{
				sc = ReportScheduler.getInstance();	
			} 
			catch (Exception e) 
			{          
				start_count ++;
				// With the default count of 19, the twentieth failure exits; each of the first
				// nineteen waits before retrying.
				if (start_count > retry_count)
				{
		      ForesightLogger.log(e, ForesightLogger.SEVERE, "2510216", 
        		"Foresight initialization failed after " + start_count + " retries\n" +
        		"Exiting the Foresight focal JVM.", 
        		new Object [] { new Integer(start_count) });
		  System.exit(-1);
			  
				}
		    synchronized(monitor)
		    {
				 	t = System.currentTimeMillis();
		      // wait can return early, so it repeats until retry_sleep has passed since t.
		      while ( System.currentTimeMillis() < t + retry_sleep )
		      {
			     	try
			     	{
			     	  monitor.wait (retry_sleep);
			     	}
			     	catch (Exception ex)
			     	{
		          //we don't care...it's retry after all                  
			     	}
		    	}
		    }
	    	
			}
		}	
	}

	/**
	 * Thread implementation. Waits until the scheduler is stopped.
	 */

	public void run()
	{
		try
		{
			while (!shouldStop)
			{
				try
				{
					// waitMonitor loops on its own until shouldStop is set, so this outer loop
					// only re-enters after an interrupt.
					waitMonitor(60 * 5 * 1000);
				}
				catch (InterruptedException e)
				{}
			}
		}
		catch (Exception e)
		{
    	ForesightLogger.log(e, ForesightLogger.SEVERE, "2510035", 
    		"Foresight scheduler engine has failed.");
		}
	}

	/**
	* Stops the scheduler
	*/  
	public void stopScheduler()
	{
  	ForesightLogger.log(ForesightLogger.INFO, "2510040", "Stopping Foresight Report Scheduler.");	

		// The scheduler is shut down before the flag is raised, so run returns only after shutdown
		// has been called.
		if (sc != null)
			sc.shutdown();
		releaseMonitor();
		
  		ForesightLogger.log(ForesightLogger.INFO, "2510070", "Foresight Scheduler is not running.");	
	}

	/**
	* Wait for the monitor notify to stop
	*/
	void waitMonitor(int millis) throws InterruptedException
	{
		synchronized (monitor)
		{
			// The flag is checked under the lock and the wait times out every five minutes, so a
			// notify sent before waiting cannot be missed.
			while (!shouldStop)
				monitor.wait(millis);
		}
	}
  
	/**
	* Notify the monitor to stop running
	*/
	void releaseMonitor()
	{
		synchronized (monitor)
		{
			shouldStop = true;
			monitor.notifyAll();
		}
	}
  
	/**
	* Load registry parameters.
	*/
  
	public void loadRegisrtyParameters() throws Exception
	{
	  initial_sleep  = initSleepElement.getLong(initial_sleep);
		retry_sleep  = retrySleepElement.getLong(retry_sleep);
		retry_count  = retryCountElement.getLong(retry_count);
		
	}	  
}
