/*
 * Operations on thread pools identified by a type string, the same string a task key gives as its
 * pool type.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

public interface MultiTaskTypeSchedulerAdministrationAPI {
	public void addThreadPool(String type, int threadsLimit);
	public void pauseThreadPool(String type);
	public void resumeThreadPool(String type);
	public void removeThreadPool(String type);
}
