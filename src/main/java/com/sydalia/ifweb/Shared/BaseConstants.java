/*
 * Holds the static settings shared by the web collector: configuration section and key names,
 * default queue and reconnect values, numeric codes paired with display strings, and relative path
 * pieces. The instance path helpers all start from instanceDir, which appends an instance id to
 * I4W_INSTANCES_DIR. Every directory they return ends in File.separator, so file names can be
 * appended directly. There is no instance state: every member is static, and every field except
 * IS_OS_WINDOWS is final.
 */
package com.sydalia.ifweb.Shared;

import java.io.File;

/** 
 * This class contains the static parameters shared by the web collector components
 */

public class BaseConstants
{
	// True if runs on Windows platform 
	public static boolean IS_OS_WINDOWS = ((System.getProperty("os.name")).toLowerCase().indexOf("win") != -1);
		
	/**
	 * Read from the JVM's line.separator property, so it is "\r\n" on Windows and "\n" on
	 * Unix-like systems; use it only where output should follow the host platform.
	 */
	public static final String NEW_LINE_STR = System.getProperty("line.separator");

    // The number of bytes saved at the beginning of each record.
	public static final int  INPUT_RECORD_LENGTH_NUM_OF_BYTES = 5;
	
	// The default TCP port that the collector listens to.
	public static final int  DEFAULT_WEB_COLLECTOR_PORT = 20999;
	
	public static final String RECORD_VERSION = "1.0";

  // private debugging log file destination.
  public static final String INIT_LOG_VAR = "PssInitLog";

  /**
   * Section names for the collector's configuration; code reads the string values, not the
   * constant names, so a value must match the text used in the configuration itself.
   */
  public static final String PSS_WEB_SECTION_NAME  = "web";
  public static final String PSS_GENERAL_SECTION_NAME  = "general";
  public static final String PSS_COLLECTION_SETTINGS_SECTION_NAME = "CollectionSettings";
  public static final String PSS_DATA_PATTERN_SECTION_NAME        = "DataPatterns";
  public static final String PSS_USER_COLLECTION_SECTION_NAME     = "UserCollection";
  public static final String PSS_PAGE_IDENTIFICATION_SECTION_NAME     = "PageIndetification";

  /**
   * Key names whose values sometimes differ from the constant names: PSS_PAGE_EXT_LIST_TXT holds
   * "PssExtList" and PSS_FILTER_USE_ENCODING_TXT holds "PssUseURLEncoding", so always go by the
   * value.
   */
  public static final String SERVER_TYPE_TXT         = "serverType";
  public static final String AGENT_REAL_NAME_TXT     = "realName";
  public static final String PSS_FILTER_TRACE_TXT    = "PssFilterTrace";
  public static final String PSS_INSTANCE_NAME_TXT   = "PssInstanceName";
  public static final String PSS_I3_ROOT_TXT         = "PssI3Root";
  public static final String PSS_CLUSTER_NAME_TXT    = "PssClusterName";
  public static final String PSS_INSTANCE_ID_TXT     = "PssInstanceID";
  public static final String PSS_REMOTE_MODE_TXT     = "PssRemoteMode";
  public static final String PSS_SESSION_COOKIE_TXT  = "PssSessionCookieName";
  public static final String PSS_MAX_I4W_COOKIE_SIZE_TXT = "PssMaxI4WCookieSize";
  public static final String PSS_CORRELATION_MODE_TXT = "PssCorrelationMode";
  public static final String PSS_HAS_CLIENT_SIDE_TXT = "PssHasClientSide";
  public static final String PSS_HAS_REAL_CLIENT_SIDE_TXT = "PssHasRealClientSide";  
  public static final String PSS_CLIENT_SIDE_USING_WCC_TXT = "PssClientSideUsingWCC";
  public static final String PSS_COMP_EXT_LIST_TXT	 = "PssCompExtList";
  public static final String PSS_PAGE_EXT_LIST_TXT	 = "PssExtList";
  public static final String PSS_PAGE_PATTERNS_LIST_TXT     = "PagePatternsList";
  public static final String PSS_COMP_PATTERNS_LIST_TXT     = "CompPatternsList";
  public static final String PSS_PAGE_CHECK_ORDER_TXT = "PageCheckOrder";
  public static final String PSS_EXT_LIST_SEPARATOR_TXT = "PssExtListSeparator";
  public static final String PSS_IGNORE_CONF_FILE_TXT= "PssIgnoreConfFile";
  /**
   * This key and the few similar ones below are lower-case with underscores, unlike the
   * Pss-prefixed keys around them, so both spellings have to be matched as written.
   */
  public static final String PCS_SHM_DIR_TXT	  = "pcs_shm_dir";
  public static final String PSS_IGNORE_FILES_TXT  = "PssIgnoreFiles";
  public static final String PSS_FILTER_USE_ENCODING_TXT  = "PssUseURLEncoding";
  public static final String PSS_FILTER_ENCODING_NAME_TXT = "PssURLEncodingName";
  public static final String PSS_RES_HEADERS_LIST_TXT   = "PssHeadersList";
  public static final String PSS_IIS_INSTANCE_NUM_TXT   = "iis_instance_number";
  public static final String PSS_WEB_WEBGARDEN = "PssWebgarden";
  public static final String PSS_WEB_WEBGARDEN_SAMPLING = "PssWebgardenSampling";
  public static final String WEB_PARAMETER_DELIMITERS = "web_parameter_delimiters";
  public static final String WEB_CUT_PARAMETERS = "web_cut_parameters";
  public static final String WEB_COLLECT_POST_PARAMS = "collect_post_parameters";
  public static final String PSS_AUTHORIZED_IPS       = "PssAuthIpsList";
  public static final String PSS_PRIVATE_LOG = "PssPrivateLog";
  public static final String PSS_WEBSERVER_LOG = "PssWebServerLog";
  public static final String PSS_I3_LOG = "PssI3Log";
  // indication that the SmartLink Tier Colors feature has been enabled
  public static final String PSS_SMARTLINK_STC_ENABLED = "PssSmartLinkStcEnabled";
  // indication that the SmartLink Tier Colors feature is set for the detailed view
  public static final String PSS_SMARTLINK_STC_DETAILED = "PssSmartLinkStcDetailed";
  public static final String PSS_APPLICATION = "application";
  public static final String PSS_APPLICATION_VERSION = "applicationVersion";
  
  /**
   * One-letter markers for the standard and detailed SmartLink tier-coloring variants, matching
   * the two PSS_SMARTLINK_STC_* flags above.
   */
  public static final String SMARTLINK_STC_COLORING_PREFIX_STANDARD = "S";
  public static final String SMARTLINK_STC_COLORING_PREFIX_DETAILED = "D";
    
  /**
   * Keys for the report thread's timing and retry settings; the _MS and _SECONDS suffixes give the
   * unit of each value, which the DEFAULT_* constants below follow.
   */
  public static final String PSS_REPORT_THREAD_PROCESS_INTERVAL_MS              = "PssReportThreadProcessIntervalMs";
  public static final String PSS_REPORT_THREAD_LONG_RECONNECT_TIMEOUT_MS        = "PssReportThreadLongReconnectTimeoutMs";
  public static final String PSS_REPORT_THREAD_SHORT_RECONNECT_TIMEOUT_MS       = "PssReportThreadShortReconnectTimeoutMs";
  public static final String PSS_REPORT_THREAD_BUFFER_FLUSH_TIMEOUT_SECONDS     = "PssReportThreadBufferFlushTimeoutSeconds";
  public static final String PSS_REPORT_THREAD_SHORT_RECONNECT_TRIES            = "PssReportThreadShortReconnectTries";

  /**
   * Keys for sizing the buffer queue: how many buffers it has and how many bytes each holds.
   */
  public static final String PSS_NUM_OF_BUFFERS_IN_QUEUE                        = "PssNumOfBuffersInQueue";
  public static final String PSS_QUEUE_SINGLE_BUFFER_SIZE                       = "PssQueueSingleBufferSize";
	 
	
	// Default settings
  public static final int  DEFAULT_NUM_OF_BUFFERS_IN_QUEUE               = 10;
  /**
   * 100 * 1024 = 102,400 bytes per buffer; with the default of 10 buffers the buffers together
   * come to 1,024,000 bytes.
   */
  public static final int  DEFAULT_QUEUE_SINGLE_BUFFER_SIZE              = 100 * 1024;//100 K
  public static final int  DEFAULT_REPORT_THREAD_BUFFER_FLUSH_TIMEOUT_SECONDS 		= 1;
  /**
   * 15 * 1000 = 15,000 ms, against 1,000 ms for the short timeout; the short timeout is paired by
   * name with the three short tries below.
   */
  public static final int  DEFAULT_REPORT_THREAD_LONG_RECONNECT_TIMEOUT_MS    		= 15 * 1000;
  public static final int  DEFAULT_REPORT_THREAD_SHORT_RECONNECT_TIMEOUT_MS   		= 1* 1000;
  public static final int  DEFAULT_REPORT_THREAD_SHORT_RECONNECT_TRIES        		= 3;

  /**
   * Integer codes for how a user-defined transaction name is shown, each paired with a config
   * string: 1 with "prefix" and 2 with "override".
   */
  public static final int USER_DEFINED_MODE_PREFIX = 1;
  public static final int USER_DEFINED_MODE_OVERRIDE = 2;
  public static final String USER_DEFINED_MODE_PREFIX_STR = "prefix";
  public static final String USER_DEFINED_MODE_OVERRIDE_STR = "override";
  /**
   * Keys naming where a user-defined transaction name comes from: a cookie, a request header, a
   * parameter or a DOM element.
   */
  public static final String USER_DEFINED_TRAN_DISPLAY_MODE = "userDefTranDisplayMode";
  public static final String USER_DEFINED_TRAN_COOKIE_CONF = "userDefTranCookieName";
  public static final String USER_DEFINED_TRAN_HEADER_CONF = "userDefTranReqHeader";
  public static final String USER_DEFINED_TRAN_PARAM_CONF = "userDefTranParameterName";
  public static final String USER_DEFINED_TRAN_DOM_CONF = "userDefTranDomElement";
  
  public static final String USER_DEFINED_CLIENT_IP_COOKIE_NAME = "user_def_ip_cookie_name";
  public static final String USER_DEFINED_CLIENT_IP_REQ_HEADER = "user_def_ip_req_header";
  public static final String USER_DEFINED_CLIENT_IP_PARAMETER_NAME = "user_def_ip_parameter_name";
  
  /**
   * Codes for the source of a custom collected value: -1 marks an invalid choice, and 1 to 3 stand
   * for parameter, request header and cookie; INVALID_INSTANCE_ID reuses -1 as its invalid marker.
   */
  public static final int CUSTOM_COLLECTION_INVALID = -1;
  public static final int CUSTOM_COLLECTION_PARAM = 1;
  public static final int CUSTOM_COLLECTION_REQ_HEADER = 2;
  public static final int CUSTOM_COLLECTION_COOKIE = 3;
  public static final int INVALID_INSTANCE_ID = -1;
  
  public static final String URL_PARAM_URL = "U";
  
  /**
   * The _HTML variants wrap the same two messages in html tags, so a change in wording should be
   * made to each pair.
   */
  public static final String DATA_RECEIVED_SUCCESS_STR = "Data received successfully";
  public static final String DATA_RECEIVED_ERROR_STR = "Data error"; 
  public static final String DATA_RECEIVED_COLLECTOR_ERROR_STR = "Collector is not initialized";
  public static final String DATA_RECEIVED_SUCCESS_STR_HTML = "<html>Data received successfully</html>";
  public static final String DATA_RECEIVED_ERROR_STR_HTML = "<html>Data error</html>";
  /**
   * Ends with File.separator, so it can be appended to an instance directory that already ends
   * with one, e.g. "products/www/instances/3/etc/" on Unix.
   */
  public static final String ETC_DIR="etc" + File.separator;
  public static final String JS_AGENTS_DIR = "veritas_i4t_agents";
  public static final String JS_FILE = "pssift_s1.js";

  /**
   * For instanceId "3" on Unix this returns "products/www/instances/3/"; a null id gives
   * ".../instances/null/" through string concatenation, and every other instance* helper builds on
   * this result.
   */
  public static final String instanceDir(String instanceId){
  	// Using a field declared further down is legal inside a method body, because its value is read
  	// only when the method is called.
  	return I4W_INSTANCES_DIR + instanceId + File.separator;
  }  
  
  /**
   * Example: instanceEtcDir("3") gives "products/www/instances/3/etc/" on Unix.
   */
  public static final String instanceEtcDir(String instanceId){
    return instanceDir(instanceId) + ETC_DIR;
  }
  
  /**
   * Builds the same string as instanceJavaScriptDir, e.g.
   * "products/www/instances/3/veritas_i4t_agents/".
   */
  public static final String instanceAgentsDir(String instanceId){
    return instanceDir(instanceId) + JS_AGENTS_DIR + File.separator;
  }    
  
  
  /**
   * These paths are relative, with no leading separator, and each directory ends with
   * File.separator; for example I4W_DEFAULT_PORT_FILE becomes
   * "products/www/instances/etc/data-port-file.txt" on Unix.
   */
  public static final String I4W_DIR_PATH = "products" + File.separator + "www" + File.separator;
  public static final String I4W_INSTANCES_DIR = I4W_DIR_PATH + "instances" + File.separator;
  public static final String I4W_CONF_DIR = I4W_DIR_PATH + "conf" + File.separator;
  public static final String I4W_BIN_DIR = I4W_DIR_PATH + "bin" + File.separator;
  public static final String I4W_LIB_DIR = I4W_DIR_PATH + "lib" + File.separator;
  /**
   * A shared etc directory that sits directly under the instances directory, beside the
   * per-instance folders rather than inside one.
   */
  public static final String I4W_ETC_DIR = I4W_INSTANCES_DIR + ETC_DIR;
  public static final String I4W_DEFAULT_PORT_FILE = I4W_ETC_DIR + "data-port-file.txt";
  public static final String I4W_INSTALL_DIR = I4W_DIR_PATH + "install" + File.separator;
  public static final String I4W_INSTALL_DEPLOY_DIR = I4W_INSTALL_DIR + "deploy" + File.separator;
  public static final String PSS_WW_FILTER_CFG_FILE_NAME = "ww_filter.cfg";
  
  /**
   * Example: "products/www/instances/3/lib/" for instanceID "3" on Unix; instanceBinDir below
   * differs only in the last folder.
   */
  public static final String instanceLibDir(String instanceID){
    return instanceDir(instanceID) + "lib" + File.separator;
  }
  
  public static final String instanceBinDir(String instanceID){
    return instanceDir(instanceID) + "bin" + File.separator;
  }
  
  /**
   * Returns the path of the JavaScript files within the instance data directory
   * @param instanceID instance name
   * @return path of the JavaScript files
   */
  public static final String instanceJavaScriptDir(String instanceID){
    return instanceDir(instanceID) + JS_AGENTS_DIR + File.separator;
  }
  
  public static final String SERVER_SIDE_FILTER_JAR_NAME = "psww_serverside_filter.jar";
  public static final String SERVER_SIDE_FILTER_NAMMING = "I4Web proxy pssFilter";
  public static final String SERVER_SIDE_FILTER_STDOUT_PREFIX = "[I4Web proxy pssFilter]: ";
  /**
   * Both jar paths are relative "lib/..." names; JAR_FILE_NAME_V87 reuses
   * SERVER_SIDE_FILTER_JAR_NAME, so renaming that jar changes both.
   */
  public final static String JAR_FILE_NAME_V87 = "lib" + File.separator + SERVER_SIDE_FILTER_JAR_NAME;
  public final static String JAR_FILE_NAME = "lib" + File.separator + "psww_filter.jar";
  public final static String INSTRUMENT_STAT_FILE_NAME = "Instrument.stat";
  public final static String INSTRUMENT_XML_FILE_NAME = "Instrument.xml";  
  /**
   * Unlike the plain file names above, this one and the template name start with File.separator,
   * so they go after a directory path that does not already end in one; appending them to
   * I4W_CONF_DIR would give a doubled separator.
   */
  public final static String INSTRUMENT_INI_FILE_NAME = File.separator + "Instrument.ini";
  public final static String MANAGEMENT_TEMPLATE_FILE_NAME  = File.separator + "Management.tpl";  
  public final static String STATS_SERVLET_PARAM_I3_ROOT = "i3Root";
  public final static String STATS_SERVLET_PARAM_INSTANCE_ID = "instanceId";
  /**
   * Example: LOCATIONS_CSV_FILE_PATH resolves to "products/www/backup/locations.txt" on Unix.
   */
  public static final String I4W_BACKUP_DIR = I4W_DIR_PATH + "backup" + File.separator;
  public static final String LOCATIONS_CSV_FILE_PATH = I4W_BACKUP_DIR + "locations.txt";

  /**
   * SmartLink type and subtype codes are all three characters long.
   */
  public static final String SMART_LINK_TYPE_TAC = "TAC";
  public static final String SMART_LINK_TYPE_SMT = "SMT";
  public static final String SMART_LINK_SUB_TYPE_PS = "PS1";
  public static final String SMART_LINK_SUB_TYPE_AUT = "AUT";
  public static final String SMART_LINK_SUB_TYPE_JDN = "JDN";
  
  /*
   * Application tiers names
   */
  public static final String APPTIER_TYPE_PEOPLESOFT = "PST";
  /**
   * Application tier codes follow the same three-character scheme.
   */
  public static final String APPTIER_TYPE_SIEBEL = "SBL";
  public static final String APPTIER_TYPE_WEB = "WEB";

  // server versions
  public static final String SERVER_VERSION_APACHE_1_3_x = "1.3.x";
  /**
   * Version labels are display strings, not numbers that can be compared, and some stand for
   * ranges such as "6.1 - 6.x" or "9.0.4.0.1 - 10.1.3".
   */
  public static final String SERVER_VERSION_APACHE_2_0_x = "2.0.x";
  public static final String SERVER_VERSION_APACHE_2_2_x = "2.2.x";

  public static final String SERVER_VERSION_WEBLOGIC_8_X = "8.x";
  public static final String SERVER_VERSION_WEBLOGIC_9_X = "9.x";
  public static final String SERVER_VERSION_WEBLOGIC_10_X = "10.x";

  public static final String SERVER_VERSION_WEBSPHERE_5_X = "5.x";
  public static final String SERVER_VERSION_WEBSPHERE_6_0 = "6.0";
  /**
   * There are two labels for WebSphere 6.1 onward: the _OLD one reads "6.1 and above", while the
   * other reads "6.1 - 6.x", with 7.x listed on its own.
   */
  public static final String SERVER_VERSION_WEBSPHERE_6_1_A_OLD = "6.1 and above";
  public static final String SERVER_VERSION_WEBSPHERE_6_1_A = "6.1 - 6.x";
  public static final String SERVER_VERSION_WEBSPHERE_7_X = "7.x";
  
  public static final String SERVER_VERSION_ORACLE_AS_VERS = "9.0.4.0.1 - 10.1.3";
  
  public static final String APP_VERSION_PEOPLESOFT_8_5x = "8.5x";

  /**
   * Entries are positional, with "disabled" at index 0 and "sap" at index 12; a lookup by index
   * depends on this order, so new modes belong at the end.
   */
  public static final String[] USER_COLLECTION_MODE =
  {
          "disabled",
          "automatic",
          "iis",
          "j2ee",
          "siteminder",
          "remoteuser",
          "user defined server",
          "Forms",
          "user defined client",
          "siebel",
          "oracle applications",
          "peoplesoft",
          "sap"
  };

  /**
   * Server type codes run from 0 to 10 with no gaps, each followed by its display name; -1 pairs
   * with "Unsupported" for any other server.
   */
  public static final int OTHER_SERVER_TYPE = -1;
  public static final String SERVER_TYPE_UNSUPPORTED_STR = "Unsupported";
  public static final int SERVER_TYPE_APACHE = 0;
  public static final String SERVER_TYPE_APACHE_STR = "Apache";
  public static final int SERVER_TYPE_IPLANET = 1;
  public static final String SERVER_TYPE_IPLANET_STR = "iPlanet";
  public static final int SERVER_TYPE_WEBLOGIC = 2;
  public static final String SERVER_TYPE_WEBLOGIC_STR = "WebLogic";
  public static final int SERVER_TYPE_WEBSPHERE = 3;
  public static final String SERVER_TYPE_WEBSPHERE_STR = "WebSphere";
  public static final int SERVER_TYPE_IIS = 4;
  public static final String SERVER_TYPE_IIS_STR = "IIS";
  public static final int SERVER_TYPE_TOMCAT = 5;
  public static final String SERVER_TYPE_TOMCAT_STR = "Tomcat";
  public static final int SERVER_TYPE_SUNONE = 6;
  public static final String SERVER_TYPE_SUNONE_STR = "Sun ONE";
  public static final int SERVER_TYPE_ORACLE = 7;
  public static final String SERVER_TYPE_ORACLE_STR = "Oracle AS";
  public static final int SERVER_TYPE_SAP_J2EE = 8;
  public static final String SERVER_TYPE_SAP_J2EE_STR = "SAP WAS J2EE";
  public static final int SERVER_TYPE_SAP_ABAP = 9;
  public static final String SERVER_TYPE_SAP_ABAP_STR = "SAP WAS ABAP";
  public static final int SERVER_TYPE_GLASSFISH = 10;
  public static final String SERVER_TYPE_GLASSFISH_STR = "GlassFish";

  public static final String APP_TYPE_SIEBEL = "Siebel";
  public static final String APP_TYPE_PEOPLESOFT = "PeopleSoft";

  /**
   * The REG_ keys use a second naming style, lower-case and hyphenated, for page and component
   * lists and for correlation settings.
   */
  public static final String REG_COMP_EXT_LIST = "component-extension-list";
  
  public static final String REG_PAGE_EXT_LIST = "page-extension-list";
  public static final String REG_PAGE_PATTERNS_LIST         = "page-patterns-list";
  public static final String REG_COMP_PATTERNS_LIST         = "component-patterns-list";
  public static final String REG_MAX_TIME_TO_KEEP_RECORDS_MS = "max-time-to-keep-records-ms";
  public static final String REG_ENABLED = "enabled";
  public static final String REG_MAX_NUMBER_OF_RECORDS = "max-number-of-records";
  public static final String REG_CORRELATION_METHOD = "correlation-method";
  public static final String REG_CORRELATION_METHOD_NO_COOKIE = "no-cookie";
  public static final String REG_CORRELATION_METHOD_SERVER_COOKIE = "server-cookie";
  public static final String REG_CORRELATION_METHOD_CLIENT_COOKIE = "client-cookie";
  /**
   * An alias of the no-cookie method, so the default follows any change to
   * REG_CORRELATION_METHOD_NO_COOKIE.
   */
  public static final String REG_DEFAULT_CORRELATION_METHOD = REG_CORRELATION_METHOD_NO_COOKIE;
  public static final String REG_CORRELATION_PARAMS = "correlation-params";
  
  /**
   * 5 * 60 * 1000 = 300,000 ms, well inside int range.
   */
  public static final int DEFAULT_CORRELATION_MAX_TIME_TO_KEEP_RECORDS_MS = 5*60*1000;  // 5 minutes
  public static final int DEFAULT_CORRELATION_MAX_NUMBER_OF_RECORDS = 200;

  public static final String WWWEB_RESTART_FILE = "pss_restart.stat";
  
  /**
   * An alias of INSTRUMENT_STAT_FILE_NAME, so it follows any rename of that file, while the web
   * restart file above has a name of its own.
   */
  public static final String WWDYN_RESTART_FILE = INSTRUMENT_STAT_FILE_NAME;
  public static final int APPLICATION_USER_MAX_SIZE = 255;
  public static final int USER_DEFINED_MAX_SIZE = 255;
  
	public static final String POST_PARAMS_DELIMITER = "@_#_@";
}
