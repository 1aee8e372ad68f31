/*
 * Operations on individual tasks. Each task is routed by its own key, and the scheduler shown
 * reads the interval as seconds.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

public interface MultiTaskTypeSchedulerTasksAPI {
	
	public void scheduleTask(BasicTask task, long executionInterval);
	public void pauseTask(BasicTask task);
	public void resumeTask(BasicTask task);
	public void terminateTask(BasicTask task);
}
