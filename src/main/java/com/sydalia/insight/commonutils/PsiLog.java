package com.sydalia.insight.commonutils;

import com.sydalia.insight.globalParams.EnvVars;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.PssLogRecord;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The log of the InSight Focal Point. Messages with an id are translated by the logger from its
 * resource dictionary; free texts are logged as they are.
 * <p>
 * Debug messages are written only for the debug issues that are switched on. The debug issue is a
 * bit mask (see the PSI_..._DBG constants of PsiConstants), read from the registry parameter
 * "log-debug-issue" or set explicitly.
 */
public final class PsiLog {

    private static final String PRODUCT_CODE = "IS";
    private static final String INSTALLATION_CODE = "ISFP";
    private static final String TECHNOLOGY_CODE = "is";

    /**
     * The Focal Point logger, loaded on first use.
     */
    private static Logger m_logger = null;

    /**
     * The bit mask of the debug issues that are switched on.
     */
    private static volatile long m_debugIssue = 0L;

    /**
     * False until the debug issue was read from the registry or set explicitly.
     */
    private static volatile boolean m_debugIssueLoaded = false;

    private PsiLog() {
    }

//-----------------------------------------------------------------------------------
//                  Loggers
//-----------------------------------------------------------------------------------

    /**
     * @return the Focal Point logger.
     */
    public static synchronized Logger getLogger() {
        if (m_logger == null) {
            m_logger = getLogger(PsiConstants.SERVER_LOGGER_NAME);
        }

        return m_logger;
    }

    /**
     * @param loggerName the name of the logger.
     * @return the logger of the given name, of the InSight Focal Point component.
     */
    public static Logger getLogger(String loggerName) {
        return LogService.loadLogger(loggerName, null, PRODUCT_CODE, INSTALLATION_CODE, null,
                                     TECHNOLOGY_CODE, false);
    }

//-----------------------------------------------------------------------------------
//                  Debug issue
//-----------------------------------------------------------------------------------

    /**
     * @return the bit mask of the debug issues that are switched on.
     */
    public static long getDebugIssue() {
        if (!m_debugIssueLoaded) {
            reloadDebudIssue();
        }

        return m_debugIssue;
    }

    /**
     * Switches on the given debug issues (and off all the others).
     *
     * @param debugIssue the bit mask of debug issues.
     */
    public static void setDebugIssue(long debugIssue) {
        m_debugIssue = debugIssue;
        m_debugIssueLoaded = true;
    }

    /**
     * Reads the debug issue again from the registry parameter "log-debug-issue". When it cannot be
     * read, no debug issue is switched on.
     */
    public static void reloadDebudIssue() {
        long debugIssue;
        try {
            debugIssue = Long.parseLong(GlobalParams.getInstance().getParamWithDefault(
                    EnvVars.LOG_DEBUG_ISSUE_VAR, "0").trim());
        } catch (Exception e) {
            debugIssue = 0L;
        }
        setDebugIssue(debugIssue);
    }

    /**
     * @param issue a debug issue (or a bit mask of them).
     * @return true when all the given debug issues are switched on.
     */
    public static boolean idDebug(long issue) {
        return (getDebugIssue() & issue) == issue;
    }

//-----------------------------------------------------------------------------------
//                  Debug
//-----------------------------------------------------------------------------------

    /**
     * Logs a debug text, if the debug issue is switched on.
     */
    public static void logDebug(long issue, String text) {
        if (idDebug(issue)) {
            getLogger().log(Level.FINE, Logger.EMPTY_ID, text, null, (Throwable) null);
        }
    }

    /**
     * Logs a debug text with its error, if the debug issue is switched on.
     */
    public static void logDebug(long issue, String text, Throwable t) {
        if (idDebug(issue)) {
            getLogger().log(Level.FINE, Logger.EMPTY_ID, text, null, t);
        }
    }

    /**
     * Logs a debug message of the resource file, if the debug issue is switched on.
     */
    public static void logDebug(long issue, String msgId, String param1) {
        logDebug(issue, new PsiLogMsg(msgId, param1));
    }

    /**
     * Logs a debug message of the resource file, if the debug issue is switched on.
     */
    public static void logDebug(long issue, String msgId, String param1, String param2) {
        logDebug(issue, new PsiLogMsg(msgId, param1, param2));
    }

    /**
     * Logs a debug message of the resource file, if the debug issue is switched on.
     */
    public static void logDebug(long issue, PsiLogMsg msg) {
        if (idDebug(issue)) {
            log(Level.FINE, msg, null);
        }
    }

    /**
     * Logs a debug text together with the class and method it comes from, if the debug issue is
     * switched on.
     *
     * @param issue the debug issue.
     * @param text the text.
     * @param sourceClass the source class (file) name.
     * @param sourceMethod the source method name.
     */
    public static void log(long issue, String text, String sourceClass, String sourceMethod) {
        log(issue, text, null, sourceClass, sourceMethod);
    }

    /**
     * Logs a debug text followed by an object, together with the class and method it comes from,
     * if the debug issue is switched on. An error object is also logged as the error of the
     * record.
     *
     * @param issue the debug issue.
     * @param text the text.
     * @param object the object printed after the text; may be null.
     * @param sourceClass the source class (file) name.
     * @param sourceMethod the source method name.
     */
    public static void log(long issue, String text, Object object, String sourceClass,
                           String sourceMethod) {
        if (!idDebug(issue)) {
            return;
        }

        Logger logger = getLogger();
        String message = (object == null) ? text : text + object;
        PssLogRecord logRecord = new PssLogRecord(Level.FINE,
                                                  logger.getMessage(Logger.EMPTY_ID, message, null));
        logRecord.setSourceClassName(sourceClass);
        logRecord.setSourceMethodName(sourceMethod);
        if (object instanceof Throwable) {
            logRecord.setThrown((Throwable) object);
        }
        logger.log(logRecord);
    }

    /**
     * Logs an XML document, if the debug issue is switched on.
     *
     * @param issue the debug issue.
     * @param doc the document.
     * @param lineDown true to print an element a line, indented; false to print it compact.
     */
    public static void printXmlDoc(long issue, Document doc, boolean lineDown) {
        if (!idDebug(issue)) {
            return;
        }

        XMLOutputter outputter = new XMLOutputter(lineDown ? Format.getPrettyFormat()
                                                           : Format.getCompactFormat());
        logDebug(issue, outputter.outputString(doc));
    }

//-----------------------------------------------------------------------------------
//                  Config / Info
//-----------------------------------------------------------------------------------

    public static void logConfig(PsiLogMsg msg) {
        log(Level.CONFIG, msg, null);
    }

    public static void logInfo(PsiLogMsg msg) {
        log(Level.INFO, msg, null);
    }

    public static void logInfo(String msgId) {
        logInfo(new PsiLogMsg(msgId));
    }

//-----------------------------------------------------------------------------------
//                  Warning
//-----------------------------------------------------------------------------------

    public static void logWarning(PsiLogMsg msg) {
        log(Level.WARNING, msg, null);
    }

    public static void logWarning(String msgId) {
        logWarning(new PsiLogMsg(msgId));
    }

    public static void logWarning(String msgId, String param1) {
        logWarning(new PsiLogMsg(msgId, param1));
    }

    public static void logWarning(String msgId, Throwable t) {
        log(Level.WARNING, new PsiLogMsg(msgId), t);
    }

//-----------------------------------------------------------------------------------
//                  Severe
//-----------------------------------------------------------------------------------

    public static void logSevere(PsiLogMsg msg) {
        log(Level.SEVERE, msg, null);
    }

    public static void logSevere(String msgId) {
        logSevere(new PsiLogMsg(msgId));
    }

    public static void logSevere(String msgId, String param1) {
        logSevere(new PsiLogMsg(msgId, param1));
    }

//-----------------------------------------------------------------------------------
//                  Error
//-----------------------------------------------------------------------------------

    public static void logError(PsiLogMsg msg, Throwable t) {
        log(Level.SEVERE, msg, t);
    }

    public static void logError(String msgId, Throwable t) {
        logError(new PsiLogMsg(msgId), t);
    }

    public static void logError(String msgId, String param1, Throwable t) {
        logError(new PsiLogMsg(msgId, param1), t);
    }

    public static void logError(String msgId, String param1, String param2, Throwable t) {
        logError(new PsiLogMsg(msgId, param1, param2), t);
    }

//-----------------------------------------------------------------------------------
//                  Private
//-----------------------------------------------------------------------------------

    /**
     * Logs a message of the resource file; the logger translates its id and parameters.
     */
    private static void log(Level level, PsiLogMsg msg, Throwable t) {
        getLogger().log(level, msg.msgId, null, msg.msgParams, t);
    }
}
