/*
 * Gives callers a logging facade with integer levels over a Logger that the constructor loads
 * once, from LogService's local or regular loader. Every method forwards to that one logger. The
 * calls for a named level catch any Throwable and report it to standard error, so logging failures
 * stay out of the caller. The int-level log overloads translate the level through intToLevel and
 * let exceptions propagate. The single-message config, info, warning, severe and short log forms
 * consult the newLogger flag to pick their route.
 */
package com.sydalia.shared.util.logger.wrapper;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

class LoggerWrapper implements LogServices
{
  /**
   * Chosen at construction and never changed; it decides whether single-message calls use the
   * logger's own short form or go through the identifier overload with identifier "-1".
   */
  private boolean newLogger;
  /**
   * Assigned only in the constructor and never replaced, so all threads and methods share the same
   * underlying logger.
   */
  private Logger  logger;
  /**
   * Both codes go to the loader, and only log(int, String, Object[], String, String, Throwable)
   * reuses them afterwards.
   */
  private String  productCode;
  private String  agentCode;
  
  
  /**
   * local selects loadLoggerLocal instead of loadLogger; both receive the identifier, product code
   * and agent code, with the remaining arguments null or false.
   */
  public LoggerWrapper( String identifier, String _productCode, String _agentCode, boolean newLogger, boolean local )
  {
    this.newLogger = newLogger;
    this.productCode = _productCode;
    this.agentCode = _agentCode;
    if (local)
    {
      logger = LogService.loadLoggerLocal( identifier, null, productCode, agentCode, null, null, false, null );
    }
    else
    {
      logger = LogService.loadLogger( identifier, null, productCode, agentCode, null, null, false, null );
    }
  }

  /**
   * Only the single-message methods are synchronized, on this wrapper instance; the overloads
   * taking an identifier run unsynchronized. A Throwable from the logger, including an Error, is
   * printed by printException and swallowed.
   */
  @Override
  public synchronized void finest(String message)
  {
    try
    {
      logger.finest(message);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finest(String identifier, String message, Object[] params)
  {
    try
    {
      logger.finest(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finest(String identifier, Throwable throwable)
  {
    try
    {
      logger.finest(identifier, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finest(String identifier, Object[] params)
  {
    try
    {
      logger.finest(identifier, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public synchronized void finer(String message)
  {
    try
    {
      logger.finer(message);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finer(String identifier, String message, Object[] params)
  {
    try
    {
      logger.finer(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finer(String identifier, Throwable throwable)
  {
    try
    {
      logger.finer(identifier, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void finer(String identifier, Object[] params)
  {
    try
    {
      logger.finer(identifier, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public synchronized void fine(String message)
  {
    try
    {
      logger.fine(message);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void fine(String identifier, String message, Object[] params)
  {
    try
    {
      logger.fine(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void fine(String identifier, Throwable throwable)
  {
    try
    {
      logger.fine(identifier, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void fine(String identifier, Object[] params)
  {
    try
    {
      logger.fine(identifier, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  /**
   * With newLogger the message goes first and an empty string second, as logger.config(message,
   * "", null). Otherwise config("hello") becomes config("-1", "hello", null), which places the
   * message second behind identifier "-1".
   */
  @Override
  public synchronized void config(String message)
  {
    if (newLogger)
    {
      try
      {
        logger.config(message, "", null);
      }
      catch (Throwable e)
      {
        printException(e);
      }
    }
    else
    {
      // Routing through the public overload reuses its try/catch, so failures on this path are
      // reported the same way.
      config("-1", message, null);
    }
  }

  @Override
  public void config(String identifier, String message, Object[] params)
  {
    try
    {
      logger.config(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void config(String identifier, String message, Object[] params, Throwable throwable)
  {
    try
    {
      logger.config(identifier, message, params, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void config(String identifier, String message, Object[] params, Object[] params2)
  {
    try
    {
      logger.config(identifier, message, params, params2);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  // INFO
  @Override
  public synchronized void info(String message)
  {
    // Same two routes as config(String): info(message, "", null) directly, or info("-1", message,
    // null) through the guarded overload.
    if (newLogger)
    {
      try
      {
        logger.info(message, "", null);
      }
      catch (Throwable e)
      {
        printException(e);
      }
    }
    else
    {
      info("-1", message, null);
    }
  }

  @Override
  public void info(String identifier, String message, Object[] params)
  {
    try
    {
      logger.info(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void info(String identifier, String message, Object[] params, Throwable throwable)
  {
    try
    {
      logger.info(identifier, message, params, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void info(String identifier, String message, Object[] params, Object[] params2)
  {
    try
    {
      logger.info(identifier, message, params, params2);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  // WARNING

  @Override
  public synchronized void warning(String message)
  {
    // Same two routes as config(String), applied at warning level.
    if (newLogger)
    {
      try
      {
        logger.warning(message, "", null);
      }
      catch (Throwable e)
      {
        printException(e);
      }
    }
    else
    {
      warning("-1", message, null);
    }
  }

  @Override
  public void warning(String identifier, String message, Object[] params)
  {
    try
    {
      logger.warning(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void warning(String identifier, String message, Object[] params, Throwable throwable)
  {
    try
    {
      logger.warning(identifier, message, params, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void warning(String identifier, String message, Object[] params, Object[] params2)
  {
    try
    {
      logger.warning(identifier, message, params, params2);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  // SEVERE
  @Override
  public synchronized void severe(String message)
  {
    // Same two routes as config(String), applied at severe level.
    if (newLogger)
    {
      try
      {
        logger.severe(message, "", null);
      }
      catch (Throwable e)
      {
        printException(e);
      }
    }
    else
    {
      severe("-1", message, null);
    }
  }

  @Override
  public void severe(String identifier, String message, Object[] params)
  {
    try
    {
      logger.severe(identifier, message, params);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void severe(String identifier, String message, Object[] params, Throwable throwable)
  {
    try
    {
      logger.severe(identifier, message, params, throwable);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  @Override
  public void severe(String identifier, String message, Object[] params, Object[] params2)
  {
    try
    {
      logger.severe(identifier, message, params, params2);
    }
    catch (Throwable e)
    {
      printException(e);
    }
  }

  /**
   * No try/catch guards this method or any of the int-level log and logObjects overloads, so an
   * exception from the logger reaches the caller. With newLogger false, log(WARNING, "disk low")
   * becomes log(WARNING, "-1", "disk low", null), which forwards Level.WARNING, "-1", "disk low",
   * null.
   */
  @Override
  public synchronized void log(int level, String message)
  {
    if (newLogger)
    {
      logger.log(intToLevel(level), message);
    }
    else
    {
      log(level, "-1", message, null);
    }
  }

  @Override
  public synchronized void log(int level, String message, Throwable exception)
  {
    if (newLogger)
    {
      logger.log(intToLevel(level), message, exception);
    }
    else
    {
      // The exception is kept while params stay null, so the five-argument overload receives
      // identifier "-1" and the caller's Throwable.
      log(level, "-1", message, null, exception);
    }
  }

  @Override
  public void log(int level, String identifier, String message, Object[] params)
  {
    logger.log(intToLevel(level), identifier, message, params);

  }

  @Override
  public void log(int level, String identifier, String message, Object[] params, Object[] params2)
  {
    logger.log(intToLevel(level), identifier, message, params, params2);
  }

  @Override
  public void logObjects(int level, String identifier, Object[] params)
  {
    logger.logObjects(intToLevel(level), identifier, params);
  }

  @Override
  public void log(int level, String identifier, Object[] params)
  {
    logger.log(intToLevel(level), identifier, params);
  }

  @Override
  public void logObjects(int level, String identifier, Object[] params, Object[] params2)
  {
    logger.logObjects(intToLevel(level), identifier, params, params2);
  }

  @Override
  public void log(int level, String identifier, Object[] params, Throwable throwable)
  {
    logger.log(intToLevel(level), identifier, params, throwable);
  }

  @Override
  public void log(int level, String identifier, String message, Object[] params, Object[] params2, String subject, String detail, String source, String group, String category, String channel, boolean openTicket)
  {
    logger.log(intToLevel(level), identifier, message, params, params2, subject, detail, source, group, category, channel,
        openTicket);
  }

  @Override
  public void log(int level, String identifier, String message, Object[] params, Object[] params2, String subject, String detail, String source, String group, String category, String channel, Throwable throwable, boolean openTicket)
  {
    logger.log(intToLevel(level), identifier, message, params, params2, subject, detail, source, group, category, channel,
        throwable, openTicket);
  }

  @Override
  public void log(int level, String identifier, String message, Object[] params, Object[] params2, String subject, String detail, String source, int appVersion, String channel, boolean openTicket)
  {
    logger.log(intToLevel(level), identifier, message, params, params2, subject, detail, source, appVersion, channel,
        openTicket);
  }

  @Override
  public void log(int level, String identifier, String message, Object[] params, Throwable throwable)
  {
    logger.log(intToLevel(level), identifier, message, params, throwable);
  }

  /**
   * The forwarded call fills message, params2, and the two slots after it with null. It puts
   * productCode and agentCode in the next two positions and subject and detail after those, then
   * passes the throwable with openTicket false.
   */
  @Override
  public void log(int level, String identifier, Object[] params, String subject, String detail, Throwable throwable)
  {
    logger.log(intToLevel(level), identifier, null, params, null, null, null, productCode, agentCode, subject, detail, throwable, false);
  }

  /**
   * Level, handler, filter, message-cycle, translation and path accessors forward directly with no
   * exception handling.
   */
  @Override
  public Level getLevel()
  {
    return logger.getLevel();
  }

  @Override
  
  public void setLevel(Level level)
  {
    logger.setLevel(level);
  }

  @Override
  public void addHandler(com.javelin.util.logging.Handler handler)
  {
   
    logger.addHandler(handler);
  }

  @Override
  public void removeHandler(com.javelin.util.logging.Handler handler)
  {
    logger.removeHandler(handler);
  }

  @Override
  public Filter getFilter()
  {
    return logger.getFilter();
  }

  @Override
  public void setFilter(Filter filter)
  {
    logger.setFilter(filter);
  }

  @Override
  public long getMsgCycle()
  {
    return logger.getMsgCycle();
  }

  @Override
  public void setMsgCycle(long msgCycle)
  {
    logger.setMsgCycle(msgCycle);
  }

  @Override
  public String getMSGTranslation(String identifier, String message, Object[] params)
  {
    return logger.getMSGTranslation(identifier, message, params);
  }

  @Override
  public String getDefaultLoggerPath()
  {
    return logger.getDefaultLoggerPath();
  }

  /**
   * Any failure while checking answers false, so a caller that tests before logging skips the
   * message instead of receiving an exception.
   */
  @Override
  public boolean levelActive(int level)
  {
    try
    {
      return logger.isLoggerLevelEnabled(intToLevel(level));
    }
    catch (Throwable e)
    {
      printException(e);
      return false;
    }
  }
  
  /**
   * On failure, SEVERE's int value is returned as the fallback.
   */
  @Override
  public int getMaxLogLevel() {
    try
    {
      return logger.getLevel().intValue();
    }
    catch (Throwable e)
    {
      printException(e);
      return com.sydalia.shared.util.logger.Level.SEVERE.intValue();
    }
  }
  
  /**
   * True when FINER's int value is at least the current threshold's value, meaning the threshold
   * sits at or below FINER. Unlike levelActive, this method and finestActive have no guard.
   */
  @Override
  public boolean finerActive()
  {
    return (com.sydalia.shared.util.logger.Level.FINER.intValue() >= logger.getLevel().intValue());
  }
  
  @Override
  public boolean finestActive()
  {
    return (com.sydalia.shared.util.logger.Level.FINEST.intValue() >= logger.getLevel().intValue());
  }
  
  /**
   * Prints only the class name, exception type and message, with no stack trace; a null message
   * appears as "null" through string concatenation.
   */
  private void printException(Throwable exception)
  {
    System.err.println("\nMessage from " + this.getClass().getName()
        + ". Exception type: " + exception.getClass().getName() + " , Exception message:\n"
        + exception.getMessage() + "\n was thrown while using the Logger\n");
  }
  
  /**
   * Any int matching none of the case labels maps to SEVERE, so levelActive(12345) tests whether
   * SEVERE is enabled.
   */
  private com.sydalia.shared.util.logger.Level intToLevel(int intLevel)
  {
    switch (intLevel)
    {
      case SEVERE:  return com.sydalia.shared.util.logger.Level.SEVERE;
      case WARNING:  return com.sydalia.shared.util.logger.Level.WARNING;
      case INFO:  return com.sydalia.shared.util.logger.Level.INFO;
      case CONFIG:  return com.sydalia.shared.util.logger.Level.CONFIG;
      case FINE:  return com.sydalia.shared.util.logger.Level.FINE;
      case FINER:  return com.sydalia.shared.util.logger.Level.FINER;
      case FINEST:  return com.sydalia.shared.util.logger.Level.FINEST;
      case ALL:  return com.sydalia.shared.util.logger.Level.ALL;
      default: return com.sydalia.shared.util.logger.Level.SEVERE;
    }
  }

}
