package com.sydalia.sap.bi.services;

/**
 * This class represents all the constant values that are used in the whole launching process
 */
public final class LaunchConstants
{
	// delimiter used to separate the single parameters in the launch parameters chain
	public static final String PARAMETERS_DELIMITER = ";";
	
	// delimiter used to separate the single parameters in the parameters chain of the url
	public static final String URL_PARAMETERS_DELIMITER = "&";
	
	// empty String
	public static final String EMPTY = "";

	/**
	 * Two-letter product codes; SAP_PRODUCT_CODE has the same value as LAUNCH_TO_SAP.
	 */
	public static final String ORACLE_PRODUCT_CODE = "OR";
	public static final String SQL_SERVER_PRODUCT_CODE = "SQ";
    public static final String SAP_PRODUCT_CODE = "SP";
	
	// name of the file that contains the predefined queries
	public static final String BI_PREDEFINED_QUERIES_FILE = "pssp_bi_predefined_queries.xml";
	
	// initial constants of all the parameters that can appear in
	// the parameters chain of the url for i3_reports
	public static final String TIMEFRAME_PARAMETER = "&tf";
	/**
	 * Every URL parameter name below already starts with '&', so callers append name and value
	 * straight after the "?u=1" base without adding their own separator.
	 */
	public static final String LAUNCHED_PRODUCT_CODE_PARAMETER = "&lpc";
    public static final String LAUNCHED_WORKSPACE_PARAMETER = "&lwc";
    public static final String ASSOCIATE_TO_PARAMETER = "&ac";
    public static final String LAUNCHED_ENVIRONMENT_ID_PARAMETER = "&envid";
    public static final String LAUNCHED_APPTIER_ID_PARAMETER = "&apptierID";
    public static final String MAIN_SELECTOR_PARAMETER = "&ms";
    public static final String CBO_INSTANCE_PARAMETER = "&ci";
    public static final String ENTITY_ID_PARAMETER = "&ei";
    public static final String ENTITY_VALUE_PARAMETER = "&ev";
    public static final String GLOBAL_INSTANCE_ID_PARAMETER = "&global-instance-id";
    public static final String GLOBAL_INSTANCE_NAME_PARAMETER = "&global-instance-name";
    public static final String GLOBAL_HOST_NAME_PARAMETER = "&global-host-name";
    public static final String GLOBAL_SID_NAME_PARAMETER = "&global-sid-name";
    public static final String CONTEXT_PARAMETER = "&context";    
	public static final String SORT_PARAMETER = "&st";
	public static final String SORT_DIRECTION_PARAMETER = "&sd";	
	public static final String CURRENT_ENTITY_PARAMETER = "&currentEntity";
	public static final String LOAD_CURRENT_ENTITY_PARAMETER = "&loadCurrentEntity";	
	public static final String SAP_SYSTEM_COMBO_PARAMETER = "&cs";
	public static final String SAP_CLIENT_COMBO_PARAMETER = "&cc";	
	public static final String SAP_ZOOMIN_TIMEFRAME_PARAMETER = "&zoominTimeFrame";
	public static final String SAP_WORK_TYPES_PARAMETER = "&wt";
	public static final String SAP_PROGRAMS_PARAMETER = "&programs";
	/**
	 * This constant carries both name and value, unlike most others that need a value appended.
	 */
	public static final String LAUNCH_FROM_FINDING_TRUE_PARAMETER = "&launchFromFindings=true";
	public static final String FINDING_MARKER_ELEMENT_PARAMETER = "&FindingsMarkedElements";
	public static final String SAP_DB_PERCENTAGE_PARAMETER = "&dpr";
	public static final String SAP_INNER_TIMEFRAME_ALL_PARAMETER = "&cboByLevel=M";	
	public static final String FIND_PARAMETER = "&find";
	public static final String FILTER_PARAMETER = "&f";
	public static final String RIGHT_DATA_TABS = "&rdt";
	public static final String MIN_SUM_LEVEL_PARAMETER = "&msl";
    /**
     * Carries two fixed name/value pairs at once and is appended whole.
     */
    public static final String END_PARAMETER = "&sl=1&e=1";
    public static final String GLOBAL_OBJECT_NAME_PARAMETER = "&global-object-name";
    public static final String GLOBAL_OWNER_NAME_PARAMETER = "&global-owner-name";
    public static final String GLOBAL_OBJECT_TYPE_PARAMETER = "&global-object-type";
    public static final String STATISTICS_DATA_SOURCE_PARAMETER = "&statisticsDataSource";
    
    public static final String IS_INTERPOINT_SAP_INSTALLED_PARAMETER = "&is-interpoint-sap-installed";
    public static final String IS_INTERPOINT_COMPLUS_INSTALLED_PARAMETER = "&is-interpoint-com-plus-installed";
    public static final String IS_INTERPOINT_PS_INSTALLED_PARAMETER = "&is-interpoint-ps-installed";
    public static final String IS_INTERPOINT_SIEBEL_INSTALLED_PARAMETER = "&is-interpoint-siebel-installed";
    public static final String IS_INTERPOINT_STORAGE_INSTALLED_PARAMETER = "&is-interpoint-storage-installed";
    public static final String GLOBAL_INTERPOINT_INSTALLED_PARAMETER = "&global-interpoint-installed";
    public static final String GLOBAL_INTERPOINT_OA_INSTALLED_PARAMETER = "&global-interpoint-oa-installed";
    public static final String GLOBAL_INTERPOINT_SAP_INSTALLED_PARAMETER = "&global-interpoint-sap-installed";
    public static final String GLOBAL_INTERPOINT_PPS_INSTALLED_PARAMETER = "&global-interpoint-pps-installed";
    public static final String GLOBAL_EMC_POINT_INSTALLED_PARAMETER = "&global-emc-point-installed";
    public static final String GLOBAL_CROSSPOINT_INSTALLED_PARAMETER = "&global-crosspoint-installed";
    public static final String GLOBAL_LIGHTPOINT_INSTALLED_PARAMETER = "&global-lightpoint-installed";
    public static final String GLOBAL_SHAREPOINT_INSTALLED_PARAMETER = "&global-sharepoint-installed";
    public static final String GLOBAL_VXPOINT_INSTALLED_PARAMETER = "&global-vxpoint-installed";
    public static final String GLOBAL_SMARTUNE_INSTALLED_PARAMETER = "&global-smartune-installed";
    public static final String GLOBAL_BIND_VARS_INSTALLED_PARAMETER = "&global-bind-vars-installed";
    
    public static final String LAUNCH_FROM_FINDINGS_PARAMETER = "&launchFromFindings";
    /**
     * Holds the same string as FINDING_MARKER_ELEMENT_PARAMETER; either name produces an identical
     * URL key.
     */
    public static final String FINDINGS_MARKED_ELEMENTS_PARAMETER = "&FindingsMarkedElements";
    public static final String PROCESS_CHAIN_PARAMETER = "&pcName";
    public static final String PROCESS_CHAIN_TECH_NAME_PARAMETER = "&pcTechName";
    public static final String ETL_PHASE_PARAMETER = "&etlPhase";
    public static final String PROGRAM_GROUP_PARAMETER = "&pgName";
    public static final String INFOPACKAGE_PARAMETER = "&ipName";
    public static final String INFOPACKAGE_TECHNAME_PARAMETER = "&ipTechName";
    public static final String PSS_VER_9_PLUS_PARAMTER = "&pss_ver_9_plus";
    public static final String TOP_TAB_OLD_PARAMETER = "&topTabOld";
    public static final String TOP_TAB_NEW_PARAMETER = "&topTabNew";
    public static final String LAUNCH_REQUEST_PARAMETER = "&launchRequest";
    public static final String TOP_TAB_NEW_SHORT_PARAMETER = "&ttn";
    public static final String SELECTED_TREE_ITEM_PARAMETER = "&sti";
    public static final String PC_WORK_TIME_PARAMETER = "&pcWT";
    
	public static final String RUNNING_ON_DELIMITER = " Running on ";
	
	public static final String ALL_TABLES_LINE = "AllTables";
	
	// initial constants for the launching types
	public static final int OBJECT_TUNE_LAUNCH_CODE = 1;
	/**
	 * Launch codes travel as the integer value of the LaunchType entry in the launch-parameter
	 * chain and are parsed with Integer.parseInt.
	 */
	public static final int STATEMENT_TUNE_LAUNCH_CODE = 2;
	public static final int OBJECT_SPACE_LAUNCH_CODE = 3;
	public static final int USER_ACTIVITY_LAUNCH_CODE = 4;
	public static final int USER_TABLES_LAUNCH_CODE = 5;
	public static final int DB_TRANSACTION_LAUNCH_CODE = 6;	
	public static final int SAP_BI_JOB_LAUNCH_CODE = 7;
	public static final int SAP_SOURCE_SYS_JOB_LAUNCH_CODE = 8;
    public static final int SAP_STEPS_LAUNCH_CODE = 9;
	
	// predefined queries parameter names
	// input parameter
	public static final String INSTANCE_NAME_QUERY_PARAM = "INSTANCE_NAME";
	public static final String HOST_QUERY_PARAM = "HOST";
	public static final String COLLECTOR_HOST = "COLLECTOR_HOST";
	public static final String TABLE_NAME_PARAM = "TABLE_NAME";
	public static final String OWNER_NAME_PARAM = "TABLE_OWNER";
	public static final String USER_NAME_PARAM = "USER_NAME";
	public static final String PROGRAM_NAME_PARAM = "PROGRAM_NAME";
	public static final String PROGRAM_ID_PARAM = "PROGRAM_ID";
	public static final String START_TIME_PARAM = "START_TIME";
	public static final String END_TIME_PARAM = "END_TIME";
	public static final String SUMMARY_LEVEL_PARAM = "SUMMARY_LEVEL";
    public static final String INSTANCE_ID_PARAM = "INSTANCE_ID";
    public static final String REQUEST_ID_PARAM = "REQUEST_ID";

	// request names
	public static final String GET_PROGRAM_DB_TIME_REQUEST = "GET_PROGRAM_DB_TIME";
    public static final String GET_GET_JOB_DB_PERCENTAGE_REQUEST = "GET_JOB_DB_PERCENTAGE";
	
	// names of the columns that are returned by the queries
	public static final String PROGRAM_NAME_COLUMN = "PROGRAM_NAME";
	public static final String PROGRAM_ID_COLUMN = "PROGRAM_ID";
	public static final String DB_TIME_COLUMN = "DB_TIME";
	public static final String PERCENTAGE_COLUMN = "PERCENTAGE";
	
	// GET_ALL_IDS query request name
	public static final String GET_ALL_IDS_REQUEST = "GET_ALL_IDS";
	
	// GET IS_SAP query request name + column name
	public static final String IS_SAP_REQUEST = "IS_SAP";
	public static final String IS_SAP_INSTALLED_COLUMN = "IS_INTERPOINT_SAP_INSTALLED";
	
    // GET IS_EMC query request name + column name
    public static final String IS_EMC_REQUEST = "IS_EMC";
    public static final String IS_EMC_INSTALLED_COLUMN = "IS_SYMMETRIX_INSTALLED";
    
	// GET_VERSION query request name + column name
	public static final String GET_VERSION_REQUEST = "GET_VERSION";
	public static final String VERSION_COLUMN = "version";
	
	public static final String GET_INITIAL_IDS_REQUEST = "GET_INITIAL_IDS";
	
	public static final String SAP_SID_PARAM = "SAP_SID";
	public static final String ENV_ID_PARAM = "ENV_ID";

	// Ids names
	public static final String INSTANCE_NAME_COLUMN = "INSTANCE_NAME";
	public static final String INSTANCE_ID_COLUMN = "DB_INSTANCE_ID";
	public static final String DB_TYPE_COLUMN = "DB_TYPE";
	public static final String APPTIER_ID_COLUMN = "APPTIER_ID";
	public static final String SERVER_NAME_COLUMN = "SERVER_NAME";
	
	// launching to type
	// can be either SAP or DB
	public static final String LAUNCH_TO_SAP = "SP";
	public static final String LAUNCH_TO_DB = "DB";
	
	// names of the parameters used in the LaunchParameters string chain
	public static final String LAUNCH_TYPE = "LaunchType";
	public static final String JOBNAME = "Jobname";
	public static final String JOBCOUNT = "Jobcount";
	public static final String JOBSTART = "JobStart";
	public static final String JOBEND = "JobEnd";
	public static final String INFOPACKAGE = "InfoPackage";
	public static final String PROCESSCHAIN = "ProcessChain";
	public static final String PROCESSCHAIN_LOGID = "ProcessChainLogID";
	public static final String REQUEST = "Request";
	public static final String PROGRAM_NAME = "ProgramName";
	public static final String PROGRAM_ID = "ProgramId";
    public static final String PROGRAM_GROUP = "ProgramGroup";
	
    /**
     * This method returns a converted String according to
     * the URL encoding of special characters.
     * An '&' will be replaced with %26,
     * an '=' will be replaced with %3D
     * an ' ' will be replaced with %20 (space)
     * an '?' will be replaced with %3F.
     * an '\' will be replaced with %5C
     * an '<' will be replaced with %3C
     * an '>' will be replaced with %3E
     * an '"' will be replaced with %22
     * an '[' will be replaced with %5B
     * an ']' will be replaced with %5D
     * an '!' will be replaced with %21
     * an ',' will be replaced with %2C
     * an '(' will be replaced with %28
     * an ')' will be replaced with %29
     * an ''' will be replaced with %27
     * an ':' will be replaced with %3A
     * an '^' will be replaced with %5E
     * 
     * 
     * @param inputString
     * @return The converted String.
     */
	public static String convertText(String inputString)
	{
		// String.replaceAll treats its first argument as a regular expression, so '?', '\', '[',
		// '(', ')' and '^' are escaped below; a null input throws NullPointerException here.
		String output = inputString;
		
		//Make sure that '&' is the first to handle
		output = output.replaceAll("&", "%26");
		
		//Make sure that '=' is the second to handle
		output = output.replaceAll("=", "%3D");
		
		//Now all spaces can be replaced with %20
		output = output.replaceAll(" ", "%20");
		
		//Now all '?' can be replaced with %3F 
		output = output.replaceAll("\\?", "%3F");
		
		//now we can replace '\' with %5C
		output = output.replaceAll("\\\\", "%5C");
		
		//now we can replace '<' with %3C
		output = output.replaceAll("<", "%3C");
		
		//now we can replace '>' with %3E
		output = output.replaceAll(">", "%3E");
		
		//now we can replace '"' with %22
		output = output.replaceAll("\"", "%22");
		
		//now we can replace '[' with %5B
		output = output.replaceAll("\\[", "%5B");

		//now we can replace ']' with %5D
		output = output.replaceAll("]", "%5D");
		
		//now we can replace '!' with %21
		output = output.replaceAll("!", "%21");
		
		//now we can replace ',' with %2C
		output = output.replaceAll(",", "%2C");
		
		//now we can replace '(' with %28
		output = output.replaceAll("\\(", "%28");
		
		//now we can replace ')' with %29
		output = output.replaceAll("\\)", "%29");
		
		//now we can replace ''' with %27
		output = output.replaceAll("'", "%27");
		
		//now we can replace ':' with %3A
		output = output.replaceAll(":", "%3A");
		
		//now we can replace '^' with %5E
		output = output.replaceAll("\\^", "%5E");
		
		// The '&' step comes first because every later step emits '%', and a later '&' pass would
		// not touch it, but '%' already in the input is never encoded, so "50%" passes through
		// unchanged. Example: "a=b c" becomes "a%3Db%20c".
		return output;
	}

	/**
	 * This method returns a String which includes all the
	 * table names as values.
	 * 
	 * @param tableList
	 * The String containing all the tables names.
	 * The tables separator is ~ (tilde)
	 *  
	 * @param tablePrefix
	 * The table prefix in the owner.tableName form
	 * @return A String representation of all the tables names.
	 */
	public static String getAllTables(String tableList, String tablePrefix)
	{
		// split takes a regular expression, so the tilde is escaped. Trailing empty entries are
		// dropped, so "A~B~" gives two values, while an empty tableList gives one empty value.
		String[] tableNames = tableList.split("\\~");
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<tableNames.length; i++)
		{
			// Each name is wrapped as <value>prefix+name</value> with no XML escaping; with prefix
			// "SYS." and list "A~B" the result is "<value>SYS.A</value><value>SYS.B</value>".
			sb.append("<value>").append(tablePrefix).append(tableNames[i]).append("</value>");
		}
		return sb.toString();
	}
	
	/**
	 * This method returns a String which includes all the
	 * program names as values.
	 * 
	 * @param programNameList
	 * The String containing all the program names.
	 * The program names separator is  ,
	 *  
	 * @return A String representation of all the program names.
	 */
	public static String getAllProgramNames(String programNameList)
	{
		// Names are split on commas and trimmed, so "P1, P2" gives
		// "<value>P1</value><value>P2</value>"; an empty entry in the middle, as in "P1,,P2",
		// still yields an empty <value></value>.
		String[] programNames = programNameList.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<programNames.length; i++)
		{
			String name = programNames[i].trim();
			sb.append("<value>").append(name).append("</value>");
		}
		return sb.toString();
	}
	
	/**
     * This method converts a time expression (can be of hours, minutes or seconds)
     * to a String that is a conversion according to the time standard.
     * In case of a single digit time expression, a leading 0 will be added.
     * 
     * @param time
     *          The time expression 
     * @return String representation of a time expression with leading zero if needed   
     *  
     */
    public static String covertWithLeadingZero(long time)
    {
    	String strTime = Long.toString(time);
    	// Only a single-character result is padded: 5 becomes "05" and 12 stays "12", while -5 has
    	// two characters and stays "-5". Values above 99 pass through unpadded, so 125 hours stays
    	// "125".
    	if (strTime.length() == 1) {
    		return "0" + strTime;
    	}
    	return strTime;
    }
}
