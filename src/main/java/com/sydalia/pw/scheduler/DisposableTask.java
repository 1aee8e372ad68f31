package com.sydalia.pw.scheduler;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.multiThreads.mts.MTSManager;

/**
 * An abstract class for tasks that run once and may be re-scheduled,
 * up to MAX_RUNS runs in total, before they are finished.
 */
public abstract class DisposableTask extends SchedulerTask
{
	static final int MAX_RUNS = 2;
    private long reScheduleTime = 0;

	/**
	 * a Constructor
	 * 
	 * @param alarmId
	 *            the id of the alarm
	 */
	public DisposableTask(int alarmId, String threadGroup, JobGroup jobGroup)
	{	// adding "-Childs" to the name so that the name of the group that actually runs the task will be
		// decipherable from the name of its alarm (specified by the user)
		super(alarmId, threadGroup + "-Childs", jobGroup);
	}


	@Override
	boolean shouldProcessRun()
	{	// run only in some cases
		// m_runsTime counts completed runs, so this allows runs 0 and 1.
		return (m_runsTime < MAX_RUNS);
	}


	@Override
	void preProcessRun() throws SchedulerException
	{	// do nothing
	}


	@Override
	void postProcessRun() throws SchedulerException
	{	// do nothing
	}

	@Override
	public long advanceTaskTime() throws SchedulerException
	{
		long now = MTSManager.getTime();
		// first run = at time 0, not yet been called:
		if ( m_runsTime == 0)
		{
			m_scheduledRun.setTime(now);   // this is the next run-time
		}
		else {	// next run only if needs to re-schedule, but no more than MAX_RUNS:
			// Re-runs only when setReScheduleTime gave a positive time; a time already past runs
			// now. Long.MAX_VALUE marks the task as finished.
			if (reScheduleTime > 0 && m_runsTime < MAX_RUNS){
				m_scheduledRun.setTime(((reScheduleTime > now) ? reScheduleTime : now));
			} else {
				// no further run, denoting finished
				m_scheduledRun.setTime(Long.MAX_VALUE);   // this is the next run-time
			}        
		}
		return(m_scheduledRun.getTime());
	}

	 
	public boolean isTaskFinished()
	{  
		// A terminate flag always finishes the task. Otherwise it finishes after at least one run,
		// once there is no re-schedule time or the run limit is reached.
		return (getContext().getTerminateFlag() || (reScheduleTime <= 0 || m_runsTime >= MAX_RUNS) && m_runsTime > 0);
	}
	
	public void setReScheduleTime(long time){
		reScheduleTime = time;
	}
}
