package com.sydalia.shared.util.logger;

import com.javelin.util.logging.Filter;
import com.javelin.util.logging.Handler;
import com.sydalia.shared.util.exception.PssInternalException;

public interface Logger
{
	/**
	 * This identifier is a string, not a number, so compare it with equals.
	 */
	public static final String EMPTY_ID = "-1";
	/** The time in milliseconds after which a message is considered as old.
	 */
	public static final long TIME_TILL_MSG_IS_OLD = 1000 * 60 * 60 *2;

	/**
	 * The trailing slash lets this be joined straight onto a root folder, as in LOG_FILE_NAME.
	 */
	public static final String LOGS_DIR = "logs/";
	public static final String FILE = "file";
	public static final String CONSOLE = "console";
	public static final String SWING = "swing";
	public static final String LOGGER = "loggers";
	public static final String HANDLERS = "handlers";
	public static final String LEVEL = "level";
	public static final String RESOURCE = "resource";
	public static final String FILTER = "filter";
	public static final String NAME = "name";
	public static final String GROUPNAME = "groupname";
	public static final String FORMATTER = "formatter";
	public static final String MAX_LEN = "max-size";
	public static final String COUNT = "count";
	public static final String RECORDS = "records";
	public static final String MSGDBL = "DuplicateMessageFilter";
	public static final String MSGDBLW = "DuplicateErrorMessageFilter";
	public static final String RESIDF = "ResourceIDFilter";
	public static final String MSGDBLWPAR = "DuplicateErrorMessageFilterWitnParams";
	public static final String DEFAULT = "default-java";
	
	
	/**
	 * Placeholders are expanded by LoggerOperations.loggerNameTranslate: %r becomes the root
	 * folder without a trailing separator, and %l becomes the logger name or alias, giving e.g.
	 * "<root>/logs/main.log".
	 */
	public static final String LOG_FILE_NAME = "%r/" +LOGS_DIR + "%l.log";
	/**
	 * Size limits and counts are kept as strings so they can stand as configuration defaults and
	 * must be parsed before use.
	 */
	public static final String DEFAULT_MAX_LENTH = "500000";
	/**
	 * A count of "0" is passed to the file handler as-is; the rotation behavior for zero is up to
	 * FileHandlerExt.
	 */
	public static final String DEFAULT_COUNT = "0";
	public static final String DEFAULT_MAX_RECORDS = "500";
	/**
	 * This name is a logger name rather than a file path, and it matches none of the placeholders.
	 */
	public static final String Emergency_LOGGER_LOG_NAME = "com.sydalia.logger.Emergency";
	/**
	 * The formatter constants hold fully qualified class names, so renaming or moving a formatter
	 * class breaks any lookup by name.
	 */
	public final static String XMLFORMATER = "com.javelin.util.logging.XMLFormatter";
	public final static String SIMPLEFORMATTER = "com.javelin.util.logging.SimpleFormatter";
	public final static String BAISICFORMATTER = "com.javelin.util.logging.BasicFormatter";
	public final static String REGULARFORMATTER = "com.javelin.util.logging.RegularFormatter";
	
	/**
	 * Callers can check this before building costly message parameters.
	 */
	public boolean isLoggerLevelEnabled(Level lev);
	/**
	 * Logs a message at finest level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void finest(String loggerName, String message, Object[] params);
	
	public void finest(LogResource resource); 
	
	public void finest(String message) ;
	
	public void finest(String message , java.lang.Throwable t);
	
	public void finest(String message , java.lang.Object[] parm);

	/**
	 * Logs a message at finer level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void finer(String loggerName, String message, Object[] params);
	
	public void finer(LogResource resource); 
	
	public void finer(String message) ;
	
	public void finer(String message , java.lang.Throwable t);
	
	public void finer(String message , java.lang.Object[] parm);
	
	/**
	 * Logs a message at fine level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void fine(String loggerName, String message, Object[] params);


	public void fine(LogResource resource);
	
	public void fine(String message);
	
	public void fine(String message , java.lang.Throwable t);
	
	public void fine(String message , java.lang.Object[] parm);
	
	public void fine(PssInternalException exc);
	
	public void fine(LogCallBackMethod callBackMethod, String messageName, Throwable t);
	
	/**
	 * Logs a message at config level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void config(String loggerName, String message, Object[] params);

	public void config(LogResource resource);

	/**
	 * Overloads that take extraParams keep them apart from params; they are separate arrays and
	 * are not merged into the message arguments.
	 */
	public void config(String loggerName, String message, Object[] params , Throwable t);
	
	public void config(String loggerName, String message, Object[] params  ,Object[] extraParams);

	
	public void config(PssInternalException exc);

	public void config(String message , java.lang.Throwable t);		
	/**
	 * Logs a resource at info level.
	 * 
	 * @param resource
	 *            The resource to log.
	 */
	public void info(LogResource resource);

	/**
	 * Logs a message at info level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void info(String loggerName,String message,Object[] params );
	
	public void info(String loggerName,String message,Object[] params ,Throwable t) ;
	
	public void info(String loggerName,String message,Object[] params ,Object[] extraParams) ;

	
	public void info(PssInternalException exc);
	
	public void info(String message , java.lang.Throwable t);	
	
	public void info(LogCallBackMethod callBackMethod, String messageName, Throwable t);
        
	/**
	 * Logs a message at warning level.
	 * 
	 * @param loggerName
	 *            the name of the logger.
	 * @param message
	 *            The message to log.
	 * @param params
	 *            The message parameters.
	 */
	public void warning(String loggerName, String message, Object[] params) ;
	
	public void warning(LogResource resource);
	
	public void warning(String loggerName, String message, Object[] params ,Throwable t);
	
	public void warning(String loggerName, String message, Object[] params  ,Object[] extraParams);
	
	public void warning(PssInternalException exc);
	
	public void warning(String message , java.lang.Throwable t);	

      
	public void warning(LogCallBackMethod callBackMethod, String messageName, Throwable t);
    	
	public void severe(LogResource resource);
	

	public void severe(String loggerName, String message, Object[] params) ;

	public void severe(String loggerName, String message, Object[] params ,Throwable t) ;
	
	
	public void severe(String loggerName, String message, Object[] params  ,Object[] extraParams);
	
	public void severe(PssInternalException exc);
	
	public void severe(String message , java.lang.Throwable t);	

	/**
	 * This is the callback overload for the severe level, though it carries a different name from
	 * the others.
	 */
	public void server(LogCallBackMethod callBackMethod  , String messageName , Throwable t);

	public void log(Level lev ,String loggerName, String message,Object[] params  ,Object[] extraParams);
	
	public void log(Level lev ,String loggerName, String message,Object[] params  );


	/**
	 * Logs a message with an explicit source class, source method and channel.
	 */
	public void log(Level lev, String loggerName, String message, String sourceClassName, String sourceMethodName,Object[] params, Object[] extraParams, Throwable throwable, String channel);
    
	  public void log(Level lev, String message);
	  
	  
	  public void logObjects(Level lev, String messageName, Object[] params);

	  public void log(Level lev, String messageName, java.lang.Throwable t);
	  public void log(Level lev, String messageName, Object[] params);
	 
	  public void logObjects(Level lev, String messageName, Object[] params, Object[] extraParams);
	  public void log(Level lev, String messageName, Object[] params, java.lang.Throwable t);     
    
	public void log(Level lev, String loggerName,String message,Object[] params ,Object[] extraParams, Throwable t);

	public void log(Level lev, String loggerName,String message,Object[] params , Throwable t);

	/**
	 * @param lev
	 * @param resource
	 */
	public void log(Level lev, LogResource resource);
	
	/**
	 * @param lev
	 * @param resource
	 */
	public void log(Level lev, LogResource resource, Object params[]);
	/**
	 * @param lev
	 * @param resource
	 */
	public void log (Level lev, LogResource resource, Throwable t);
	
	/**
	 * This overload and the next differ only in the PID versus instanceName/sourceType;
	 * usePrivateLogFile chooses the target file.
	 */
	public void log (Level lev, String loggerName, String message, Object[] params, Object[] extraParams,String technologyCode,String productCode , String installationCode ,  String instanceName , String productName , String sourceType, boolean usePrivateLogFile);
	public void log (Level lev, String loggerName, String message, Object[] params, Object[] extraParams,String technologyCode,String productCode , String installationCode , int PID , String productName, boolean usePrivateLogFile);
	
	public void log (Level lev, String loggerName, String message, Object[] params, Object[] extraParams,String technologyCode,String productCode , String installationCode ,  String instanceName , String productName , String sourceType, Throwable t, boolean usePrivateLogFile);

	public void log (Level lev, LogResource resource, Object params[] ,String technologyCode,String productCode , String installationCode ,  String instanceName , String productName , String sourceType, boolean usePrivateLogFile);
	

	/**
	 * @param record
	 */
	public void log(PssLogRecord record);

	/**
	 * This returns a resource for the named message and does not log it.
	 */
	public  LogResource getMessage(String loggerName, String messageName, Object[] params);
	public com.javelin.util.logging.Level getLevel();
	public void setLevel(com.javelin.util.logging.Level oVal);
	public void addHandler(Handler oHnd);
	public void removeHandler(Handler oHnd) ;
	public Filter getFilter();
	public void setFilter(Filter oFlt);
	public String getMSGTranslation(String sLoggerName,String sMessage,Object[] sParm);
	/**
	 * @return the msg_Cycle
	 */
	public long getMsgCycle();
	/**
	 * @param msgCycle
	 *            the msg_Cycle to set
	 */
	public void setMsgCycle(long msgCycle);
	public String getDefaultLoggerPath();

}
