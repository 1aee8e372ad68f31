package com.sydalia.javaperf.security;

import com.sydalia.javaperf.security.conf.SecurityConfiguration;
import com.sydalia.javaperf.ui.UIConsts;
import com.sydalia.javaperf.util.ConfigManager;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Acts as a global repository for the I3 security subsystem. All security 
 * components use this repositoy to access configuration information and the 
 * I3 security log.
 */
public class Security {
	/**
	 * Opened lazily by getLog in append mode with auto-flush; stays null if the log file cannot be
	 * opened.
	 */
	private static PrintWriter log = null;
	/**
	 * Shared monitor for configuration load, save and log creation.
	 */
	private static Object lock = "Lock";
	private static SecurityConfiguration configuration = null;

	private Security() throws SecurityException {
	}

	private static String getSecurityFileName() {
		return UIConsts.I3_WEB_APP_J2EE_PATH +"/config/security.xml";  //$NON-NLS-1$ //$NON-NLS-2$
	} /* end of getSecurityFileName method */

	/**
	 * Loads the configuration on first use; returns null if loading failed, so callers such as
	 * debug will throw on a null result.
	 */
	public static SecurityConfiguration getConfiguration() {
		if (null == configuration) {
			loadConfiguration();
		}
		return configuration;
	} /* end of getConfiguration method */

	private static void loadConfiguration() {
		String fileName = getSecurityFileName();
		try {
			// The null check in getConfiguration is outside this lock, so two threads can both
			// load; the last assignment wins.
			synchronized(lock) {
				configuration = SecurityConfiguration.unmarshal(new FileReader(fileName));
			}
		} catch (Exception e) {
			log("Failed to load the security configuration from " + fileName, e); //$NON-NLS-1$
		}
	} /* end of loadConfiguration method */

	public static boolean saveConfiguration() {
		boolean success = false;
		String fileName = getSecurityFileName();
		try {
			synchronized(lock) {
				// Writes the current configuration over the security file, loading it first if
				// needed.
				SecurityConfiguration current = getConfiguration();
				FileWriter writer = new FileWriter(fileName);
				try {
					current.marshal(writer);
				} finally {
					writer.close();
				}
				success = true;
			}
		} catch (Exception e) {
			// Any failure, including a missing configuration, is logged and reported as false.
			log("Failed to load the security configuration from " + fileName, e); //$NON-NLS-1$
		}
		return success;
	} /* end of saveConfiguration method */

	private static PrintWriter getLog() {
		// Double-checked creation so only one writer is opened under the lock.
		if (null == log) {
			synchronized(lock) {
				if (null == log) {
					try {
						log = new PrintWriter(
							new FileWriter(
								ConfigManager.getLogDirectoryName()+"/security.log",  //$NON-NLS-1$
								true),
							true);
					} catch (Exception e) {
						// The log itself cannot record this failure, so it goes to standard error
						// and later calls fall back to the console.
						e.printStackTrace();
					}
				}
			}
		}
		return log;
	} /* end of getLog method */

	public static void log(String message) {
		PrintWriter theLog = getLog();
		if (theLog != null) {
			theLog.println(message);
		}
		// Messages go to standard output as well, whether or not the log file is open.
		System.out.println(message);
	} /* end of log method */

	public static void log(String message, Throwable e) {
		PrintWriter theLog = getLog();
		if (theLog != null) {
			theLog.println(message);
			e.printStackTrace(theLog);
		} else {
			// Without a log file only the trace is printed; the message text is lost.
			e.printStackTrace();
		}
	} /* end of log method */

	public static void debug(String message) {
		// Reads the debug flag on every call, which loads the configuration if it is not yet
		// loaded.
		if (getConfiguration().getDebug()) {
			log(message);
		}
	} /* end of debug method */

	public static void debug(String message, Throwable e) {
		if (getConfiguration().getDebug()) {
			log(message, e);
		}
	} /* end of debug method */
} /* end of Security class */
