package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.memory.StatusReport;

import java.util.Collection;
import java.util.Iterator;

/**
 * This is a thread that works under the ValidityChecksManager to activate a variable number of 
 * ValidityChecks. By calling 'requestToRunChecks', it will run all checks
 * just once. Aside from that, it will also rerun failed checks periodically.
 */
public class ValidityChecksThread extends Thread 
{
    /**
     * The retry delay for failed checks is 20 seconds and the normal period is 1 hour.
     */
    private static final long TIME_TO_SLEEP_WHEN_CHECK_FAILED = 20000L;
    private static final long TIME_TO_SLEEP_BETWEEN_CHECKS = 3600000L;
    
    // the name of the ValidityChecksThread thread
    static final String CHECKER_THREAD_NAME = "ValidityCheckesThread";
    
    /**
     * Volatile because run() reads it without holding the lock.
     */
    private volatile boolean runCheck = false;
    private Collection validityChecksList;
    
    public ValidityChecksThread(Collection validityChecksList) 
	{
        setName(CHECKER_THREAD_NAME);
        this.validityChecksList = validityChecksList;
    }
    
    public synchronized void requestToRunChecks() 
	{
        runCheck = true;
        // Wakes run() out of either sleep, so requested checks start at once.
        notify();
    }
    
	private synchronized void turnOffRunningFlag()
	{
		runCheck = false;
	}

    /**
     * Holding the monitor is required for wait; a timeout and a notify both simply return.
     */
    private synchronized void goToSleep(long timeout) throws InsightException
	{
        try 
		{
            wait(timeout);
        }
		catch (InterruptedException e)
		{
            throw new InsightException(
                new PsiLogMsg("3010202"));
        }
    }
    
    /**
     * Runs all of the checks at startup once
     * @throws InsightException 
     */
    public void runAllChecksOnce() throws InsightException
	{
    	try
		{
			boolean checksStatus = true;
        	for(Iterator it = validityChecksList.iterator(); it.hasNext();)
	        		
			{
            	ValidityCheck currCheck = (ValidityCheck)it.next();
	            if (currCheck.isRelevant())
				{
					currCheck.runCheck();
					// Only checks of type 0 decide whether the background thread is asked to
					// rerun.
					if (currCheck.getCheckTypeCode() == 0)
					{
						checksStatus = checksStatus && currCheck.getCheckStatus();
					}
	            }
	        }
			if (!checksStatus)
			{
				requestToRunChecks();
			}
        }
		catch (Exception e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010201"));
        }
    }
    
	/**
     * Runs all of the IVP checks at startup once
     * @throws InsightException 
     */
    public void runIvpChecksOnce() throws InsightException
	{
    	try
		{
			boolean checksStatus = true;
        	for(Iterator it = validityChecksList.iterator(); it.hasNext();)
			{
            	ValidityCheck currCheck = (ValidityCheck)it.next();
            	// Skips checks that are not marked for IVP and goes on with the rest of the
            	// collection.
            	if (!currCheck.isRunIvp())
				{
					continue;
				}
            	
	            if (currCheck.isRelevant())
				{
					currCheck.runCheck();
					if (currCheck.getCheckTypeCode() == 0)
					{
						checksStatus = checksStatus && currCheck.getCheckStatus();
					}
	            }
	        }
			if (!checksStatus)
			{
				requestToRunChecks();
			}
        }
		catch (Exception e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010201"));
        }
    }

 	/**
 	 * Will activate all the checks that have the same check-type code as the parameter asked.
     * @throws InsightException 
	 */
	public void runStartupChecks(int checksType) throws InsightException
	{
    	try
		{
			boolean checksStatus = true;
        	for(Iterator it = validityChecksList.iterator(); it.hasNext();)
			{
            	ValidityCheck currCheck = (ValidityCheck)it.next();
	            if (currCheck.isRelevant() 
					&& currCheck.getCheckTypeCode() == checksType)
				{
					PsiLog.logDebug(PsiConstants.PSI_MGR_DBG,
						"Running validity check "+currCheck.checkName);
					currCheck.runCheck();
					checksStatus = checksStatus && currCheck.getCheckStatus();
					PsiLog.logDebug(PsiConstants.PSI_MGR_DBG,
						"Finished validity check "+currCheck.checkName+
						" with status "+ currCheck.getCheckStatus());
	           	}
	        }
			
        	// Have the thread rerun the checks
			if (!checksStatus)
			{
				requestToRunChecks();
			}
        }
		catch (Exception e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010201"));
        }
	}
 	    
    // A function that runs the checks and returns their combined status. If the parameter 'runAllChecks' == true,
    // will activate all the checks in the list. Otherwise will only run those that have failed in the previous checks.
    private boolean runChecks(boolean runAllChecks, int checksType) throws InsightException
    {
    	// Stays true when no check matches, so an empty selection counts as success.
    	boolean checksStatus = true;
    	try
		{
	        for(Iterator it = validityChecksList.iterator(); it.hasNext();)
			{
	        	ValidityCheck currCheck = (ValidityCheck)it.next();
	            if (currCheck.isRelevant()
					&& currCheck.getCheckTypeCode() == checksType
					&& (runAllChecks || !currCheck.getCheckStatus()) )
				{
	        		currCheck.runCheck();
					checksStatus = checksStatus && currCheck.getCheckStatus();
	            }
	        }
		}
		catch (Exception e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010201"));
        }
        return checksStatus;
    }                    
    
    public void run()
    {
        boolean checksStatus = true;
        try
		{
            while(true)
			{
				// Keeps retrying the failed checks every 20 seconds until all type-0 checks pass
				// or a new full run is requested.
				while (runCheck||!checksStatus)
				{
					// run all checks
					if (runCheck)
					{
						// The flag is cleared before running, so a request that arrives during the
						// run causes another full run.
						turnOffRunningFlag();
						checksStatus = runChecks(true, 0);
					}
					else
					{
						// run only failed checks
						checksStatus = runChecks(false, 0);
					}
	                   
					// Wait before retrying the failed checks
					if (!checksStatus)
					{
						goToSleep(TIME_TO_SLEEP_WHEN_CHECK_FAILED);
					}
				}
				
				// After an hour-long sleep that was not interrupted, only failing checks would
				// rerun, but since checksStatus is then true, nothing runs until a request comes
				// in.
				if (!runCheck)
				{
					goToSleep(TIME_TO_SLEEP_BETWEEN_CHECKS);
					// Report memory status
					new StatusReport().run();
				}
            }
        }
		catch (InsightException e)
		{
    		// Any error ends the thread for good; it is logged and nothing restarts the thread.
    		PsiLog.logError("3010203", e);
        }
    	catch (Throwable e)
		{
    		PsiLog.logError("3010203", e);
    	}
    }
}
