/*
 * Runs pre-correlation over every queued time slice of one environment, in the set's sort order,
 * and then marks that environment as no longer busy. For each entry it records work and sleep
 * timing in StatisticsManager and runs STCPreCorrelation only when the entry has NSA files.
 * Whatever happens, a finally block saves the slice time and deletes the entry's instance and NSA
 * files. The busy state is shared through StsDataSingleton, in mapEnvToLastTimeslice and
 * busyEnvSet.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.stc.preCorrelation.STCPreCorrelation;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.shared.util.time.I3Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedSet;

/**
 * 
 * This STS component runs {@link STCPreCorrelation} for each queued time slice of an environment
 * 
 *
 */

public class StsCallPreCorrelation extends StsCallCorrInterface {
	

	 public StsCallPreCorrelation(SortedSet<TimeSliceAndEnvironmentData> tsEnvQ)
	 {
		 super(tsEnvQ);
	 }

	 @Override
	 public void run(){
			
	    // The queue must hold at least one entry, since first() throws on an empty sorted set.
	    String envId = tsEnvQ.first().getEnvId();
    	for (TimeSliceAndEnvironmentData tsEnv : tsEnvQ )
    	{
    										
			 	// The work span ends where the second-chance sleep began: received at 100 with now
			 	// 160 and sleep 20 gives work 100 to 140.
			 	StatisticsManager.getStatisticsManager().addComponentExecutionTime("Consolidation - Work", tsEnv.getReceivedTimestamp(), I3Time.getTime() - tsEnv.secondChanceSleepTime, tsEnv.getTimeSlice());
			 	long time = I3Time.getTime();
			 	// The sleep span is the last secondChanceSleepTime before now, so 140 to 160 in
			 	// the same example.
			 	StatisticsManager.getStatisticsManager().addComponentExecutionTime("Consolidation - Sleep", time - tsEnv.secondChanceSleepTime, time, tsEnv.getTimeSlice());
    		

			// Overwritten on each pass, so the busy flags cleared after the loop belong to the
			// last entry's environment.
			envId = tsEnv.getEnvId();

			try{
				
				SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				long currentTS = tsEnv.getTimeSlice();
				// The time slice is in seconds; Date expects milliseconds.
				Date timeSliceDate = new Date(currentTS * 1000L);
			
				// Entries without NSA files skip correlation but still reach the finally block, so
				// their files are still saved and deleted.
				if(!tsEnv.getNSAFilesSet().isEmpty())
				{
					PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG,
							"Called STCPreCorrelation: timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ") for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId(), "StsCallCorrelation","run");
					StsDataSingleton.getInstance().logger.fine("Called STCPreCorrelation: timeslice: " + date.format(timeSliceDate) + " ("+ currentTS + ") for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId());
					
					STCPreCorrelation preCorrelation = new STCPreCorrelation();
					// Correlation errors are caught here so the "finished" log lines below are
					// still written.
					try {
						preCorrelation.correlateSlice(tsEnv);

					} catch (Exception e) {
						e.printStackTrace();
						StsDataSingleton.getInstance().logger.severe(e);
					}
					
					PsiLog.log(PsiConstants.PSI_STS_CONSOLIDATION_DBG,
							"After STCPreCorrelation finished:  timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ")  for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId(), "StsCallCorrelation","run");
					StsDataSingleton.getInstance().logger.fine("After STCPreCorrelation finished:  timeslice: " + date.format(timeSliceDate) + " (" + currentTS + ")  for env " + tsEnv.getEnvId() + " Tread: " + Thread.currentThread().getId());
					
				}
				
			}catch(Throwable t){
				StsDataSingleton.getInstance().logger.severe(t);
			}finally{
				// Runs even when correlation failed, so a failing slice is still recorded and its
				// input files removed.
				StsDataSingleton.getInstance().saveNewTimesliceToTSCFile(tsEnv.getTimeSlice() * 1000L , tsEnv.getEnvId());
		        StsDataSingleton.getInstance().deleteUsedFilesFromFolder(tsEnv.getInstancesFilesSet(),tsEnv.getEnvId());
				StsDataSingleton.getInstance().deleteUsedFilesFromFolder(tsEnv.getNSAFilesSet(),tsEnv.getEnvId());
	        }
	        			
		}//for 	

    	// Reached only after every entry has been processed.
    	StsDataSingleton.getInstance().mapEnvToLastTimeslice.get(envId).setToNOTBusy();
    	StsDataSingleton.getInstance().busyEnvSet.remove(envId);
	
		}	
	
}
