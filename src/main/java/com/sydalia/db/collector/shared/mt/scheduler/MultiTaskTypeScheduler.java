/*
 * Keeps one scheduled thread pool per pool type name and runs each task at a fixed rate on the
 * pool named by its key's pool type. addThreadPool must be called for a type before tasks of that
 * type are scheduled; otherwise scheduleTask logs a severe message and drops the task.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

import com.sydalia.db.collector.shared.logger.LogWizard;
import com.sydalia.shared.util.thin.InterfaceThinLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiTaskTypeScheduler implements MultiTaskTypeSchedulerAPI {
	
	public final static String MULTI_TASK_TYPE_SCHEDULER = "scheduler";
	
	/**
	 * Static but assigned by every constructor, so all instances share the logger set by the
	 * latest one.
	 */
	protected static InterfaceThinLogger logger;
	private Map<String, ScheduledThreadPoolExecutor> schedulers;
	
	public MultiTaskTypeScheduler() {
		logger = LogWizard.getLogger(MULTI_TASK_TYPE_SCHEDULER);
		this.schedulers = new HashMap<String, ScheduledThreadPoolExecutor>();
	}
	
	@Override
	public void addThreadPool(String type, int threadsLimit) {		
		// A repeated type keeps the first pool, and the new thread limit is ignored.
		ScheduledThreadPoolExecutor stpe = schedulers.get(type);
		if( stpe != null) {
			logger.warn(null, type + " type thread-pool already exist. Addition ignored.");
			return;
		} 
		
		// threadsLimit becomes the core pool size, and a negative value throws
		// IllegalArgumentException. AbortPolicy makes rejected submissions throw
		// RejectedExecutionException.
		stpe = new ScheduledThreadPoolExecutor(threadsLimit, Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
		schedulers.put(type, stpe);	
	}
	

	@Override
	public void pauseThreadPool(String type) {
	}

	@Override
	public void resumeThreadPool(String type) {
	}

	@Override
	public void removeThreadPool(String type) {
	}

	@Override
	public void scheduleTask(BasicTask task, long intervalSeconds) {
		String threadPoolType = task.getTaskey().getPoolType();
		ScheduledThreadPoolExecutor stpe = schedulers.get(threadPoolType);
		if( stpe == null) {
			logger.severe(null, threadPoolType + " type thread-pool does not exist. Task addition will be ignored.");
			return;
		} 
		
		// The first run starts at once, then one follows every intervalSeconds*1000 ms, e.g. 30
		// gives 30000. A zero or negative interval throws IllegalArgumentException, and a run
		// longer than the period delays the next one instead of overlapping it.
		stpe.scheduleAtFixedRate(task, 0, intervalSeconds*1000, TimeUnit.MILLISECONDS);
	}

	@Override
	public void pauseTask(BasicTask task) {
	}

	@Override
	public void resumeTask(BasicTask task) {
	}

	@Override
	public void terminateTask(BasicTask task) {
	}

}
