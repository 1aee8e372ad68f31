/*
 * Runs forever as a background loop. When the next dump time has passed, it dumps either queue or
 * collector statistics, then schedules the next dump on the following multiple of the configured
 * interval and sleeps until then. Any Throwable, including one from reading the interval setting,
 * is logged as a warning and ends the thread.
 */
package com.sydalia.infra.sts.core.collector.statistics;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.time.I3Time;

public class StsStatisticsThread extends Thread {
	/**
	 * Both fields are static, so constructing another instance resets the mode and schedule seen
	 * by every instance.
	 */
	private static long m_nextDumpTime;
	private static boolean m_isQueue;

	public StsStatisticsThread(boolean isQueue) {
		m_isQueue = isQueue;
		m_nextDumpTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		try {
			while (true) {
				if (I3Time.getTime() >= m_nextDumpTime) {
					doWork();

					// Rounds the current time down to a multiple of the interval, then adds one
					// interval. With time 1234567 and wait 300000 this gives 1200000 + 300000 =
					// 1500000.
					m_nextDumpTime = (I3Time.getTime() / StsStatisticsCollector.getWaitBetweenDumps()) * StsStatisticsCollector.getWaitBetweenDumps();
					m_nextDumpTime += StsStatisticsCollector.getWaitBetweenDumps();
				}

				long waitTime = m_nextDumpTime - I3Time.getTime();

				// A negative wait means the scheduled time has already passed, so the loop sleeps
				// a full interval instead of passing a negative value to Thread.sleep.
				if (waitTime < 0) {
					waitTime = StsStatisticsCollector.getWaitBetweenDumps();
				}

				Thread.sleep(waitTime);
			}
		}
		catch (Throwable e) {
			StsLogger.getCollector().warning("1001332", e);
		}
	}

	private void doWork() throws PssInternalException {
		if (m_isQueue) {
			StsStatisticsQueue.dump();
		}
		else {
			StsStatisticsCollector.dump();
		}
	}
}
