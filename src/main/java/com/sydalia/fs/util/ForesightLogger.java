/*
 * A static logging facade over one shared Logger that the first call to any method creates, for
 * the component IDs shown. Every method is synchronized on the class, so the lazy load runs only
 * once even under concurrent calls. The overloads differ only in whether a throwable and message
 * parameters are passed; any that are absent are sent on as null.
 */
package com.sydalia.fs.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class ForesightLogger {

    public final static Level FINE   = Level.FINE;
    public final static Level WARN   = Level.WARNING;
    public final static Level SEVERE = Level.SEVERE;
    public final static Level INFO   = Level.INFO;
    /**
     * DEBUG is the same level as FINE, so the two cannot be told apart in output.
     */
    public final static Level DEBUG  = Level.FINE;
    public final static Level CONFIG = Level.CONFIG;

    /**
     * Null until the first call; each method checks it and loads it before use.
     */
    private static Logger log;

    public synchronized static void log(Throwable t,
                                        Level level,
                                        String msgId,
                                        String msg,
                                        Object[] msgParams) {
        if (log == null) {
            log =
LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);
        }
        log.log(level, msgId, msg, msgParams, t);
    }

    public synchronized static void log(Level level,
                                        String msgId,
                                        String msg,
                                        Object[] msgParams) {
        if (log == null) {
            log = LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);
        }
        log.log(level, msgId, msg, msgParams);
    }

    public synchronized static void log(Throwable t,
                                        Level level,
                                        String msgId,
                                        String msg) {
        if (log == null) {
            log = LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);
        }
        // Passes null parameters, so msg is logged without substitution values.
        log.log(level, msgId, msg, null, t);
    }

    public synchronized static void log(Level level,
                                        String msgId,
                                        String msg) {
        if (log == null) {
            log = LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);
        }
        log.log(level, msgId, msg, null);
    }

    public synchronized static String getMSGTranslation(String msgId) {
        if (log == null) {
            log = LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);
        }
        // Looks up the message text for msgId with no parameters, loading the logger first if
        // needed.
        return log.getMSGTranslation(msgId, null, null);
    }
}
