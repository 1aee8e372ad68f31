/*
 * Loads four shared loggers once, in a static initializer that runs when the class is first used,
 * so every caller uses the same instances. Also builds loggers for individual sessions by name,
 * and offers level checks that let callers skip building messages that would not be logged.
 */
package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class ADLogger extends Thread {

	/**
	 * Passed as the resource argument when the log call gives its message text directly, as
	 * opposed to calls that pass a message id with parameters.
	 */
	public static String NO_RESOURCE = "-1";
	public static Logger focalLogger = null;
	public static Logger sharedlogger = null;
	public static Logger performanceLogger = null;
	public static Logger ADTLogger = null;
	static {
		focalLogger = LogService.loadLogger("com.sydalia.auto-discovery.focal", null, "AD", "FP",
				null, null, false, "auto-discovery.focal");

		sharedlogger = LogService.loadLogger(
				"com.sydalia.auto-discovery.sharedTransport.engine", null, "AD", "FP", null, null, false,
				"auto-discovery.sharedTransport");

		performanceLogger = LogService.loadLogger(
				"com.sydalia.auto-discovery.sharedTransport.performance", null, "AD", "FP", null, null, false,
				"auto-discovery.sharedTransport.performance");

		ADTLogger = LogService.loadLogger("com.sydalia.auto-discovery.standalone", null, "AD", "FP", null, null, false,
		"auto-discovery.standalone");
	}

	/**
	 * The session name is added to both the logger name and its last string argument; for example,
	 * "telnet" gives "...sharedTransport.session.telnet".
	 */
	public static Logger getSessionLoggerByName(String sessionName) {
		return LogService.loadLogger("com.sydalia.auto-discovery.sharedTransport.session." + sessionName,
				null, "AD", "FP", null, null, false, "auto-discovery.sharedTransport." + sessionName);
	}

	public static void main(String[] args) {

	}

    public static boolean finerActive(Logger logger){
        // True when the logger's level value is at or below that of FINER, that is, when FINER
        // records would be let through.
        return Level.FINER.intValue() >= logger.getLevel().intValue();
    }
    
    public static boolean finestActive(Logger logger){
        return Level.FINEST.intValue() >= logger.getLevel().intValue();
    }
}
