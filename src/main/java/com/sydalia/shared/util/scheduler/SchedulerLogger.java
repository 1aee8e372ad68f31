/*
 * Logging helpers for the scheduler. Each call loads the shared logger on first use. debug both
 * logs at fine level and, when a file named scheduler_debug exists in the working directory,
 * prints a timestamped copy to standard output.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.util.Calendar;

public class SchedulerLogger {

	private static Logger	logger			= null;
	private static boolean	debugLoaded		= false;
	private static boolean	debugIndicator	= false;

	public static void log(Throwable e, Level l, String resource) {
		init();
		logger.log(l, resource, null, null, e);
	}

	public static void log(Level l, String resource) {
		init();
		logger.log(l, resource, null, null, new Object[] {});
	}

	public static void log(Level l, String resource, Object parameter) {
		init();
		logger.log(l, resource, null, null, new Object[] { parameter });
	}

	public static void fine(String msg) {
		init();
		logger.fine(msg);
	}

	private static void init() {
		if (logger == null) {
			getLogger();
		}
	}

	private static synchronized void getLogger() {
		logger = LogService.loadLogger("com.sydalia.shared.util.scheduler", null, "IN", "FP", null, null, false, null);
	}

	private static synchronized void loadDebug() {
		if (new File("scheduler_debug").exists()) {
			debugIndicator = true;
		} else {
			debugIndicator = false;
		}
	}

	/**
	 * The file is looked for only on the first debug call, so creating or deleting it later has no
	 * effect until restart.
	 */
	private static boolean doDebug() {
		// the debug indicator file is checked only once
		if (!debugLoaded) {
			loadDebug();
			debugLoaded = true;
		}
		return debugIndicator;
	}

	private static String formatDate() {

		Calendar cal = Calendar.getInstance();

		// Calendar months are zero-based, hence the plus one; fields are not zero-padded, so
		// minute 7 prints as "7", not "07".
		String result = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "." + cal.get(Calendar.MILLISECOND);

		return result;
	}

	public static void debug(String msg) {
		fine(msg);

		if (doDebug()) {
			System.out.println(formatDate() + " " + msg);
			System.out.flush();
		}

	}
}
