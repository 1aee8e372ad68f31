package com.sydalia.infra.downtime;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * this class contains logging wrapper functions for downtime messages.
 * 
 * 
 */
public class DTLogger {

    /**
     * The logger is created lazily when the first message is written.
     */
    private static Logger log = null;

    private static synchronized void getLogger() { // block multi threads from creating logger by
                                                   // mistake

        log = LogService.loadLoggerUniqueComponent("com.sydalia.shared.util.downtime", "IN", "FP",
                null);
    }

    private static void init() { // load logger if needed

        // This check is made outside the lock. Two threads can both call getLogger; the calls run
        // one after the other and the second one replaces log.
        if (log == null) {
            getLogger();
        }
    }

    /**
     * @param msgId
     *            String
     * write a fine level message to the log
     */
    public static void logFine(String msgId) {
        log(Level.FINE, msgId);
    }

    /**
     * @param msgId
     *            String
     * write a warning level message to the log
     */
    public static void logWarning(String msgId) {
        log(Level.WARNING, msgId);
    }

    /**
     * @param e
     *            Throwable
     * @param msgId
     *            String
     * write a warning level message to the log, with an exception
     */
    public static void logWarning(Throwable e, String msgId) {
        log(Level.WARNING, e, msgId);
    }

    /**
     * @param e
     *            Throwable
     * @param msgId
     *            String
     * write an error level message to the log, with an exception
     */
    public static void logError(Throwable e, String msgId) {
        log(Level.SEVERE, e, msgId);
    }

    /**
     * @param l
     *            Level
     * @param e
     *            Throwable
     * @param msgId
     *            String
     * write a message to the log, with an exception
     */
    private static void log(Level l, Throwable e, String msgId) {
        init();
        log.log(l, msgId, e);
    }

    /**
     * @param l
     *            Level
     * @param msgId
     *            String
     * write a message to the log
     */
    private static void log(Level l, String msgId) {
        init();
        log.log(l, msgId);
    }

}
