/*
 * Caches loggers from LogService in two static tables so that each name is loaded once.
 * Per-instance loggers are keyed by numeric instance id and then by logger name, and main loggers
 * by name alone. getLogger and getMainLogger return a cached entry when one is present. Otherwise
 * they call an init method that loads the logger for the OR or SQ product, stores it and returns
 * it. The product comes from SmartuneContext, except in the getMainLogger overload that takes a
 * product code.
 */
package com.sydalia.smartune.util;

import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.SmartuneContext;

import java.util.Hashtable;

/**
 * A class managing the loggers of api-server
 *
 */
public class SmtLogger {
    
    /**
     * A hash table of the loggers per instance id
     */
    private static Hashtable _loggers = new Hashtable();
    /**
     * Main loggers, keyed only by logger name; unlike _loggers, this table has no instance level.
     */
    private static Hashtable _main_loggers = new Hashtable();
    
    /**
     * A private constructor
     */
    private SmtLogger() {
    }
       
    
    public static com.sydalia.shared.util.logger.Logger getLogger(String loggerName, String instanceID) {
    	com.sydalia.shared.util.logger.Logger logger = null;
    	// The string id is parsed to an Integer key, so "12" and "012" share one cache entry; a
    	// non-numeric id throws NumberFormatException.
    	Integer intInstanceID = new Integer(instanceID);
    	
    	boolean loggerFound = false;
        
        if (_loggers.containsKey(intInstanceID)) {
        	
        	Hashtable instanceLoggers = (Hashtable)_loggers.get(intInstanceID);
        	                      
            if (instanceLoggers.containsKey(loggerName)) {
               logger = (com.sydalia.shared.util.logger.Logger) instanceLoggers.get(loggerName);
               loggerFound = true;
            }
        } 
        
        if (!loggerFound) {        	
        	String serverName ;
        	String instanceName;
        	
        	// Server and instance names are fetched only on a cache miss; if that fails, a message
        	// is printed to standard output and placeholder names are used so that a logger is
        	// still loaded.
        	try {
        		serverName = SmarTuneMain.getPreciseInstance().getInstanceServerName();
        		instanceName = SmarTuneMain.getPreciseInstance().getInstanceName();
        	} catch (Exception e) {
        		System.out.print("Error initializing the instance Logger for instance: " + 
        				instanceID);
        		serverName="ErrorGettingServerName";
        		instanceName="ErrorGettingInstanceName"; 
        	}
        	
        	logger = initLogger(serverName, instanceName, loggerName, intInstanceID);
        }        
    
    	return logger;
    }
    
    /**
     * Same lookup as the two-argument overload, but the caller supplies the instance and server
     * names, so SmarTuneMain is not consulted; note the order instanceName, serverName here,
     * against server first in initLogger.
     */
    public static com.sydalia.shared.util.logger.Logger getLogger(String loggerName, String instanceID, String instanceName, String serverName) {
    	com.sydalia.shared.util.logger.Logger logger = null;
    	boolean loggerFound = false;
    	Integer intInstanceID = new Integer(instanceID);
        
        if (_loggers.containsKey(intInstanceID)) {
        	Hashtable instanceLoggers = (Hashtable)_loggers.get(intInstanceID);
    	                        
            if (instanceLoggers.containsKey(loggerName)) {
               logger = (com.sydalia.shared.util.logger.Logger) instanceLoggers.get(loggerName);
               loggerFound = true;
            }
        } 
        
        if (!loggerFound) {        	
        	logger = initLogger(serverName, instanceName, loggerName, intInstanceID);
        }        
    
    	return logger;
    }
    
    /**
     * Mirrors getLogger without the instance level; the product is taken from SmartuneContext
     * inside initMainLogger.
     */
    public static com.sydalia.shared.util.logger.Logger getMainLogger(String loggerName) {
        
        com.sydalia.shared.util.logger.Logger logger = null;
        if (_main_loggers.containsKey(loggerName)) {
            logger = (com.sydalia.shared.util.logger.Logger)_main_loggers.get(loggerName);
        } else {
            logger = initMainLogger(loggerName);
        }
        return logger;
    }
    
    /**
     * The cache key ignores productCode: if a logger with this name already exists, it is returned
     * whatever product it was loaded for.
     */
    public static com.sydalia.shared.util.logger.Logger getMainLogger(String loggerName, String productCode) {
        
        com.sydalia.shared.util.logger.Logger logger = null;
        if (_main_loggers.containsKey(loggerName)) {
            logger = (com.sydalia.shared.util.logger.Logger)_main_loggers.get(loggerName);
        } else {
            logger = initMainLogger(loggerName, productCode);
        }
        return logger;
    }

    /**
     * Initialize the log handler
     */
    private static com.sydalia.shared.util.logger.Logger initLogger(String server, String instanceName, String loggerName, Integer intInstanceID) {
    	
    	com.sydalia.shared.util.logger.Logger logger = null;
    	Hashtable instanceLoggers = null;
    	
    	try {
    		// Product codes compare case-insensitively, so "or" matches; only the OR branch passes
    		// the AGENT_ORSMT agent tag.
    		if (SmartuneContext.getInstance().getFocalPointProductCode().equalsIgnoreCase("OR")) {
    			logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, server, "OR", SmtTags.AGENT_ORSMT, instanceName, "OR", false, null);
    		} else if (SmartuneContext.getInstance().getFocalPointProductCode().equalsIgnoreCase("SQ")) {
    			logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, server, "SQ", null, instanceName, "SQ", false, null);
    		}
    	} catch (SmtException e) {
    		System.out.print("Exception occured while trying to access to SmarTune context object");
    		e.printStackTrace();
    	}
     
    	// The inner table for an instance is created with its first logger and reused afterwards.
    	if (_loggers.containsKey(intInstanceID)) {
    	    instanceLoggers = (Hashtable)_loggers.get(intInstanceID);
    	} else {
    		instanceLoggers = new Hashtable();
    		_loggers.put(intInstanceID, instanceLoggers);
    	}
    	
        // put replaces any existing entry under this name.
        instanceLoggers.put(loggerName, logger);
        
        
        return logger;
    }
    
    /**
     * Initialize the log handler
     */
    private static com.sydalia.shared.util.logger.Logger initMainLogger(String loggerName) {
        com.sydalia.shared.util.logger.Logger logger = null;
        try {
            // Same product choice as initLogger, but with null server and instance names.
            if (SmartuneContext.getInstance().getFocalPointProductCode().equalsIgnoreCase("OR")) {
                logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, null, "OR", SmtTags.AGENT_ORSMT, null, "OR", false, null);
            } else if (SmartuneContext.getInstance().getFocalPointProductCode().equalsIgnoreCase("SQ")) {
                logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, null, "SQ", null, null, "SQ", false, null);
            }
        } catch (SmtException e) {
            System.out.print("Exception occured while trying to access to SmarTune context object");
            e.printStackTrace();
        }
    	
        _main_loggers.put(loggerName, logger);
        return logger;
    }
    
    /**
    * Initialize the log handler
    */
   private static com.sydalia.shared.util.logger.Logger initMainLogger(String loggerName, String productCode) {
       com.sydalia.shared.util.logger.Logger logger = null;

       // Uses the caller's product code instead of SmartuneContext, so no SmtException handling is
       // needed here.
       if (productCode.equalsIgnoreCase("OR")) {
           logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, null, "OR", SmtTags.AGENT_ORSMT, null, "OR", false, null);
       } else if (productCode.equalsIgnoreCase("SQ")) {
           logger = com.sydalia.shared.util.logger.LogService.loadLogger(loggerName, null, "SQ", null, null, "SQ", false, null);
       }
       
       _main_loggers.put(loggerName, logger);
       return logger;
   }
    
    
}
