/*
 * Hands out one LogServices per instance name and keeps it in a static map, so later calls for the
 * same instance reuse the logger built on the first call. The logger itself comes from LogWizard,
 * whose current mode decides what kind of logger is built.
 */
package com.sydalia.db.collector.shared.i3.logger;

import com.sydalia.db.collector.shared.util.Constants;
import com.sydalia.db.collector.shared.i3.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.File;
import java.util.HashMap;

/**
 * This class is for keeping per instance logs like the application ones.
 */
public class AspectLogger {
	
	private static final String loggerPreFix = "com.sydalia.db.";
	private static HashMap<String, LogServices> loggers = new HashMap<String, LogServices>();
	
	private static final String MAIN="MAIN";

	public static LogServices getLogger(Constants.ProductCode moduleName, String instanceName, String logFolder, String logNamePrefix){
		if (LogWizard.isJUnitRunningMode()) {                                                                                          
			LogWizard.loggerMode = LogWizard.JUNIT_MODE;                                                                               
		} else if (LogWizard.isRegularRunningMode()) {                                                                                
			LogWizard.loggerMode = LogWizard.REGULAR_MODE;                                                                             
		} else if (LogWizard.isConsoleRunningMode()) {                                                                                
			LogWizard.loggerMode = LogWizard.CONSOLE_MODE;                                                                             
		}
		LogServices res = null;
		
		// A null instance name, and any cleaned name that comes back null, both use the MAIN
		// entry.
		String name =(instanceName != null) ? Util.removeSpecialChars(instanceName) : null ;
		if(name == null) name = MAIN;
			
		// The map key is the cleaned name alone; moduleName, logFolder and logNamePrefix matter
		// only when the entry is first created.
		res = loggers.get(name);
		if(res == null){
			// Built through the five-argument overload with newLogger true and local false; the
			// agent code is the module name plus COL, and the alias joins logFolder, a path
			// separator and logNamePrefix.
			res = LogWizard.getLogger(loggerPreFix+""+moduleName+""+name, moduleName.name(), moduleName.name()+"COL", true, logFolder+File.separator+logNamePrefix);
			loggers.put(name, res);
		}
		return res;
	}
}
