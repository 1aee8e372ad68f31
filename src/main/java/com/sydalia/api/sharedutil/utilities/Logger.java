package com.sydalia.api.sharedutil.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.loggerimp.BufferedLogger;
import com.sydalia.api.sharedutil.utilities.loggerimp.I3LoggerWrapper;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogContext;
import com.sydalia.shared.util.logger.LogService;

/**
 * <p>
 * Container class for a {@link LoggerInterface Logger} instance. <br>
 * {@link #severe(String, Object[]) Severe}, {@link #warning(String, Object[]) Warning},
 * {@link #info(String, Object[]) Info} and {@link #config(String, Object[]) Config}
 * messages are logged by message id.<br>
 * <p>
 * {@link #fine(Object) Fine}, {@link #finer(String,Object,Object[]) Finer} and {@link #finest(String,Object,Object[]) Finest} are
 * used to dump free text information, mainly for debugging.<br>
 * <p>
 * The Logger must be initialized with one of the init methods before use; logging through an
 * uninitialized Logger throws an {@link ApiRTException}.<br>
 * For Example, you would initialize  the Logger class as following: <br>
 * <pre>
 *       Conf loggerConf = ...get the logger conf from somewhere;
 *       Logger.init(loggerConf);
 *
 *       ...
 *       later, at a place we want to log
 *        Logger.info("09010600",new Object[] {"Did some action"});
 * </pre>
 */
public class Logger {

	
	public static final Level ALL = Level.ALL;
    public static final Level FINEST = Level.FINEST;
    public static final Level FINER = Level.FINER;
    public static final Level FINE = Level.FINE;
    public static final Level CONFIG = Level.CONFIG;
    public static final Level INFO = Level.INFO;
    public static final Level WARNING = Level.WARNING;
    public static final Level SEVERE = Level.SEVERE;
    public static final Level OFF = Level.OFF;
    
    protected static final String EMPTY_ID = "-1";
    
    protected static String contextName = null;
    
	/**
	 * Null until some init runs; every trace call throws while it is null.
	 */
	protected static LoggerInterface logger0 = null;

	/**
	 * Initializes the Logger with a {@link BufferedLogger}, whose messages are flushed
	 * into the logger set by a later init call.
	 */
	public synchronized static void init() {
	    logger0 = new BufferedLogger();
	}

	/**
	 * Initializes the {@link LoggerInterface Logger} class from the supplied configuration.
	 * The context name is read from the "context" key and the implementation is created
	 * from the "logger-imp" sub-configuration.
	 *
	 * @param loggerConf configuration containing {@link LoggerInterface logger} configuration parameters.
	 */

	public synchronized static void init(final Conf loggerConf) {
		contextName = loggerConf.getString("context");
		// The old logger is kept so that messages buffered before configuration are flushed into
		// the new one instead of lost.
		LoggerInterface tmpLogger = logger0;
		logger0 = (LoggerInterface)InstanceFactory.newInstance(loggerConf.getConf("logger-imp"));
		if (tmpLogger != null
				&& tmpLogger instanceof BufferedLogger) {
			((BufferedLogger)tmpLogger).flush(logger0);
		}
	}

	/**
	 * Initializes the {@link LoggerInterface Logger} class from the supplied instance.
	 *
	 * @param loggerImp a concrete implementation of the {@link LoggerInterface Logger} interface.
	 *
	 */
	public synchronized static void init(final String context, final LoggerInterface loggerImp) {
		// A null loggerImp is accepted here, after which logging throws as if never initialized,
		// and a buffer would be flushed into null.
		contextName = context;
		LoggerInterface tmpLogger = logger0;
		logger0 = loggerImp;
		if (tmpLogger != null
				&& tmpLogger instanceof BufferedLogger) {
			((BufferedLogger)tmpLogger).flush(logger0);
		}
	}

	public static void setJUNITMode(){
	      // Changes a static flag on LogService for every user in the process, not just this
	      // Logger.
	      LogService.loggerMode = LogService.JUNIT_MODE;
	}
	
	/**
	 * Initializes the {@link LoggerInterface Logger} class through {@link LogService}, using the
	 * current {@link LogContext} if there is one.
	 *
	 */
	public synchronized static void init(final String context) {
		// Without a current LogContext all product and instance codes are passed as null.
		LogContext lc = LogContext.getLogContext();
		if (lc != null) {
			init(context, null, lc.getProductCode(),  lc.getInstallationCode(), lc.getTechnologyCode(), lc.getInstanceName());
		} else {
			init(context, null, null, null, null, null);
		}
	}

	/**
	 * Initializes the {@link LoggerInterface Logger} class with a logger loaded by {@link LogService}.
	 *
	 */
	public synchronized static void init(final String LoggerName, String serverName,
										   String productCode,  String InstallationCode, String TechnologyCode, String InstanceName) {
		LoggerInterface tmpLogger = logger0;
		// InstanceName and TechnologyCode are passed in the reverse order of this method's
		// parameters, matching LogService.loadLogger's order.
		logger0 = new I3LoggerWrapper(LogService.loadLogger(
										LoggerName,
										serverName,
										productCode,
										InstallationCode,
										InstanceName,
										TechnologyCode,
										false,
										null));
		if (tmpLogger != null 
				&& tmpLogger instanceof BufferedLogger) {
			((BufferedLogger)tmpLogger).flush(logger0);
		}
	}

	/**
	 * Without an I3LoggerWrapper the id itself is returned untranslated.
	 */
	public static String getLogMSG(String msgId, Object[] params){
		if (logger0!=null && logger0 instanceof I3LoggerWrapper){
			return ((I3LoggerWrapper)logger0).getMSGTranslation(msgId, null, params);
		}else{
			return msgId;
		}
	}

	public static String getLogMSG(int msgId, Object[] params){
		return getLogMSG(Integer.toString(msgId),params);
	}

	/**
	 * Dumps a message to the {@link LoggerInterface logger}.
	 * Throws an {@link ApiRTException} if the Logger was not initialized.
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param id specifies the messageId (usually a number but can be any string)
	 * @param message the message to dump
	 * @param dumpableObjects an array of objects which toString() method will be called (and contents referred to
	 * 						as dump contents). if none supply null.
	 */
	protected static void trace0(String context, Level level, String id, Object message, Object[] dumpableObjects) {
	    if (logger0 == null) {
	    	throw new ApiRTException( "Logger was not initialized, use the init() methods to initialize Logger");
	    } else {
	    	logger0.trace(context, level,id,message,dumpableObjects);
	    }
	}

	/**
	 * Dumps a message to the {@link LoggerInterface logger}.
	 * Throws an {@link ApiRTException} if the Logger was not initialized.
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param id specifies the messageId (usually a number but can be any string)
	 * @param message the message to dump
	 * @param params an array of static parameters to the message (if none, then supply null)
	 * @param dumpableObjects an array of objects which toString() method will be called (and contents referred to
	 * 							as dump contents). if none supply null.
	 */
	protected static void trace0(String context, Level level, String id, Object message, Object[] params, Object[] dumpableObjects) {
	    if (logger0 == null) {
	    	throw new ApiRTException( "Logger was not initialized, use the init() methods to initialize Logger");
	    } else {
	   		logger0.trace(context, level,id,message,params,dumpableObjects);
	    }
	}

	/**
	 * Dumps a message to the log, passing the exception as a dumpable object.
	 *
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param e the exception instance to dump details for into the log
	 * @param message the message to dump
	 */
	public static void trace(Level level, Throwable e, Object message) {
		// The exception goes in as a dumpable object, not a parameter, so its text is appended to
		// the message.
		Object[] objArray= new Object[1];
		objArray[0]=e;
		// EMPTY_ID marks free-text entries that have no message id.
		trace0(contextName, level, EMPTY_ID, message, objArray);
	}

	/**
	 * Dumps the message to the log.
	 *
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param message the message to dump
	 */
	public static void trace(Level level, Object message) {
		trace0(contextName, level, EMPTY_ID, message,null);
	}

	/**
	 * Dumps the message to the log.<br>
	 *
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param message the message to dump
	 * @param params optional list of message parameters
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public static void trace(Level level, Object message, Object[] params, Object[]dumpableObjects) {
		trace0(contextName, level,EMPTY_ID, message,params,dumpableObjects);
	}

	/**
	 * Dumps a message to the log under the given context, passing the exception as a dumpable object.
	 *
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param e the exception instance to dump details for into the log
	 * @param message the message to dump
	 */
	public static void trace(String aContextName, Level level, Throwable e, Object message) {
		trace0(aContextName, level, EMPTY_ID, message, new Object[]{e});
	}

	/**
	 * Dumps the message to the log under the given context.
	 *
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param message the message to dump
	 */
	public static void trace(String aContextName, Level level, Object message) {
		 
		trace0(aContextName, level,EMPTY_ID , message, null);
	}

	/**
	 * Logs a message using a message-id and message parameters. this is the one common API for the
	 * severe, warning, info and config logging APIs.
	 *
	 * @param level the level to use for logging prioritization.
	 * @param id the message-id to log
	 * @param params the list of parameters to the message id
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	protected static void traceWithID(Level level, String id, Object[] params, Object[]dumpableObjects) {
			// Id-based messages carry a null free-text message; the text comes from the id and
			// params.
			trace0(contextName, level, id, null,params,dumpableObjects);
	}

	protected static void traceWithID(Level level, String id, Object[]dumpableObjects) {
			trace0(contextName, level,id,null,dumpableObjects);
	}

	/**
	 * Logs a SEVERE-level messageId. <br>
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public static void severe(String id, Object[] params, Object[]dumpableObjects) {
		traceWithID(Logger.SEVERE, id, params,dumpableObjects);
	}

	/**
	 * Logs a SEVERE-level messageId. <br>
	 * See {@link #severe(String, Object[], Object[])}.
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 */

	public static void severe(String id, Object[] params) {
		traceWithID(Logger.SEVERE, id, params, null);
	}

		/**
		 * Logs a SEVERE-level messageId. <br>
		 * See {@link #severe(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void severe(String id) {
		traceWithID(Logger.SEVERE, id, null );
	}

		/**
		 * Logs a SEVERE-level messageId with one parameter. <br>
		 * See {@link #severe(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void severe(String id, Object param) {
		traceWithID(Logger.SEVERE, id, new Object[]{param} , null);
	}

		/**
		 * Logs a SEVERE-level messageId with two parameters. <br>
		 * See {@link #severe(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void severe(String id, Object param1, Object param2) {
		traceWithID(Logger.SEVERE, id, new Object[]{param1, param2} , null);
	}

		/**
		 * Logs a SEVERE-level messageId with three parameters. <br>
		 * See {@link #severe(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void severe(String id, Object param1, Object param2, Object param3) {
		traceWithID(Logger.SEVERE, id, new Object[]{param1, param2, param3} , null);
	}


	/**
	 * Logs a WARNING-level messageId. <br>
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public static void warning(String id, Object[] params, Object[] dumpableObjects) {
		traceWithID(Logger.WARNING, id, params, dumpableObjects);
	}

	/**
	 * Logs a WARNING-level messageId. <br>
	 * See {@link #warning(String, Object[], Object[])}.
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 */
	public static void warning(String id, Object[] params) {
		traceWithID(Logger.WARNING, id, params, null);
	}

		/**
		 * Logs a WARNING-level messageId. <br>
		 * See {@link #warning(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void warning(String id) {
		traceWithID(Logger.WARNING, id, null);
	}

		/**
		 * Logs a WARNING-level messageId with one parameter. <br>
		 * See {@link #warning(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void warning(String id, Object param) {
		traceWithID(Logger.WARNING, id, new Object[]{param} , null);
	}

		/**
		 * Logs a WARNING-level messageId with two parameters. <br>
		 * See {@link #warning(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
		public static void warning(String id, Object param1, Object param2) {
			traceWithID(Logger.WARNING, id, new Object[]{param1, param2} , null);
		}


	/**
	 * Logs a INFO-level messageId. <br>
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public static void info(String id, Object[] params, Object[] dumpableObjects) {
		traceWithID(Logger.INFO, id, params,dumpableObjects);
	}

	/**
	 * Logs a INFO-level messageId. <br>
	 * See {@link #info(String, Object[], Object[])}.
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 */
	public static void info(String id, Object[] params) {
		traceWithID(Logger.INFO, id, params, null);
	}

		/**
		 * Logs a INFO-level messageId. <br>
		 * See {@link #info(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
	public static void info(String id) {
		traceWithID(Logger.INFO, id, null );
	}

		public static void info(String id, Object param1) {
			traceWithID(Logger.INFO, id, new Object[]{param1} , null);
		}

		public static void info(String id, Object param1, Object param2) {
			traceWithID(Logger.INFO, id, new Object[]{param1, param2} , null);
		}


	/**
	 * Logs a CONFIGURATION-level messageId. <br>
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public static void config(String id, Object[] params, Object[] dumpableObjects) {
		traceWithID(Logger.CONFIG, id, params,dumpableObjects);
	}

	/**
	 * Logs a CONFIGURATION-level messageId. <br>
	 * See {@link #config(String, Object[], Object[])}.
	 *
	 * @param id the message-id to log
	 * @param params the parameters of the message
	 */
	public static void config(String id, Object[] params) {
		traceWithID(Logger.CONFIG, id, params, null);
	}

		/**
		 * Logs a CONFIGURATION-level messageId with one parameter. <br>
		 * See {@link #config(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
		public static void config(String id, Object param) {
			traceWithID(Logger.CONFIG, id, new Object[]{param} , null);
		}

		/**
		 * Logs a CONFIGURATION-level messageId. <br>
		 * See {@link #config(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
		public static void config(String id) {
			traceWithID(Logger.CONFIG, id, null );
		}

		/**
		 * Logs a CONFIGURATION-level messageId with three parameters. <br>
		 * See {@link #config(String, Object[], Object[])}.
		 *
		 * @param id the message-id to log
		 */
		public static void config(String id, Object param1, Object param2, Object param3) {
			traceWithID(Logger.CONFIG, id, new Object[]{param1, param2, param3} , null);
		}

	/**
	 * check if dumping this level is feasible.
	 * needed in general to avoid unnessessary heavy computing required to logg some messages.
	 * such message should be check with this method.
	 *
	 * @param level the level to check validity of.
	 */
	public static boolean isLoggerLevelEnabled(Level level){
		// Unlike trace0 this does not check for initialization, so it throws a
		// NullPointerException before any init.
		return logger0.isLoggerLevelEnabled(contextName,level);
	}
	
	public static boolean isLoggerLevelEnabled(String context, Level level){
		return logger0.isLoggerLevelEnabled(context, level);
	}

	/**
	 * Basic logging method used mainly for debugging.
	 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
	 * (Can be used by unit testing for example).
	 * Logs the free text provided with FINE severity level
	 */
	public static void fine(final Object message){
		trace0(contextName, Logger.FINE, EMPTY_ID, message, null);
	}

		/**
		 * Basic logging method used mainly for debugging.
		 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
		 *
		 * Logs the free text provided with FINE severity level. In addition, uses the objects provided as 'dumpable'.
		 */
		public static void fine(final String context,
								final Object message,
								final Object[] dumpableObjects){
			trace0(context,Logger.FINE, EMPTY_ID, message, dumpableObjects);
		}

		/**
		 * Logs the message id provided with FINE severity level. In addition, uses the objects provided as 'dumpable'.
		 */
		public static void fine(final String context,
								final String messageId,
								final Object[] dumpableObjects){
			trace0(context,Logger.FINE, messageId, null, dumpableObjects);
		}	
		

	/**
	 * Basic logging method used mainly for debugging.
	 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
	 *
	 * Logs the free text provided with FINE severity level. In addition, uses the objects provided as 'dumpable'.
	 */
	public static void fine(final Object message, final Object[] dumpableObjects){
		trace0(contextName,Logger.FINE, EMPTY_ID, message, dumpableObjects);
	}

	/**
	 * Basic logging method used mainly for debugging.
	 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
	 *
	 * Logs the free text provided with FINER severity level. In addition, uses the objects provided as 'dumpable'.
	 */
	public static void finer(final Object message, final Object[] dumpableObjects){
		trace0(contextName,Logger.FINER, EMPTY_ID, message, dumpableObjects);
	}
	/**
	 * Basic logging method used mainly for debugging.
	 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
	 *
	 * Logs the free text provided with FINER severity level. In addition, uses the objects provided as 'dumpable'.
	 */
	public static void finer(final String context, final Object message, final Object[] dumpableObjects){
		trace0(context, Logger.FINER, EMPTY_ID, message, dumpableObjects);
	}

	/**
	 * Basic logging method used mainly for debugging.
	 * NOTE: to support I18N, this method should be used only for internal debugging and not for product messages.
	 *
	 * Logs the free text provided with FINEST severity level. In addition, uses the objects provided as 'dumpable'.
	 */
	public static void finest(final Object message, final Object[] dumpableObjects){
		trace0(contextName,Logger.FINEST, EMPTY_ID, message, dumpableObjects);
	}
	
	public static void finest(final String context, final Object message, final Object[] dumpableObjects){
		trace0(context,Logger.FINEST, EMPTY_ID, message, dumpableObjects);
	}

	public static void writeLogStart(){
		writeLogByPrefix("Start");
	}

	public static void writeLogStart(String className, String methodName){
		writeLogByPrefix("Start", className, methodName);
	}

	public static void writeLogEnd(){
		writeLogByPrefix("End");
	}

	public static void writeLogEnd(String className, String methodName){
		writeLogByPrefix("End", className, methodName);
	}

	/**
	 * Creating the exception captures the current stack; a depth beyond the stack throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static StackTraceElement getCallingStackTrace(int depthLevel){
		return new Exception().getStackTrace()[depthLevel];
	}

	private static void writeLogByPrefix(String prefix){
		// The stack walk is costly, so it runs only when FINEST is enabled.
		if (isLoggerLevelEnabled(Logger.FINEST)){
			// depth 3 skips getCallingStackTrace, this method and writeLogStart/writeLogEnd
			StackTraceElement stackTraceElement= getCallingStackTrace(3);
			writeLogByPrefix(prefix, stackTraceElement.getClassName(), stackTraceElement.getMethodName());
		}
	}

	private static void writeLogByPrefix(String prefix, String className, String methodName){
		// Logged under the global context name, not the caller's class.
		finest(prefix +
			   " class " +
			   className +
			   " method " +
			   methodName,
			   null);

	}

	public static String getContext(){
		return contextName;
	}
	
	
}
