/*
 * Starts one java.util.Timer that runs WriteStatsTask repeatedly. The period comes from the global
 * parameter focal.stats-interval-minutes, with a default of 1440 minutes (one day).
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.util.Date;
import java.util.Timer;

public final class PeriodicStatsWriter
{
	private static final String STATS_INTERVAL_MINUTES = "focal.stats-interval-minutes";
	private static final String DEFAULT_STATS_INTERVAL_MINUTES = "1440";
	private static PeriodicStatsWriter s_instance = null;
	private static long s_statsIntervalMillis;
	private static Logger s_log;
	private static boolean s_logFine;

	private Timer m_timer;

	/**
	 * If reading or parsing the parameter fails, including when GlobalParamsMgr is not
	 * initialized, a warning is logged and the default is used. Later calls update the interval
	 * but never reschedule an existing writer.
	 */
	public static void init(Logger log) {
		try {
			s_log = log;
			s_logFine = log.isLoggerLevelEnabled(Level.FINE);
			GlobalParams globalParams = GlobalParamsMgr.getParams();
			String statsIntervalMinutes = globalParams.getParam(STATS_INTERVAL_MINUTES, DEFAULT_STATS_INTERVAL_MINUTES);
			// Minutes are converted to milliseconds: 1440 × 60 × 1000 = 86,400,000. A non-numeric
			// value throws NumberFormatException, which the catch below handles.
			s_statsIntervalMillis = Long.parseLong(statsIntervalMinutes) * 60 * 1000;

			if (s_logFine)s_log.fine("Print FP statistics every " + s_statsIntervalMillis + " milliseconds.");

			if (s_instance == null) {
				s_instance = new PeriodicStatsWriter();
			}
		} catch (Exception e) {
			s_log.warning("5500800", null, new Object[]{STATS_INTERVAL_MINUTES}, e);
			s_statsIntervalMillis = Long.parseLong(DEFAULT_STATS_INTERVAL_MINUTES) * 60 * 1000;

			if (s_instance == null) {
				s_instance = new PeriodicStatsWriter();
			}
		}

	}

	protected PeriodicStatsWriter() {

		long currI3TimeMillis = I3Time.getTime();
		// Rounds the current time down to an interval boundary and adds one interval. For example,
		// time 90,000 with interval 60,000 gives 90,000 − 30,000 + 60,000 = 120,000. An interval
		// of 0 makes the modulo throw ArithmeticException; init's catch then uses the default and
		// builds the writer again.
		long delay = (currI3TimeMillis - (currI3TimeMillis % (s_statsIntervalMillis))) + s_statsIntervalMillis;

		m_timer = new Timer();
		m_timer.schedule(
			new WriteStatsTask(),
			// Repeats every s_statsIntervalMillis mSec.
			new Date(delay), // First run at the next interval boundary
			s_statsIntervalMillis
		);
	}

}
