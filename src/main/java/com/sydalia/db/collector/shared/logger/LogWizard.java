/*
 * Holds a process-wide logger mode and hands out thin loggers, each writing to a file named after
 * its component, e.g. "scheduler" gives "scheduler.log".
 */
package com.sydalia.db.collector.shared.logger;

import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinLogger;

public class LogWizard {
	public static final int REGULAR_MODE = 0;
	public static final int JUNIT_MODE = 1;
	public static final int NO_LOGGER_MODE = 2;
	public static final int CONSOLE_MODE = 3;
	
	/**
	 * Public and non-final, so any caller may switch modes; it starts in regular mode.
	 */
	public static int loggerMode = REGULAR_MODE;
	
	synchronized public static InterfaceThinLogger getLogger(String componentName) {
		return FactoryThin.getLogger(componentName, componentName + ".log");
	}

	public static boolean isRegularRunningMode() {
		return loggerMode == REGULAR_MODE;
	}

	public static boolean isJUnitRunningMode() {
		return loggerMode == JUNIT_MODE;
	}

	public static boolean isConsoleRunningMode() {
		return loggerMode == CONSOLE_MODE;
	}
	
}
