/*
 * Chooses which LogServices implementation to build from the global loggerMode. Regular mode, or
 * any unknown value, gives a LoggerWrapper; JUnit and no-logger modes give a DummyLogger that
 * discards everything; console mode gives a ConsoleLogger. The shorter overloads fill in defaults
 * and all funnel into the six-argument getLogger, and each call builds a new instance, with any
 * caching left to callers.
 */
package com.sydalia.storage.agent.logger;

import com.sydalia.shared.util.logger.wrapper.ConsoleLogger;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class LogWizard {
    public static final int REGULAR_MODE 	 		= 0;
    public static final int JUNIT_MODE   	 		= 1;
    public static final int NO_LOGGER_MODE 	 		= 2;
    public static final int CONSOLE_LOGGER_MODE  	= 3;
    /**
     * Public and mutable; AspectLogger.getLogger overwrites it on each call, and it is read only
     * when a logger is built.
     */
    public static int loggerMode = REGULAR_MODE;
    
    
    public static synchronized LogServices getLogger(String loggerName, String productCode, String agentCode, String loggerExtendedName) {
		// Defaults both newLogger and local to false.
		return getLogger(loggerName, productCode, agentCode, false, false, loggerExtendedName);
    }

    
    public static synchronized LogServices getLogger(String loggerName, String productCode, 
    		String agentCode, boolean newLogger, String loggerExtendedName) {
		return getLogger(loggerName, productCode, agentCode, newLogger, false, loggerExtendedName);
    }
    
    public static synchronized LogServices getLoggerLocal(String loggerName, String productCode, String agentCode) {
        // The local variants set local true and pass no extended name.
        return getLogger(loggerName, productCode, agentCode, false, true, null);
    }
    
    
    public static synchronized LogServices getLoggerLocal(String loggerName, String productCode, 
    		String agentCode, boolean newLogger) {
    	return getLogger(loggerName, productCode, agentCode, newLogger, true, null);
    }
    
    
    public static synchronized LogServices getLogger(String loggerName, String productCode, 
    		String agentCode, boolean newLogger, boolean local, String loggerExtendedName) {
    	LogServices logger = null;
    	
    	
    	// In the dummy and console modes the name, codes and flags are not used.
    	switch (loggerMode){
    		case REGULAR_MODE:
    			logger =  new LoggerWrapper(loggerName, productCode, agentCode, newLogger, local, loggerExtendedName);
    			break;
    			
    		case JUNIT_MODE:
    			logger =  new DummyLogger();
    			break;
    			
    		case NO_LOGGER_MODE:
    			logger =  new DummyLogger();
    			break;			
    			
    		case CONSOLE_LOGGER_MODE:
    			logger =  new ConsoleLogger();
    			break;			
    			
    			
    	    // Any value other than the four constants behaves like REGULAR_MODE.
    	    default:
    			logger =  new LoggerWrapper(loggerName, productCode, agentCode, newLogger, local, loggerExtendedName);
    			break;
    	    	
    	}
    
     	return logger;
    }
}
