/*
 * Defines the severity constants and gives each thread its own TunerLogger through a ThreadLocal
 * whose first value is one shared default instance. The default is built at class load from a
 * Logger loaded without a server or instance name. loadLogger swaps the calling thread's entry for
 * a server-specific logger, and getInstance returns whatever that thread holds.
 */
package com.sydalia.oracle.tuner.util;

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
  
  private static final String LOG_NAME = "com.sydalia.oracle.tuner";
  private static final String PRODUCT_CODE = "OR";
  private static final String INSTALLATION_CODE = "ORTUN";
  private static final String TECHNOLOGY_CODE = "OR";
  
  /**
   * A load failure is swallowed, so this is never null but may wrap a null Logger, in which case
   * log writes nothing.
   */
  private static TunerLogger m_default = intDefaultLogger();
  private static class LoggerTable extends ThreadLocal {
    protected synchronized Object initialValue() {
      return m_default;
    }
  }

  private static LoggerTable m_logThreads = new LoggerTable();

  private TunerLoggerManager() {}

  private static TunerLogger intDefaultLogger() {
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
    } catch (Throwable e) {
      // ignore
    }
    return new TunerLogger(logger);
  }
  
  public static boolean loadLogger(
    String serverName, 
    String instanceName) {
    boolean success = true;
    
    // Only a thread still on the shared default is switched, so a second call on the same thread
    // keeps its first logger and returns true.
    if (m_logThreads.get() == m_default) {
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
        // The fallback is a new object rather than m_default, so later calls on this thread skip
        // the reload and return true.
        m_logThreads.set(intDefaultLogger());
      }
    }
    
    return success;
  }
  
  public static TunerLogger getInstance() {
    Object tunerLogger = m_logThreads.get();
    return (TunerLogger) tunerLogger;
  }
  
  public static TunerLogger getDefaultInstance() {
    return m_default;
  }
}
