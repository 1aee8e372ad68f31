/*
 * Runs one task instance on its own thread and logs any Exception it throws. It then wakes whoever
 * waits on the given monitor; with a null monitor, nothing is notified.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.logger.Level;

public class SchedulerThread extends Thread {

	Runnable	m_runnable;
	Object		m_monitor;

	public SchedulerThread(Runnable runnable, String name, Object monitor) {
		super(name);
		m_runnable = runnable;
		m_monitor = monitor;
	}

	@Override
	public void run() {

		runIt();
		notifyEnd();
	}

	private void runIt() {
		try {
			m_runnable.run();
		} catch (Exception e) {
			SchedulerLogger.log(e, Level.SEVERE, "1001300");
		}
	}

	private void notifyEnd() {
		if (m_monitor == null) {
			return;
		}

		// wake the scheduler waiting on the monitor
		synchronized (m_monitor) {
			m_monitor.notifyAll();
		}
	}
}
