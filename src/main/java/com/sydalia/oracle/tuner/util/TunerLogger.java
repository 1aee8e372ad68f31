/*
 * Wraps one shared Logger and turns a numeric severity, an optional statement id and a message
 * into a coded log call, with the message text (and the id when nonzero) as parameters. Severe
 * entries are also copied to the default instance from TunerLoggerManager when that instance wraps
 * a different Logger. Muting silences the instance until it is switched off.
 */
package com.sydalia.oracle.tuner.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

public class TunerLogger {
  private Logger m_logger;
  /**
   * Null for the instance held in TunerLoggerManager's default field, since that instance is built
   * while the field is still unassigned.
   */
  private TunerLogger m_defaultLogger;
  private boolean m_muteLogs;
  
  protected TunerLogger(Logger logger) {
    m_muteLogs = false;
    m_logger = logger;
    m_defaultLogger = TunerLoggerManager.getDefaultInstance();
  }
  
  public Logger getLogger() {
	  return m_logger;
  }
  
  public void log(long statementId, int severity, Object messageObject) {
    log(statementId, severity, messageObject, null);
  }
  
  public void log(long statementId, int severity, Object messageObject, Throwable thrown) {
	  
    Level logLevel = getLogLevel(severity);
    
    // An ALLWAYS entry goes on even if its level resolved to OFF, and is then passed to the Logger
    // as Level.OFF.
    if (logLevel == Level.OFF && severity != TunerLoggerManager.LOG_SEVERITY_ALLWAYS) {
      return;
    }
    
    if (m_muteLogs) return;
    
    // the logger may have failed to load
    if (m_logger == null) return;
    
    String messageCode;
    Object[] parameters;
    
    // Zero means no statement, so only the message text is a parameter; a nonzero id is added as
    // the first parameter.
    if (statementId == 0) {
      if (logLevel == Level.SEVERE) {
    	messageCode = "5050000";
      }
      else {
    	messageCode = "5050001";
      }
      
      parameters = new Object[]{messageObject.toString()};
    }
    else {
      if (logLevel == Level.SEVERE) {
    	messageCode = "5050002";
      }
      else {
    	messageCode = "5050003";
      }
      
      parameters = new Object[]{String.valueOf(statementId), messageObject.toString()};
    }
    
    if (thrown != null) {
      m_logger.log(logLevel, messageCode, null, parameters, thrown);
      
      // Forwarding uses id 0 and the default instance's own level checks. Comparing the wrapped
      // Loggers keeps one entry from being written twice to the same log.
      if (logLevel == Level.SEVERE &&
          m_defaultLogger != null &&
          m_logger != m_defaultLogger.m_logger) {
        m_defaultLogger.log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE, messageObject, thrown);
      }
    }
    else {
      m_logger.log(logLevel, messageCode, null, parameters);
      
      if (logLevel == Level.SEVERE &&
          m_defaultLogger != null &&
          m_logger != m_defaultLogger.m_logger) {
        m_defaultLogger.log(0, TunerLoggerManager.LOG_SEVERITY_SEVERE, messageObject);
      }
    }
  }

  
  private Level getLogLevel(int severity) {
    Level logLevel;
    
    if (m_logger == null || severity == TunerLoggerManager.LOG_SEVERITY_NO_LOG) {
      logLevel = Level.OFF;
    }
    else {
      switch (severity) {
        case TunerLoggerManager.LOG_SEVERITY_ALLWAYS:
          logLevel = Level.ALL;
          break;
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
        case TunerLoggerManager.LOG_SEVERITY_FINER:
          logLevel = Level.FINER;
          break;
        case TunerLoggerManager.LOG_SEVERITY_FINEST:
          logLevel = Level.FINEST;
          break;
        default:
          logLevel = Level.OFF;
          break;
      }
      
      // Levels the Logger has not enabled become OFF, so log drops them unless the severity is
      // ALLWAYS.
      if (! m_logger.isLoggerLevelEnabled(logLevel)) {
        logLevel = Level.OFF;
      }
    }
    
    return logLevel;
  }
  
  public void setMuteOn() {
    m_muteLogs = true;
  }

  public void setMuteOff() {
    m_muteLogs = false;
  }

}
