/*
 * Keeps one TunerLogger per thread in a ThreadLocal, where every thread starts on a shared default
 * built at class load with no server or instance name. loadLogger swaps the calling thread's
 * logger for one bound to a server and instance, but only while that thread still holds the shared
 * default. getInstance returns whatever the calling thread currently holds.
 */
package com.sydalia.db2.tuner.util;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class TunerLoggerManager {

    public static final int LOG_SEVERITY_ALLWAYS = -1;
    public static final int LOG_SEVERITY_NO_LOG = 0;
    public static final int LOG_SEVERITY_SEVERE = 1;
    public static final int LOG_SEVERITY_WARNING = 2;
    public static final int LOG_SEVERITY_INFO = 3;
    public static final int LOG_SEVERITY_FINE = 4;
    public static final int LOG_SEVERITY_FINER = 5;
    public static final int LOG_SEVERITY_FINEST = 6;

    private static final String LOG_NAME = "com.sydalia.db2.tuner";
    private static final String PRODUCT_CODE = "UD";
    private static final String INSTALLATION_CODE = "UDTUN";
    private static final String TECHNOLOGY_CODE = "UD";

    /**
     * Declared before m_logThreads, so it is assigned first during class initialisation.
     */
    private static TunerLogger m_default = intDefaultLogger();

    // Each thread starts with the default logger.
    private static class LoggerTable extends ThreadLocal {
        @Override
        protected synchronized Object initialValue(){
            return m_default;
        }
    }

    private static LoggerTable m_logThreads = new LoggerTable();

    private TunerLoggerManager(){}

    /**
     * Any failure while loading is swallowed, leaving a wrapper with a null Logger whose messages
     * are all dropped because their level resolves to OFF.
     */
    private static TunerLogger intDefaultLogger(){
        Logger logger = null;
        try {
            logger = LogService.loadLogger(
                    LOG_NAME,
                    null,
                    PRODUCT_CODE,
                    INSTALLATION_CODE,
                    null,
                    TECHNOLOGY_CODE,
                    false);
        }
        catch(Throwable e){
        }
		return new TunerLogger(logger);
    }

    /**
     * After a failed load the thread gets a new default-style wrapper rather than the shared one,
     * so the identity check fails on later calls, which then return true without reloading.
     */
    public static boolean loadLogger(String serverName, String instanceName) {
        boolean success = true;
        if(m_logThreads.get() == m_default) {
            try {
                Logger logger = LogService.loadLogger(
                        LOG_NAME,
                        serverName,
                        PRODUCT_CODE,
                        INSTALLATION_CODE,
                        instanceName,
                        TECHNOLOGY_CODE,
                        true);

                m_logThreads.set(new TunerLogger(logger));
            } catch (Throwable e) {
                success = false;
                m_logThreads.set(intDefaultLogger());
            }
        }
		return success;
	}

    public static TunerLogger getInstance(){
        Object tunerLogger = m_logThreads.get();
        // The cast is needed because LoggerTable extends the raw ThreadLocal type.
        return (TunerLogger)tunerLogger;
    }

    public static TunerLogger getDefaultInstance(){
        return m_default;
    }
}
