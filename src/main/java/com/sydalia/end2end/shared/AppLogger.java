/*
 * Wraps the shared logging library so each caller gets a logger built from process-wide settings.
 * setLoggerDefinitions must run once before any instance is built: the constructors read the
 * static codes, flags, prefix and total-logger name it stores, and without them the instance is
 * left with no logger. Each instance may own a local logger loaded through LogService, and all
 * instances share one lazily created total logger. Every level method funnels into log, which
 * formats the message, tags the record with the calling class and method, and writes it to
 * whichever of the two loggers exist.
 */
package com.sydalia.end2end.shared;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.logger.PssLogRecord;
import com.sydalia.shared.util.logger.TimeCycleLogRecord;
import com.sydalia.shared.util.string.EnhancedString;

public class AppLogger implements SimpleLogger {
	/**
	 * Message ID used by severe(Throwable) and warning(Exception), with the exception as the
	 * single message parameter.
	 */
	private static final String EXCEPTION_MSG_ID = "9550401";
	/**
	 * Per-instance logger. It stays null when useLocalLogger is false or when the constructor
	 * returned early because the definitions were missing.
	 */
	Logger logger;
	/**
	 * Set through setWrapperClassNameToIgnore and read only by the stack scan in log.
	 */
	String wrapperClassNameToIgnore;
	/**
	 * Shared by all instances and created by the first constructor call that finds it null; it
	 * receives each record alongside the local logger.
	 */
	static Logger totalLogger;	
	
	/**
	 * The static settings below are written only by setLoggerDefinitions, and a non-null
	 * productCode is what marks that it has already run.
	 */
	private static String productCode;
	private static String installationCode;
	private static String technologyCode;
	private static boolean useSubFoldersPerInstance;
	private static boolean useOneFileForAllLoggers;
	private static String totalLoggerName;
	private static String localLogsPrefix;
	private static boolean useLocalLogger;
	
	/**
	 * <b>To be called only once - for the first Logger creation<b/>.
	 * Logger will be named by the package of its creator class ex: AppLogger(MyClass.class) => the package of MyClass will be the logger name
	 * @param productCode - must be provided
	 * @param installationCode - must be provided
	 * @param technologyCode - must be provided
	 * @param useSubFoldersPerInstance
	 * @param useServerSubFolder
	 * @param useLocalLogger =  <b>true</b>: logs will be written for each AppLogger instance class
	 * @param useOneFileForAllLoggers = <b>true</b>: logs will be written only to the localLogger. 
	 * Used with <b>useLocalLogger</b> = <b>true<b/> AND <b>logName</b> != null
	 * @param localLogsPrefix - if <b>useLocalLogger</b> = <b>true</b> -> data will be written under the provided prefix
	 * @param logName - specific logger name, or a name that all data will be redirected to.
	 * @throws Exception
	 */
	public static void setLoggerDefinitions(String productCode, String installationCode, String technologyCode, 
			boolean useSubFoldersPerInstance, boolean useServerSubFolder, boolean useLocalLogger, boolean useOneFileForAllLoggers,
			String localLogsPrefix, String logName) throws Exception {
		
		// productCode is assigned only after every check passes, so a call that threw leaves it
		// null and can be retried.
		if(AppLogger.productCode != null) {
			throw new Exception("do not call setLoggerDefinitions more than once");
		}
		// All checks run before any field is assigned, so a rejected call changes no state.
		if(productCode == null || productCode.length() == 0 ||
				installationCode == null || installationCode.length() == 0 ||
				technologyCode == null || technologyCode.length() == 0) {
			throw new Exception("settings: productCode, installationCode & technologyCode must be provided");				
		}
		// Without a local logger the total logger is the only output, so its name is required.
		if(!useLocalLogger && logName == null) {
			throw new Exception("when useLocalLogger is false you must supply totalLoggerName");
		}
		
		AppLogger.productCode = productCode;
		AppLogger.installationCode = installationCode;		
		AppLogger.technologyCode = technologyCode;
		AppLogger.useSubFoldersPerInstance = useSubFoldersPerInstance;
		AppLogger.useLocalLogger = useLocalLogger;
		AppLogger.useOneFileForAllLoggers = useOneFileForAllLoggers;
		// This flag is kept in LogService itself rather than in this class.
		LogService.setUseServerSubFolder(useServerSubFolder);
		
		// The total logger name is lowercased, matching the lowercasing of per-class names in the
		// constructor.
		if(logName != null) {
			AppLogger.totalLoggerName = EnhancedString.lower(logName);
		}
		
		// A trailing dot is added when missing, so prefix "app" and package "com.x" give the
		// logger name "app.com.x".
		if(localLogsPrefix != null) {
			if(localLogsPrefix.endsWith(".") == false) {
				AppLogger.localLogsPrefix = localLogsPrefix + ".";
			} else {
				AppLogger.localLogsPrefix = localLogsPrefix;	
			}			
		} 
	}
	
	/**
	 * Same as the full overload with useServerSubFolder fixed to false.
	 */
	public static void setLoggerDefinitions(String productCode, String installationCode, String technologyCode, 
			boolean useSubFoldersPerInstance, boolean useLocalLogger, boolean useOneFileForAllLoggers,
			String localLogsPrefix, String logName) throws Exception {
		setLoggerDefinitions(productCode, installationCode, technologyCode, useSubFoldersPerInstance, false,
				useLocalLogger, useOneFileForAllLoggers, localLogsPrefix, logName);		
	}
	
	/**
	 * The shorter constructors pass null for the server and instance names.
	 */
	public AppLogger(final Class<?> c) {
		this(c, null, null);
	}
	
	public AppLogger(final Class<?> c, final String sServerName) {
		this(c, sServerName, null);
	}
	
	/**
	 * Names the logger after the class's package, so com.x.MyClass and com.x.Other share the
	 * logger name "com.x".
	 */
	public AppLogger(final Class<?> c, final String sServerName, final String instanceName) {
		this(getPackageName(c), sServerName, instanceName);
	}
	
	public AppLogger(String loggerName) {
		this(loggerName, null, null);
	}
	
	public AppLogger(String loggerName, String serverName) {
		this(loggerName, serverName, null);
	}
	
	public AppLogger(String loggerName, String serverName, String instanceName) {
		// Missing definitions are reported on standard output with the call stack instead of being
		// thrown. This leaves the instance without a local logger and does not create the total
		// logger.
		if (productCode == null || productCode.length() == 0) {
			System.out.println("Logger productCode is not set. Use AppLogger.setLoggerDefinitions");
			printStackTrace();
			return;
		}
		if (installationCode == null || installationCode.length() == 0) {
			System.out.println("Logger installationCode is not set. Use AppLogger.setLoggerDefinitions");
			printStackTrace();
			return;
		}
		if (technologyCode == null || technologyCode.length() == 0) {
			System.out.println("Logger technologyCode is not set. Use AppLogger.setLoggerDefinitions");
			printStackTrace();
			return;
		}
		
		// Empty server and instance names are treated as absent before they are passed to
		// LogService.
		if (null != serverName && serverName.length() == 0) {
			serverName = null;
		}
		
		if (null != instanceName && instanceName.length() == 0) {
			instanceName = null;
		}
		
		loggerName = EnhancedString.lower(loggerName);
		
		// In one-file mode with a total name, the logger keeps its own prefixed name but writes to
		// the total logger's file. Otherwise the file is named after the logger itself.
		if(useLocalLogger) {
			if(localLogsPrefix != null) {
				loggerName = localLogsPrefix + loggerName;
			}
			
			String logFileName;
			if(useOneFileForAllLoggers && totalLoggerName != null) {
				logFileName = totalLoggerName;
			} else {
				logFileName = loggerName;
			}
			
			logger = LogService.loadLogger(loggerName, serverName, productCode,
				installationCode, instanceName, technologyCode, useSubFoldersPerInstance, logFileName);
		}
		// The total logger is created only when its records would not already go into the shared
		// file. The null check is repeated under the class lock so that concurrent constructors
		// load it once. It takes the server name of whichever instance creates it, and no instance
		// name.
		if(totalLogger == null && totalLoggerName != null && useOneFileForAllLoggers == false) {
			synchronized (AppLogger.class) {
				if(totalLogger == null) {
					totalLogger = LogService.loadLogger(totalLoggerName, serverName, productCode, 
										installationCode, null, technologyCode, useSubFoldersPerInstance, totalLoggerName);	
				}
			}			
		}
	}
	
	/**
	 * Returns the underlying local logger, or null when none was loaded.
	 */
	public Logger getOriginalLogger() {
		return logger;
	}
	
	@Override
	public void fine(String msg) {
		// The plain-text methods pass the fixed ID "-1" and use the text as the alternate text.
		log(Level.FINE, "-1", msg, null, null);
	}
	
	public void fine(String msg, Throwable throwable) {
		log(Level.FINE, "-1", msg, null, throwable);
	}
	
	public void fine(String msg, Object[] params) {
		log(Level.FINE, "-1", msg, params, null);
	}
	
	/**
	 * Uses the exception's toString as the text and attaches the exception as the thrown cause.
	 */
	public void fine(Exception ex) {
		log(Level.FINE, "-1", ex.toString(), null, ex);
	}
	
	public void finer(String msg) {
		log(Level.FINEST, "-1", msg, null, null);
	}
	
	@Override
	public void finest(String msg) {
		log(Level.FINEST, "-1", msg, null, null);
	}
	
	public void finest(String msg, Throwable throwable) {
		log(Level.FINEST, "-1", msg, null, throwable);
	}
	
	public void finest(String msg, Object[] params) {
		log(Level.FINEST, "-1", msg, params, null);
	}
	
	public void finest(Exception ex) {
		log(Level.FINEST, "-1", ex.toString(), null, ex);
	}

	public void severe(String msgID, String alternateText) {
		log(Level.SEVERE, msgID, alternateText, null, null);
	}
	
	public void severe(String msgID, String alternateText, Object param1) {
		Object[] params = {param1};
		log(Level.SEVERE, msgID, alternateText, params, null);
	}
	
	public void severe(String msgID, String alternateText, Object param1, Object param2) {
		Object[] params = {param1, param2};
		log(Level.SEVERE, msgID, alternateText, params, null);
	}
	
	public void severe(String msgID, String alternateText, Object param1, Object param2, Object param3) {
		Object[] params = {param1, param2, param3};
		log(Level.SEVERE, msgID, alternateText, params, null);
	}
	
	public void severe(String msgID, String alternateText, Object param1, Object param2, Object param3, Throwable t) {
		Object[] params = {param1, param2, param3};
		log(Level.SEVERE, msgID, alternateText, params, t);
	}
	
	public void severe(String msgID, String alternateText, Object param1, Throwable t) {
		Object[] params = {param1};
		log(Level.SEVERE, msgID, alternateText, params, t);
	}
	
	public void severe(String msgID, String alternateText, Throwable t) {
		log(Level.SEVERE, msgID, alternateText, null, t);
	}
	
	public void severe(String msgID, String alternateText, Object param1, Object param2, Throwable t) {
		Object[] params = {param1, param2};
		log(Level.SEVERE, msgID, alternateText, params, t);
	}
	
	@Override
	public void severe(Throwable ex) {
		// Logs under EXCEPTION_MSG_ID. The exception's toString is the fallback text, and the
		// exception is both the single parameter and the thrown cause.
		log(Level.SEVERE, EXCEPTION_MSG_ID, ex.toString(), new Object[] {ex}, ex);
	}
	
	@Override
	public void severe(String msgID, String alternateText, Object[] params) {
		log(Level.SEVERE, msgID, alternateText, params, null);
	}
	
	public void severe(String msgID, String alternateText, Object[] params, Throwable t) {
		log(Level.SEVERE, msgID, alternateText, params, t);
	}
	
	public void warning(String msgID, String alternateText) {
		log(Level.WARNING, msgID, alternateText, null, null);
	}
	
	public void warning(String msgID, String alternateText, Object param1) {
		Object[] params = {param1};
		log(Level.WARNING, msgID, alternateText, params, null);
	}
	
	@Override
	public void warning(String msgID, String alternateText, Object[] params) {
		log(Level.WARNING, msgID, alternateText, params, null);
	}
	
	public void warning(String msgID, String alternateText, Object[] params, Throwable t) {
		log(Level.WARNING, msgID, alternateText, params, t);
	}
	
	public void warning(String msgID, String alternateText, Object param1, Object param2) {
		Object[] params = {param1, param2};
		log(Level.WARNING, msgID, alternateText, params, null);
	}
	
	public void warning(String msgID, String alternateText, Object param1, Object param2, Object param3) {
		Object[] params = {param1, param2, param3};
		log(Level.WARNING, msgID, alternateText, params, null);
	}
	
	public void warning(Exception ex) {
		log(Level.WARNING, EXCEPTION_MSG_ID, ex.toString(), new Object[] {ex}, ex);
	}
	
	public void info(String msgID, String alternateText) {
		log(Level.INFO, msgID, alternateText, null, null);
	}
	
	public void info(String msgID, String alternateText, Object param1) {
		Object[] params = {param1};
		log(Level.INFO, msgID, alternateText, params, null);
	}
	
	public void info(String msgID, String alternateText, Object param1, Object param2) {
		Object[] params = {param1, param2};
		log(Level.INFO, msgID, alternateText, params, null);
	}

	@Override
	public void config(String msg) {
		log(Level.CONFIG, "-1", msg, null, null);
	}
	
	public void config(String msgID, String alternateText) {
		log(Level.CONFIG, msgID, alternateText, null, null);
	}
	
	
	public void config(String msgID, String alternateText, Object[] params, Throwable t) {
		log(Level.CONFIG, msgID, alternateText, params, t);
	}
	
	@Override
	public void config(String msgID, String alternateText, Object[] params) {
		log(Level.CONFIG, msgID, alternateText, params, null);
	}
	
	public void config(String msgID, String alternateText, Object param1) {
		Object[] params = {param1};
		log(Level.CONFIG, msgID, alternateText, params, null);
	}
	
	public void config(String msgID, String alternateText, Object param1, Object param2) {
		Object[] params = {param1, param2};
		log(Level.CONFIG, msgID, alternateText, params, null);
	}
	
	public void config(String msgID, String alternateText, Object param1, Object param2, Object param3) {
		Object[] params = {param1, param2, param3};
		log(Level.CONFIG, msgID, alternateText, params, null);
	}
	
	public void config(String msgID, String alternateText, Object param1, Object param2, Object param3, Object param4) {
		Object[] params = {param1, param2, param3, param4};
		log(Level.CONFIG, msgID, alternateText, params, null);
	}
	
	
	/**
	 * Central sink for every level method. The message ID, text and parameters are resolved into
	 * text once, and the same record object goes to both loggers.
	 */
	public void log(Level level, String msgID, String alternateText, Object[] msgParams, Throwable throwable) {
		// Formatting uses the local logger when present, and otherwise the total logger.
		Logger tmpLogger = (logger != null) ? logger: totalLogger;
		// The record carries a period of 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours.
		PssLogRecord logRecord = new TimeCycleLogRecord(level, tmpLogger.getMessage(msgID, alternateText, msgParams), 
				2 * 60 * 60 * 1000L);
		logRecord.setThrown(throwable);

		// Frame 0 is log itself and frame 1 is the level method that called it, such as fine, so
		// frame 2 is that method's caller.
		StackTraceElement[] ste = new Throwable().getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			if(ste[i] != null) {
				// The scan stops at the first frame whose class differs from this object's runtime
				// class, or, when a wrapper name is set, differs from that wrapper. In either case
				// the source written is taken from frame 2.
				if (!ste[i].getClassName().equals(this.getClass().getName()) || 
					(wrapperClassNameToIgnore != null && !ste[i].getClassName().equals(wrapperClassNameToIgnore))) {	
					logRecord.setSourceClassName(ste[2].getClassName());
					logRecord.setSourceMethodName(ste[2].getMethodName() + " (line: "
							+ ste[2].getLineNumber() + ")");
					break;
				}
			}

		}

		// When both loggers exist, the record is written to each of them, so it appears once in
		// the local output and once in the total output.
		if (logger != null) {
			logger.log(logRecord);
		}
		if (totalLogger != null) {
			totalLogger.log(logRecord);
		}
	}
	
	/**
	 * True when either logger accepts the level. Callers can use it to skip building costly
	 * messages.
	 */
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
	
	public boolean isDebugLevelFinest() {
		return isDebugLevelEnabled(Level.FINEST);
	}
	
	public boolean isDebugLevelFiner() {
		return isDebugLevelEnabled(Level.FINER);
	}
	
	public boolean isDebugLevelSevere() {
		return isDebugLevelEnabled(Level.SEVERE);
	}
	
	public boolean isDebugLevelWarning() {
		return isDebugLevelEnabled(Level.WARNING);
	}		

	/**
	 * Starts at index 1 to leave out printStackTrace's own frame, and prints only the class and
	 * method of each frame.
	 */
	public static void printStackTrace() {		
		StackTraceElement[] stackElementArray = new Exception().getStackTrace();
		System.out.println("Stack trace:");
		for (int i = 1; i < stackElementArray.length; i++) {
			System.out.println(stackElementArray[i].getClassName() + ":" + stackElementArray[i].getMethodName());
		}
	}
	
	/**
	 * Returns the text before the last dot, for example "com.x" for com.x.MyClass, or an empty
	 * string for a class in the default package.
	 */
	private static String getPackageName(final Class<?> c) {
		final String sFullyQualifiedClassName = c.getName();
		final int lastDot = sFullyQualifiedClassName.lastIndexOf('.');

		if (lastDot == -1) {
			return "";
		}

		return sFullyQualifiedClassName.substring(0, lastDot);
	}	
	
	/**
	 * Read by log when deciding which stack frame ends the scan.
	 */
	public void setWrapperClassNameToIgnore(String wrapperClassNameToIgnore) {
		this.wrapperClassNameToIgnore = wrapperClassNameToIgnore;		
	}
	
	/**
	 * Sets the out writer destination; ignored in remote mode.
	 * @param fileName - where to write to
	 * @throws Exception
	 */
	public static void setOutLogPath(String fileName) throws Exception {
		if (!BasicConfigurationManager.isRemoteMode()) {
			ProductJavaLog.setOutLogPath(fileName);
		}
	}	
}
