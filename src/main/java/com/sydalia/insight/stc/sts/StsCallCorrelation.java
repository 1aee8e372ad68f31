/*
 * Runs STC correlation in order for each timeslice in one queue, then releases the environment.
 * Each item with instance files gets a fresh StcCorrelation. Failures are logged per item, so the
 * loop goes on. Whether or not correlation ran, the finally block records the timeslice and
 * deletes the item's instance and NSA files. After the loop, the environment's last-timeslice
 * entry is marked not busy and its ID is removed from the busy set.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.stc.StcCorrelation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedSet;

public class StsCallCorrelation extends StsCallCorrInterface
{


	public StsCallCorrelation(SortedSet<TimeSliceAndEnvironmentData> q)
    {
    	super(q);
    }

    public void run()
    {
        // The environment released at the end comes from the queue's first item, and an empty
        // queue makes first() throw before anything runs.
        String envId = tsEnvQ.first().getEnvId();

        for (TimeSliceAndEnvironmentData tsEnv : tsEnvQ)
        {
        	try
        	{

	            //for logging
	            SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		        long currentTS = tsEnv.getTimeSlice();
		        // Timeslices are held in seconds, so a value of 60 becomes a Date of 60000 ms.
		        Date timeSliceDate = new Date(currentTS * 1000);
	
		        // Items without instance files skip correlation but still pass through the finally
		        // block, so their timeslice is saved and their files are cleaned up.
		        if (!tsEnv.getInstancesFilesSet().isEmpty())
		        {
		            PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG, "Called StcCorrelation: timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ") for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId(), StsCallCorrelation.class.getSimpleName(), "run");
		            
		            StsDataSingleton.getInstance().logger.fine("Called StcCorrelation: timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ") for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId());
	
		            StcCorrelation correlation = new StcCorrelation();
	
	                try
	                {
	                    correlation.runStsCorrelation(tsEnv);
	                }
	                catch (Exception e)
	                {
	                	e.printStackTrace();
	                	StsDataSingleton.getInstance().logger.severe(e);
	                }
		            
		            PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG, "After StcCorrelation finished:  timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ")  for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId(), StsCallCorrelation.class.getSimpleName(), "run");
		            
		            StsDataSingleton.getInstance().logger.fine("After StcCorrelation finished:  timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ")  for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId());	        
		        }
        	}
        	catch (Throwable t)
        	{
        		StsDataSingleton.getInstance().logger.severe(t);
        	}
        	finally
        	{
        		// The saved timeslice is converted to milliseconds, unlike the seconds held in
        		// each item.
        		StsDataSingleton.getInstance().saveNewTimesliceToTSCFile(tsEnv.getTimeSlice()*1000, tsEnv.getEnvId());
        		StsDataSingleton.getInstance().deleteUsedFilesFromFolder(tsEnv.getInstancesFilesSet(), tsEnv.getEnvId());
        		StsDataSingleton.getInstance().deleteUsedFilesFromFolder(tsEnv.getNSAFilesSet(), tsEnv.getEnvId());
                
        	}
        }
        
        // The release happens only after every item is handled, so the environment stays busy for
        // the whole queue.
        StsDataSingleton.getInstance().mapEnvToLastTimeslice.get(envId).setToNOTBusy();
	    StsDataSingleton.getInstance().busyEnvSet.remove(envId);
	    
	    
    }
}
