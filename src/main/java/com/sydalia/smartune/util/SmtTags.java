/*
 * Holds string and int constants shared across the package: XML response tag names, run and change
 * types, effect and collection names, job names and numbers, registry paths, sequence names,
 * product codes and an IVP check request. The class has no methods or state. Several constants
 * share a value, and a string comparison cannot tell those apart.
 */
package com.sydalia.smartune.util;

/**
 * The class is a bucket class which declare various global tags used trough out this instance
 */
public class SmtTags {

    /**
     * Element names for a response document; they are lower case and hyphenated, unlike STATUS_TAG
     * below.
     */
    public static final String RESPONSE_TAG = "response";
    public static final String ID_TAG = "id";
    public static final String ROWSETS_TAG = "rowsets";
    public static final String ERROR_TAG = "error";
    public static final String ROWSET_TAG = "rowset";
    public static final String ROW_TAG = "row";
    public static final String CODE_TAG = "code";
    public static final String EXTERNAL_CODE_TAG = "external-code";
    public static final String DESCRIPTION_TAG = "description";
    public static final String ROWSET_INFO_TAG = "rowset-info";
    public static final String AFFECTED_ROWS_TAG = "affected-rows";
    
    public static final String VERSION_TAG = "version";
    /**
     * STATUS_TAG and IVP_JOB_STATUS share the value STATUS.
     */
    public static final String STATUS_TAG = "STATUS";
    public static final String CONNECTION_TAG = "connection";
    public static final String DB_TYPE_TAG = "db-type";
    
    public static final String STATISTIC_NAME = "NAME";
    public static final String STATEMENT_SHV = "STATEMENT_SHV";
    //Aggregations collection
    public static final String COLLECTOR_STATES = "CollectorStates";
    //Entities collection
    public static final String EVENT_NAME_TAG = "EVENT_NAME";
    /**
     * Entity field names are upper case; BG_PROCESS_TAG carries an ORTB_ prefix that the others
     * lack.
     */
    public static final String EVENT_KEY_TAG = "EVENT_KEY";
    public static final String P1_TAG = "P1";
    public static final String P2_TAG = "P2";
    public static final String P3_TAG = "P3";
    public static final String BG_PROCESS_TAG = "ORTB_BG_PROCESS";
    public static final String OPERATION_TAG = "OPERATION";
    public static final String OBJECT_NAME_TAG = "OBJECT_NAME";
    //GlobalStats collection
    public static final String SYSSTAT = "SysStat";
    public static final String LIBRARY_CACHE_STATES = "LibraryCacheStats";
 
    //About general agent
    public static final String FINDING_ROW_IDENTIFIER = "IDENTITY";
    /**
     * Connection pool names, given in lower case.
     */
    public static final String HSQL_CONNPOOL = "hsql";
    public static final String PW_CONNPOOL = "pw";
    /**
     * Numeric codes: SUCCESS_CODE is 0 and the three error codes are distinct non-zero ints.
     */
    public static final int NO_DATA_FOUND_ERROR_CODE = 110;
    public static final int SQL_ERROR_CODE = 8200;
    public static final int TIMEOUT_EXTERNAL_ERROR_CODE = 1013;
    public static final int SUCCESS_CODE = 0;
    
    //About Application
    public static final String CHANGE_IMPACT_RUN_TYPE = "CHANGES";
    /**
     * Run type values are upper case, except ALL_RUN_TYPE, which is lower-case all.
     */
    public static final String INSTANCE_BEHAVIOR_RUN_TYPE = "INSTANCE";
    public static final String STMT_ON_DEMAND_RUN_TYPE = "STMT_ON_DEMAND";
    public static final String OBJ_ON_DEMAND_RUN_TYPE = "OBJ_ON_DEMAND";
    public static final String STMT_FINDINGS_RUN_TYPE = "STMT_FINDINGS";
    public static final String OBJ_FINDINGS_RUN_TYPE = "OBJ_FINDINGS";
    public static final String ALL_RUN_TYPE = "all";
    /**
     * Change and finding type names in lower-case hyphenated form, followed by the three effect
     * values none, negative and positive.
     */
    public static final String SCHEMA_CHANGES_TYPE = "schema-changes";
    public static final String STRUCTURE_CHANGES_TYPE = "structure-changes";
    public static final String INSTANCE_BEHAVIOR_TYPE = "instance-behavior";
    public static final String STATEMENT_FINDING_TYPE = "statement-finding";
    public static final String OBJECT_FINDING_TYPE = "object-finding";
    public static final String INSTANCE_FINDING_TYPE = "instance-finding";
    public static final String NO_EFFECT = "none";
    public static final String NEGATIVE_EFFECT = "negative";
    public static final String POSITIVE_EFFECT = "positive";

    /* ImpactEffect variables */ 
    public static final String FINDINGS_EFFECT = "FindingsEffect";
    /**
     * Effect names; PQ_DIFFERENCE_CHNAGE_EFFECT and STATISTIC_CHANGE_EFFECT end in Effect while
     * the others do not, and PLAN_CHANGE_EFFECT has the same value as PLAN_CHANGE_COLLECTION
     * below.
     */
    public static final String ALL_PLAN_CHANGE_EFFECT = "AllPlanChange";
    public static final String COLLECTOR_STATE_CHANGE_EFFECT = "CollectorStateChange";
    public static final String DUMMY_EFFECT = "Dummy";
    public static final String HASH_AREA_CHNAGE_EFFECT = "HashAreaChange";
    public static final String NO_EFFECT_EFFECT = "NoEffect";
    public static final String OBJECT_CHANGE_EFFECT = "ObjectChange";
    public static final String PARALLEL_SERVERS_EFFECT = "ParallelServers";
    public static final String PLAN_CHANGE_EFFECT = "PlanChange";
    public static final String PQ_DIFFERENCE_CHNAGE_EFFECT = "PQDifferenceChangeEffect";
    public static final String STATISTIC_CHANGE_EFFECT = "StatisticsChangeEffect";
    
    /**
     * Collection names mix styles, with camel case, one value containing spaces and one containing
     * underscores, so they must be used exactly as written.
     */
    public static final String SCHEMA_CHANGE_COLLECTION = "SchemaChange";
    public static final String STRUCTURE_CHANGE_COLLECTION = "StructureChange";
    public static final String STATISTICS_COLLECTION = "Statistics";
    public static final String EVENTS_COLLECTION = "Events";
    public static final String PLAN_CHANGE_COLLECTION = "PlanChange";
    public static final String INSTANCE_DATA_COLLECTION = "InstanceData";
    public static final String PLAN_WITH_SORT_COLLECTION = "plan with sort";
    public static final String STRUCTURE_INIT_PARAMS_COLLECTION = "structure_initparams_current";
    
    /**
     * Each job value is already wrapped in single quotes, and the multi-value ones are
     * comma-separated in the shape of a SQL IN list, so adding quotes around them would double
     * them.
     */
    public static final String STRUCTURE_JOB = "'DBSTR'";
    public static final String SCHEMA_JOBS = "'SCHMA','OR_SCHMA','SCHEMA_TRACK'";
    public static final String EXPLAIN_JOB = "'EXPLN'";
    public static final String NO_JOB = "'none'";
    public static final String FINDINGS_COLLECTION_JOBS = "'SQ_SMT_FINDING','SQ_STMT_FINDING','OR_STMT_FINDING'";

    public static final String IN_VALUES_TAG = "~values~";
    
    //Finding collection specific
    public static final String FINDINGS_COLLECTION = "Findings";
    
    //Version tags
    public static final String DEFAULT_VERSION = "DEFAULT";
    /**
     * Version tags are digit strings without dots, such as 81 and 92, alongside the word DEFAULT.
     */
    public static final String VERSION_81 = "81";
    public static final String VERSION_90 = "90";
    public static final String VERSION_92 = "92";
    
    //Tokenizers
    public static final String PARSING_TOKEN = "::";
    /**
     * IF_TOKEN is a single question mark; PARSING_TOKEN above is the two-character :: that
     * TTokenizer.isSymptom looks for.
     */
    public static final String IF_TOKEN = "?";
    
    //Activity process
    public static final int INSTANCE_START = 1;
    /**
     * Activity steps are numbered 1 to 3 in the order start, end, problems found.
     */
    public static final int INSTANCE_END = 2;
    public static final int INSTANCE_PROBLEMS_FOUND = 3;
    
    //Run statuses
    public static final String RUN_START = "START";
    /**
     * Run statuses are strings; ERROR_RUN is -99, the same text as DB_GENERAL_PURPOSE_ID, and
     * DISABLED equals IVP_JOB_DISABLED.
     */
    public static final String RUN_FINISH = "FINISHED";
    public static final String FIRST_RUN = "1";
    public static final String ERROR_RUN = "-99";
    public static final String DISABLED = "DISABLED";
    /**
     * A double constant, unlike the string statuses around it.
     */
    public static final double DOUBLE_ZERO = 0.0;

    // Problem codes
    public static final String PROBLEM_OBJECT_GREW= "object-grew";
    /**
     * Problem codes are hyphenated words, except PROBLEM_OBJECT_ALTERED_NUMBER, which is the digit
     * string 108.
     */
    public static final String PROBLEM_CLUSTERING_FACTOR_GOT_WORSE = "clustering-factor-got-worse";
    public static final String PROBLEM_TABLE_MIGRATION = "table-migration";
    public static final String PROBLEM_PLAN_COST_GREW = "plan-cost-grew";
    public static final String PROBLEM_OBJECT_ALTERED_NUMBER = "108";
    
    //Registry paths
    public static final String REGISTRY_PATH = "/registry/instances/";
    /**
     * REGISTRY_SMARTUNE_PATH ends in smartune_ rather than a slash, unlike REGISTRY_PATH;
     * REGISTRY_SEPERATOR and REGISTRY_VERSION_PATH supply the slash-separated pieces.
     */
    public static final String REGISTRY_SMARTUNE_PATH = "/registry/products/smartune/smartune_";
    public static final String REGISTRY_SEPERATOR = "/";
    public static final String REGISTRY_VERSION_PATH = "/connection/version";

    // Sequence names
    public static final String PW_SEQUENCE_RUN_ID = "YAPP_RUN_ID";
    /**
     * Sequence names that SequenceManager registers in its static block and reads from in
     * nextRunId and nextResultId.
     */
    public static final String PW_SEQUENCE_RESULT_ID = "YAPP_RESULT_ID";

    // IVP and Schedule Jobs
    //IVP Jobs tags
    public static final String IVP_JOB_STATUS = "STATUS";
    public static final String IVP_JOB_DISABLED = "DISABLED";
    public static final String IVP_JOB_INTERVAL = "INTERVAL";
    public static final String IVP_JOB_TIME_UNITS = "UNITS";
    
    // String representing the Schedule Job
    public static final String IVP_EXPLAIN_JOB = "#EXPLN#";
    /**
     * Schedule job markers wrap a job name in # signs, e.g. EXPLN becomes #EXPLN#, matching
     * EXPLAIN_JOB without its quotes; IVP_BASELINE_UPDATE has no # signs.
     */
    public static final String IVP_STATS_JOB = "#STATS#";
    public static final String IVP_SCHEMA_JOB = "#OR_SCHMA#";
    public static final String IVP_SCHEMA_TRACK_JOB = "#SCHEMA_TRACK#";
    public static final String IVP_STRUCTURE_JOB = "#DBSTR#";
    public static final String IVP_EXEC_JOB = "#EXEC#";
    public static final String IVP_LOAD_JOB = "#LOAD#";
    public static final String IVP_SUMMERY_JOB = "#SUMMARY#";
    public static final String IVP_BASELINE_JOB = "#BASELINE#";
    public static final String IVP_BASELINE_UPDATE = "BASELINE-UPDATE"; // baseline is changed
    
    // Time units
    public static final String IVP_HOUR = "HOURS";
    /**
     * Time unit names are plural upper-case words.
     */
    public static final String IVP_DAY = "DAYS";
    public static final String IVP_WEEK = "WEEKS";
    public static final String IVP_MONTH = "MONTHS";

    //Job numbers
    public static final String PW_OR_LOAD_JOB_NO = "1";
    /**
     * Job numbers are held as strings, so they compare with equals rather than as ints; e.g.
     * PW_OR_EXPLAIN_JOB_NO is 9 and PW_OR_STRUCTURE_JOB_NO is 10.
     */
    public static final String PW_SUMMERY_JOB_NO = "5";
    public static final String PW_OR_EXPLAIN_JOB_NO = "9";
    public static final String PW_OR_STRUCTURE_JOB_NO = "10";
    public static final String PW_OR_STATS_JOB_NO = "11";
    public static final String PW_OR_SCHEMA_JOB_NO = "12";
    public static final String PW_BASELINE_JOB_NO = "14";
    public static final String PW_OR_EXEC_JOB_NO = "15";
    public static final String PW_OR_CHANGES_JOB_NO = "24";
    public static final String PW_OR_INSTANCE_JOB_NO = "25";
    public static final String PW_OR_SCHEMA_TRACK_JOB_NO = "40";
    public static final String PW_SQ_INSTANCE_JOB_NO= "50";

    
    //Database types    
    public static final  String DB_GENERAL_PURPOSE = "GeneralPurpose";
    /**
     * Database type names; only general purpose and data warehouse have id strings, and both are
     * negative.
     */
    public static final  String DB_OLTP = "OLTP";
    public static final String DB_OLAP = "OLAP";
    public static final  String DB_DWH = "DataWarehouse";
    public static final String DB_GENERAL_PURPOSE_ID = "-99";
    public static final String DB_DWH_ID = "-88";

    //General Job Error
    public static final int GENERAL_JOB_ERROR = 27000;
    
  //Logger 
    public static final String LOGGER_ALIAS = "com.sydalia.smartune";
    
  //Technology names    
    public static final String TECHNOLOGY_ORACLE = "OR";    
    /**
     * The OR and SQ values match the literals SmtLogger checks case-insensitively, and AGENT_ORSMT
     * is the agent tag it passes only for OR.
     */
    public static final String PRODUCT_ORACLE = "OR";    
    public static final String AGENT_ORSMT = "ORSMT";
    public static final String TECHNOLOGY_SQL_SERVER = "SQ";
    public static final String PRODUCT_SQL_SERVER = "SQ";
    
    //IVP Request handler string
    public static final String IVP_REQUEST_HANDLER_CHECK_XML = "<root name=\"GUI\">" + "\n" +
    "<user id=\"15\"/>" + "\n" +
    "<request key=\"ivp-request\" code=\"or-smt-requesthandler\" id=\"10kjhyg0\" product=\"OR/FP\" desc=\"ivp-request tab request\">" + "\n" +
    "\t<referral>" + "\n" +
    "\t\t<sphere>smartune</sphere>" + "\n" +
    "\t\t<entity>ivp</entity>" + "\n" +
    "\t\t<method>check</method>" + "\n" +
    "\t</referral>" + "\n" +
    "\t<parameters>" + "\n" +
    "\t\t<context/>" + "\n" +
    "\t\t<display/>" + "\n" +
    "\t</parameters>" + "\n" +
    "\t<columns>" + "\n" +
    "\t\t<column key=\"STATUS\" source=\"IVP\" format=\"string\" having=\"false\"/>" + "\n" +
    "\t</columns>" + "\n" +
    "</request>" + "\n" +
    "</root>";
    
    /**
     * IVP_REQUEST_HANDLER_CHECK_XML above joins its lines with newline characters and indents with
     * tabs; its request refers to sphere smartune, entity ivp and method check, and asks for one
     * STATUS column from source IVP. PROBLEM_ID_PREFIX ends in a hyphen.
     */
    public static final String PROBLEM_ID_PREFIX = "PROBLEM-ID-";
}
