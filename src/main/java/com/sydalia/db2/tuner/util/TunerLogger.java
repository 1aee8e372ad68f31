/*
 * Wraps a shared Logger so callers can log with an integer severity and an optional statement id.
 * Each call first maps the severity to a Level through getLogLevel, then drops the message if that
 * level is OFF or this instance is muted, and otherwise passes a message code and a parameter
 * array to the wrapped Logger. Severe messages are also repeated on the default instance from
 * TunerLoggerManager when that instance wraps a different Logger. Muting is per instance and is
 * switched with setMuteOn and setMuteOff.
 */
package com.sydalia.db2.tuner.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

public class TunerLogger {
    private Logger m_logger;
    /**
     * Set at construction from TunerLoggerManager.getDefaultInstance(); for the instance built
     * while the manager initialises its own default, this is null because the default is not yet
     * assigned.
     */
    private TunerLogger m_defaultLogger;
    private boolean m_muteLogs = false;

    protected TunerLogger(Logger logger){
        this.m_logger = logger;
        this.m_defaultLogger = TunerLoggerManager.getDefaultInstance();
    }

    public  Logger getLogger(){
        return this.m_logger;
    }

    public void log(long statementId, int severity, Object messageObject){
    	log(statementId, severity, messageObject,null);

    }

    /**
     * messageObject must not be null because its toString() is always called once the level check
     * and mute check pass.
     */
    public void log(long statementId, int severity, Object messageObject, Throwable thrown){
    	
        Level logLevel = getLogLevel(severity);
        if(logLevel == Level.OFF){
            return;
        }
        // mute instance
        if(m_muteLogs){
            return;
        }
        Object[] parameters;
        String messageCode;
        // With id 0 the only parameter is the message text; otherwise the id comes first as a
        // string, so log(42, 2, "x") sends {"42", "x"}.
        if(statementId == 0) {
            if(logLevel == Level.SEVERE) {
                messageCode = "5050000";
            } else {
                messageCode = "5002200";
            }
            parameters = new Object[]{messageObject.toString()};
        } else {
            if(logLevel == Level.SEVERE) {
                messageCode = "5002200";
            } else {
                messageCode = "5002200";
            }
            parameters = new Object[]{String.valueOf(statementId), messageObject.toString()};
        }
        if (thrown!=null){
        	m_logger.log(logLevel, messageCode, null, parameters,thrown);
        	// Severe messages are also written to the default logger.
        	if(logLevel == Level.SEVERE && m_defaultLogger != null) {
                // Comparing the wrapped Loggers stops a severe message from being written twice
                // when both wrappers share one Logger; the copy is sent with id 0, so it takes the
                // single-parameter form.
                if(m_logger != m_defaultLogger.m_logger) {
                    m_defaultLogger.log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE, messageObject,thrown);
                }
            }
        } else{
        	m_logger.log(logLevel, messageCode, null, parameters);
        	// Severe messages are also written to the default logger.
        	if(logLevel == Level.SEVERE && m_defaultLogger != null) {
                if(m_logger != m_defaultLogger.m_logger) {
                    m_defaultLogger.log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE, messageObject);
                }
            }
        }
    }

    /**
     * Returns OFF for a null Logger, severity 0, an unknown severity, or a level the Logger has
     * not enabled; for example, severity 2 gives WARNING unless WARNING is disabled, and -1 gives
     * ALL.
     */
    private Level getLogLevel(int severity) {
        Level logLevel;
        if ((m_logger == null)
                || (severity == 0)) {
            logLevel = Level.OFF;
        } else {
            switch (severity) {
                case TunerLoggerManager.LOG_SEVERITY_SEVERE:
                    logLevel = Level.SEVERE;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_WARNING:
                    logLevel = Level.WARNING;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_INFO:
                    logLevel = Level.INFO;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_FINE:
                    logLevel = Level.FINE;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_FINEST:
                    logLevel = Level.FINEST;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_FINER:
                    logLevel = Level.FINER;
                    break;
                case TunerLoggerManager.LOG_SEVERITY_ALLWAYS:
                    logLevel = Level.ALL;
                    break;
                default:
                    logLevel = Level.OFF;
                    break;
            }
            if (!m_logger.isLoggerLevelEnabled(logLevel)) {
                logLevel = Level.OFF;
            }
        }
        return logLevel;
    }

    /**
     * Muting affects only this instance; other threads' loggers and the default keep logging.
     */
    public void setMuteOn(){
        this.m_muteLogs = true;
    }

    public void setMuteOff(){
        this.m_muteLogs = false;
    }
}
