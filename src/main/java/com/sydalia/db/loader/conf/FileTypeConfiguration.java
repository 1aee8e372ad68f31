package com.sydalia.db.loader.conf;

import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.parsers.Parser;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.db.loader.conf.steps.LoadStepFactory;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Load configuration of particular file type from XML definition.
 * Configurations for the file fields are loaded and stored in configurations
 * objects.
 */
public class FileTypeConfiguration {
    
    /* Default attribute values */
    private static final Boolean DELETE_FLG_DEFAULT  = Boolean.FALSE;
    /**
     * All load behaviour flags are off by default. Only is-statistics defaults to true.
     */
    private static final Boolean TRUNCATE_FLG_DEFAULT  = Boolean.FALSE;
    private static final Boolean IGNORE_DUPLICATE_FLG_DEFAULT  = Boolean.FALSE;
    private static final Boolean SINGLE_INSERT_FLG_DEFAULT  = Boolean.FALSE;
    private static final Boolean IS_STATISTICS_FLG_DEFAULT = Boolean.TRUE;
    
    /* Resources messages */
    private static final String FIELD_ALREADY_DEFINED_MSG = "5500505";
    private static final String FAIL_LOAD_FIELD_CONFIG_MSG = "5500506";
    
    /** Back pointer to parent loader configuration object */
    private LoaderConfiguration loaderConfiguration = null;
    
    /** Reference to Logger */
    private Logger log = null;
    private boolean logFine = false;
    
    /** File(Message) type */
    private String type = null;
    
    /** Name of table to load data to */
    private String tableName = null;
    
    /** Delete messages if they are in database */
    private boolean deleteFlg = false;
    
    /** Truncate table */
    private boolean truncateFlg = false;
    
    /** Ignore duplicates on insert */
    private boolean ignoreDuplicateFlg = false;
    
    /** Insert row by row */
    private boolean singleInsertFlg = false;
    	
    /** Is Type statistics */
    private boolean isStatistics = true;
    
    /** Read all files or latest */
    private boolean loadAll = true;
    
    /** Name parser */
    private Parser fileNameParser = null;
    
    /** Header parser */
    private Parser headerParser = null;
    
    /** Record parser  */
    private Parser recordParser = null;
    
    /** Fields configurations indexed by field name */
    private Map fieldsConfigurationMap = new HashMap();
    
    /** Field names in order as defined in configuration file (database names) */ 
    private List fieldsNameList = new ArrayList();
    
    /** List of all columns to load including sent by steps */
    private List columnsNameList = null;
    
    /** Lists of actions that should execute on loaded data base on different states of load process */
    private List preParseStepList = new ArrayList(); 
    private List onRecordStepList = new ArrayList(); 
    private List postParseStepList = new ArrayList();
    
    /***************************************************************************
     * Load file type configuration. For the Type initialize parsers and steps. 
     **************************************************************************/
    FileTypeConfiguration(LoaderConfiguration loaderConf, Element fileTypeConf, String type) {
        
        this.type = type;
        loaderConfiguration = loaderConf;
        // The logger and FINE flag are shared from the parent, so a type logs through its owning
        // loader's logger.
        log = loaderConfiguration.log;
        logFine = loaderConfiguration.logFine;
        
        if (logFine) log.fine("Loading configuration for file type '" + type + "'");
        
        /* Table to load data to */
        tableName =  XMLUtils.getAttribute(fileTypeConf, "name", false, true);
        
        /* Delete messages if they are in database */
        deleteFlg =XMLUtils.getAttributeBoolean(fileTypeConf, "delete", DELETE_FLG_DEFAULT);
        
        /* Truncate table */
        truncateFlg =XMLUtils.getAttributeBoolean(fileTypeConf, "truncate", TRUNCATE_FLG_DEFAULT);
        
        /* Ignore duplicates on insert */
        ignoreDuplicateFlg =XMLUtils.getAttributeBoolean(fileTypeConf, "ignore-duplicate", IGNORE_DUPLICATE_FLG_DEFAULT);
        
        /* Insert line by line */
        singleInsertFlg =XMLUtils.getAttributeBoolean(fileTypeConf, "single-insert", SINGLE_INSERT_FLG_DEFAULT);
        
        /* isStatistics flag */
        isStatistics =XMLUtils.getAttributeBoolean(fileTypeConf, "is-statistics", IS_STATISTICS_FLG_DEFAULT);
        
        /* Are all ready files should be read or only the last one */
        String loadFiles = XMLUtils.getAttribute(fileTypeConf, "load-files", false, "all");
        // Any value other than exactly "latest", including a typo, means all files are loaded.
        if (loadFiles.equals("latest")) loadAll = false;
        
        /* Name parser */
        String fileNameParserName = XMLUtils.getAttribute(fileTypeConf, "file-name-parser", false, "file-name");
        // Parsers are looked up by name in the parent's map. That map must therefore be filled
        // before any type is built.
        fileNameParser = loaderConfiguration.getParser(fileNameParserName);
        if (fileNameParser == null) 
          throw new IllegalArgumentException("File Name parser " + fileNameParserName +" is not defined.");
         
        /* Header parser */
        String headerParserName = XMLUtils.getAttribute(fileTypeConf, "header-parser", false, false);
        if (headerParserName != null) {
         	headerParser = loaderConfiguration.getParser(headerParserName);
         	 if (headerParser == null) 
         		 throw new IllegalArgumentException("File header parser " + headerParserName + " is not defined.");
        }
        
        /* Record parser */
        String recordParserName = XMLUtils.getAttribute(fileTypeConf, "record-parser", true, "default");
        recordParser = loaderConfiguration.getParser(recordParserName);
        if (recordParser == null) 
         	 throw new IllegalArgumentException("File record parser " + recordParserName + " is not defined.");
       
        if (logFine) {
        	log.fine("Type " + type + " configuration: " +
        			" tableName = " + tableName +
        			" deleteFlg = " + deleteFlg +
        			" truncateFlg = " + truncateFlg +
			        " ignoreDuplicateFlg " + ignoreDuplicateFlg + 
        			" isStatistics = " + isStatistics +
        			" loadFiles " + loadFiles );
        	log.fine("Following parser are used for file type " + type + 
        			" file-name-parser = " + fileNameParserName + 
        			" header-parser = " + headerParserName +
        			" record-parser = " + recordParserName);
        				
        }
        
        // Fields must be loaded before the steps, because the step factory receives this object
        // and may query field configurations.
        loadFieldsConfiguration(fileTypeConf);
        
        LoadStepFactory stepFactory = new LoadStepFactory(this, log);
        
        /* Creates steps that would executed before, on and after start processing prepared data file */
        preParseStepList = stepFactory.loadStepsConfiguration(fileTypeConf, "pre-parse-steps");
        // These three lists replace the empty initial lists. Each holds the steps for one phase,
        // in configuration order.
        onRecordStepList = stepFactory.loadStepsConfiguration(fileTypeConf, "on-record-steps");
        postParseStepList = stepFactory.loadStepsConfiguration(fileTypeConf, "post-parse-steps");
      
    }
    
    /***************************************************************************
     *  Read configuration of field definition. 
     **************************************************************************/
    private void loadFieldsConfiguration(Element fileTypeConf) {
        
        /* Get list of fields */
        List fieldsConf = fileTypeConf.getChild("fields").getChildren();
        Iterator i = fieldsConf.iterator();
        while (i.hasNext()) { 
            Element fieldConf = (Element) i.next();
            String fieldName = fieldConf.getName();
            // Fields are keyed by element tag name. On a duplicate, the first definition wins and
            // later ones are only logged.
            if (fieldsConfigurationMap.containsKey(fieldName)) {
            	/* Log duplication error message and skip this field */
                log.config(FIELD_ALREADY_DEFINED_MSG, null, new Object[]{fieldName, type});
            } else {
                try {
                    /* Create field configuration */
                    FieldConfiguration fieldDefinition = new FieldConfiguration(fieldConf, fieldName, fieldsNameList.size(), log);
                    /* Put definition in database names list and in field definitions map */
                    fieldsNameList.add(fieldDefinition.dbname());
                    fieldsConfigurationMap.put(fieldName, fieldDefinition);
                } catch (Exception e) {
                    /* Log the failure and continue with the rest */
                    log.config(FAIL_LOAD_FIELD_CONFIG_MSG, null, new Object[]{fieldName, type}, e);
                }
            }
        }
    }
    
    /***************************************************************************
     * Getters/Setters
     **************************************************************************/
    public String type() {
        return type;
    }
    public String tablename() {
        return tableName;
    }
    public boolean deleteFlg() {
        return deleteFlg;
    }
    public boolean truncateFlg() {
        return truncateFlg;
    }
    public boolean ignoreDuplicateFlg() {
        return ignoreDuplicateFlg;
    }
    public boolean singleInsertFlg() {
        return singleInsertFlg;
    }
    public boolean isStatistics() {
        return isStatistics;
    }
    public boolean loadAll() {
        return loadAll;
    }
    public boolean loadLatest() {
        return ! loadAll;
    }    
    public List preParseStepList() {
        return preParseStepList;
    }
    public List onRecordStepList() {
        return onRecordStepList;
    }
    public List postParseStepList() {
        return postParseStepList;
    }
    public Parser getFileNameParser() {
        return fileNameParser;
    }
    public boolean hasHeader() {
        return headerParser != null;
    }
    public Parser getHeaderParser() {
        return headerParser;
    }
    public Parser getRecordParser() {
        return recordParser;
    }
    public FieldConfiguration getFieldConf(String name) {
    	return (FieldConfiguration) fieldsConfigurationMap.get(name);
    }
    public synchronized List getColumns() { 
        /* 
         * Initiate column list - include all fields in configuration order and then all steps columns.
         */
    	if (columnsNameList == null) {
    		// The list is built once, on first call, and cached. Changes made to steps afterwards
    		// are not reflected.
    		columnsNameList = new ArrayList(fieldsNameList);
    		// Column order is: file fields in configuration order, then each on-record step's
    		// columns in step order. Inserted rows must follow this order.
    		Iterator i = onRecordStepList.iterator();
    		while (i.hasNext()) {
    			List stepCols = ((LoadStep) i.next()).columnList();
    			// A step that returns null contributes no columns.
    			if (stepCols != null)
    				columnsNameList.addAll(stepCols);
    		}
    	}
    	return columnsNameList;
    }
    public Collection fieldsConfigurations() {
        return fieldsConfigurationMap.values();
    }
    public String pwEncoding() {
    	return loaderConfiguration.pwEncoding();
    }
}
