/*
 * Hands out storage-agent loggers and caches one per category and cleaned name, so repeated
 * requests get the same instance. getLogger first sets LogWizard's global mode from the running
 * mode and cleans the name. It then looks in the map for the requested type, and only on a miss
 * builds a logger through LogWizard and stores it for later calls. Module loggers are a shortcut
 * into the MODULE category, and MAIN, which is also used when the type is null, is a single shared
 * instance.
 */
package com.sydalia.storage.agent.logger;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.util.HashMap;

public class AspectLogger {
	
	private static final String loggerPreFix ="com.sydalia.storage.";	
	/**
	 * Four caches, one per named category, each keyed by the name after special-character removal;
	 * nothing in this class removes entries, so a cached logger lives as long as the class.
	 */
	private static HashMap<String,LogServices>mapFile = new HashMap<String,LogServices>();
	/**
	 * ARRAY requests are kept in this map and use the UNIT_ tag, not ARRAY_.
	 */
	private static HashMap<String,LogServices>mapUnit = new HashMap<String,LogServices>();	
	private static HashMap<String,LogServices>mapInstance = new HashMap<String,LogServices>();	
	private static HashMap<String,LogServices>mapModule = new HashMap<String,LogServices>();	
	/**
	 * Built lazily on the first MAIN or null-type request and returned unchanged for every later
	 * one.
	 */
	private static LogServices mainLogger = null;		
	
	
	public enum LoggerType{
		MAIN,
		ARRAY,
		INSTANCE,
		FILE,
		MODULE
	};
	
	public enum ModuleLoggerIdentifier{
		FilesManager,
		ArraysManager,
		DataRepositoryManager,
		TasksManager,
		PriorityManager,
		AdaptersManager,
		MaintenanceManager,
		I3ReceiverManager
	}	
	
	public static LogServices getModuleLogger(ModuleLoggerIdentifier module)
	{
		// The constant's name, for example FilesManager, becomes the extended name and goes
		// through the same cleaning and MODULE cache as any other name.
		return getLogger(LoggerType.MODULE, module.toString());
	}
	
	
	/**
	 * The mode is set before the cache lookup, but LogWizard reads it only when a logger is built,
	 * so a cached logger keeps the kind (real, dummy or console) it got when first created; if no
	 * running mode matches, loggerMode keeps whatever value it already had.
	 */
	public static LogServices getLogger(LoggerType type, String extendedName){
		// Set the logger mode by the running mode: JUnit (dummy), regular or console
		if(Util.isJUnitRunningMode())
			LogWizard.loggerMode = LogWizard.JUNIT_MODE;
		else if (Util.isRegularRunningMode())
			LogWizard.loggerMode = LogWizard.REGULAR_MODE;
		else if (Util.isConsoleRunningMode())
			LogWizard.loggerMode = LogWizard.CONSOLE_LOGGER_MODE;
		
		LogServices result = null; 
		// A null name skips cleaning; HashMap accepts null as a key and string concatenation turns
		// it into "null", so FILE with a null name yields a logger tagged FILE_null.
		if(extendedName!=null)				
			extendedName = FileUtil.removeSpecialChars(extendedName);
		
		if(type == null){
			type=LoggerType.MAIN;
		}
				
		switch (type)
		{
			// Each case builds the logger name from the prefix plus a tag, and the file path from
			// the storage folder plus the same tag; for a FILE name "a b" the logger is named
			// "com.sydalia.storage.FILE_" followed by the cleaned name.
			case FILE:
				// Lookup uses the cleaned name, so two raw names that clean to the same text share
				// one logger.
				result = mapFile.get(extendedName);
				if(result==null){
					// The five-argument LogWizard call passes newLogger true and local false,
					// which selects the direct plain-message routing in LoggerWrapper.
					result =LogWizard.getLogger(
							loggerPreFix + "FILE_" +extendedName, 
							Util.PRODUCT_CODE_STORAGE, 
							Util.INSTALLATION_CODE_STORAGE, 
							true,Util.STORAGE_FOLDER_NAME + File.separator + "FILE_"+ 
							extendedName);
					mapFile.put(extendedName,result);
				}
				break;
			case INSTANCE:
				result = mapInstance.get(extendedName);
				if(result==null){
					result =LogWizard.getLogger(
							loggerPreFix + "INSTANCE_" + extendedName, 
							Util.PRODUCT_CODE_STORAGE, 
							Util.INSTALLATION_CODE_STORAGE, 
							true,Util.STORAGE_FOLDER_NAME + File.separator + "INSTANCE_" + 
							extendedName);
					mapInstance.put(extendedName,result);
				}
				break;
			case ARRAY:
				result = mapUnit.get(extendedName);
				if(result==null){
					result =LogWizard.getLogger(
							loggerPreFix + "UNIT_" + extendedName, 
							Util.PRODUCT_CODE_STORAGE, 
							Util.INSTALLATION_CODE_STORAGE, 
							true,Util.STORAGE_FOLDER_NAME + File.separator + "UNIT_" + 
							extendedName);
					mapUnit.put(extendedName,result);
				}
				break;
			case MODULE:
				result = mapModule.get(extendedName);
				if(result==null){
					result =LogWizard.getLogger(
							loggerPreFix + "MODULE_" + extendedName, 
							Util.PRODUCT_CODE_STORAGE, 
							Util.INSTALLATION_CODE_STORAGE, 
							true,Util.STORAGE_FOLDER_NAME + File.separator + "MODULE_" + 
							extendedName);
					mapModule.put(extendedName,result);
				}
				break;
			// Reached for MAIN, including a null type that was turned into MAIN above.
			default:
				if(mainLogger==null){
					mainLogger = LogWizard.getLogger(
							loggerPreFix + "collector.main", 
							Util.PRODUCT_CODE_STORAGE, 
							Util.INSTALLATION_CODE_STORAGE,
							true,
							Util.STORAGE_FOLDER_NAME + File.separator + "storage.collector.main");
				}
				result = mainLogger;
				break;
		}	
		return result;
	}
}
