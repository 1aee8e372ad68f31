/*
 * Supplies the loggers used by the time code: a local logger behind the static log methods, and
 * two named history loggers returned to callers. Each logger is created on first use and cached in
 * a static field. Every log method calls init() first, so m_log is loaded before it is used.
 */
package com.sydalia.infra.time;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class CommonTimeLogger {

    /**
     * Loaded with loadLoggerLocal under component "INBA", unlike the two history loggers below,
     * which use loadLogger with "FP".
     */
    private static Logger m_log = null;
    private static Logger m_logDiff = null;
    private static Logger m_logResync = null;

    public static Logger getLoggerDiff() {
        if ( m_logDiff == null ) {
            // Receives the per-server offset summary that ServersSynchronizerTask writes at CONFIG
            // level after each sync run.
            m_logDiff = LogService.loadLogger( "com.sydalia.infra.time.diff.history",
                                               null,
                                               "IN",
                                               "FP",
                                               null,
                                               null,
                                               false,
                                               null );
        }

        return m_logDiff;

    }
    
    public static Logger getLoggerResync() {
        if ( m_logResync == null ) {
            m_logResync = LogService.loadLogger( "com.sydalia.infra.time.resync.history",
                                               null,
                                               "IN",
                                               "FP",
                                               null,
                                               null,
                                               false,
                                               null );
        }

        return m_logResync;

    }

    /**
     * Despite its name, this returns nothing; it replaces m_log on every call, so callers go
     * through init() to load it only once.
     */
    private static void getLogger() {
        m_log = LogService.loadLoggerLocal( "com.sydalia.infra.time",
                                            null,
                                            "IN",
                                            "INBA",
                                            null,
                                            null,
                                            false,
                                            null );
    }

    private static void init() {
        if ( m_log == null ) {
            getLogger();
        }
    }

    public static void logFinest( String msg ) {
        init();
        m_log.finest( msg );
    }

    public static void logFine( String msg ) {
        init();
        m_log.fine( msg );
    }

    /**
     * The numeric resource id is passed to the logger as its string form, for example 1001002
     * becomes "1001002".
     */
    public static void logWarning( int resource, String dbgMsg, Object[] parms ) {
        init();
        m_log.warning( Integer.toString( resource ),
                       dbgMsg,
                       parms);
    }

    public static void logWarning( int resource,
                                   String dbgMsg,
                                   Throwable e,
                                   Object[] parms ) {
        init();
        // Same as the overload above, but goes through log() so the throwable is attached to the
        // warning.
        m_log.log( Level.WARNING,
                   Integer.toString( resource ),
                   dbgMsg,
                   parms,
                   e );
    }

    /**
     * CheckTimeLeap uses this level for errors in a single check pass, after which it sleeps and
     * retries.
     */
    public static void logConfig( int resource,
                                  String dbgMsg,
                                  Throwable e,
                                  Object[] parms ) {
        init();
        m_log.log( Level.CONFIG,
                   Integer.toString( resource ),
                   dbgMsg,
                   parms,
                   e );
    }
}
