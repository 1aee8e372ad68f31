package com.sydalia.shared.util.scheduler;

/**
 * Creates and starts a scheduler thread
 */
public class SchedulerManager {

	/**
	 * Starts the scheduler as a daemon
	 */
	public static void startScheduler(String productCode) {
		// As a daemon thread, the scheduler does not keep the JVM alive.
		new Scheduler(productCode, true).start();
	}

	/**
	 * Starts the scheduler with the possibility of choosing whether to start as a daemon or not 
	 * @param daemon - Whether to start as a daemon 
	 */
	public static void startScheduler(String productCode, boolean daemon) {
		new Scheduler(productCode, daemon).start();
	}
}
