/*
 * Runs one product's scheduled tasks on a single thread. It reads the product's schedule from the
 * registry once and builds SchedulerTasks from it. It then repeatedly asks each task to start if
 * due and to report when it next needs attention, and sleeps on a shared monitor until the
 * earliest such time. Threads of thread-limited tasks notify that monitor when they end, which
 * cuts the sleep short. setStopRunning ends the loop after the current pass.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.PrintStream;

import org.jdom.Element;

public class Scheduler extends Thread {

	public final static String	REGISTRY_PATH	= "/registry/products/infrastructure/scheduler/products/";

	private String				m_productCode;

	private long				m_nextRun;
	private Object				threadsMonitor	= new Object();

	private SchedulerTasks		m_tasks			= null;

	private boolean				m_stopRunning	= false;

	public Scheduler(String productCode, boolean daemon) {

		m_productCode = productCode;

		// Registers the new scheduler with Schedulers so that status reports can reach it.
		Schedulers.add(this);

		this.setDaemon(daemon);
	}

	@Override
	public void run() {
		try {
			doWork();
		} catch (Throwable e) {
			SchedulerLogger.log(e, Level.SEVERE, "1001301");
		}
	}

	private void doWork() throws PssInternalException {

		setName("scheduler_" + m_productCode);
		String path = REGISTRY_PATH + m_productCode;

		Element config = getConfiguration(path);

		m_tasks = new SchedulerTasks(config);

		// With no valid tasks, the thread logs and ends instead of looping.
		if (m_tasks.getSize() == 0) {
			SchedulerLogger.log(Level.INFO, "1001302");
			return;
		}

		while (!m_stopRunning) {

			setName("scheduler_" + m_productCode);

			try {
				runTasks(m_tasks);
			} catch (InfraException e) {
				SchedulerLogger.log(e, Level.SEVERE, "1001300");
			} catch (Throwable e) {
				System.err.println("\n\nThrowable in scheduler\n");
				e.printStackTrace();
			}

			try {
				// Errors during the wait are swallowed so the loop keeps running.
				waitForNextRun();
			} catch (Throwable e) {
			}
		}
	}

	private Element getConfiguration(String registryPath) throws PssInternalException {

		Throwable exception = null;
		Element config = null;

		// retry reading the registry a few times before giving up
		for (int i = 0; i < 10; i++) {
			try {
				config = QuickRegistry.getTree(registryPath, "./infra/scheduler/" + m_productCode + ".xml");
				return config;
			} catch (PssInternalException e) {
				exception = e;
				SchedulerLogger.log(e, Level.FINE, "1001301");
				EnhancedTime.sleep(2000);
				continue;
			}
		}

		throw new InfraException(exception, "Unable to read scheduler configuration from registry");
	}

	private void runTasks(SchedulerTasks scheduled) throws PssInternalException {

		SchedulerLogger.debug("starting runTasks");

		// Sleeps at most ten minutes: the next run starts at now plus 600 seconds, and a task can
		// only move it earlier. A task that throws leaves it unchanged.
		m_nextRun = System.currentTimeMillis() + 600 * 1000;

		for (SchedulerTask task : scheduled.getList()) {
			try {
				long taskNextRun = task.handle(threadsMonitor);
				if (taskNextRun < m_nextRun) {
					m_nextRun = taskNextRun;
				}
			} catch (Exception e) {
				SchedulerLogger.debug("error in scheduler");
				SchedulerLogger.log(e, Level.SEVERE, "1001303");
			}
		}
	}

	private void waitForNextRun() {

		// When the next-run time has already passed there is no wait, and the next pass starts at
		// once.
		long timeToWait = m_nextRun - System.currentTimeMillis();
		if (timeToWait > 0) {
			doWaiting(timeToWait);
		}
	}

	private void doWaiting(long timeToWait) {
		synchronized (threadsMonitor) {
			try {
				SchedulerLogger.debug("waiting " + timeToWait);
				threadsMonitor.wait(timeToWait);
			} catch (InterruptedException e) {
			}
		}
	}

	//
	// reporting
	//

	public void printStatus(PrintStream out) {

		out.println("tasks list");

		for (SchedulerTask task : m_tasks.getList()) {
			task.printStatus(out);
		}
	}

	public void setStopRunning(boolean stopRunnung) {
		this.m_stopRunning = stopRunnung;
	}
}
