/*
 * Holds only public static final values and no methods or mutable state, so every part of the
 * program shares one fixed set of request ids, error codes, XML element names, timeouts and text
 * placeholders. Placeholders come in two spellings, an "@" form and a "$" form, declared in
 * parallel blocks. Several names carry the same text under different identifiers, and a few
 * numeric values appear both as a number and as a string, so changing one does not change its
 * twin. Every primitive or String field whose initializer is a constant expression is inlined into
 * the classes that read it when they compile, so a changed value reaches them only after they are
 * recompiled.
 */
package com.sydalia.pulse.pulsepoint;

/*
 * Tags used to parse operational arguments and XML Tags 
 * 
 */
public class Tags {
    public static final long MIN_TO_MILISEC = 60000; //60 * 1000;
    /**
     * Both conversions are long, so multiplying by them is done in long arithmetic; for example 24
     * * HOUR_TO_MILISEC = 86400000, the same value as DEFAULT_I3_SYNC.
     */
    public static final long HOUR_TO_MILISEC = 3600000; //60 * MIN_TO_MILISEC;

    /**
     * MIN_TO_MILISEC equals 60 * SEC_TO_MILISEC, and DEFAULT_COMM_TIMEOUT (40000) is 40 of these
     * seconds.
     */
    public static final long SEC_TO_MILISEC = 1000;

    /**
     * The value sits below Long.MAX_VALUE (9223372036854775807) by 223372036850000000, so adding a
     * smaller offset to it does not wrap to a negative long.
     */
    public static final long IN_MANY_TIME_AHEAD = 9000000000004775807L; //In many time ahead

    public static final int MAX_FAILED_SAMPLES = 50; //Failures samples which are not listed in sampling_failure tables 
    public static final int MAX_FAILED_PRODUCT_SAMPLES = 1; //Failures samples which are not listed in sampling_failure tables 
    public static final int DEFAULT_MAX_FAILED_PF_SAMPLES = 5; //MAx sample failures which are listed in sampling_failure table
    public static final int MAX_CONNECT_TO_FOCAL_ATTEMPTS = 3; //Number of MAX attemprs during initialize of PU Agent
    public static final int DEFAULT_MAX_CONNECT_TO_PRODUCTS_ATEMPTS = 1; //Number of MAX retries to connect to a non-existing entity
    public static final int MAX_FOCAL_DB_DOWN_ERROR = 3; //Number of MAX Communication attempts with PF that get Database is INACTIVE error
    
    public static final int MAX_FILE_PARSE_ITEMS = 100;
    public static final int MAX_SEND_SAMPLE_TO_FOCAL = 1;
    
    /**
     * Same text as PULSE_POINT_PRODUCT_CODE further down, so the two can be compared with equals
     * interchangeably, but each must be edited separately.
     */
    public static final String INFORM_POINT_PRODUCT_CODE = "PU";
    public static final String INFORM_FOCAL_PRODUCT_CODE = "PF";

    /**
     * A single tab character; passed to String.split as a regular expression it still matches
     * exactly one tab.
     */
    public static final String TAB_DELIMITER = "\t";

    /**
     * Ends in a slash, so a name appended directly forms the next path segment without an extra
     * separator.
     */
    public static final String PULSE_POINT_REGISTRY_PATH = "registry/products/alerts/pulsepoint/";

    /** Temporary registry file which holds the installation ids of the managed entities*/
    public static final String TMP_REG_FILE = "./products/pulse/pulsepoint/log/registry_get.xml";

    //Defualt message to return for general error
    public static final String ERROR_XML = "<root><error id=\"21012\" code=\"21012\" description=\"general error\">Error handling incoming request</error></root>";
    /**
     * The qualified reference to KEEP_ALIVE_REQUEST is legal before its declaration because it is
     * a compile-time constant, and it folds into the text, giving a request element with
     * id="3000".
     */
    public static final String KEEP_ALIVE_XML = "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"SCM\"><request id=\"" + Tags.KEEP_ALIVE_REQUEST + "\"/></root>";

    /**
     * The two message codes differ only in their suffix, "focal" versus "point", so comparisons
     * against them must use the whole string.
     */
    public static final String PULSE_FOCAL_MSGCODE = "pu-focal";
    public static final String PULSE_POINT_MSGCODE = "pu-point";
    
    /**
     * Starts as false, so alerting by algorithm is off unless something else supplies another
     * value.
     */
    public static final boolean DEFAULT_ALERT_BY_ALGORITHM = false;
    
    //Error codes
    public static final int NO_DATA_FOUND_ERROR_CODE = 110;
    /**
     * Success is 0, while the general failure codes that follow run consecutively from 200 to 209.
     */
    public static final int SUCCESS_ERROR_CODE = 0;
    /**
     * The communication codes split by target: 200 when the peer is the focal side, 201 when it is
     * a product.
     */
    public static final int COMM_PROBLEM_TO_PF_ERROR_CODE = 200;
    public static final int COMM_PROBLEM_TO_PRODUCT_ERROR_CODE = 201;
    public static final int INDICATOR_NOT_SAMPLED_SUCCESS_CODE = 202;
    public static final int RESPONSE_ERROR_CODE = 203;
    public static final int UNKNOWN_ERROR_CODE = 204;
    public static final int OPEN_FILES_FAILED_ERROR_CODE = 205;
    /**
     * GENERAL_ERROR_ERROR_CODE (206) is a different number from the 21012 written into ERROR_XML,
     * so the two cannot be matched numerically.
     */
    public static final int GENERAL_ERROR_ERROR_CODE = 206;
    public static final int CREATE_ERROR_FILE_ERROR_CODE = 207;
    public static final int PARSING_ERROR_ERROR_CODE = 208;
    public static final int EXECUTION_ERROR_CODE = 209;
    
    public static final int FOCAL_DB_CONN_ERROR = 21200; // 21200	Database Connection Error;
    
    public static final int FOCAL_DB_CONN_ERROR_1 = 5002; //Database is INACTIVE
    
    public static final int NODE_ISNT_IN_NODELIST = 5001; //The node is not in NODELIST
    
    /**
     * A 5000-range value despite its name; it belongs with the 5001, 5002 and 5005 codes rather
     * than with SUCCESS_ERROR_CODE (0).
     */
    public static final int SEND_SUCCESS_ERROR_CODE = 5000; //Send Success error
    
    public static final int MALFORMED_ERROR_CODE = 5005;
    
    /**
     * 6000 is outside every other numeric error range shown here, so it never coincides with them.
     */
    public static final int REJECT_ERROR_CODE = 6000;
    
    /**
     * Together with the indicator codes below, this forms the range 1 to 7, one value per failed
     * operation, with 0 left for success.
     */
    public static final int REQUESTER_DISABLED_EC = 1;
    
    public static final int DELETE_IND_FAILED_ERROR_CODE = 2; //Failed to delete indicator / UDF from Pulse
    public static final int ADD_IND_FAILED_ERROR_CODE = 3; //Failed to add indicator / UDF to Pulse
    public static final int UPDATE_IND_FAILED_ERROR_CODE = 4; //Failed to update indicator / UDF in Pulse
    public static final int RESAMPLE_IND_FAILED_ERROR_CODE = 5; //Failed to resample indicator
    public static final int RESAMPLE_AS_STARTUP_FAILED_ERROR_CODE = 6; //Failed to resample_as_startup indicator
    public static final int KEEP_ALIVE_FAILED_ERROR_CODE = 7; //Failed to keep alive
    
    public static final int ADD_MTS_TASK_ERROR_CODE = 650; //Failed to add task to mts
    
    /**
     * Holds 209, the same number as EXECUTION_ERROR_CODE, so a bare code of 209 cannot tell the
     * two cases apart.
     */
    public static final int ENTITY_NOT_COLECTED_ERROR_CODE = 209;
    
    /**
     * The two flags hold opposite booleans, so one boolean parameter selects between them: true
     * matches KM_KILL, false matches KM_SLEEP.
     */
    public static final boolean KM_KILL = true;
    public static final boolean KM_SLEEP = false;
    
    //Processing Types
    public static final String FORMULA_PROCESSING = "FORMULA";
    /**
     * Processing types are upper-case strings and String.equals is case sensitive; PARENT_SAMPLE
     * and PARENT_SON_SAMPLE have the same text as the indicator types of the same name below.
     */
    public static final String COMBINED_PROCESSING = "COMBINED";
    public static final String NONE_PROCESSING = "NONE";
    public static final String PARENT_SAMPLE_PROCESSING = "PARENT_SAMPLE";
    public static final String PARENT_SON_SAMPLE_PROCESSING = "PARENT_SON_SAMPLE";
    
    
    //DataSource Types
    public static final String NONE_DATASOURCE = "NONE";
    /**
     * NONE_DATASOURCE and NONE_PROCESSING share the text "NONE", while NONE_DEPENCY further down
     * is the lower-case "none", so they do not compare equal.
     */
    public static final String SELF_DATASOURCE = "SELF";
    public static final String OS_SCRIPT_DATASOURCE = "OS_SCRIPT";
    public static final String STORED_PROCEDURE_DATASOURCE = "STORED_PROCEDURE";
    public static final String PW_DATASOURCE = "PW";
    public static final String LOG_FILE_PARSING_DATASOURCE = "LOG_FILE_PARSING";
    public static final String API_DATASOURCE = "API";
    public static final String FOCAL_API_DATASOURCE = "FOCAL_API";
    
    
    //Indicator Types
    public static final String PARENT_SAMPLE_INDICATOR_TYPE = "PARENT_SAMPLE";
    /**
     * SON and UDF_REGULAR have no processing-type twin, unlike the two parent types.
     */
    public static final String PARENT_SON_SAMPLE_INDICATOR_TYPE = "PARENT_SON_SAMPLE";
    public static final String SON_INDICATOR_TYPE = "SON";
    public static final String UDF_INDICATOR_TYPE = "UDF_REGULAR";
    
    
    //Possible request types		
    public static final int SAMPLING_REQUEST = 22;
    /**
     * The eleven request ids in this block are pairwise distinct, and INIT_SYNC_REQUEST (4000)
     * lies outside them too, so a switch on the id needs no tie-breaking.
     */
    public static final int INIT_REQUEST = 21;
    public static final int KEEP_ALIVE_REQUEST = 3000;
    public static final int STOP_PULSE_POINT_REQUEST = 2000;
    public static final int UPDATE_SETTINGS_REQUEST = 118;
    public static final int NEW_UDF_REQUEST = 113;
    public static final int RESAMPLE_REQUEST = 101;
    public static final int RESAMPLE_AS_STARTUP_REQUEST = 6006;
    public static final int RUN_PROGRAM_REQUEST = 109;
    public static final int DELETE_METRIC_REQUEST = 111;
    public static final int NOTIFY_PDT_UPDATE_REQUEST = 4004;

    
    //XML params
    public static final String RESPONSE_TAG = "response";
    /**
     * Element and attribute names are lower-case, while the START_TIME and END_TIME tags in this
     * block are upper-case, so a parser matching names exactly must keep both spellings.
     */
    public static final String ID_TAG = "id";
    public static final String ERROR_TAG = "error";
    public static final String NODE_ID_TAG = "node_id";
    public static final String ROW_TAG = "row";
    public static final String NAME_TAG = "name";
    public static final String VALUE_TAG = "value";
    public static final String REQUEST_TAG = "request";
    public static final String DESCRIPTION_TAG = "description";
    /**
     * PARAMETERS_TYPE_TAG below carries the same text "parameters", so either field finds the same
     * element.
     */
    public static final String PARAMETERS_TAG = "parameters";
    public static final String PARAMETER_TAG = "parameter";
    public static final String CODE_TAG = "code";
    public static final String INDICATOR_TAG = "indicator";
    /**
     * "sampling_rate" and "sample_rate" (SAMPLE_RATE_TAG) are different strings; the period tags
     * split the same way.
     */
    public static final String SAMPLING_RATE_TAG = "sampling_rate";
    public static final String SAMPLING_PERIOD_TAG = "sampling_period";
    public static final String WARNING_THRESHOLD_TAG = "warning_threshold";
    public static final String CRITICAL_THRESHOLD_TAG = "critical_threshold";
    public static final String SEVERE_THRESHOLD_TAG = "severe_threshold";
    public static final String ONLY_EXCEPTIONS_TAG = "only_exceptions";
    public static final String INCLUDE_LIST_TAG = "include_list";
    public static final String EXCLUDE_LIST_TAG = "exclude_list";
    public static final String MIN_VALUE_TO_SAMPLE_TAG = "min_value_to_sample";
    public static final String INDICATOR_TYPE_TAG = "indicator_type";
    public static final String INDICATOR_SONS_TAG = "indicator_sons";
    public static final String MESSAGE_CODE_TAG = "message_code";
    public static final String ITEM_NAME_COLUMN_TAG1 = "item_name_column";
    public static final String ITEM_NAME_COLUMN_TAG2 = "item_name_column2";
    public static final String ITEM_NAME_COLUMN_TAG3 = "item_name_column3";
    public static final String ITEM_NAMES_NUMBER = "num_of_item_names";
    public static final String ALLOW_NO_DATA_FOUND_TAG = "allow_no_data_found";
    public static final String INDICATOR_ID_TAG = "indicator_id";
    public static final String GROUP_ID_TAG = "group_id";
    public static final String IS_LIST_TAG = "is_list";
    public static final String TOP_N_TAG = "top_n";
    public static final String DATA_SOURCE_TAG = "data_source";
    public static final String INCLUDE_EXCLUDE_COLUMN_TAG = "include_exclude_column";
    public static final String PROCESSING_TYPE_TAG = "processing_type";
    public static final String FORMULA_TAG = "formula";
    public static final String API_TAG = "api";
    public static final String API_EXTRA_TAG = "extra_api";
    public static final String ROWSET_TAG = "rowset";
    public static final String ROWSETS_TAG = "rowsets";
    public static final String TABLE_TAG = "table";
    public static final String TAB_TAG = "tab";
    public static final String SAMPLING_TAG = "sampling";
    public static final String ACTIVITY_TAG = "activity";
    public static final String THRESHOLD_TAG = "thresholds";
    /**
     * PARENT_METRIC_TABLE_TAG holds the same "parent_metric_table" text, so both names address one
     * element.
     */
    public static final String PARNET_TAB_TAG = "parent_metric_table";
    public static final String ACTIONS_TAG = "actions";
    public static final String MESSAGEBOX_TAG = "messagebox";
    public static final String SNMP_TAG = "snmp";
    public static final String SAMPLE_RATE_TAG = "sample_rate";
    public static final String SAMPLE_PERIOD_TAG = "sample_period";
    public static final String SAMPLE_USING_TAG = "sample_using";
    public static final String PROGRAM_TAG = "program";
    public static final String STATUS_CODE_TAG = "status_code";
    public static final String SAMPLE_ON_STARTUP_TAG = "sample_on_startup";
    /**
     * The text is "metric_weight", not the "load_type" held by LOAD_TYPE further down.
     */
    public static final String LOAD_TYPE_TAG = "metric_weight";
    public static final String PARAMETERS_TYPE_TAG = "parameters";
    public static final String INDICATOR_NAME_TAG = "indicator_name";
    public static final String TIMING_BASE_TAG = "timing_base";
    public static final String AVAILABILITY_DELTA_TAG = "availability_delta";
    /**
     * The text is "time_slice_metric_type", which differs from TIME_TYPE_DEPENCY
     * ("time_type_depency").
     */
    public static final String TIME_TYPE_DEPENCY_TAG = "time_slice_metric_type";
    public static final String START_TIME_TAG = "START_TIME";
    public static final String END_TIME_TAG = "END_TIME";
    public static final String PARENT_METRIC_TABLE_TAG = "parent_metric_table";
    public static final String MAIL_TAG = "mail";
    public static final String STATUS_TAG = "status";
    public static final String LASTING_TAG = "lasting";
    public static final String TO_TAG = "to";
    public static final String MESSAGE_TAG = "message";
    public static final String PATH_TAG = "path";
    public static final String RUN_LOCATION = "run_location";
    
    /**
     * Both rowset names share the "PU-" prefix and differ only after the hyphen.
     */
    public static final String TOTAL_ROWSET = "PU-TOTAL";
    public static final String NORMAL_ROWSET = "PU-ROWSET";
    
    //Global Params for HSQL & API
    public static final String PRODUCT = "PRODUCT";
    /**
     * INSTANCE_ID here has the same text as INSTANCE_ID_TAG in the installation block, and
     * SERVER_MACHINE's text is "SERVER_MACHINE_NAME", longer than its field name.
     */
    public static final String TYPE = "TYPE";
    public static final String ROW = "ROW";
    public static final String ID = "ID";
    public static final String SERVER_MACHINE = "SERVER_MACHINE_NAME";
    public static final String INSTANCE = "INSTANCE";
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String TECHNOLOGY = "TECHNOLOGY";
    public static final String APP_TIER_ID = "APP_TIER_ID";
    public static final String FOCAL_POINT_ID = "FOCAL_POINT_ID";
    
    
    
    //Params for db
    
    public static final String SAMPLING_PERIOD_PARAM = "@SAMPLING_PERIOD";
    /**
     * Each "@" placeholder in this block has a "$" twin with the same text after the sigil, except
     * WARNING_THRESHOLD and MULTIPLE_COLUMN_AS_IS_EXCLUDE_LIST.
     */
    public static final String SAMPLING_RATE_PARAM = "@SAMPLING_RATE";
    public static final String WARNING_THRESHOLD_PARAM = "@WARNING_THRESHOLD";
    public static final String CRITICAL_THRESHOLD_PARAM = "@CRITICAL_THRESHOLD";
    public static final String MIN_VALUE_PARAM = "@MIN_VALUE";
    public static final String INCLUDE_LIST_PARAM = "@INCLUDE_LIST";
    public static final String EXCLUDE_LIST_PARAM = "@EXCLUDE_LIST";
    public static final String MULTIPLE_EXCLUDE_LIST_PARAM = "@MULTIPLE_EXCLUDE_LIST";
    public static final String MULTIPLE_INCLUDE_LIST_PARAM = "@MULTIPLE_INCLUDE_LIST";
    /**
     * No "$" form of this placeholder is declared in this class.
     */
    public static final String MULTIPLE_EXCLUDE_LIST_AS_IS = "@MULTIPLE_COLUMN_AS_IS_EXCLUDE_LIST";
    public static final String NEXT_CONDITION_XML_INCLUDE_LIST_PARAM = "@NEXT_CONDITION_XML_INCLUDE_LIST";
    public static final String NEXT_CONDITION_XML_EXCLUDE_LIST_PARAM = "@NEXT_CONDITION_XML_EXCLUDE_LIST";
    public static final String FILTER_INCLUDE_LIST_PARAM = "@FILTER_INCLUDE_LIST";
    public static final String FILTER_EXCLUDE_LIST_PARAM = "@FILTER_EXCLUDE_LIST";
    public static final String FILTER_INCLUDE_EXCLUDE_LIST_PARAM = "@FILTER_INCLUDE_EXCLUDE_LIST";
    
    /**
     * These five "$" forms sit apart from the main "$" block but follow the same rule: same text
     * as their "@" twins with the sigil swapped.
     */
    public static final String NEXT_CONDITION_XML_INCLUDE_LIST_PARAM_DOLLAR = "$NEXT_CONDITION_XML_INCLUDE_LIST";
    public static final String NEXT_CONDITION_XML_EXCLUDE_LIST_PARAM_DOLLAR = "$NEXT_CONDITION_XML_EXCLUDE_LIST";
    public static final String FILTER_INCLUDE_LIST_PARAM_DOLLAR = "$FILTER_INCLUDE_LIST";
    public static final String FILTER_EXCLUDE_LIST_PARAM_DOLLAR = "$FILTER_EXCLUDE_LIST";
    public static final String FILTER_INCLUDE_EXCLUDE_LIST_PARAM_DOLLAR = "$FILTER_INCLUDE_EXCLUDE_LIST";
    
    public static final String INSTANCE_NAME_PARAM = "@INSTANCE_NAME";
    public static final String INSTANCE_ID_PARAM = "@INSTANCE_ID";
    public static final String SERVER_MACHINE_NAME_PARAM = "@SERVER_MACHINE_NAME";
    public static final String FETCH_ROWS_PARAM = "@FETCH_ROWS";
    public static final String INSTANCE_SERVER_MACHINE_NAME_PARAM = "@INSTANCE_SERVER_MACHINE_NAME";
    public static final String TECHNOLOGY_CODE_PARAM = "@TECHNOLOGY_CODE";
    
    /**
     * ANSI_SAMPLING_PERIOD_START_TIME below holds the identical text, so a text search for either
     * field's value also finds the other's.
     */
    public static final String ANSI_SAMPLING_PERIOD_START_TIME_PARAM = "@ANSI_SAMPLING_PERIOD_START_TIME";
    
    public static final String MAX_ITEMS_PARAM = "@MAX_ITEMS";
    
    public static final String MULTIPLE_XML_EXCLUDE_LIST_PARAM = "@MULTIPLE_XML_EXCLUDE_LIST";
    public static final String MULTIPLE_XML_INCLUDE_LIST_PARAM = "@MULTIPLE_XML_INCLUDE_LIST";
    
    public static final String METRIC_ID_PARAM = "@METRIC_ID";
    public static final String METRIC_NAME_PARAM = "@METRIC_NAME";
    
    
    /**
     * The ANSI and MILLISECONDS groups name the same six points in time; only the prefix after "@"
     * differs.
     */
    public static final String ANSI_TIME_SLICE_END_TIME = "@ANSI_TIME_SLICE_END_TIME";
    public static final String ANSI_TIME_SLICE_START_TIME = "@ANSI_TIME_SLICE_START_TIME";
    public static final String ANSI_NONE_TIME_SLICE_END_TIME = "@ANSI_NONE_TIME_SLICE_END_TIME";    
    public static final String ANSI_NONE_TIME_SLICE_START_TIME = "@ANSI_NONE_TIME_SLICE_START_TIME";
    public static final String ANSI_CURRENT_TIME = "@ANSI_CURRENT_TIME";
    public static final String ANSI_SAMPLING_PERIOD_START_TIME = "@ANSI_SAMPLING_PERIOD_START_TIME";
    
    public static final String MILLISECONDS_TIME_SLICE_END_TIME = "@MILLISECONDS_TIME_SLICE_END_TIME";
    public static final String MILLISECONDS_TIME_SLICE_START_TIME = "@MILLISECONDS_TIME_SLICE_START_TIME";
    public static final String MILLISECONDS_NONE_TIME_SLICE_END_TIME = "@MILLISECONDS_NONE_TIME_SLICE_END_TIME";    
    public static final String MILLISECONDS_NONE_TIME_SLICE_START_TIME = "@MILLISECONDS_NONE_TIME_SLICE_START_TIME";
    public static final String MILLISECONDS_CURRENT_TIME = "@MILLISECONDS_CURRENT_TIME";
    public static final String MILLISECONDS_SAMPLING_PERIOD_START_TIME = "@MILLISECONDS_SAMPLING_PERIOD_START_TIME";
    
    public static final String SAMPLING_PERIOD_PARAM_DOLLAR = "$SAMPLING_PERIOD";
    public static final String SAMPLING_RATE_PARAM_DOLLAR = "$SAMPLING_RATE";
    /**
     * The "$" text is "$NEAR_CRITICAL_THRESHOLD", not "$WARNING_THRESHOLD", so it cannot be
     * derived from WARNING_THRESHOLD_PARAM by swapping the sigil.
     */
    public static final String WARNING_THRESHOLD_PARAM_DOLLAR = "$NEAR_CRITICAL_THRESHOLD";
    public static final String CRITICAL_THRESHOLD_PARAM_DOLLAR = "$CRITICAL_THRESHOLD";
    public static final String MIN_VALUE_PARAM_DOLLAR = "$MIN_VALUE";
    public static final String INCLUDE_LIST_PARAM_DOLLAR = "$INCLUDE_LIST";
    public static final String EXCLUDE_LIST_PARAM_DOLLAR = "$EXCLUDE_LIST";
    public static final String MULTIPLE_EXCLUDE_LIST_PARAM_DOLLAR = "$MULTIPLE_EXCLUDE_LIST";
    public static final String MULTIPLE_INCLUDE_LIST_PARAM_DOLLAR = "$MULTIPLE_INCLUDE_LIST";
    public static final String INSTANCE_NAME_PARAM_DOLLAR = "$INSTANCE_NAME";
    public static final String INSTANCE_ID_PARAM_DOLLAR = "$INSTANCE_ID";
    public static final String SERVER_MACHINE_NAME_PARAM_DOLLAR = "$SERVER_MACHINE_NAME";
    public static final String FETCH_ROWS_PARAM_DOLLAR = "$FETCH_ROWS";
    public static final String INSTANCE_SERVER_MACHINE_NAME_PARAM_DOLLAR = "$INSTANCE_SERVER_MACHINE_NAME";
    public static final String TECHNOLOGY_CODE_PARAM_DOLLAR = "$TECHNOLOGY_CODE";
    public static final String MAX_ITEMS_PARAM_DOLLAR = "$MAX_ITEMS";
    public static final String MULTIPLE_XML_EXCLUDE_LIST_PARAM_DOLLAR = "$MULTIPLE_XML_EXCLUDE_LIST";
    public static final String MULTIPLE_XML_INCLUDE_LIST_PARAM_DOLLAR = "$MULTIPLE_XML_INCLUDE_LIST";
    public static final String METRIC_ID_PARAM_DOLLAR = "$METRIC_ID";
    public static final String METRIC_NAME_PARAM_DOLLAR = "$METRIC_NAME";
    
    public static final String ANSI_TIME_SLICE_END_TIME_DOLLAR = "$ANSI_TIME_SLICE_END_TIME";
    public static final String ANSI_TIME_SLICE_START_TIME_DOLLAR = "$ANSI_TIME_SLICE_START_TIME";
    public static final String ANSI_NONE_TIME_SLICE_END_TIME_DOLLAR = "$ANSI_NONE_TIME_SLICE_END_TIME";    
    public static final String ANSI_NONE_TIME_SLICE_START_TIME_DOLLAR = "$ANSI_NONE_TIME_SLICE_START_TIME";
    /**
     * Declared with the "_DOLLAR" suffix like the rest, so code looking up a "$" form can form its
     * name the same way for every time placeholder.
     */
    public static final String ANSI_CURRENT_TIME_DOLLAR= "$ANSI_CURRENT_TIME";
    public static final String ANSI_SAMPLING_PERIOD_START_TIME_DOLLAR= "$ANSI_SAMPLING_PERIOD_START_TIME";
    
    public static final String MILLISECONDS_TIME_SLICE_END_TIME_DOLLAR = "$MILLISECONDS_TIME_SLICE_END_TIME";
    public static final String MILLISECONDS_TIME_SLICE_START_TIME_DOLLAR = "$MILLISECONDS_TIME_SLICE_START_TIME";
    public static final String MILLISECONDS_NONE_TIME_SLICE_END_TIME_DOLLAR = "$MILLISECONDS_NONE_TIME_SLICE_END_TIME";    
    public static final String MILLISECONDS_NONE_TIME_SLICE_START_TIME_DOLLAR = "$MILLISECONDS_NONE_TIME_SLICE_START_TIME";
    public static final String MILLISECONDS_CURRENT_TIME_DOLLAR= "$MILLISECONDS_CURRENT_TIME";
    public static final String MILLISECONDS_SAMPLING_PERIOD_START_TIME_DOLLAR= "$MILLISECONDS_SAMPLING_PERIOD_START_TIME";
    
    
    //Status types
    public static final int GRAY = -1;
    /**
     * Values rise from GRAY (-1) through RED (2); the downtime and product-control gray values
     * further down are -3 to -5, so every gray variant is below GREEN (0).
     */
    public static final int GREEN = 0;
    public static final int YELLOW = 1;
    public static final int RED = 2;
    

    
    
    
    
    /**
     * An int holding 60000 ms, the same value as the long MIN_TO_MILISEC.
     */
    public static final int KEEP_ALIVE_SLEEP_TIME = 60000; // 1 MINUTE

    /**
     * All three waits equal 60000 ms, so changing one does not change the others.
     */
    public static final int DEFAULT_WAIT_FOR_FOCAL_SLEEP_TIME = 60000;
    public static final int WAIT_FOR_INFRA_FOCAL_SLEEP_TIME = 60000;// 1 MINUTE
    public static final int WAIT_FOR_INSTALLATION_ID_SLEEP_TIME = 60000; // 1 MINUTE
    
    /**
     * Installation tags are upper-case; INSTANCE_ID_TAG has the same text as INSTANCE_ID above.
     */
    public static final String INSTALLATION_ID_TAG = "INSTALLATION_ID";
    public static final String INSTALLATION_CODE_TAG = "INSTALLATION_CODE";
    public static final String INSTALLATION_PRODUCT_CODE_TAG = "INSTALLATION_PRODUCT_CODE";
    public static final String INSTALLATION_FP_ID_TAG = "INSTALLATION_FP_ID";
    public static final String INSTANCE_ID_TAG = "INSTANCE_ID";
    public static final String INSTANCE_NAME_TAG = "INSTANCE_NAME";
    public static final String INSTANCE_TECHNOLOGY_CODE_TAG = "INSTANCE_TECHNOLOGY_CODE";
    public static final String INSTANCE_APPTIER_TAG = "INSTANCE_APPTIER";
    public static final String APPTIER_ENVIRONMENT_ID_TAG = "APPTIER_ENVIRONMENT_ID";
    public static final String SERVER_NAME_TAG = "SERVER_NAME";
    public static final String INSTANCE_SERVER_NAME_TAG = "INSTANCE_SERVER_NAME";
    public static final String INSTALLATION_SERVER_NAME_TAG = "INSTALLATION_SERVER_NAME";
    public static final String SERVER_PORT_TAG = "SERVER_PORT";
    public static final String INSTALLATION_PER_INSTANCE_TAG = "INSTALLATION_PER_INSTANCE";
    public static final String AGENT_NAME_TAG = "AGENT_NAME";
    
    /**
     * Pool names are short lower-case keys and differ from each other, so they can serve as map
     * keys.
     */
    public static final String HSQL_CONNPOOL = "hsql";
    public static final String PW_CONNPOOL = "pw";

    /**
     * 40000 ms, and the focal sync timeout that follows is 180000 ms, 4.5 times longer.
     */
    public static final int DEFAULT_COMM_TIMEOUT = 40000; // 40 SECONDS
    public static final int DEFAULT_TIMEOUT_FOR_SYNC_TO_FOCAL = 180000; //3 min
    
    /**
     * 86400000 equals 24 * HOUR_TO_MILISEC.
     */
    public static final long DEFAULT_I3_SYNC = 86400000; //24 hours
    
    /**
     * Built at class initialization from Util.fileSeparator, so its value also depends on Util,
     * unlike the literal parameter strings after it.
     */
    public static final String MSSQL_STORED_PROCEDURE_EXE = "products" + Util.fileSeparator + "sql-server" + Util.fileSeparator + "bin" + Util.fileSeparator + "pss_alerts.bat";
    /**
     * The Java literal yields products\sql-server with one backslash, fixed regardless of
     * Util.fileSeparator.
     */
    public static final String MSSQL_STORED_PROCEDURE_PARAM1 = "products\\sql-server";
    public static final String MSSQL_STORED_PROCEDURE_PARAM2 = "execdirect";
    
    //TTs:
    public static final String LOAD_TYPE = "load_type";
    /**
     * TIMING_BASE, SAMPLE_ON_STARTUP and AVAILABILITY_DELTA have the same text as their _TAG
     * twins, while LOAD_TYPE and TIME_TYPE_DEPENCY do not.
     */
    public static final String TIMING_BASE = "timing_base";
    public static final String SAMPLE_ON_STARTUP = "sample_on_startup";
    public static final String AVAILABILITY_DELTA = "availability_delta";
    public static final String TIME_TYPE_DEPENCY = "time_type_depency";
    
    /**
     * Timeouts are stored as strings, so they are parsed before use; from light upward each
     * doubles the last: 30000, 60000, 120000, 240000, and the default equals normal.
     */
    public static final String DEFAULT_VERY_LIGHT_LOAD_TIMEOUT = "10000";//10 sec
    public static final String DEFAULT_LIGHT_LOAD_TIMEOUT = "30000";//30 sec
    public static final String DEFAULT_NORMAL_LOAD_TIMEOUT = "60000";//60 sec
    public static final String DEFAULT_HIGH_LOAD_TIMEOUT = "120000";//2 min
    public static final String DEFAULT_VERY_HIGH_LOAD_TIMEOUT = "240000";//4 min
    public static final String DEFAULT_LOAD_TIMEOUT = "60000";//60 sec
    
    /**
     * Each load name has a timeout constant with matching wording above, and "default" goes with
     * DEFAULT_LOAD_TIMEOUT.
     */
    public static final String VERY_LIGHT_LOAD = "very-light";
    public static final String LIGHT_LOAD = "light";
    public static final String NORMAL_LOAD = "normal";
    public static final String HIGH_LOAD = "high";
    public static final String VERY_HIGH_LOAD = "very-high";
    public static final String DEFAULT_LOAD = "default";
    
    /**
     * Held as strings like the timeouts, so "16" and "60000" need parsing before arithmetic.
     */
    public static final String DEFAULT_KEEP_ALIVE_ATTEMPTS = "16";
    public static final String SLEEP_INTERVAL_BETWEEN_ATTEMPTS = "60000";
    public static final String REPORT_WORKER_SLEEP_INTERVAL = "60000";
    
    // ---------------------------- MTS TT's ----------------------------
    public static final String FOCAL_ACCESS = "FOCAL-ACCESS";
    /**
     * Access kinds are upper-case and hyphenated, unlike the lower-case kinds that follow.
     */
    public static final String HOSTNAME_ACCESS = "HOSTNAME-ACCESS";
    public static final String INSTALLATION_ACCESS = "INSTALLATION-ACCESS";

    
    public static final String AVAILABLE_KIND = "available";
    public static final String REGULAR_KIND = "regular";
    public static final String TIMED_KIND = "timed";

    /**
     * Every default in this block is text; a value that is not a valid number fails when parsed,
     * not at compile time.
     */
    public static final String DEFAULT_HANDLING_THREADS = "1";
    public static final String DEFAULT_COMMUNICATION_TIMEOUT = "10000";
    public static final String DEFAULT_KEEP_ALIVE_INTERVAL = "1000";
    public static final String DEFAULT_MAX_FAILED_SEND_ATTEMPTS = "4";
    public static final String DEFAULT_MAX_ELEMENTS = "1000";
    public static final String DEFAULT_URGENT_THREAD_POOL_LIMIT = "2";
    public static final String DEFAULT_REGULAR_THREAD_POOL_LIMIT = "2";
    public static final String DEFAULT_URGENT_BULK_TIMEOUT = "1000";
    public static final String DEFAULT_REGULAR_BULK_TIMEOUT = "10000";
    public static final String DEFAULT_URGENT_BULK_SIZE = "10";
    public static final String DEFAULT_REGULAR_BULK_SIZE = "10";
    public static final String DEFAULT_URGENT_SUPPORT = "true";
    public static final String DEFAULT_THREAD_POOL_SIZE = "20";

    /**
     * A long of 500 ms, half of SEC_TO_MILISEC.
     */
    public static final long THREADS_SHUTDOWN_SLEEP = 500;
    // ------------------------------------------------------------------
    
    // ---------------------------- MTS - slices ------------------------
    public static final int TIME_SLICE = 1;
    /**
     * The int slice kinds 1 to 3 and the strings below describe the same three choices, but
     * nothing here maps one form to the other.
     */
    public static final int NONE_TIME_SLICE = 2;
    public static final int NONE = 3;
    
    /**
     * NONE_DEPENCY is lower-case "none", unlike the upper-case "NONE" types.
     */
    public static final String TIME_SLICE_DEPENCY = "time_slice";
    public static final String NONE_TIME_SLICE_DEPENCY = "none_time_slice";
    public static final String NONE_DEPENCY = "none";
    // -------------------------------------------------------------------
    
    // ---------------------------- Sampling Reason ------------------------
    public static final String STARTUP_SAMPLE_REASON = "STR";
    /**
     * Reason codes are three upper-case letters; RESAMPLE_BY_DEMAND_SAMPLE_REASON ("RBD") in the
     * next block keeps the same length.
     */
    public static final String RESAMPLE_SAMPLE_REASON = "RSP";
    public static final String RESAMPLE_AS_STARTUP_SAMPLE_REASON = "RAS";
    public static final String SCHEDULED_SAMPLE_REASON = "SCH";
    // -------------------------------------------------------------------
	
	 // ---------------------------- RBD ------------------------
    public static final String RBD_ID_ID_KEY_TYPE = "id-id";
    /**
     * Key types are lower-case and hyphenated, pairing an id or a name with an id or a type.
     */
    public static final String RBD_ID_TYPE_KEY_TYPE = "id-type";
    public static final String RBD_NAME_TYPE_KEY_TYPE = "name-type";
    
    /**
     * Status codes are strings: "0" for success and the 701 to 704 range for failures, while the
     * sync and PDT families use 801 and 901.
     */
    public static final String RBD_SUCCESS_EC = "0";
    public static final String RBD_REQUESTER_DISABLED_EC = "701";
    public static final String RBD_NODE_NOT_FOUND_EC = "702";
    public static final String RBD_METRIC_NOT_FOUND_EC = "703";
    public static final String RBD_GENERAL_ERROR_EC = "704";
    
    public static final String RBD_PRODUCT_TAG = "product";
    /**
     * RBD tags use hyphens where the XML tags above use underscores, so the two sets never share
     * text.
     */
    public static final String RBD_INSTANCE_ID_TAG = "instance-id";
    public static final String RBD_INSTALLATION_ID_TAG = "installation-id";
    public static final String RBD_METRIC_ID_TAG = "metric-id";
    public static final String RBD_INSTALLATION_TYPE_TAG = "installation-type";
    public static final String RBD_INSTANCE_NAME_TAG = "instance-name";
    public static final String RBD_INSTANCE_SERVER_TAG = "instance-server";
    public static final String RBD_TYPE_TAG = "type";
    
    public static final String RBD_ACTION = "resample-by-demand";
		
	public static final String RESAMPLE_BY_DEMAND_SAMPLE_REASON = "RBD";
	// -------------------------------------------------------------------
	
	public static final String PULSE_POINT_PRODUCT_CODE = "PU";
	/**
	 * The installation code and process name are separate strings from the "PU" product code, so
	 * matching one does not match the others.
	 */
	public static final String PULSE_POINT_INSTALLATION_CODE = "PUPNT";
	public static final String PULSE_POINT_INSTALLATION_DIRECTORY = "pulse";
	public static final String PULSE_POINT_PROCESS_NAME = "pspu_point";
	
	/**
	 * Both flags are lower-case tag names in the same style as the XML tags above.
	 */
	public static final String IS_ENABLED_TAG = "is_enabled";
	public static final String SON_ENABLED_TAG = "son_enabled";
    
    /**
     * The availability and downtime keys are lower-case with underscores, matching the XML tag
     * style.
     */
    public static final String IS_AVAILABILITY_METRIC = "is_availability_metric";
	public static final String IGNORE_ACTUAL_DOWNTIME = "ignore_actual_downtime";
	public static final String IGNORE_PLANNED_DOWNTIME = "ignore_planned_downtime";
	
	// -------------------------------------------------------------------
	public static final int GRAY_PLANNED_DOWNTIME = -3;
	public static final int GRAY_ACTUAL_DOWNTIME = -4;
	public static final int GRAY_PRODUCT_CONTROL = -5;
	
    // ------------------------------- SYNC ALL ------------------------------------------------
    public static final String INIT_SYNC_SUCCESS_EC = "0";
    public static final String INIT_SYNC_REQUESTER_DISABLED_EC = "801";
    
    /**
     * 4000 does not collide with any id in the request block above.
     */
    public static final int INIT_SYNC_REQUEST = 4000;
    /**
     * The long and the string hold the same 60000 and must be changed together.
     */
    public static final long DEFAULT_SYNC_TIMEOUT = 60000;
    public static final String DEFAULT_SYNC_TIMEOUT_STR = "60000";
    // -----------------------------------------------------------------------------------------
    
    // ------------------------------- ADD MTS - Force Sampling ------------------------------------------------
    public static final String DEFAULT_ADD_MTS_TIMEOUT_STR = "15000";
    /**
     * Each number here is paired with a _STR string of equal value; both copies must be kept in
     * step.
     */
    public static final long DEFAULT_ADD_MTS_TIMEOUT = 15000;
    public static final String DEFAULT_ADD_MTS_ATTEMPTS_STR = "60";
    public static final int DEFAULT_ADD_MTS_ATTEMPTS = 60;
    // -----------------------------------------------------------------------------------------
    
    
    public static final String NODES_FOCAL_REPORT_REQUEST = "210";
    public static final String NODES_FOCAL_REPORT_ENDING_REQUEST = "211";
    
    /**
     * Periods are in minutes; multiplied by MIN_TO_MILISEC, 1440 gives 86400000 ms and 720 gives
     * 43200000 ms.
     */
    public static final long DEFAULT_HISTORY_TIME_PERIOD = 1440; //24 HOURS in Minutes
    public static final long DEFAULT_FUTURE_TIME_PERIOD = 720; //12 HOURS in Minutes
    public static final long DEFAULT_REGULAR_CHECK_CHANGES_INTERVAL = 1440; //24 HOURS in Minutes
    /**
     * 15 minutes is 900000 ms, while the regular interval is 96 times longer.
     */
    public static final long DEFAULT_IN_FAILURE_CHECK_CHANGES_INTERVAL = 15; //15 Minutes
    
    
    /**
     * "901" is the disabled code for this family, next to "701" and "801" for the others.
     */
    public static final String PDT_SUCCESS_EC = "0";
    public static final String PDT_REQUESTER_DISABLED_EC = "901";
    
    /**
     * -9999 lies outside all the status values shown here, from -5 to 2.
     */
    public static final int METRIC_VALUE_NOT_IMPORTANT = -9999;
    
    public static final String REVERSED_THRESHOLD_TAG = "reversed_threshold";
    
    public static final String METRIC_TAG= "metric";
    
    /**
     * Splitting this text on SECURITY_DELIMITER gives ten entries: backslash, slash, tilde,
     * semicolon, pipe, dollar, less-than, greater-than, newline and carriage return; a comma
     * cannot be one of them because it is the separator.
     */
    public static final String DEFAULT_SECURITY_CHARS="\\,/,~,;,|,$,<,>,\n,\r";
    public static final String SECURITY_DELIMITER=",";
    /**
     * A single underscore, one character long like each entry in the list above.
     */
    public static final String SECURITY_TRANSLATED_CHAR="_";
    
    public static final int UDF_GROUP_ID = 8;
    
    /**
     * Both size defaults are strings; the object count of "1000" is half the limit of "2000".
     */
    public static final String DEFAULT_NUM_OF_SAMPLINGFAILURE_OBJECTS = "1000";
    
    public static final String DEFAULT_SAMPLINGFAILURE_SIZE_LIMIT = "2000";

    /**
     * Both fields hold "101010", so they compare equal even though they name different things.
     */
    public static final String STS_RESERVED_POINT_INSTALLATION_ID = "101010";
    public static final String STS_NODE_ID = "101010";
    
}
