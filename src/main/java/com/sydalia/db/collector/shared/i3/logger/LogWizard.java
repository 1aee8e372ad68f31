/*
 * Chooses which LogServices implementation to build from the static loggerMode, and every
 * getLogger overload funnels into the six-argument one. Each call builds a new object; nothing is
 * cached here.
 */
package com.sydalia.db.collector.shared.i3.logger;

import com.sydalia.shared.util.logger.wrapper.ConsoleLogger;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class LogWizard {

	public static final int REGULAR_MODE = 0;

	public static final int JUNIT_MODE = 1;

	public static final int NO_LOGGER_MODE = 2;

	public static final int CONSOLE_MODE = 3;

	/**
	 * Shared by every caller in the JVM; changing it affects only loggers created afterwards, not
	 * ones already handed out.
	 */
	public static int loggerMode = REGULAR_MODE;

	/**
	 * Both non-local overloads pass local as false; this one also defaults newLogger to false.
	 */
	public synchronized static LogServices getLogger(String moduleName, String productCode, String agentCode, String alias) {
		return getLogger(moduleName, productCode, agentCode, false, false, alias);
	}
	
	public synchronized static LogServices getLogger(String moduleName, String productCode, String agentCode, boolean newLogger, String alias) {
		return getLogger(moduleName, productCode, agentCode, newLogger, false, alias);
	}
	
	/**
	 * Local overloads set local to true and always pass a null alias.
	 */
	public synchronized static LogServices getLoggerLocal(String moduleName, String productCode, String agentCode) {
		return getLogger(moduleName, productCode, agentCode, false, true, null);
	}
	
	public synchronized static LogServices getLoggerLocal(String moduleName, String productCode, String agentCode,boolean newLogger) {
		return getLogger(moduleName, productCode, agentCode, newLogger, true, null);
	}

	public synchronized static LogServices getLogger(String moduleName, String productCode, String agentCode, boolean newLogger, boolean local, String alias) {
		LogServices logger = null;
		switch (loggerMode) {
		case REGULAR_MODE:
			logger = new LoggerWrapper(moduleName, productCode, agentCode, newLogger, local, alias);
			break;
		// JUnit and no-logger modes both yield the do-nothing DummyLogger.
		case JUNIT_MODE:
			logger = new DummyLogger();
			break;
		case NO_LOGGER_MODE:
			logger = new DummyLogger();
			break;
		case CONSOLE_MODE:
			logger = new ConsoleLogger();
			break;
		// Any mode value outside the four constants falls back to the regular LoggerWrapper.
		default:
			logger = new LoggerWrapper(moduleName, productCode, agentCode, newLogger, local, alias);
			break;
		}
		return logger;
	}

	/**
	 * There is no matching test for NO_LOGGER_MODE.
	 */
	public static boolean isRegularRunningMode() {
		return (loggerMode == REGULAR_MODE) ? true : false;
	}

	public static boolean isJUnitRunningMode() {
		return (loggerMode == JUNIT_MODE) ? true : false;
	}

	public static boolean isConsoleRunningMode() {
		return (loggerMode == CONSOLE_MODE) ? true : false;
	}
}
