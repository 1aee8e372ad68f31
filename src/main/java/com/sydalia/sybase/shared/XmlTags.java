/*
 * Groups string constants for XML element and attribute names, request names, status words and
 * file-system path pieces used by the Sybase focal point code, on top of those inherited from
 * Tags. The harvester code reads row children named by the instance tags, joins the path pieces
 * around an instance folder, and uses the two file markers to decide which data files to keep or
 * delete.
 */
package com.sydalia.sybase.shared;

import com.sydalia.shared.util.xml.Tags;

import java.io.File;

/** Indepth for Sybase Focal Point XML Tags constants.
 * 
 *
 * All the i3 xml tags constants are located here.
 * It adds constants to the ones of the parent class Tags.
 */
public final class XmlTags extends Tags{
	
	//instance-related tags
	public static final String INSTANCE_ID = "INSTANCE_ID";
	/**
	 * Child element names read from each returned row; the machine name is lower-cased and the
	 * port text must parse as an int, or Integer.parseInt throws.
	 */
	public static final String INSTANCE_NAME = "INSTANCE_NAME";
	public static final String MACHINE_NAME = "MACHINE_NAME";
	public static final String PORT = "PORT";
	
	
	//tuner-related tags
	public static final String TUNER_ENTITY 		= "tuner";
	public static final String REQUEST_ENTITY 		= "request";
	public static final String INSTANCE_ATTRIBUTE 	= "instance";
	
	//metadata file related tags
	public static final String SERVER_NAME  = "server-name";
	public static final String SERVER 		= "server";
	public static final String DESCRIPTION 	= "description";	
	
	//Harvester tags
	public static final String HARVESTER 			 = "harvester";
	public static final String PROPERTIES 			 = "properties";
	public static final String SOURCE_PATH 			 = "source-path";
	public static final String DESTINATION_PATH 	 = "destination-path";	
	/**
	 * INSTACE_NAME is the lower-case hyphenated name, a different value from the upper-case
	 * INSTANCE_NAME row tag.
	 */
	public static final String INSTACE_NAME          = "instance-name";	
	public static final String RETREIVE_SERVERS_REQUEST = "GetCollectorServerNameForInstance";
	public static final String PREDEFINED_QUERIES_FILE    = "in_sy_predefined_queries.xml";
    /**
     * Holds the same text as FpHarvesterUtil.fpHarvesterMessageCode, which
     * SybaseLoadHarvesterServers sets as its event message.
     */
    public static final String SY_HARVESTER_MSG    		  = "sy-wake-harvester";
    /**
     * START_PATH, END_PATH and LOG_PATH are joined around an instance folder. For example,
     * "products/sybase/" + "HOST$INST" + "/data/Alerts/" gives the alerts folder (with this
     * platform's separator).
     */
    public static final String START_PATH    		  = "products" + File.separator + "sybase" + File.separator;
    /**
     * Each piece begins and ends with a separator, so START_PATH plus folder plus END_PATH needs
     * no extra separators; LOG_PATH and ETC_PATH have the same shape.
     */
    public static final String END_PATH    		      = File.separator + "data" + File.separator + "Alerts" + File.separator;
    public static final String LOG_PATH    		      = File.separator + "log" + File.separator + "temp" + File.separator;
    public static final String ETC_PATH    		      = File.separator + "etc" + File.separator;
    /**
     * Both markers are three characters long because HarvesterFilter compares only the last three
     * characters of a name, so "a.000" matches FILE_PREFIX. In a folder with no name ending in
     * FILE_OK_PREFIX, each name ending in FILE_PREFIX is deleted when servers are listed, and a
     * failed delete throws.
     */
    public static final String FILE_PREFIX    		  = "000";
    public static final String FILE_OK_PREFIX    	  = "0ok";
    /**
     * Passed as the last argument of each ServerProperties built for an instance.
     */
    public static final int 	 MAX_FILES_IN_DIR     = 30000;
    public static final String MAX_TIME    	  		  = "MAX_TIME";
 	public static final String STATUS    	  		  = "STATUS";
	public static final String UNLOAD_PENDING    	  = "unload pending";
	public static final String UNLOADING    	  	  = "unloading";
	public static final String RELOAD_PENDING    	  = "reload pending";
	public static final String RELOADING    	  	  = "reloading";
	public static final String DONE    	  		  	  = "done";
	public static final String SKIP    	  		  	  = "skip";
	public static final String TABLE     	  		  = "table";
	
    
	
	public static final String PW_65					  = "pw_65";
	public static final String PARSING_TYPE					  = "parsing-type";
	public static final String REQUEST_NUM					  = "request-num";
	public static final String SY_RT_TUNER					  = "sy-rt-tuner";
	public static final String SY_BA_TUNER					  = "sy-ba-tuner";
	public static final String KEY						   = "key";
	
	public static final String FORMAT					  = "format";
	public static final String FLASE 					  = "false";
	public static final String STRING 					  = "string";
	public static final String NUMBER 					  = "number";
	
	public static final String HAVING 					  = "having";
    
	public static final String ENTITY 					  = "entity";
	public static final String DBFILES 					  = "dbfiles";
    public static final String TUNER					  = "tuner";
    public static final String SYFP 					  = "SY/FP";
	public static final String INSTANCE 				  = "instance";
    public static final String Q       					  = "Q";
    public static final String CONTEXT 					  = "context";
    public static final String DISPLAY 					  = "display";
    public static final String REFERRAL 				  = "referral";
    public static final String SY      					  = "SY";
    public static final String PSS_ALERTS 				  = "pss_alerts";
    
    
    public static final String PSS_INSTANCE_ID_IN_PW 				  = "pss_instance_id_in_pw";
    public static final String PRODUCT 					  = "product";
    public static final String ROOT 					  = "root";
    public static final String ACTION 					  = "action";
    public static final String ID_TYPE                    = "id-type";
    public static final String TYPE                       = "type";
    public static final String INSTALLATION_TYPE          = "installation-type";   
    public static final String SYCOL                 	  = "SYCOL";
    public static final String METRIC_ID                  = "metric-id";
    public static final String YES                        = "YES";

    public static final String RESAMPLE_BY_DEMAND         = "resample-by-demand";
    public static final String INSID                      = "instance-id";
    public static final String USER_NAME                  = "USER_NAME";
    public static final String IS_SYSADMIN                = "IS_SYSADMIN";
    /**
     * Matches the "code" child of a rowset error element; RowSetsHandler treats the text "0" as no
     * error.
     */
    public static final String ERROR_CODE                 = "code";
    /**
     * Held as a String, so it is compared as text with the code value.
     */
    public static final String INSUFFICIENT_PERMISSION_CODE = "23052";
    
    public static final String APPTIER_DELIMITER = ",";
}
