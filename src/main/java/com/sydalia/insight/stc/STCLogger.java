/*
 * Wraps LogService loggers so that each message can go to a per-name local logger, a process-wide
 * total logger, or both. A static block fixes the global settings once through
 * setLoggerDefinitions and pre-builds four named instances that getLogger looks up. Each
 * constructor reads those static settings to load its local logger and, on first use, the shared
 * total logger. The level methods turn their arguments into a message ID, text and parameter array
 * and pass them to log. log builds one record that carries a two-hour time cycle and the caller's
 * location, then writes it to every logger that exists.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.PssLogRecord;
import com.sydalia.shared.util.logger.TimeCycleLogRecord;

import java.util.HashMap;

public class STCLogger {

    private static final String EXCEPTION_MSG_ID = "9550401";
    /**
     * Local logger for this instance. It stays null when useLocalLogger is false or when the
     * constructor returned early because a product, installation or technology code was missing.
     */
    Logger logger;
    /**
     * Shared by all instances and loaded at most once, by the first constructor that runs while
     * totalLoggerName is set and useOneFileForAllLoggers is false.
     */
    static Logger totalLogger;
    private static String productCode;
    private static String installationCode;
    private static String technologyCode;
    private static boolean useSubFoldersPerInstance;
    private static boolean useOneFileForAllLoggers;
    /**
     * Name of the total logger and its file. It may be null only when useLocalLogger is true.
     */
    private static String totalLoggerName;
    private static String localLogsPrefix;
    private static boolean useLocalLogger;

    /**
     * Fixed registry filled only by the static block, so getLogger can resolve only those four
     * names.
     */
    private static HashMap<String, STCLogger> loggersMap = new HashMap<String, STCLogger>();

    static {
        // The settings are fixed here before any instance is built, so a later call to
        // setLoggerDefinitions from other code throws because productCode is already set. With
        // useLocalLogger true, useOneFileForAllLoggers false and totalLoggerName "insight.focal",
        // each of the four instances below gets its own local logger, and the first one also loads
        // the total logger.
        try {
            STCLogger.setLoggerDefinitions("IS", "ISFP", "is", false, true, false, null, "insight.focal");
        } catch (Exception e) {
            // A failure here is only printed. The constructors that follow then find productCode
            // null and return without loading any logger.
            e.printStackTrace();
        }
        loggersMap.put("com.sydalia.insight.focal.preCorrelation", new STCLogger("com.sydalia.insight.focal.preCorrelation"));
        loggersMap.put("com.sydalia.insight.focal.DiscardedRecords", new STCLogger("com.sydalia.insight.focal.DiscardedRecords"));
        loggersMap.put("com.sydalia.insight.focal.consolidationLayer", new STCLogger("com.sydalia.insight.focal.consolidationLayer"));
        loggersMap.put("com.sydalia.insight.focal.RecordsFlow", new STCLogger("com.sydalia.insight.focal.RecordsFlow"));
    }

    /**
     * Returns null for any name that was not registered in the static block. Otherwise every
     * caller shares the same instance.
     */
    public static STCLogger getLogger(String LoggerName) {
        return loggersMap.get(LoggerName);
    }

    /**
     * Sets the global parameters of the logger. May be called only once.
     *
     * @param productCode,       mandatory
     * @param installationCode,  mandatory
     * @param technologyCode,    mandatory
     * @param useLocalLogger,    if false, totalLoggerName must be set
     * @param totalLoggerName
     * @param useOneFileForAllLoggers
     * @param localLogsPrefix,   prepended to logger names; a trailing "." is added if missing
     * @param useSubFoldersPerInstance,
     * @throws Exception when called more than once or when mandatory settings are missing
     */

    public static void setLoggerDefinitions(String productCode, String installationCode, String technologyCode, boolean useSubFoldersPerInstance, boolean useLocalLogger,
                                            boolean useOneFileForAllLoggers, String localLogsPrefix, String totalLoggerName) throws Exception
    {
        // The once-only guard uses productCode as a marker, because a successful call always
        // leaves it non-empty.
        if (STCLogger.productCode != null) {
            throw new Exception("do not call setLoggerDefinitions more than once");
        }
        if ((productCode == null) || (productCode.length() == 0) || (installationCode == null) || (installationCode.length() == 0) || (technologyCode == null) ||
                (technologyCode.length() == 0)) {
            throw new Exception("settings: productCode, installationCode & technologyCode must be provided");
        }

        // Without a local logger, the total logger is the only place a message can be written, so
        // its name is required.
        if ((useLocalLogger == false) && (totalLoggerName == null)) {
            throw new Exception("when useLocalLogger is false you must supply totalLoggerName");
        }


        STCLogger.productCode = productCode;
        STCLogger.installationCode = installationCode;
        STCLogger.technologyCode = technologyCode;
        STCLogger.useSubFoldersPerInstance = useSubFoldersPerInstance;
        STCLogger.useLocalLogger = useLocalLogger;
        STCLogger.useOneFileForAllLoggers = useOneFileForAllLoggers;
        STCLogger.totalLoggerName = totalLoggerName;
        // A null prefix leaves localLogsPrefix unchanged, so logger names are used as given. For
        // example, "insight" becomes "insight.", while "insight." is kept as it is.
        if (localLogsPrefix != null) {
            if (localLogsPrefix.endsWith(".") == false) {
                STCLogger.localLogsPrefix = localLogsPrefix + ".";
            } else {
                STCLogger.localLogsPrefix = localLogsPrefix;
            }
        }
    }


    /**
     * Creates a logger named after the package of the given class.
     * (setLoggerDefinitions should be called once before any logger is created)
     *
     * @param theClass, a class with a package
     */

    public STCLogger(Class<?> theClass) {
        this(theClass, null, null);
    }

    public STCLogger(Class<?> theClass, String serverName) {
        this(theClass, serverName, null);
    }

    public STCLogger(Class<?> theClass, String serverName, String instanceName) {
        // The logger name is the class's package. For a class in the default package it is the
        // empty string.
        this(STCLogger.getPackageName(theClass), serverName, instanceName);
    }

    public STCLogger(String loggerName) {
        this(loggerName, null, null);
    }

    public STCLogger(String loggerName, String serverName) {
        this(loggerName, serverName, null);
    }

    /*
     * Opens a new logger with the given parameters
     *
     * @param loggerName, a unique name for logger - i.e step name or rule name
     * @param serverName, for MultiServer - the Server name; empty is treated as null
     * @param instanceName, for Synchronous server - the Instance name; empty is treated as null
     */
    public STCLogger(String loggerName, String serverName, String instanceName) {
        // Each missing code prints a notice and a stack trace and returns. The instance is left
        // with a null logger and may also find totalLogger null.
        if ((productCode == null) || (productCode.length() == 0)) {
            System.out.println("Logger productCode is not set. Use STCLogger.setLoggerDefinitions");
            printStackTrace();
            return;
        }
        if ((installationCode == null) || (installationCode.length() == 0)) {
            System.out.println("Logger installationCode is not set. Use STCLogger.setLoggerDefinitions");
            printStackTrace();
            return;
        }
        if ((technologyCode == null) || (technologyCode.length() == 0)) {
            System.out.println("Logger technologyCode is not set. Use STCLogger.setLoggerDefinitions");
            printStackTrace();
            return;
        }

        // Empty server and instance names are turned into null so that LogService sees a single
        // form for "not given".
        if (null != serverName && serverName.length() == 0)
            serverName = null;
        if (null != instanceName && instanceName.length() == 0)
            instanceName = null;

        if (useLocalLogger) {
            if (localLogsPrefix != null) {
                // The prefix changes the logger name itself, not only the file name. With prefix
                // "insight." and name "RecordsFlow", the logger is loaded as
                // "insight.RecordsFlow".
                loggerName = localLogsPrefix + loggerName;
            }

            String logFileName;
            // When all loggers share one file and totalLoggerName is set, every local logger
            // writes to the file named totalLoggerName. In that case the block below never loads a
            // separate total logger.
            if ((useOneFileForAllLoggers == true) && (totalLoggerName != null)) {
                logFileName = totalLoggerName;
            } else {
                logFileName = loggerName;
            }
            logger = LogService.loadLogger(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, logFileName);
        }

        // The unsynchronized null test skips the lock once the total logger exists, and the test
        // is repeated inside the lock so two racing constructors load it only once. The total
        // logger takes the first caller's serverName and always a null instanceName.
        if ((totalLogger == null) && (totalLoggerName != null) && (useOneFileForAllLoggers == false)) {
            synchronized (STCLogger.class) {
                if (totalLogger == null) {
                    totalLogger = LogService.loadLogger(totalLoggerName, serverName, productCode, installationCode, null, technologyCode, useSubFoldersPerInstance, totalLoggerName);
                }
            }
        }
    }

    public Logger getOriginalLogger() {
        return logger;
    }

    /**
     * Only fine, finer and finest check whether their level is enabled before calling log. The
     * severe, warning, info and config methods always build a record.
     */
    public void fine(final String msg) {
        if (!isDebugLevelFine()) {
            return;
        }
        // "-1" is the message ID used for free text. The same ID is used by every fine, finer and
        // finest variant and by config(String).
        log(Level.FINE, "-1", msg, null, null);
    }

    public void fine(final String msg, Throwable throwable) {
        if (!isDebugLevelFine()) {
            return;
        }
        log(Level.FINE, "-1", msg, null, throwable);
    }


    public void fine(final String msg, Object[] params) {
        if (!isDebugLevelFine()) {
            return;
        }
        log(Level.FINE, "-1", msg, params, null);
    }

    public void fine(final Exception ex) {
        if (!isDebugLevelFine())
            return;
        // The exception's toString() becomes the message text, and the exception itself is
        // attached as the thrown cause.
        log(Level.FINE, "-1", ex.toString(), null, ex);
    }

    public void finest(final String msg) {
        if (!isDebugLevelFinest()) {
            return;
        }
        log(Level.FINEST, "-1", msg, null, null);
    }

    public void finest(final String msg, Throwable throwable) {
        if (!isDebugLevelFinest()) {
            return;
        }
        log(Level.FINEST, "-1", msg, null, throwable);
    }

    public void finest(final String msg, Object[] params) {
        if (!isDebugLevelFinest()) {
            return;
        }
        log(Level.FINEST, "-1", msg, params, null);
    }

    public void finest(final Exception ex) {
        if (!isDebugLevelFinest())
            return;
        log(Level.FINEST, "-1", ex.toString(), null, ex);
    }


    public void finer(final String msg) {
        if (!isDebugLevelFiner())
            return;
        log(Level.FINER, "-1", msg, null, null);
    }


    public void finer(final String msg, Throwable throwable) {
        if (!isDebugLevelFiner())
            return;
        log(Level.FINER, "-1", msg, null, throwable);
    }


    public void finer(final String msg, Object[] params) {
        if (!isDebugLevelFiner())
            return;
        log(Level.FINER, "-1", msg, params, null);
    }

    public void finer(final Exception ex) {
        if (!isDebugLevelFiner())
            return;
        log(Level.FINER, "-1", ex.toString(), null, ex);
    }

    public void severe(final String msg, Throwable throwable) {
        log(Level.SEVERE, "-1", msg, null, throwable);
    }

    public void severe(final String msgID, final String alternateText) {
        log(Level.SEVERE, msgID, alternateText, null, null);
    }

    public void severe(final String msgID, final String alternateText, final Object param1) {
        Object[] params = {param1};
        log(Level.SEVERE, msgID, alternateText, params, null);
    }

    public void severe(final String msgID, final String alternateText, final Object param1, final Object param2) {
        Object[] params = {param1, param2};
        log(Level.SEVERE, msgID, alternateText, params, null);
    }

    public void severe(final String msgID, final String alternateText, final Object param1, final Object param2, final Object param3) {
        Object[] params = {param1, param2, param3};
        log(Level.SEVERE, msgID, alternateText, params, null);
    }

    public void severe(final String msgID, final String alternateText, final Object param1, final Object param2, final Object param3, final Throwable t) {
        Object[] params = {param1, param2, param3};
        log(Level.SEVERE, msgID, alternateText, params, t);
    }

    public void severe(final String msgID, final String alternateText, final Object param1, Throwable t) {
        Object[] params = {param1};
        log(Level.SEVERE, msgID, alternateText, params, t);
    }

    public void severe(final String msgID, final String alternateText, final Throwable t) {
        log(Level.SEVERE, msgID, alternateText, null, t);
    }

    public void severe(final String msgID, final String alternateText, final Object param1, final Object param2, final Throwable t) {
        Object[] params = {param1, param2};
        log(Level.SEVERE, msgID, alternateText, params, t);
    }

    public void severe(final Throwable ex) {
        // Uses the fixed exception message ID and passes the throwable both as the only message
        // parameter and as the thrown cause.
        log(Level.SEVERE, EXCEPTION_MSG_ID, ex.toString(), new Object[]{ex}, ex);
    }

    public void severe(final String msgID, final String alternateText, final Object[] params) {
        log(Level.SEVERE, msgID, alternateText, params, null);
    }

    public void warning(final String msgID, final String alternateText) {
        log(Level.WARNING, msgID, alternateText, null, null);
    }

    public void warning(final String msgID, final String alternateText, final Object param1) {
        Object[] params = {param1};
        log(Level.WARNING, msgID, alternateText, params, null);
    }


    public void warning(final String msgID, final String alternateText, final Object[] params) {
        log(Level.WARNING, msgID, alternateText, params, null);
    }

    public void warning(final String msgID, final String alternateText, final Object[] params, final Throwable t) {
        log(Level.WARNING, msgID, alternateText, params, t);
    }

    public void warning(final String msgID, final String alternateText, final Object param1, final Object param2) {
        Object[] params = {param1, param2};
        log(Level.WARNING, msgID, alternateText, params, null);
    }

    public void warning(final String msgID, final String alternateText, final Object param1, final Object param2, final Object param3) {
        Object[] params = {param1, param2, param3};
        log(Level.WARNING, msgID, alternateText, params, null);
    }

    public void warning(final Exception ex) {
        // Besides the normal record, the same ID and text are also reported through PsiLog.
        PsiLog.logWarning(EXCEPTION_MSG_ID, ex.toString());
        log(Level.WARNING, EXCEPTION_MSG_ID, ex.toString(), new Object[]{ex}, ex);
    }

    public void info(final String msgID, final String alternateText) {
        log(Level.INFO, msgID, alternateText, null, null);
    }

    public void info(final String msgID, final String alternateText, final Object param1) {
        Object[] params = {param1};
        log(Level.INFO, msgID, alternateText, params, null);
    }

    public void info(final String msgID, final String alternateText, final Object param1, final Object param2) {
        Object[] params = {param1, param2};
        log(Level.INFO, msgID, alternateText, params, null);
    }

    public void config(final String msg) {
        log(Level.CONFIG, "-1", msg, null, null);
    }

    public void config(final String msgID, final String alternateText) {
        log(Level.CONFIG, msgID, alternateText, null, null);
    }

    public void config(final String msgID, final String alternateText, final Object[] params, final Throwable t) {
        log(Level.CONFIG, msgID, alternateText, params, t);
    }


    public void config(final String msgID, final String alternateText, final Object[] params) {
        log(Level.CONFIG, msgID, alternateText, params, null);
    }

    public void config(final String msgID, final String alternateText, final Object param1) {
        Object[] params = {param1};
        log(Level.CONFIG, msgID, alternateText, params, null);
    }

    public void config(final String msgID, final String alternateText, final Object param1, final Object param2) {
        Object[] params = {param1, param2};
        log(Level.CONFIG, msgID, alternateText, params, null);
    }

    public void config(final String msgID, final String alternateText, final Object param1, final Object param2, final Object param3) {
        Object[] params = {param1, param2, param3};
        log(Level.CONFIG, msgID, alternateText, params, null);
    }

    public void config(final String msgID, final String alternateText, final Object param1, final Object param2, final Object param3, final Object param4) {
        Object[] params = {param1, param2, param3, param4};
        log(Level.CONFIG, msgID, alternateText, params, null);
    }

    /*------------------------------------ log ------------------------------------*/
    public void log(Level level, String msgID, String alternateText, Object[] msgParams, Throwable throwable) {
        // when there is no local logger the message is formatted by totalLogger
        final Logger tmpLogger = (logger != null) ? logger : totalLogger;

        {
            // The interval is 1000 × 60 × 60 × 2 = 7,200,000 ms, which is two hours. The message
            // text comes from getMessage, which is given the ID, the alternate text and the
            // parameters.
            PssLogRecord logRecord = new TimeCycleLogRecord(level, tmpLogger.getMessage(msgID, alternateText, msgParams), 1000L * 60 * 60 * 2); // set interval
            logRecord.setThrown(throwable);
            // Frame 0 is log itself. When a level method such as fine(String) calls log, frame 1
            // is that method and frame 2 is its caller.
            StackTraceElement[] ste = new Throwable().getStackTrace();
            for (int i = 0; i < ste.length; ++i) {
                if (ste[i] != null) {
                    // As soon as any frame whose class is not this object's runtime class is
                    // found, the source is taken from frame 2, not from the frame the loop
                    // reached. Frame 2 is the caller only when exactly one STCLogger method sits
                    // between log and that caller.
                    if (!ste[i].getClassName().equals(this.getClass().getName())) {
                        logRecord.setSourceClassName(ste[2].getClassName());
                        logRecord.setSourceMethodName(ste[2].getMethodName() + " (line: " + ste[2].getLineNumber() + ")");
                        break;
                    }
                }
            }

            // When both loggers exist, the same record object is written to each of them.
            if (logger != null) {
                logger.log(logRecord);
            }
            if (totalLogger != null) {
                totalLogger.log(logRecord);
            }
        }
    }

    /*------------------------------------ levels enabled ------------------------------------*/

    private boolean isDebugLevelEnabled(Level level) {
        boolean localLogLevelEnabled = false;
        boolean totalLoLevelgEnabled = false;

        if (logger != null) {
            localLogLevelEnabled = logger.isLoggerLevelEnabled(level);
        }
        if (totalLogger != null) {
            totalLoLevelgEnabled = totalLogger.isLoggerLevelEnabled(level);
        }

        return (localLogLevelEnabled || totalLoLevelgEnabled);
    }

    public boolean isDebugLevelConfig() {
        return isDebugLevelEnabled(Level.CONFIG);
    }

    public boolean isDebugLevelFine() {
        return isDebugLevelEnabled(Level.FINE);
    }

    public boolean isDebugLevelFiner() {
        return isDebugLevelEnabled(Level.FINER);
    }

    public boolean isDebugLevelFinest() {
        return isDebugLevelEnabled(Level.FINEST);
    }

    public boolean isDebugLevelSevere() {
        return isDebugLevelEnabled(Level.SEVERE);
    }

    public boolean isDebugLevelWarning() {
        return isDebugLevelEnabled(Level.WARNING);
    }

    /*------------------------------------ Stack Trace ------------------------------------*/

    public static void printStackTrace() {
        StackTraceElement stackElementArray[] = new Exception().getStackTrace();

        System.out.println("Stack trace:");
        // Starts at index 1 to leave out this method's own frame, so the first line printed is the
        // method that called it.
        for (int i = 1; i < stackElementArray.length; ++i) {
            System.out.println(stackElementArray[i].getClassName() + ":" + stackElementArray[i].getMethodName());
        }
    }

    /*------------------------------------ utils ------------------------------------*/

    private static String getPackageName(Class<?> theClass) {
        // Takes everything before the last dot of the binary name, for example "com.a.b.C" gives
        // "com.a.b". Nested classes keep their "$" form in the name, so the dot search still ends
        // at the package.
        String sFullyQualifiedClassName = theClass.getName();
        int lastDot = sFullyQualifiedClassName.lastIndexOf('.');
        if (lastDot == -1) {
            return "";
        }
        return sFullyQualifiedClassName.substring(0, lastDot);
    }
}
