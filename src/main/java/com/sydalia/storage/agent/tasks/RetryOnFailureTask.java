package com.sydalia.storage.agent.tasks;

import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.util.Util;

/**
 * After a failed run, retries back off through 5, 15, 30 minutes, 1, 6, 12 and 24 hours, never
 * exceeding the task's own interval.
 */
public abstract class RetryOnFailureTask extends RegularTask {

	//retry intervals are defined to achieve fast recovery on (temporary) failure 
	private static long[] retryIntervals={	RegularTask.INTERVAL_5_MINUTE, RegularTask.INTERVAL_15_MINUTES,RegularTask.INTERVAL_30_MINUTES, //5, 15 and 30 minutes
												RegularTask.INTERVAL_1_HOUR, //1 hour
												RegularTask.INTERVAL_6_HOURS, RegularTask.INTERVAL_12_HOURS, RegularTask.INTERVAL_24_HOURS};//6, 12 and 24 hours

	private int retryCounter = 0;

	public RetryOnFailureTask(TaskKey taskKey, 
			String taskGroup, 
			String taskType,
			long executionsIntervalOnFailure, 
			BasicTaskObject taskObject){	
		super(taskKey, taskGroup, taskType, executionsIntervalOnFailure, taskObject);
	}


	public long nextScheduleTime(){

		if (getLastRunFailureException() != null){
			// Retry on failure
			return getNextScheduledTimeAfterFailure();
		}

		// Reset retry counter state to zero
		retryCounter = 0;
		
		//-----Regular run-----
		return getNextScheduledTimeByInterval();
	}

	private long getNextScheduledTimeAfterFailure() {

		// The counter stops at 7, so after the seventh consecutive failure every retry uses the
		// last, 24 hour entry.
		if (retryCounter<7) retryCounter++;
		long retryInterval=retryIntervals[retryCounter-1];
		// Example: with a 1 hour interval, the 6 hour step is cut to 1 hour.
		if (retryInterval>getExecutionsInterval())
			 retryInterval=getExecutionsInterval();
		
		// next run is the current time plus the chosen retry interval
		return Util.getI3CurrenTime()+retryInterval;
	}
}
