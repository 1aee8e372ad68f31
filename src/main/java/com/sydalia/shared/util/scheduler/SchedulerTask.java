/*
 * One scheduled job read from a schedule element. Each call to handle decides whether to start a
 * new thread running a fresh instance of the configured Runnable class, and returns when the task
 * next wants attention. A start can be held back by a startup delay, by a cap on live threads, or
 * by the interval. The interval counts either from the last start or from fixed aligned slots.
 * Times may be kept on a common clock, the local clock plus an offset from I3Time, and are
 * converted back to local time for the scheduler.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashSet;

import org.jdom.Element;

public class SchedulerTask {

	private String			m_className;
	private String			m_threadName;

	// if 0 then no limit
	private int				m_maxThreadsAmount;

	//
	// in miliseconds
	//
	private long			m_runEvery;
	private long			m_startupDelay;
	private long			m_alignOffset;

	private boolean			m_isLog;
	private boolean			m_isAlignTime;
	private boolean			m_isCommonTime;
	private long			m_lastKnownCommonTimeOffset;

	/**
	 * Time, on the task's own clock, before which handle does nothing; zero makes the first call
	 * check.
	 */
	private long			m_nextTimeToRun;
	private long			m_lastTimeInvoked;
	private long			m_createTime;
	private HashSet<Thread>	m_threadsSet;
	/**
	 * Set once the thread cap blocks a start; while it is true, every call to handle checks again
	 * instead of waiting for the next time.
	 */
	private boolean			m_maxThreadsRestricted;

	public SchedulerTask(Element data) throws PssInternalException {
		m_className = XmlUtility.getChildTextMandatory(data, "class-name");
		m_runEvery = XmlUtility.getChildTextMandatoryAsLong(data, "run-every");
		m_threadName = XmlUtility.getChildTextWithDefault(data, "thread-name", m_className);
		m_isLog = XmlUtility.getChildTextAsBooleanWithDefault(data, "log", false);
		m_isAlignTime = XmlUtility.getChildTextAsBooleanWithDefault(data, "align-time", false);
		m_isCommonTime = XmlUtility.getChildTextAsBooleanWithDefault(data, "use-common-time", false);
		m_startupDelay = XmlUtility.getChildTextAsLongWithDefault(data, "startup-delay", 0);
		m_alignOffset = XmlUtility.getChildTextAsLongWithDefault(data, "align-offset", 0);
		m_maxThreadsAmount = XmlUtility.getChildTextAsIntWithDefault(data, "max-threads-amount", 0);

		resetCounters();

		m_lastKnownCommonTimeOffset = I3Time.getOffsetMilliseconds();

		m_maxThreadsRestricted = false;

		if (m_maxThreadsAmount == 0) {
			m_threadsSet = null;
		} else {
			m_threadsSet = new HashSet<Thread>();
		}
	}

	private void resetCounters() {
		// An aligned task treats its creation as its last run, so it first runs at the next
		// aligned slot and never waits on the startup delay. Other tasks start from 0, which means
		// never run.
		if (m_isAlignTime) {
			m_lastTimeInvoked = getCurrentTime();
		} else {
			m_lastTimeInvoked = 0;
		}
		m_createTime = getCurrentTime();
		m_nextTimeToRun = 0;
	}

	private long getCurrentTime() {
		if (m_isCommonTime) {
			return System.currentTimeMillis() + m_lastKnownCommonTimeOffset;
		} else {
			return System.currentTimeMillis();
		}
	}

	private void handleCommonTimeShift() {
		if (!m_isCommonTime) {
			return;
		}
		long offset = I3Time.getOffsetMilliseconds();
		if (offset == m_lastKnownCommonTimeOffset) {
			return;
		}
		long diff;
		diff = Math.abs(offset - m_lastKnownCommonTimeOffset);
		m_lastKnownCommonTimeOffset = offset;
		// a shift larger than the interval invalidates the schedule
		if (diff > m_runEvery) {
			// For example, with run-every 60000, an offset moving from 0 to 90000 gives a diff of
			// 90000 and resets the counters, which also restarts any startup delay; a move of
			// 30000 keeps the schedule.
			resetCounters();
		}
	}

	public long handle(Object monitor) throws PssInternalException {

		handleCommonTimeShift();

		if (!needCheck()) {
			debug("no check needed");
			if (m_isCommonTime) {
				// The scheduler waits on the local clock, so the offset is taken off common times;
				// a next time of 165000 with offset 5000 is returned as 160000.
				return m_nextTimeToRun - m_lastKnownCommonTimeOffset;
			}
			return m_nextTimeToRun;
		}

		if (isRunRequired()) {
			startTask(monitor);
		}

		long nextTime;

		nextTime = m_nextTimeToRun;

		// convert back from common time to local time
		if (m_isCommonTime) {
			return nextTime -= m_lastKnownCommonTimeOffset;
		} else {
			debug("waiting until " + (new EnhancedTime(nextTime)).getTimeForTextMessage(true));
			return nextTime;
		}
	}

	private boolean needCheck() {
		if (m_maxThreadsRestricted) {
			return true;
		}
		m_maxThreadsRestricted = false;
		if (getCurrentTime() >= m_nextTimeToRun) {
			return true;
		}
		return false;
	}

	private boolean isRunRequired() throws PssInternalException {

		// Checks run in this order: startup delay, thread cap, aligned slot, then plain interval.
		// Each refusal sets the next time to check.
		if (isStartupDelayWaitRequired()) {
			m_nextTimeToRun = m_createTime + m_startupDelay;
			debug("startup delay");
			return false;
		}

		if ((m_maxThreadsAmount != 0) && (getCurrentThreadAmount() >= m_maxThreadsAmount)) {
			m_maxThreadsRestricted = true;
			debug("threads too high - waiting");
			// A blocked start is retried a minute later, or sooner when a task thread ends and
			// wakes the scheduler.
			m_nextTimeToRun = getCurrentTime() + 60 * 1000;
			return false;
		}

		if (m_isAlignTime) {
			return isRunRequiredForAligned();
		}

		// For example, with run-every 60000, last start 100000 and now 130000, 30000 have passed,
		// which is short of the interval, so the next time becomes 160000. A never-run task has a
		// last start of 0 and passes at once.
		if ((getCurrentTime() - m_lastTimeInvoked) >= m_runEvery) {
			return true;
		}

		m_nextTimeToRun = m_lastTimeInvoked + m_runEvery;

		debug("not enough time passed - waiting");

		return false;
	}

	private boolean isStartupDelayWaitRequired() {
		if (m_lastTimeInvoked != 0) {
			return false;
		}
		if (m_startupDelay == 0) {
			return false;
		}
		// Keeps waiting while no more than startup-delay has passed since creation; with delay
		// 5000 and creation at 100000 it waits through 105000.
		if (getCurrentTime() - m_createTime > m_startupDelay) {
			return false;
		}
		return true;
	}

	private boolean isRunRequiredForAligned() {

		long previousTimeAligned;

		// Takes the latest multiple of run-every plus the offset that is not after the last run. For
		// example, with run-every 3600000, offset 300000 and last run 7300000, the previous aligned
		// time is 3900000 and the next is 7500000.
		previousTimeAligned = m_lastTimeInvoked / m_runEvery * m_runEvery + m_alignOffset;
		if (previousTimeAligned > m_lastTimeInvoked) {
			previousTimeAligned -= m_runEvery;
		}
		m_nextTimeToRun = previousTimeAligned + m_runEvery;

		if (getCurrentTime() >= m_nextTimeToRun) {
			m_nextTimeToRun += m_runEvery;
			debug("aligned time pass - can run");
			return true;
		}

		debug("aligned time not reached yet");

		return false;
	}

	private Runnable getInstance() throws PssInternalException {
		Class<?> neededClass;
		try {
			// Needs a class on the classpath with a public no-argument constructor. Lookup and
			// construction failures become an InfraException, while a class that is not Runnable
			// fails the cast below with a ClassCastException.
			neededClass = Class.forName(m_className);
		} catch (Throwable e) {
			throw new InfraException(e, "cannot get class " + m_className);
		}
		Object object;
		try {
			object = neededClass.newInstance();
		} catch (Throwable e) {
			throw new InfraException(e, "cannot make instance of class " + m_className);
		}
		return (Runnable) object;
	}

	private void startTask(Object monitor) throws PssInternalException {
		Runnable runnable = getInstance();
		// unlimited tasks need not wake the scheduler when they end
		if (m_maxThreadsAmount == 0) {
			monitor = null;
		}
		SchedulerThread task = new SchedulerThread(runnable, m_threadName, monitor);
		addThread(task);
		task.start();
		// The last start is taken after the thread starts, and the next interval or aligned slot
		// counts from it.
		m_lastTimeInvoked = getCurrentTime();
		debug("scheduler started class");
		if (m_isLog) {
			SchedulerLogger.log(Level.INFO, "1001305", m_className + " (" + new Date() + ") ");
		}
	}

	private int getCurrentThreadAmount() throws PssInternalException {
		if (m_maxThreadsAmount == 0) {
			throw new InfraException(null, "cannot counnt threads to non limited schedule");
		}
		removeNonActiveThreads();
		return m_threadsSet.size();
	}

	private void removeNonActiveThreads() throws PssInternalException {

		// Dead threads are collected first and removed afterwards, because removing them while
		// iterating the set would throw ConcurrentModificationException.
		HashSet<Thread> temp = new HashSet<Thread>();

		for (Thread thread : m_threadsSet) {
			if (!thread.isAlive()) {
				temp.add(thread);
			}
		}

		for (Thread thread : temp) {
			m_threadsSet.remove(thread);
		}
	}

	private void addThread(Thread thread) throws PssInternalException {
		if (m_maxThreadsAmount > 0) {
			m_threadsSet.add(thread);
		}
	}

	//
	// reporting
	//

	private void debug(String msg) {
		SchedulerLogger.debug("task: (" + m_className + ") " + msg);
	}

	public void printStatus(PrintStream out) {
		out.println("class (" + m_className + ")");
		if (m_lastTimeInvoked == 0) {
			out.println("not invoked yet");
		} else {
			out.println("last run (" + m_lastTimeInvoked + ") nice(" + (new Date(m_lastTimeInvoked)) + ")");
			out.println("next run (" + m_nextTimeToRun + ") nice(" + (new Date(m_nextTimeToRun)) + ")");
		}
		if (m_threadsSet != null) {
			out.println("running (" + m_threadsSet.size() + ")");
		}
		out.println();
	}
}
