/*
 * Shared string constants for the SAP focal point: message and log codes, query and file names,
 * and registry paths. The registry paths are built from the platform separator, so a caller joins
 * REGISTRY_PATH, the server, a separator, the instance and then a GENERAL_PROPERTY-based property.
 */
package com.sydalia.sap.focalpoint.general;

public final class FPConstants {
	/**
	 * Read once when the class is initialized, and used instead of a literal so that the registry
	 * paths below follow the platform.
	 */
	public static final String pathSep = System.getProperty("file.separator");

	public static final String SAP_FP = "SP/FP"; // $NON-NLS-1$

	/**
	 * Also used as the directory name that locates the install root and as one segment of the
	 * registry path.
	 */
	public static final String PRODUCT = "sap";
	
	public static final String PRODUCT_CODE = "SP"; // $NON-NLS-1$

	public static final String INSTANCE ="INSTANCE_NAME";
    
    public static final String INSTANCE_ID ="INSTANCE_ID";    
    
    public static final String SERVER ="SERVER_NAME"; 
    
    public static final String UPDATE_FOCAL_MSG_CODE = "sp-update-focal";

	public static final String RETRIEVE_IS_BI_MSG_CODE = "sp-is-bi";
    
    public static final String SAP_FP_REFRESH_FAIL_RETRIEVE_INPUT_MSG = "2326000";
    
    public static final String SAP_FP_REFRESH_GENERAL_FAILURE_MSG = "2326001";
    
    public static final String SAP_FP_REFRESH_FAIL_UPDATE_FP_AFTER_UPGRADE = "2326002";
    
    public static final String SAP_FP_FAIL_RETRIEVE_IS_BI = "2326003";
    
    public static final String PREDEFINED_QUERIES_FILE = "in_sp_predefined_queries.xml";
    
    public static final String GET_ALL_SAP_INSTANCES_QUERY = "GetInstancesDetails";
    
    public static final String AFTER_UPGRADE_INDICATION = "after_upgrade.tmp";
   
	/**
	 * With "/" as the separator this is "/registry/instances/sap/", already ending in a separator
	 * so a server name can be appended directly.
	 */
	public static final String REGISTRY_PATH = pathSep + "registry" + pathSep + "instances" + pathSep + PRODUCT + pathSep; 
	
	/**
	 * Starts with a separator, so it appends straight onto an instance path, e.g.
	 * "/registry/instances/sap/srv/inst" + SID_PROPERTY gives
	 * "/registry/instances/sap/srv/inst/general/sid".
	 */
	public static final String GENERAL_PROPERTY = pathSep + "general" + pathSep;
	
	public static final String IS_BI_PROPERTY = GENERAL_PROPERTY + "is-bi";
	
	public static final String SID_PROPERTY = GENERAL_PROPERTY + "sid";
	
	public static final String DEFAULT_APP_SERVER_PROPERTY = GENERAL_PROPERTY + "default-app-server";
	
	public static final String ROUTING_STRING_PROPERTY = GENERAL_PROPERTY + "routing-string";
	
	public static final String SYSTEM_NUMBER_PROPERTY = GENERAL_PROPERTY + "system-number";
	
	public static final String USERNAME_PROPERTY = GENERAL_PROPERTY + "username";
	
	public static final String PASSWORD_PROPERTY = GENERAL_PROPERTY + "password";
	
	public static final String CLIENT_ID_PROPERTY = GENERAL_PROPERTY + "client-id";
	
	public static final String ROWSET = "rowset"; 
	
	public static final String ROW = "row";
}
