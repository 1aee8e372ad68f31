package com.sydalia.infra.supportfiles;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * help class to create the logger that used with the support files
 */
public class SupportLogger {
    /**
     * Created lazily on first use by init(); stays null until a log method is called.
     */
    private static Logger m_logger = null;

    private static synchronized void getLogger() {
        m_logger = LogService.loadLogger("com.sydalia.infra.supportfiles", null, "IN", "FP", null, null, false, null);
    }

    /**
     * The null check is outside the lock, so two threads may both load the logger; the last
     * assignment wins.
     */
    private static void init() {
        if (m_logger == null)
            getLogger();
    }

    /**
     * level "fine" log
     *
     * @param msg msg to add to the logger
     */
    public static void fine(String msg) {
        init();
        m_logger.fine(msg);
    }

    /**
     * level "warning" log
     *
     * @param msg msg to add to the logger
     */
    public static void warning(String msg) {
        init();

        // Warning and config messages go through message code "1000180" with the text as its only
        // parameter.
        m_logger.log(Level.WARNING, "1000180", null, new Object[]{msg});
    }

    /**
     * level "warning" log
     *
     * @param e exception to add to the log
     */
    public static void warning(Throwable e) {
        init();

        // Only the exception message is passed as the parameter, so a null message logs an empty
        // parameter while the stack still goes with e.
        m_logger.log(Level.WARNING, "1000180", null, new Object[]{e.getMessage()}, e);
    }

    /**
     * level "warning" log
     *
     * @param e   exception to add to the log
     * @param msg msg to add to the logger
     */
    public static void warning(Throwable e, String msg) {
        init();

        m_logger.log(Level.WARNING, "1000180", null, new Object[]{msg}, e);
    }

    /**
     * level "fine" log
     *
     * @param e   exception to add to the log
     * @param msg msg to add to the logger
     */
    public static void fine(Throwable e, String msg) {
        init();

        m_logger.fine(msg, e);
    }

    /**
     * level "finer" log
     *
     * @param e   exception to add to the log
     * @param msg msg to add to the logger
     */
    public static void finer(Throwable e, String msg) {
        init();

        m_logger.finer(msg, e);
    }

    /**
     * level "finer" log
     *
     * @param msg msg to add to the logger
     */
    public static void finer(String msg) {
        init();

        m_logger.finer(msg);
    }

    /**
     * level "config" log
     *
     * @param e   exception to add to the log
     * @param msg msg to add to the logger
     */
    public static void config(Throwable e, String msg) {
        init();

        m_logger.log(Level.CONFIG, "1000180", null, new Object[]{msg}, e);
    }

}
