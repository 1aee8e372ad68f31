package com.sydalia.shared.util.logger;

import com.javelin.util.logging.ConsoleHandler;
import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Formatter;
import com.javelin.util.logging.Handler;
import com.javelin.util.logging.LogManager;
import com.javelin.util.logging.LogRecord;
import com.javelin.util.logging.SwingConsoleHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Reports false from getUseGlobalHandlers and keeps its own filter field, so both the handlers
 * that publish and the filter that gates records are the ones set on this instance.
 */
public class PssLogger extends com.javelin.util.logging.Logger implements Logger {
   /**
    * Cycle period handed to every TimeCycleLogRecord built here; 7200000 ms is two hours.
    */
   private long defTime = 7200000L;    // def time

   /**
    * Absolute dictionary path used by every LogResourceTranslator built in getMessage and
    * getMSGTranslation; it stays null when no translation succeeded.
    */
   protected String defDictionaryFileName = null;

   /**
    * Static, so it is shared by all instances: only the first logger created through getLogger
    * strips the manager's global handlers.
    */
   private static boolean m_handlersRemoved = false;
   /**
    * Product data exactly as passed to setProductDataHolder; file handler names and the dictionary
    * path are translated from it.
    */
   private ProductDataHolder m_productData;
   /**
    * Same data after overrides from the current LogContext; this copy, not m_productData, is
    * attached to records.
    */
   private ProductDataHolder m_rootProductRoot;

   private boolean useSubFoldersPerInstance;
   private String loggerAlias;
   private boolean m_loadedFromLocal;

   /**
    * Cached result of I3Time.getOffsetMilliseconds, refreshed by getI3offset.
    */
   protected long i3offset;
   protected InstanceNameTranslator insnameTrans;
   /**
    * Starts at 0, so the first getI3offset call with a current epoch time always refreshes the
    * offset.
    */
   private long LastI3TimeUpdate = 0;

   protected Filter filter;
   /**
    * First logger directory found by updateFileList, with forward slashes; copied into each record
    * and returned by getDefaultLoggerPath, null until a file list was found.
    */
   protected String listFiles = null;
   /**
    * Counts calls to initializeLoggerMinLevel that found fewer than three handlers and were
    * answered without caching; reset() sets it back to 0.
    */
   private byte m_minLevelTriesCount = 0;

   protected PssLogger(String name) {
      this(name, null);
   }

   protected PssLogger(String name, String resourceBundleName) {
      super(name, resourceBundleName);

      // CONFIG is only the starting level; getLogger then tries to apply the manager's configured
      // level.
      setLevel(Level.CONFIG);
   }

   public long getMsgCycle() {
      return defTime;
   }

   /**
    * Affects only records created after the change, since each record receives defTime when it is
    * built.
    */
   public void setMsgCycle(long msgCycle) {
      defTime = msgCycle;
   }

   /***
    *
    * @return the default Dictionary path
    */

   public String getDictionaryPath() {
      return (defDictionaryFileName);
   }      // get Dictionary Path

   /**
    * Expands the path template with the same placeholders as file handler names; if m_productData
    * is still null or the translation throws, the exception is swallowed and the path becomes
    * null.
    */
   void setDictionaryPath(String DictionaryPath) {
      try {
         defDictionaryFileName = new SafeFile(LoggerOperations
            .loggerNameTranslate(getName(), DictionaryPath, m_productData.getServerName(), m_productData.getProductCode(),
                                 m_productData.getProductName(), m_productData
               .getInstallationCode(), m_productData.getInstanceName(), m_productData.getTechnologyCode(),
                                 getUseSubFoldersPerInstance(), getLoggerAlias())).getAbsolutePath();
      }
      catch (Exception ex) {
         defDictionaryFileName = null;
      }
   }

   /**
    * Static method to retrive instance from the logmanager.
    * If the logger does not exist in manager -> create and configure it.
    * If the logger name is null - throw exeption.
    *
    * @param name String
    * @return Logger
    */

   public static com.javelin.util.logging.Logger getLogger(String name) {
      return getLogger(name, null);
   }

   /**
    * Returns whatever the manager already holds under this name, which need not be a PssLogger;
    * only a missing name creates and registers a new PssLogger.
    */
   public static com.javelin.util.logging.Logger getLogger(String name, String resourceBundleName) {
      if (name == null) {
         throw new IllegalArgumentException("Name is null.");
      }

      com.javelin.util.logging.Logger logger = LogManager.getLogManager().getLogger(name);

      if (logger == null) {

         // The flag is checked and set outside the manager lock, and only the removal itself is
         // synchronized on the manager.
         if (!m_handlersRemoved) {
            LogManager manager = LogManager.getLogManager();
            synchronized (manager) {
               manager.removeAllGlobalHandlers();
            }
            m_handlersRemoved = true;
         }
         logger = new PssLogger(name, resourceBundleName);
         // Our setLevel ignores null, so when the manager has no level for this name the
         // constructor's CONFIG stays in force.
         logger.setLevel(LogManager.getLogManager().getLevel(name));

         LogManager.getLogManager().addLogger(logger);
      }
      return logger;
   }                  // get Logger

   /**
    * Returns false regardless of configuration.
    */
   public boolean getUseGlobalHandlers() {
      return (false);
   }                                     // use global handlers

   /**
    * Refreshes the cached offset only when more than 3600000 ms (one hour) passed since the last
    * refresh, e.g. refreshed at T, a call at T+3600000 still gets the cache, one at T+3600001
    * refreshes.
    */
   public long getI3offset(long currentTime) {
      if ((currentTime - LastI3TimeUpdate) > 3600000) {
         LastI3TimeUpdate = currentTime;
         i3offset = I3Time.getOffsetMilliseconds();
      }
      return i3offset;
   }

   /**
    * Entry for a prebuilt record: the level is checked first, then the time and logger name are
    * overwritten so the filter sees final values, and only records that pass get the root product
    * data.
    */
   public void log(PssLogRecord logRecord) {
      if (!isLoggable(logRecord.getLevel())) {
         return;
      }

      logRecord.setMillis(System.currentTimeMillis());
      logRecord.setLoggerName(getName());
      if (getFilter() != null) {
         if (!getFilter().isLoggable(logRecord)) {
            return;
         }
      }
      logRecord.setProductDataHolder(m_rootProductRoot);

      logEntry(logRecord);
   }

   /**
    * Synchronized on the logger, so records from different threads reach the handlers one at a
    * time; the thread "ID" stored is the Thread object's hashCode, not its thread id.
    */
   synchronized private void logEntry(PssLogRecord logRecord) {
      logRecord.setThreadID(Thread.currentThread().hashCode());
      logRecord.setThreadName(Thread.currentThread().getName());
      // The offset is chosen by the record's own millis, which every caller set just before, so
      // the hourly refresh follows log traffic.
      logRecord.addI3commonTimeOffset(getI3offset(logRecord.getMillis()));
      logRecord.setFileList(listFiles);
      logRecord.setResourceBundle(getResourceBundle());

      // Each handler receives the same record object; any level or filter decision after this
      // point belongs to the handler.
      Handler[] handlers = getHandlers();
      for (int i = 0; i < handlers.length; i++) {
         handlers[i].publish(logRecord);
      }
   }

   /**
    * Builds a TimeCycleLogRecord when there are no parameters and a plain PssLogRecord carrying
    * them otherwise, so only parameterless messages take the msgCycle period.
    */
   protected void log(Level level, String sourceClass, String sourceMethod,
      String msg, Object[] params, Throwable thrown, String bundleName) {

      if (!isLoggable(level)) {
         return;
      }
      PssLogRecord logRecord;
      if (params == null) {
         logRecord = new TimeCycleLogRecord(level, msg, defTime);
      }
      else {
         logRecord = new PssLogRecord(level, msg);
         logRecord.setParameters(params);
      }

      logRecord.setMillis(System.currentTimeMillis());
      logRecord.setLoggerName(getName());
      // The filter runs before source and product data are filled, so it can only judge level,
      // message, time and logger name.
      if (getFilter() != null) {
         if (!getFilter().isLoggable(logRecord)) {
            return;
         }
      }
      // When both source class and method are supplied they are used as given and the throwable is
      // not attached to the record; it is attached only in the branch that derives the source.
      if (sourceClass != null && sourceMethod != null) {
         logRecord.setSourceClassName(sourceClass);
         logRecord.setSourceMethodName(sourceMethod);
      }
      else {
         if (thrown == null) {
            // A fresh Exception captures the current call stack; filtering skips frames of the
            // library Logger and this package so that the first caller outside the logging code is
            // reported.
            setSource(logRecord, new Exception(), true);
         }
         else {
            // With a real throwable the source is taken from where it was thrown instead of from
            // where it was logged.
            setSource(logRecord, thrown, false);
         }
         logRecord.setThrown(thrown);
      }
      logRecord.setProductDataHolder(m_rootProductRoot);
      logEntry(logRecord);
   }

   /**
    * Each level-named helper below passes nulls for source class, method and bundle, so the source
    * is always derived from the stack; those with a String id reach the nine-argument log, those
    * with a LogResource the seven-argument one, and both end in logPrint.
    */
   public void finest(String msgId, String msg, Object[] msgParams) {
      log(Level.FINEST, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void finest(LogResource msgResourceLoader) {
      log(Level.FINEST, null, null, msgResourceLoader, null, null, null);
   }

   /**
    * "-1" is passed as the message id whenever the caller gives only text.
    */
   synchronized public void finest(String msg) {
      log(Level.FINEST, null, null, "-1", msg, null, null, null, null);
   }

   public void finest(String msg, Throwable thrown) {
      log(Level.FINEST, null, null, "-1", msg, null, null, thrown, null);
   }

   public void finest(String msg, Object[] params) {
      log(Level.FINEST, null, null, "-1", msg, null, params, null, null);
   }

   public void finer(String msgId, String msg, Object[] msgParams) {
      log(Level.FINER, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void finer(LogResource msgResourceLoader) {
      log(Level.FINER, null, null, msgResourceLoader, null, null, null);
   }

   synchronized public void finer(String msg) {
      log(Level.FINER, null, null, "-1", msg, null, null, null, null);
   }

   public void finer(String msg, Throwable thrown) {
      log(Level.FINER, null, null, "-1", msg, null, null, thrown, null);
   }

   public void finer(String msg, Object[] params) {
      log(Level.FINER, null, null, "-1", msg, null, params, null, null);
   }

   public void fine(String msgId, String msg, Object[] msgParams) {
      log(Level.FINE, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void fine(LogResource msgResourceLoader) {
      log(Level.FINE, null, null, msgResourceLoader, null, null, null);
   }

   synchronized public void fine(String msg) {
      log(Level.FINE, null, null, "-1", msg, null, null, null, null);
   }

   public void fine(String msg, Object[] params) {
      log(Level.FINE, null, null, "-1", msg, null, params, null, null);
   }

   /**
    * Takes resource id, parameters and text from the exception itself and attaches it, so its
    * frames decide the reported source.
    */
   public void fine(PssInternalException thrown) {
      log(Level.FINE, null, null, thrown.getLogResource(), thrown.getMessage(),
          thrown.getLogResourceParms(), null, thrown, null);
   }

   public void fine(String msg, Throwable thrown) {
      log(Level.FINE, null, null, "-1", msg, null, null, thrown, null);
   }

   /**
    * The throwable must not be null, since its message is read before logging; the callback runs
    * only after the record has been handed to the handlers.
    */
   public void fine(LogCallBackMethod logCallBackMethod, String msgId,
                    Throwable thrown) {
      log(Level.FINE, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
      logCallBackMethod.doWork();
   }

   public void config(LogResource msgResourceLoader) {
      log(Level.CONFIG, null, null, msgResourceLoader, null, null, null);
   }

   public void config(String msgId, String msg, Object[] msgParams) {
      log(Level.CONFIG, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void config(String msgId, String msg, Object[] msgParams, Throwable thrown) {
      log(Level.CONFIG, null, null, msgId, msg, msgParams, null, thrown,null);
   }

   public void config(String msgId, String msg, Object[] msgParams, Object[] params) {
      log(Level.CONFIG, null, null, msgId, msg, msgParams, params, null, null);
   }

   public void config(PssInternalException thrown) {
      log(Level.CONFIG, null, null, thrown.getLogResource(), thrown.getMessage(),
          thrown.getLogResourceParms(), null, thrown, null);
   }

   public void config(String msgId, Throwable thrown) {
      log(Level.CONFIG, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
   }

   public void info(LogResource msgResourceLoader) {
      log(Level.INFO, null, null, msgResourceLoader, null, null, null);
   }

   public void info(String msgId, String msg, Object[] msgParams) {
      log(Level.INFO, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void info(String msgId, String msg, Object[] msgParams, Throwable thrown) {
      log(Level.INFO, null, null, msgId, msg, msgParams, null, thrown, null);
   }

   public void info(String msgId, String msg, Object[] msgParams, Object[] params) {
      log(Level.INFO, null, null, msgId, msg, msgParams, params, null, null);
   }

   public void info(PssInternalException thrown) {
      log(Level.INFO, null, null, thrown.getLogResource(), thrown.getMessage(),
          thrown.getLogResourceParms(), null, thrown, null);
   }

   public void info(String msgId, Throwable thrown) {
      log(Level.INFO, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
   }

   public void info(LogCallBackMethod logCallBackMethod, String msgId,
                    Throwable thrown) {
      log(Level.INFO, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
      logCallBackMethod.doWork();
   }

   public void warning(String msgId, String msg, Object[] msgParams) {
      log(Level.WARNING, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void warning(LogResource msgResourceLoader) {
      log(Level.WARNING, null, null, msgResourceLoader, null, null, null);
   }

   public void warning(String msgId, String msg, Object[] msgParams, Throwable thrown) {
      log(Level.WARNING, null, null, msgId, msg, msgParams, null, thrown,null);
   }

   public void warning(String msgId, String msg, Object[] msgParams, Object[] params) {
      log(Level.WARNING, null, null, msgId, msg, msgParams, params, null, null);
   }

   public void warning(PssInternalException thrown) {
      log(Level.WARNING, null, null, thrown.getLogResource(),
          thrown.getMessage(),
          thrown.getLogResourceParms(), null, thrown, null);
   }

   public void warning(String msgId, Throwable thrown) {
      log(Level.WARNING, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
   }

   public void warning(LogCallBackMethod logCallBackMethod, String msgId,
                       Throwable thrown) {
      log(Level.WARNING, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
      logCallBackMethod.doWork();
   }

   public void severe(LogResource msgResourceLoader) {
      log(Level.SEVERE, null, null, msgResourceLoader, null, null, null);
   }

   public void severe(String msgId, String msg, Object[] msgParams) {
      log(Level.SEVERE, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void severe(String msgId, String msg, Object[] msgParams, Throwable thrown) {
      log(Level.SEVERE, null, null, msgId, msg, msgParams, null, thrown,null);
   }

   public void severe(PssInternalException thrown) {
      log(Level.SEVERE, null, null, thrown.getLogResource(),
          thrown.getMessage(),
          thrown.getLogResourceParms(), null, thrown, null);
   }

   /**
    * Logs at SEVERE, then runs the callback, in the same order as the other callback variants.
    */
   public void server(LogCallBackMethod logCallBackMethod, String msgId,
                      Throwable thrown) {
      log(Level.SEVERE, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
      logCallBackMethod.doWork();
   }

   public void severe(String msgId, Throwable thrown) {
      log(Level.SEVERE, null, null, msgId, thrown.getMessage(), null, null,
          thrown, null);
   }

   public void severe(String msgId, String msg, Object[] msgParams,
                      Object[] params) {
      log(Level.SEVERE, null, null, msgId, msg, msgParams, params, null, null);
   }

   /**
    * The log and logObjects overloads that follow only rearrange arguments into the nine-argument
    * log or the sixteen-argument log; the ones that carry product fields or useFilter take the
    * sixteen-argument path.
    */
   public void log(Level level, String msgId, String msg, Object[] msgParams) {
      log(level, null, null, msgId, msg, msgParams, null, null, null);
   }

   public void log(Level level, String msgId, String msg,
                   Object[] msgParams, Object[] params) {
      log(level, null, null, msgId, msg, msgParams, params, null, null);
   }

   public void log(Level level, String msgId) {
      log(level, null, null, msgId, null, null, null, null, null);
   }

   public void logObjects(Level level, String msgId, Object[] params) {
      log(level, null, null, msgId, null, null, params, null, null);
   }

   public void log(Level level, String msgId, Throwable thrown) {
      log(level, null, null, msgId, null, null, null, thrown, null);
   }

   public void logObjects(Level level, String msgId, Object[] msgParams,
                          Object[] params) {
      log(level, null, null, msgId, null, msgParams, params, null, null);
   }

   public void log(Level level, String msgId, Object[] msgParams, Throwable thrown) {
      log(level, null, null, msgId, null, msgParams, null, thrown,null);
   }

   public void log(Level level, String msgId, String msg,
                   Object[] msgParams, Object[] params, Throwable thrown) {
      log(level, null, null, msgId, msg, msgParams, params, thrown, null);
   }

   /**
    * Goes through the sixteen-argument log, so null product fields are later filled from the root
    * product data.
    */
   public void log(Level level, String msgId, String msg, Object[] msgParams,
                   Object[] params, String moreData, String serverName,
                   String productCode,
                   String installationCode, String instanceName,
                   String technologyCode, Throwable thrown,
                   boolean useFilter) {
      log(level, null, null, msgId, msg, msgParams, params, thrown,
          null, moreData, serverName, productCode, installationCode,
          instanceName, technologyCode, useFilter);
   }

   public void log(Level level, String msgId, Object[] msgParams) {
      log(level, null, null, msgId, null, msgParams, null, null, null);
   }

   public void log(Level level, String msgId, String msg,
                   Object[] msgParams, Object[] params, String moreData,
                   String serverName,
                   String productCode,
                   String installationCode, String instanceName,
                   String technologyCode, boolean useFilter) {
      log(level, null, null, msgId, msg, msgParams, params,
          null, null, moreData,
          serverName, productCode, installationCode, instanceName,
          technologyCode, useFilter);
   }

   /**
    * With a translator set, the instance id is turned into both the server name and the instance
    * name; without one both are passed as null and then filled from the root product data.
    */
   public void log(Level level, String msgId, String msg,
                   Object[] msgParams, Object[] params, String moreData,
                   String productCode, String installationCode, int instanceId,
                   String technologyCode, boolean useFilter) {
      // resolve server and instance names from the instance id when a translator is set
      if (insnameTrans != null) {
         log(level, msgId, msg, msgParams, params, moreData,
             insnameTrans.getServerNameByInstanceID(instanceId),
             productCode, installationCode,
             insnameTrans.getInstanceNameByID(instanceId), technologyCode,
             useFilter);
      }
      else {
         log(level, msgId, msg, msgParams, params, moreData, null, productCode,
             installationCode, null, technologyCode, useFilter);
      }
   }

   /**
    * Unlike getMessage, this returns the translated text right away instead of a LogResource to be
    * resolved later.
    */
   public String getMSGTranslation(String msgId, String msg,
                                   Object[] msgParams) {
      return (new LogResourceTranslator(defDictionaryFileName, msgId, msg,
                                        msgParams).getMessage());
   }

   public void log(Level level, LogResource msgResourceLoader,
                   Object[] params, String moreData,
                   String serverName, String productCode,
                   String installationCode, String instanceName,
                   String technologyCode, boolean useFilter) {
      log(level, null, null, msgResourceLoader, params, null, null, moreData,
          serverName, productCode, installationCode, instanceName,
          technologyCode, useFilter);
   }

   public void log(Level level, String msgId, String msg, Object[] msgParams,
                   Throwable thrown) {
      log(level, null, null, msgId, msg, msgParams, null, thrown, null);
   }

   public void log(Level level, LogResource msgResourceLoader) {
      log(level, null, null, msgResourceLoader, null, null, null);
   }

   public void log(Level level, LogResource msgResourceLoader, Object[] params) {
      log(level, null, null, msgResourceLoader, params, null, null);
   }

   public void log(Level level, LogResource msgResourceLoader, Throwable thrown) {
      log(level, null, null, msgResourceLoader, null, thrown, null);
   }

   /**
    * Core of the product-aware path: it chooses the record type by whether params is null, sets
    * useFilter before the filter sees the record, and fills each null product field from
    * m_rootProductRoot, which must already be set.
    */
   protected void log(Level level, String sourceClass, String sourceMethod,
                      LogResource msgResourceLoader, Object[] params,
                      Throwable thrown, String bundleName,
                      String moreData, String serverName, String productCode,
                      String installationCode, String instanceName,
                      String technologyCode, boolean useFilter) {
      if (!isLoggable(level)) {
         return;
      }
      PssLogRecord logRecord;
      if (params == null) {
         logRecord = new TimeCycleLogRecord(level, msgResourceLoader, defTime);
      }
      else {
         logRecord = new PssLogRecord(level, msgResourceLoader);
         logRecord.setParameters(params);
      }
      logRecord.setMillis(System.currentTimeMillis());
      logRecord.setLoggerName(getName());
      // Stored on the record before the filter call so the filter can read it.
      logRecord.setUseFilter(useFilter);

      if (getFilter() != null) {
         if (!getFilter().isLoggable(logRecord)) {
            return;
         }
      }

      if (moreData != null) {
         logRecord.setMore(moreData);
      }
      // Fallbacks apply field by field, e.g. passing only a productCode keeps it and takes server,
      // installation, instance and technology from the root data.
      if (serverName == null) {
         serverName = m_rootProductRoot.getServerName();
      }
      if (productCode == null) {
         productCode = m_rootProductRoot.getProductCode();
      }
      if (installationCode == null) {
         installationCode = m_rootProductRoot.getInstallationCode();
      }
      if (instanceName == null) {
         instanceName = m_rootProductRoot.getInstanceName();
      }
      if (technologyCode == null) {
         technologyCode = m_rootProductRoot.getTechnologyCode();
      }

      // The local server name always comes from the root data; callers have no way to override it
      // here.
      logRecord.setProductDataHolder(serverName,
                                     m_rootProductRoot.getLocalServerName(),
                                     productCode, installationCode,
                                     instanceName, technologyCode);

      // Same source rule as in the String variant: explicit class and method win, otherwise the
      // stack is searched and the throwable is attached.
      if (sourceClass != null && sourceMethod != null) {
         logRecord.setSourceClassName(sourceClass);
         logRecord.setSourceMethodName(sourceMethod);
      }
      else {
         if (thrown == null) {
            setSource(logRecord, new Exception(), true);
         }
         else {
            setSource(logRecord, thrown, false);
         }
         logRecord.setThrown(thrown);
      }
      logEntry(logRecord);
   }

   /**
    * Wraps id, text and parameters into a LogResource through getMessage; the level is checked
    * first so no translator is built for a message that will be dropped.
    */
   protected void log(Level level, String sourceClass, String sourceMethod,
                      String msgID, String message, Object[] msgParams,
                      Object[] params, Throwable thrown, String bundleName,
                      String moreData, String serverName, String productCode,
                      String installationCode, String instanceName,
                      String technologyCode, boolean useFilter) {
      if (!isLoggable(level)) {
         return;
      }
      log(level, sourceClass, sourceMethod, getMessage(msgID, message, msgParams),
          params, thrown, bundleName, moreData, serverName, productCode,
          installationCode, instanceName, technologyCode, useFilter);
   }

   /**
    * Public entry for the level-named helpers; the level check also skips building the LogResource
    * when the message would be dropped.
    */
   public void log(Level level, String sourceClass, String sourceMethod,
                   String msgID, String message, Object[] msgParams,
                   Object[] params, Throwable thrown, String bundleName) {

      if (!isLoggable(level)) {
         return;
      }
      logPrint(level, sourceClass, sourceMethod,
               getMessage(msgID, message, msgParams), params,
               thrown, bundleName);
   }

   protected void log(Level level, String sourceClass, String sourceMethod,
                      LogResource lrMsg, Object[] params, Throwable thrown,
                      String bundleName) {
      if (!isLoggable(level)) {
         return;
      }
      // Goes straight to logPrint without a LogResource wrapper, since the caller already supplied
      // one.
      logPrint(level, sourceClass, sourceMethod, lrMsg, params, thrown,
               bundleName);
   }

   /**
    * Always builds a TimeCycleLogRecord, even when parameters are given, and attaches the
    * throwable before the filter runs so the filter can inspect it; the root product data is
    * attached as a whole.
    */
   synchronized protected void logPrint(Level level, String sourceClass,
                                        String sourceMethod, LogResource lrMsg,
                                        Object[] params, Throwable thrown,
                                        String bundleName) {
      PssLogRecord logRecord;
      logRecord = new TimeCycleLogRecord(level, lrMsg, defTime);
      // Parameters are set even when null, overwriting any the record may have taken from
      // construction.
      logRecord.setParameters(params);
      logRecord.setMillis(System.currentTimeMillis());
      logRecord.setLoggerName(getName());
      if (thrown != null) {
         logRecord.setThrown(thrown);
      }
      if (getFilter() != null) {
         if (!getFilter().isLoggable(logRecord)) {
            return;
         }
      }

      if (sourceClass != null && sourceMethod != null) {
         logRecord.setSourceClassName(sourceClass);
         logRecord.setSourceMethodName(sourceMethod);
      }
      else {
         if (thrown == null) {
            setSource(logRecord, new Exception(), true);
         }
         else {
            setSource(logRecord, thrown, false);
         }
      }
      logRecord.setProductDataHolder(m_rootProductRoot);
      logEntry(logRecord);
   }

   /**
    * Sets source class and method from the throwable's stack: first by scanning StackTraceElement
    * frames, and if that finds no frame or throws, by parsing the printed stack trace text.
    */
   protected void setSource(LogRecord logRecord, Throwable throwable,
                            boolean filterLogger) {
      final String myPackage = "com.sydalia.shared.util.logger";
      try {
         StackTraceElement st[] = throwable.getStackTrace();
         for (int i = 0; i < st.length; i++) {
            if (filterLogger) {
               // A contains check, so any class whose name includes the library Logger's name is
               // skipped as well.
               if ((st[i].getClassName().indexOf("com.javelin.util.logging.Logger") < 0)
                   && (st[i].getClassName().indexOf(myPackage) < 0)) {
                  logRecord.setSourceClassName(st[i].getClassName());
                  logRecord.setSourceMethodName(st[i].getMethodName());
                  return;
               }
            }
            else {
               // With a real Throwable the source is the first frame in a com.sydalia class, so
               // that the origin reported is inside the product rather than inside a library that
               // threw.
               if (st[i].getClassName().startsWith("com.sydalia")) {
                  logRecord.setSourceClassName(st[i].getClassName());
                  logRecord.setSourceMethodName(st[i].getMethodName());
                  return;
               }
            }
         }
         // When no frame matched the rule, the top frame is used; an empty stack falls through to
         // text parsing.
         if (st.length >= 1) {
            logRecord.setSourceClassName( (st[0]).getClassName());
            logRecord.setSourceMethodName( (st[0]).getMethodName());
            return;
         }
      }
      catch (Exception ex) {
      }                        /// ignore all exceptions, fall back to parsing the printed stack trace
      // Text fallback: the printed trace is read line by line and the first usable "at" line gives
      // class and method.
      try {

         StringWriter stringWriter = new StringWriter();
         throwable.printStackTrace(new PrintWriter(stringWriter));
         BufferedReader reader = new BufferedReader(new StringReader(
            stringWriter.toString()));
         String msg = throwable.toString();
         if (msg != null) {
            // The printed trace begins with throwable.toString(); skipping that many characters
            // and then reading the rest of the line discards the header so the loop sees only
            // frame lines.
            reader.skip(msg.length());
         }
         reader.readLine();

         String line = null;
         while ( (line = reader.readLine()) != null) {
            // Uses > 0 because frame lines start with a tab, so a match of this class's name is
            // never at index 0.
            if (line.indexOf(this.getClass().getName()) > 0) {
               continue;
            }
            int openSIndex = line.indexOf('(');
            if (openSIndex <= 0) {
               continue;
            }
            // Cuts at the last '(' to drop the file and line part, e.g. "\tat
            // com.x.Foo.bar(Foo.java:10)" becomes "\tat com.x.Foo.bar".
            String source = line.substring(0, line.lastIndexOf('('));
            if (filterLogger) {
               if ( (source.indexOf("com.javelin.util.logging.Logger") >= 0)
                   || (source.indexOf(myPackage) >= 0)) {
                  continue;
               }
            }
            int atStrIndex = source.indexOf("at ");
            int dotIndex = source.lastIndexOf('.');
            // Continuing the example, "at " is at 1 and the last dot before "bar", giving class
            // "com.x.Foo" and method "bar"; lines without both parts are skipped.
            if (atStrIndex >= 0 && atStrIndex + 3 < source.length()
                && dotIndex >= 0 && dotIndex + 1 < source.length()) {
               logRecord.setSourceClassName(source.substring(atStrIndex + 3, dotIndex));
               logRecord.setSourceMethodName(source.substring(dotIndex + 1));
               return;
            }
         }                           // while
      }
      catch (Exception e) {
         // Any parsing failure is printed to standard error and leaves the source fields as they
         // were.
         e.printStackTrace();
      }
   }                    // set source

   public void setUseSubFoldersPerInstance(boolean _useSubFoldersPerInstance) {
      useSubFoldersPerInstance = _useSubFoldersPerInstance;
   }

   public boolean getUseSubFoldersPerInstance() {
      return (useSubFoldersPerInstance);
   }

   public void setLoggerAlias(String _loggerAlias) {
      loggerAlias = _loggerAlias;
   }

   public String getLoggerAlias() {
      return (loggerAlias);
   }

   public void setInstanceTranslater(InstanceNameTranslator _insnameTrans) {
      insnameTrans = _insnameTrans;
   }

   public void setLoadedFromLocal(boolean Local) {
      m_loadedFromLocal = Local;
   }

   public boolean isLoadedFromLocal() {
      return (m_loadedFromLocal);
   }

   /**
    * Only the first directory reported by LogService is kept; an empty list leaves listFiles
    * unchanged and any exception is swallowed.
    */
   private void updateFileList() {
      try {
         Object[] objTmp = LogService.getLoggerDirectories(this).toArray();
         if (objTmp.length > 0) {
            listFiles = (String) objTmp[0];
            if (listFiles != null) {
               // Normalizes separators, e.g. "logs\app" becomes "logs/app".
               listFiles = listFiles.replace('\\', '/');
            }
         }
      }
      catch (Exception ex) {
      }                      } // Update the file list

   /**
    * Keeps the given values in m_productData and derives m_rootProductRoot, which is attached to
    * records; without a LogContext both hold the same object.
    */
   public void setProductDataHolder(String Servername, String localServerName,
                                    String ProductCode, String InstallationCode,
                                    String InstanceName, String TechnologyCode) {
      m_productData = new ProductDataHolder(Servername, localServerName,
                                            ProductCode, InstallationCode,
                                            InstanceName, TechnologyCode);
      LogContext thrGrp = LogContext.getLogContext();
      if (thrGrp == null) {
         m_rootProductRoot = m_productData;
      }
      else {
         // Each non-null context value overrides the argument field by field; the server and local
         // server names are never taken from the context.
         if (thrGrp.getProductCode() != null) {
            ProductCode = thrGrp.getProductCode();
         }
         if (thrGrp.getInstallationCode() != null) {
            InstallationCode = thrGrp.getInstallationCode();
         }
         if (thrGrp.getInstanceName() != null) {
            InstanceName = thrGrp.getInstanceName();
         }
         if (thrGrp.getTechnologyCode() != null) {
            TechnologyCode = thrGrp.getTechnologyCode();
         }
         m_rootProductRoot = new ProductDataHolder(Servername, localServerName,
            ProductCode, InstallationCode, InstanceName, TechnologyCode);
      }
   }

   public ProductDataHolder getProductDataHolder() {
      return (m_productData);
   }

   /**
    * Builds a LogResourceTranslator with the dictionary path current at the time of the call.
    */
   public LogResource getMessage(String msgID, String message,
                                 Object[] parameters) {
      return ((LogResource)new LogResourceTranslator(defDictionaryFileName, msgID, message,
                                             parameters));
   }

   /**
    * The threshold for a logger name is the higher of its logger level and its lowest handler
    * level, e.g. handlers at intValues 500 and 800 with the logger at 700 give 700, so a message
    * at 800 is enabled and one at 600 is not.
    */
   public boolean isLoggerLevelEnabled(Level msglevel) {
      Level minLoggerLevel = LoggerUpdate.m_loggerMinLevels.get(
         getName());
      // A missing map entry means nothing was cached yet, which also happens on each of the first
      // uncached tries in initializeLoggerMinLevel.
      if (minLoggerLevel == null) { // logger not initialized yet
         minLoggerLevel = initializeLoggerMinLevel();
      }

      boolean result = (minLoggerLevel.intValue() <= msglevel.intValue());

      return result;
   }

   /**
    * Computes and caches the threshold used by isLoggerLevelEnabled; the early exits below return
    * the logger level without caching, so the next call tries again.
    */
   private Level initializeLoggerMinLevel() {
      Level loggerMinLevel = Level.OFF;

      try { // get min level between logger and logger handlers
         Handler[] handlers = getHandlers();
         // Fewer than three handlers is read as configuration still in progress; the first three
         // such calls answer with the logger level alone.
         if (handlers == null || handlers.length < 3) { // handlers not all set yet
           if (m_minLevelTriesCount < 3) {
             m_minLevelTriesCount++;
             // no min check in the first tries
             return new Level(getLevel());
           }

           // After three tries it waits one second once and then works with whatever handlers
           // exist.
           EnhancedTime.sleep(1000);
         }

         for (int i = 0; i < handlers.length; i++) {
            if (handlers[i] != null) {
               if (handlers[i].getLevel().intValue() < loggerMinLevel.intValue()) {
                  loggerMinLevel = new Level(handlers[i].getLevel());
               }
            }
         }
      }
      catch (RuntimeException e) {
         return new Level(getLevel());
      }

      if (getLevel().intValue() > loggerMinLevel.intValue()) { // logger level higher than the handlers' minimum wins
         loggerMinLevel = new Level(getLevel());
      }
      // Once cached, later handler changes do not alter the result for this name while the entry
      // remains in the map.
      LoggerUpdate.m_loggerMinLevels.put(getName(), loggerMinLevel);

      return loggerMinLevel;
   }

   /**
    * Also clears the manager's global handlers, and closes each handler of this logger after
    * removing it.
    */
   void removeAllHandlers() {
      Handler[] handlers;
      LogManager.getLogManager().removeAllGlobalHandlers();

      handlers = this.getHandlers();
      for (int i = 0; i < handlers.length; i++) {
         removeHandler(handlers[i]);
         handlers[i].close();
      }
   }

   /**
    * Applies one logger's XML settings; the "level" default is the current level's text, so an
    * absent value keeps the level, and an absent "resource" resets the dictionary path to null.
    */
   void update(Element loggerProperty) {
      String value = getLevel().toString();

      setLevel(Level.parse(getValue("level", value, loggerProperty)));
      setDictionaryPath(getValue("resource", null, loggerProperty));

      if (loggerProperty == null) {
         return;
      }
      Element elTmpHandlers = loggerProperty.getChild("handlers");
      // Without a "handlers" child the update stops here, so existing handlers, the filter and the
      // file list stay as they were.
      if (elTmpHandlers == null) {
         return;
      }
      initHandlers(elTmpHandlers);
      // Replaces the filter on every update that reaches this line; an absent or unknown filter
      // name clears it.
      setFilter(getFilter(getValue("filter", null, loggerProperty)));
      updateFileList();
   }

   /**
    * Null is ignored so a missing configured level cannot wipe the current one.
    */
   synchronized public void setLevel(com.javelin.util.logging.Level level) {
      if (level == null) {
         return;
      }
      super.setLevel(level);
   }

   /**
    * Removes and closes every existing handler before building new ones, so the handler set always
    * comes entirely from the given element.
    */
   private void initHandlers(Element handlers) {
      synchronized (this) {
         removeAllHandlers();

         if (handlers == null) {
            return;
         }
         initConsolHandlers(handlers.getChildren("console"));
         initFileHandlers(handlers.getChildren("file"));
         initSwingHandlers(handlers.getChildren("swing"));
      }
   }

   /**
    * One ConsoleHandler per "console" child; formatter defaults to the library SimpleFormatter,
    * level to CONFIG, and an unknown filter name leaves it without a filter.
    */
   private void initConsolHandlers(List elementList) {
      if ( (elementList == null) || (elementList.size() == 0)) {
         return;
      }
      for (Iterator it = elementList.iterator(); it.hasNext(); ) {
         Element elTmp = (Element) it.next();
         Handler handler = new ConsoleHandler();
         handler.setFormatter(loadFormatter(getValue("formatter",
                 "com.javelin.util.logging.SimpleFormatter", elTmp)));
         handler.setLevel(Level.parse(getValue("level",
                                               Level.CONFIG.toString(), elTmp)));
         handler.setFilter(getFilter(getValue("filter", null, elTmp)));
         addHandler(handler);
      }
   }

   /**
    * One SwingConsoleHandler per "swing" child, built with its formatter; defaults are
    * RegularFormatter and CONFIG.
    */
   private void initSwingHandlers(List elementList) {
      if ( (elementList == null) || (elementList.size() == 0)) {
         return;
      }
      for (Iterator it = elementList.iterator(); it.hasNext(); ) {
         Element elTmp = (Element) it.next();
         SwingConsoleHandler handler = new SwingConsoleHandler(loadFormatter(getValue(
            "formatter", "com.javelin.util.logging.RegularFormatter", elTmp)));
         handler.setLevel(Level.parse(getValue("level",
                                               Level.CONFIG.toString(), elTmp)));
         handler.setFilter(getFilter(getValue("filter", null, elTmp)));
         addHandler(handler);
      }
   }

   /**
    * One file handler per "file" child; the name template defaults to "%r/logs/%l.log" and is
    * expanded with product data, level defaults to ALL, max-size to 500000 and count to 0.
    */
   private void initFileHandlers(List elementList) {
      if ( (elementList == null) || (elementList.size() == 0)) {
         return;
      }
      for (Iterator it = elementList.iterator(); it.hasNext(); ) {
         Element elTmp = (Element) it.next();

         try {
            // Without product data the method returns, so this and all later file elements are
            // skipped, not just the current one.
            if (m_productData == null) {
               return;
            }
            Handler handler = LoggerOperations.createFileHandler(
               LoggerOperations.loggerNameTranslate(getName(),
                  getValue("name", "%r/logs/%l.log", elTmp),
                  m_productData.getServerName(), m_productData.getProductCode(),
                  m_productData.getProductName(), m_productData.getInstallationCode(),
                  m_productData.getInstanceName(), m_productData.getTechnologyCode(),
                  useSubFoldersPerInstance, loggerAlias),
               Level.parse(getValue("level", Level.ALL.toString(), elTmp)),
               Integer.parseInt(getValue("max-size", "500000", elTmp)),
               Integer.parseInt(getValue("count", "0", elTmp)));
            handler.setFormatter(loadFormatter(getValue("formatter",
               "com.javelin.util.logging.RegularFormatter", elTmp)));
            handler.setFilter(getFilter(getValue("filter", null, elTmp)));
            addHandler(handler);
         }
         catch (IOException ioe) {
            // On an I/O failure a console handler is added first so the SEVERE report below has
            // somewhere to go; the loop then continues with the next element.
            createEmergencyConsoleHandler();
            log(Level.SEVERE, "-1",
                "Can't create file handler for logger:" + getName(), null, ioe);
         }
      }
   }

   /**
    * Adds at most one emergency handler: an existing ConsoleHandler, configured or emergency,
    * suppresses another.
    */
   private void createEmergencyConsoleHandler() {
      if (!isLoggerHaveConsoleHandler()) {
         Handler handler = LoggerOperations.createConsolHandler(Level.ALL);
         handler.setFormatter(LoggerOperations.getFormatter(true));
         addHandler(handler);
      }
   }

   private boolean isLoggerHaveConsoleHandler() {
      Handler[] handlers = getHandlers();
      for (int i = 0; i < handlers.length; i++) {
         if (handlers[i] instanceof ConsoleHandler) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns the trimmed text of the named child, or the default when the element is null or the
    * child is missing or blank.
    */
   private String getValue(String name, String defaultStr,
                           Element rootElement) {
      if (rootElement == null) {
         return defaultStr;
      }
      String elementData = rootElement.getChildTextTrim(name);
      if ( (elementData == null) || (elementData.equals(""))) {
         elementData = defaultStr;
      }
      return elementData;
   }

   /**
    * Matches the name case-insensitively against four known filter names and creates a new
    * instance on each call; any other name yields null.
    */
   private Filter getFilter(String filterName) {
      if (filterName != null) {
         if (EnhancedString.lower(filterName).equals(EnhancedString.lower(
            "DuplicateMessageFilter"))) {
            return new DuplicateMessageFilter();
         }
         else if (EnhancedString.lower(filterName).equals(EnhancedString.lower(
            "DuplicateErrorMessageFilter"))) {
            return (new DuplicateErrorMessageFilter());
         }
         else if (EnhancedString.lower(filterName).equals(EnhancedString.lower(
            "ResourceIDFilter"))) {
            return new ResourceIDFilter();
         }
         if (EnhancedString.lower(filterName).equals(EnhancedString.lower(
            "DuplicateErrorMessageFilterWitnParams"))) {
            return (new DuplicateErrorMessageFilterWitnParams());
         }
      }
      return null;
   }

   /**
    * Falls back to TraceFormatter when creation fails; a class that exists but is not a Formatter
    * fails at the cast instead.
    */
   private Formatter loadFormatter(String name) {
      Formatter fr = (Formatter)runObject(name);
      if (fr != null) {
         return fr;
      }
      return new TraceFormatter();
   }

   /**
    * The three formatters of this package are built directly; any other name is loaded by
    * reflection with its no-argument constructor, and every failure is printed to standard error
    * and returns null.
    */
   private Object runObject(String name) {
      Class clazz;

      if (name.equals(com.sydalia.shared.util.logger.TraceFormatter.class.getName())) {
         return (new TraceFormatter());
      }
      if (name.equals(com.sydalia.shared.util.logger.EventFormatter.class.getName())) {
         return (new com.sydalia.shared.util.logger.EventFormatter());
      }
      if (name.equals(com.sydalia.shared.util.logger.LogFormatter.class.getName())) {
         return (new com.sydalia.shared.util.logger.LogFormatter());
      }

      try {
         clazz = Class.forName(name);
         return (clazz.newInstance());
      }
      catch (Throwable e) {
         System.err.println("error creating new instance for class " + name);
         e.printStackTrace(System.err);
         System.err.flush();
      }
      return null;
   }


   /**
    * The filter stored here is the one the log methods consult before building the rest of a
    * record.
    */
   public Filter getFilter() {
      return filter;
   }

   public void setFilter(Filter newFilter) {
      filter = newFilter;
   }

   /**
    * Null until update found at least one logger directory.
    */
   public String getDefaultLoggerPath() {
      return listFiles;
   }

   /**
    * Gives initializeLoggerMinLevel three uncached tries again; an entry already cached in
    * LoggerUpdate.m_loggerMinLevels is left as it is.
    */
   public void reset() {
     m_minLevelTriesCount = 0;
   }
}
