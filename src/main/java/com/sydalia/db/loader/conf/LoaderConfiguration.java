/*
 * Reads a product's loader XML file into global settings, a map of named parsers, and groups of
 * FileTypeConfiguration objects keyed by message code. getConfiguration is the entry point: it
 * builds one instance per product and caches it in a static map. The constructor parses the file,
 * reads numeric and directory settings, checks those directories, fills the parser map and then
 * builds the message groups. Those groups create FileTypeConfiguration objects, which look up
 * parsers through getParser and read the log and logFine fields directly. pwEncoding asks the
 * database for its encoding on first use and keeps the answer.
 */
package com.sydalia.db.loader.conf;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.loader.LoaderConstants;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.parsers.Parser;
import com.sydalia.db.loader.conf.parsers.ParserFactory;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Loader configuration as defined in "load_config.xml" file.
 * Can be parsed only once, is reusable.
 */
public class LoaderConfiguration {
    
    /* Resources messages */
    private static final String FAIL_KEEP_FILES_MSG = "5500507";
    /**
     * These constants are passed as the first argument to log.config or log.severe, along with an
     * Object array of details such as the directory or the message name.
     */
    private static final String INSUFFICIENT_PRIVILEGES_MSG = "5500508";
    private static final String FAIL_LOAD_MSG_CONFIG_MSG = "5500509";
    private static final String FAIL_LOAD_TYPE_CONFIG_MSG = "5500510";
    private static final String FAIL_GET_DB_ENCODING_MSG = "5500520";
    
    /**
     * pwEncoding returns this when the database reports no encoding or the lookup throws.
     */
    private static final String DEFAULT_PW_ENCODING="UTF-8";
    
    /** PW Database encoding */
    private String pwEncoding = null;
    
    /**
     * Cache loaded configurations of available collectors by their names
     */
    private static Map availableConfigurations = new HashMap();
    
    /** Reference to logger */
    protected Logger log = null;
    /**
     * This is set once in the constructor; the nested class and FileTypeConfiguration read it to
     * skip building FINE messages.
     */
    protected boolean logFine = false;
    
    /** Max number of retries on failure */
    private int onFailRetries = 3;

    /** Max number of retries on crash */
    private int onCrashRetries = 3;

    /** Number of ERROR files to keep */
    private int maxErrorFiles = 3;
    
    /** Backup folder for keeping files */
    private String keepFilesInFolder = null;
    
    /** Delay after which a retry attempt should be performed after fail */
    private int retryLoadAfter = 1;
    	
    /** Max number of files to load in one loader run */
    private int maxFilesToLoad = 100;
    
    /** Map of all parsers by their names */
    private Map parsers = new HashMap();
    
    /** Map of loads configuration by message types */
    private Map msgConfiguration = new HashMap();
    
    /** File suffix */
    private String fileSuffix = null;
    
    /** Stamp file suffix */
    private String stampSuffix = null;
    
    /** Prepared files directory */
    private String fileLocation = null;
    
    /***************************************************************************
     * Returns new or cached configuration of loader
     **************************************************************************/
    public static synchronized LoaderConfiguration getConfiguration(String product, String productFolder) {
    	
    	/* If loaded already return cached one */
    	if (availableConfigurations.containsKey(product))
    		return (LoaderConfiguration) availableConfigurations.get(product);
    	
    	// The logger is obtained before any file access, so a failed load can still be reported.
    	Logger logger = LoaderConstants.mainLogger(product);
    	
        /* Create configuration file name in format: products/{productFolder}/conf/load_config.xml */
    	String confFile = "products/" + productFolder + "/conf/load_config.xml";
        	
        // Only successful loads are cached, so a failure returns null, leaves no entry, and the
        // next call reads the file again. The key is product alone, so a later call with the same
        // product and a different productFolder gets the first configuration.
        try {
        	LoaderConfiguration conf = new LoaderConfiguration(product, confFile, logger);
            availableConfigurations.put(product, conf);
          	return conf;
        } catch (Exception ex) {
        	// Any exception is logged with the file path, including an IOException for a missing
        	// file or a bad file-location and a JDOMException for malformed XML.
        	logger.severe("5500000", null, new Object[]{confFile}, ex);
        	return null;
        }
    }
    
    /***************************************************************************
     * Create configuration from XML file.
     **************************************************************************/
    private LoaderConfiguration(String product, String confFileName, Logger logger) throws IOException, JDOMException {
    	
    	log = logger;
    	logFine = log.isLoggerLevelEnabled(Level.FINE);
    	
        /* Create document object from XML file, external entities are not resolved */
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The path is relative to the working directory; a missing file throws
        // FileNotFoundException, which is an IOException.
        FileInputStream confFile = new FileInputStream(confFileName);
        Element loadConfig;
        try {
            loadConfig = builder.build(confFile).getRootElement();
        } finally {
            // The stream is closed whether build returns or throws.
            confFile.close();
        }
        
        /* Get main settings */     
        this.onFailRetries = XMLUtils.getChildTextLong(loadConfig, "on-failure-retries", new Long(onFailRetries)).intValue();
        // Each numeric setting passes the field's initial value (3, 3, 3, 1, 100) as the default
        // argument and narrows the resulting Long with intValue.
        this.onCrashRetries = XMLUtils.getChildTextLong(loadConfig, "on-crash-retries", new Long(onCrashRetries)).intValue();
        this.maxErrorFiles = XMLUtils.getChildTextLong(loadConfig, "max-error-files", new Long(maxErrorFiles)).intValue();
        // A configured keep-files folder that fails checkDirectory is logged and dropped, so
        // needKeepFiles becomes false but loading goes on; by contrast, a bad file-location aborts
        // the whole configuration.
        this.keepFilesInFolder = XMLUtils.getChildText(loadConfig, "keep-files", false, false);
        if ((keepFilesInFolder != null) && !checkDirectory(keepFilesInFolder)) {
        	log.config(FAIL_KEEP_FILES_MSG, null, new Object[]{keepFilesInFolder}); 
        	keepFilesInFolder = null;
        }
        this.retryLoadAfter = XMLUtils.getChildTextLong(loadConfig, "retry-load-after", new Long(retryLoadAfter)).intValue();
        this.maxFilesToLoad = XMLUtils.getChildTextLong(loadConfig, "max-files-to-load", new Long(maxFilesToLoad)).intValue();
        // The suffix fields start as null and are passed as their own defaults.
        fileSuffix = XMLUtils.getChildText(loadConfig, "file-suffix", false, fileSuffix);
        stampSuffix = XMLUtils.getChildText(loadConfig, "stamp-suffix", false, stampSuffix);
        fileLocation = XMLUtils.getChildText(loadConfig, "file-location", false, true);
        
        /* Ensure we can use directories for files collected */
        if (!checkDirectory(fileLocation)) 
        	throw new IOException("Invalid prepared files location " + fileLocation);
        
        if (logFine) log.fine("onFailRetries = " + onFailRetries +
        		" onCrashRetries = " + onCrashRetries +
        		" maxErrorFiles = " + maxErrorFiles +
        		" keepFilesInFolder = " + keepFilesInFolder +
        		" retryLoadAfter = " + retryLoadAfter +
        		" maxFilesToLoad = " + maxFilesToLoad);
        
        /* Read parsers configuration */
        new ParserFactory().loadParserConfiguration(loadConfig.getChild("parsers").getChildren(), parsers, log);
        
        /* Read message load configuration */
        loadMessagesConfiguration(loadConfig.getChild("messages").getChildren());
        
    }
    
    /***************************************************************************
     * Check that directory exists and allows read and write operations.
     **************************************************************************/
    private boolean checkDirectory(String dirName) {
    	File dir = new File(dirName);
    	
    	if (dir.exists() && dir.isDirectory() && dir.canRead() && dir.canWrite())
    		return true;
    	
    	log.config(INSUFFICIENT_PRIVILEGES_MSG, null, new Object[]{dir}); 
    	
    	return false;
    }
    
    /***************************************************************************
     * Load configuration of messages load configuration 
     **************************************************************************/
    public void loadMessagesConfiguration(List messagesConf) {
   
        // This runs from the constructor only after the parsers map is filled; each
        // FileTypeConfiguration resolves its parsers through getParser, so in the other order
        // every type would throw IllegalArgumentException and be skipped.
        Iterator i = messagesConf.iterator();
        
        while (i.hasNext()) {
            
            Element msgConfEl = (Element) i.next();
            
            
            // The child element's name is the message code and the key in msgConfiguration.
            String name = msgConfEl.getName();
            
            try { 
                LoadMessageConfiguration msgConf = new LoadMessageConfiguration(this, msgConfEl, name);
                // put replaces an earlier entry, so when two elements share a name the last one
                // wins.
                msgConfiguration.put(name, msgConf);
            } catch (Exception e) {
               	// A message that fails is logged and left out, and the remaining messages still
               	// load.
               	log.config(FAIL_LOAD_MSG_CONFIG_MSG, null, new Object[]{name}, e); 
            }
        }
    } 
    
    /***************************************************************************
     * Get configuration properties
     **************************************************************************/
    public int onFailRetries() {
        return onFailRetries;
    }
    public int onCrashRetries() {
        return onCrashRetries;
    }
    public int maxErrorFiles() {
        return maxErrorFiles;
    }
    /**
     * keepFilesInFolder is null when the element is absent or its directory failed the check.
     */
    public boolean needKeepFiles() {
    	return keepFilesInFolder != null;
    }
    public String keepFilesInFolder() {
        return keepFilesInFolder;
    }
    public int retryLoadAfter() {
        return retryLoadAfter;
    }
    public int maxFilesToLoad() {
    	return maxFilesToLoad;
    }
    public String fileLocation() {
        return fileLocation;
    }
    public String fileSuffix() {
    	return fileSuffix;
    }
    public String stampSuffix() {
    	return stampSuffix;
    }
    /**
     * This returns null for an unknown name; FileTypeConfiguration turns that null into an
     * IllegalArgumentException.
     */
    public Parser getParser(String name) {
        return (Parser) parsers.get(name);
    }
    public List<FileTypeConfiguration> getMessageFileTypesConfiguration(String msg) {
        // msg must be a message code that loaded; otherwise get returns null and reading
        // fileTypesList throws NullPointerException.
        return ((LoadMessageConfiguration) msgConfiguration.get(msg)).fileTypesList;
    }
    public FileTypeConfiguration getFileTypeConfiguration(String msg, String type) {
    	// This returns null for a known message that lacks the type.
    	return ((LoadMessageConfiguration) msgConfiguration.get(msg)).fileTypesMap.get(type);
    }
    
    /***************************************************************************
     *  Get PW Schema encoding.
     **************************************************************************/    
    public String pwEncoding() {
    	// A successful lookup is cached here; the fallback returned from the catch block is not
    	// stored, so the next call queries the database again.
    	if (pwEncoding != null) return pwEncoding;
    	// The finally block calls releaseAll on the success, null-encoding and exception paths
    	// alike.
    	DBConnectionManager cm = new DBConnectionManager();
    	try {
    		pwEncoding = cm.connectPW(null).getDatabaseEncoding();
    	    // A null encoding is replaced by the default, and the default is cached like a real
    	    // answer.
    	    if (pwEncoding == null) {
    	    	log.config("-1", "Unknown encoding, use default UTF8 encoding", null);
    	        pwEncoding = DEFAULT_PW_ENCODING;
    		}
    	    return pwEncoding;
    	} catch (Throwable t) {
    	    // Throwable is caught, so Errors also end in the default encoding instead of
    	    // propagating.
    	    log.severe(FAIL_GET_DB_ENCODING_MSG, null, new Object[]{t.getMessage()}, t);
    	    return DEFAULT_PW_ENCODING;
    	} finally {
    		cm.releaseAll();
    		// This runs after the return value is chosen but before the method returns.
    		log.config("-1", "Using " + pwEncoding + " encoding for load process", null);
    	}
    }
      
    /**
     * This is a manual check: it loads one fixed product, prints the column list of one file type,
     * and prints the stack trace of any exception instead of throwing it.
     */
    public static void main(String args[]) {
    	try {
    		LoaderConfiguration conf = LoaderConfiguration.getConfiguration("OR", "oracle");
    		if (conf == null) System.out.println("No conf");
    		FileTypeConfiguration tc = conf.getFileTypeConfiguration("or-data-load", "oras");
    		System.out.println("Columns: " + tc.getColumns());
    	} catch (Exception oe) {
    		oe.printStackTrace();
    	}
    }
  
    /***************************************************************************
     * Internal class for loading configuration of load process for 
     * particular message code.  
     **************************************************************************/
    private static class LoadMessageConfiguration {
    	
    	/** Message loaded code */
    	private String name = null;
    	
 	    /**
 	     * The map serves lookup by type name, and the list keeps document order for iteration; a
 	     * duplicate type name replaces the map entry but appears twice in the list.
 	     */
 	    Map<String, FileTypeConfiguration> fileTypesMap = new HashMap<>();
	    List<FileTypeConfiguration> fileTypesList = new ArrayList<>();
        
        LoadMessageConfiguration(LoaderConfiguration loaderConf, Element msgConf, String name) {
        	
        	if (loaderConf.logFine)
        		loaderConf.log.fine("Loading configuration for message code '" + name + "'");
        	
            this.name = name;
            
            // Every child of the message element is treated as a file type named by its element
            // name.
            List supportedTypes = msgConf.getChildren();
            
	        Iterator t = supportedTypes.iterator();
	        while (t.hasNext()) {
		           
		           Element typeConf = (Element) t.next();
		           String type = typeConf.getName();
		           
		           try {
		        	   // A type that throws, for example because a parser is not defined, is
		        	   // logged with its message code and skipped, and both collections are left
		        	   // without it.
		        	   FileTypeConfiguration fileTypeConf = new FileTypeConfiguration(loaderConf, typeConf, type);
		        	   fileTypesMap.put(type, fileTypeConf);
	        	       fileTypesList.add(fileTypeConf);
		           } catch (Exception e) {
		        	   loaderConf.log.config(FAIL_LOAD_TYPE_CONFIG_MSG, null, new Object[]{type, name}, e); 
		           }
	        }
        }
    }

}
