package com.sydalia.shared.util.sync.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

public class SyncStatus {
	private long m_runId = 0;
	private boolean m_isRunning = false;
	private Hashtable<Long, Throwable> m_exceptions = new Hashtable<Long, Throwable>();

	private Object m_criticalSection = new Object();
	private Object m_notifier = new Object();

	/**
	 * Returns true when the caller now owns the run and must later call completed; false means
	 * another caller's run covered it.
	 */
	public boolean waitAndCheckIfToRunSync(boolean isWaitToComplete, boolean isSuppressError) throws PssInternalException {

		long runId;

		// lock
		synchronized (m_criticalSection) {

			// run
			if (tryToRun()) {
				return true;
			}

			// one after the next
			runId = m_runId;
		}

		// already running, wait for the current run to end
		waitForRunningToEnd(runId, true);

		// and run
		synchronized (m_criticalSection) {
			if (tryToRun()) {
				return true;
			}
		}

		// check if need to wait..
		if ((!isWaitToComplete) && (isSuppressError)) {
			return false;
		}

		// okay, wait one more cycle
		runId++;
		waitForRunningToEnd(runId, isSuppressError);

		return false;
	}

	private boolean tryToRun() {
		// if running the return false
		if (m_isRunning) {
			return false;
		}

		// run
		m_runId++;
		m_isRunning = true;
		return true;
	}

	private void waitForRunningToEnd(long runId, boolean isSuppressError) throws PssInternalException {

		while (true) {

			// if run is completed then return
			if ((!m_isRunning) || (runId < m_runId)) {
				break;
			}

			// sleep
			synchronized (m_notifier) {
				try {
					m_notifier.wait();
				} catch (Exception e) {
				}
			}
		}

		// got here, then complete, check for exceptions
		if (isSuppressError) {
			return;
		}

		// Errors are kept per run id and never removed, so each failure stays in the table.
		Throwable error = m_exceptions.get(runId);
		if (error == null) {
			return;
		}

		throw new InfraException(error, "error in sync");
	}

	public void completed(Throwable error) {
		// add exception
		if (error != null) {
			// Stored under the current run id, which the matching waiter looks up.
			m_exceptions.put(m_runId, error);
		}

		// complete
		m_isRunning = false;

		// notify
		synchronized (m_notifier) {
			m_notifier.notifyAll();
		}
	}

}
