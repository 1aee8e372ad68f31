/*
 * Gathers, as public static final String constants, the names that other code uses for XML
 * elements and attributes, upper-case field keys, technology codes and color words, so each name
 * is spelled in one place. The class has no methods and no instance state. It extends Tags, so any
 * accessible static fields Tags declares can also be named through PsiTags. Java string comparison
 * and XML names are case-sensitive, so case, hyphens and underscores in every value matter.
 * Several distinct constants share one value, and many constant names differ from their values.
 */
package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.xml.Tags;

/**
 * The members are static, so the class is used through its name, not an instance. A field here
 * with the same name as one in Tags hides the inherited one when referenced through PsiTags. Java
 * inlines constant String values like these into the classes that read them, so an edited value
 * reaches those classes only once they are rebuilt too.
 */
public class PsiTags extends Tags
{
    // external files tags
    public final static String ROOT = "root";
    /**
     * Values in this group are mostly lower case, but the separator varies: BASELINE_ID is
     * "baseline-id" while APPTIER_ID is "apptier_id" and IS_DEFAULT is "is_default". Copy a value
     * exactly rather than derive it from the constant name.
     */
    public final static String ALGORITHM = "algorithm";
    public final static String APPTIER_ID = "apptier_id";
    public final static String BASELINE = "baseline";
    public final static String BASELINE_ID = "baseline-id";
    public final static String CLASSFICATION = "classification";
    public final static String IS_TEXT_VALUE = "is-text-value";
    public final static String CODE = "code";
    public final static String COMMON_QUERY = "common-sql-query";
    public final static String CONSUMER = "consumer";
    /**
     * RETRIES_NUM breaks this group's lower-case pattern and holds its own upper-case name, as
     * SERVER_ID, SERVER_NAME, SOURCES_ID and TECH_CODE do further down. Lowering the value would
     * give a different string.
     */
    public final static String RETRIES_NUM = "RETRIES_NUM";
    public final static String PRODUCER = "producer";
    public final static String CONDITION = "condition";
    public final static String CONDITION_STATEMENT = "condition-statement";
    public final static String DATA_POST = "data-post";
    public final static String DBNAME = "dbname";
    public final static String DATA_REQUEST = "data-request";
    public final static String DATA_RESPONSE = "data-response";
    public final static String DESTINATION_PATH = "destination-path";
    public final static String DISPLAY = "display";
    public final static String DRILLDOWN = "drilldown";
    public final static String DRILLDOWNS = "drilldowns";
    public final static String ENTITY = "entity";
    public final static String FIELD = "field";
    public final static String FILLED = "filled";
    public final static String FILL_BLANK = "fill-blank";
    public final static String FILTER = "filter";
    public final static String FILTERS = "filters";
    public final static String LOOKUPS = "lookups";
    /**
     * The value is the short form "op", not "filter-operator", so any lookup through
     * FILTER_OPERATOR searches for "op".
     */
    public final static String FILTER_OPERATOR = "op";
    public final static String FROM = "from";
    public final static String FWR2 = "fwr2";
    public final static String GENERAL = "general";
    public final static String GROUPING = "grouping";
    public final static String HEADER = "header";
    public final static String HARVESTER = "harvester";
    public final static String HOUR_GROUP_ID = "hour-group-id";
    public final static String I3OTHER_FILTERING = "i3other-filtering";
    public final static String INIT_REQUEST = "init-request";
    public final static String INIT_RESPONSE = "init-response";
    public final static String IS_DEFAULT = "is_default";
    public final static String JFRD = "jfrd";
    public final static String LIST = "list";
    public final static String LOGICAL_OP = "logical-op";
    public final static String MAX_FILES = "max-files";
    /**
     * ORDER and ORDER_TAG both hold "order". They compare equal, but editing one leaves the other
     * unchanged.
     */
    public final static String ORDER = "order";
    public static final String OPERATION = "operation";
    public final static String POSITION = "position";
    public final static String OVER_TIME = "over-time";
    public final static String PROPERTIES = "properties";
    public final static String QUERY = "query";
    public final static String QUERY_TYPE = "query-type";
    public final static String SESSION = "session";
    public final static String REPORT = "report";
    public final static String REPLEN = "replen";
    public final static String SERVER = "server";
    public final static String SERVER_ID = "SERVER_ID";
    public final static String SERVER_NAME = "SERVER_NAME";
    public final static String SERVER_PORT = "SERVER_PORT";
    public final static String SOURCE = "source";
    public final static String SOURCES = "sources";
    /**
     * SOURCES_ID holds the singular "SOURCE_ID", so its value cannot be rebuilt from the constant
     * name.
     */
    public final static String SOURCES_ID = "SOURCE_ID";
    public final static String SOURCE_PATH = "source-path";
    public final static String STAMP_POST = "stamp-post";
    public final static String STATUS = "status";
    public final static String PROCESS_NAME = "process_name";
    public final static String TECHNOLOGY = "technology";
    public final static String TECH_CODE = "TECH_CODE";
    public final static String TECH_TYPE = "TECH_TYPE";
    public final static String TIME_RANGE = "time-range";
    public final static String TIME_SLICE = "time-slice";
    /**
     * TIME_STAMP uses an underscore ("time_stamp"), while its neighbours TIME_RANGE, TIME_SLICE
     * and TIME_OUT use hyphens. RESPONSE_TIMESTAMP_FIELD_NAME below holds "TIMESTAMP", a separate
     * string.
     */
    public final static String TIME_STAMP = "time_stamp";
    public final static String TIME_OUT = "time-out";
    public final static String TO = "to";
    public static final String TOP_N = "top-n";
    public static final String VALUE_FILTER = "value-filters";
    public final static String SUMMARY_LEVEL = "sum-level";
    public final static String ERROR_TAG = "error";
    public final static String ERROR_DESCRIPTION_TAG = "description";
    public final static String REQUEST_TAG = "request";
    public final static String KEY_TAG = "key";
    public final static String TAC_SOURCE_TAG = "tac_source";
    public final static String COUNT = "COUNT";
    public final static String METRIC = "metric";
    public final static String METRIC_ID = "metric-id";
    public final static String PA_METRIC_ID = "pa-metric-id";
    public final static String INSTALLATION_TYPE = "installation-type";
    /**
     * PA_METRIC_ID puts the qualifier first ("pa-metric-id"), but PA_INSTALLATION_TYPE puts it
     * last ("installation-type-pa").
     */
    public final static String PA_INSTALLATION_TYPE = "installation-type-pa";
    /**
     * INSTANCE_ID here is "instance-id", while INSTANCE_ID_TAG below is "INSTANCE_ID".
     * INSTANCE_NAME and INSTANCE_NAME_TAG, by contrast, share "INSTANCE_NAME". INSTANCE_TECH_CODE
     * holds "TECHNOLOGY_CODE", not the "TECH_CODE" of TECH_CODE.
     */
    public static final String INSTANCE_ID = "instance-id";
    public static final String INSTANCE_NAME = "INSTANCE_NAME";
    public final static String INSTANCE_TECH_CODE = "TECHNOLOGY_CODE";
    public final static String DIM = "dim";
    public final static String JOIN = "join";
    public final static String  SQL_TEXT = "sql_text";
    public final static String  SQL_HASH_ID = "sql_hash_id";
    public final static String  TIME_OFFSET = "TIME_OFFSET";
    public final static String DESC = "desc";
    public final static String BIND_VARIABLES = "bind-variables";
    public final static String HASH_PARAMETERS = "hash-parameters";
    public final static String TOKEN = "token";
    public final static String NUM = "num";
    public final static String FORMATTER = "formatter";
    public final static String FORMAT = "format";
    public final static String FREE_PARAMETERS = "free-parameters";
    public final static String PARAM = "param";
    public final static String CAPTION = "caption";
    public final static String FILE = "file";
    /**
     * The AVAILABILITY_ values are short keys of one to four upper-case letters. None of the five
     * repeats another value in this class, so check any new short constant against them.
     */
    public final static String AVAILABILITY_STATUS = "S";
    public final static String AVAILABILITY_TECH = "TECH";
    public final static String AVAILABILITY_IID = "IID";
    public final static String AVAILABILITY_PROCESS_NAME_VALUE = "N";
    public final static String AVAILABILITY_TIME_STAMP = "D";

    /**
     * These two attribute names are camelCase, a third spelling style beside the hyphenated and
     * upper-case values. APPTIER_ID_ATTR "apptierId" differs from APPTIER_ID "apptier_id" and from
     * PATHS_APPTIER_ID_FIELD_NAME "APPTIER_ID".
     */
    public final static String APPTIER_TECH_ATTR = "apptierTech";
    public final static String APPTIER_ID_ATTR = "apptierId";
    /**
     * From here down to ACTIVITY_EXECUTIONSCURRENT, each value is its own constant name, except
     * ALL_INSTANCES_STR and STALE_AVG_VALUE_AND_PERCENT.
     */
    public final static String ACTIVITY_APPTIER = "ACTIVITY_APPTIER";
    public final static String ACTIVITY_APPTIER_ID = "ACTIVITY_APPTIER_ID";
    public final static String ACTIVITY_DIM_ID = "ACTIVITY_DIM_ID";
    public final static String ACTIVITY = "ACTIVITY";
    public final static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
    public final static String TREE_LEVEL = "TREE_LEVEL";
    public final static String SUBTREE_NET_TIME = "SUBTREE_NET_TIME";
    public final static String SUBTREE_PERCENT = "SUBTREE_PERCENT";
    public final static String ACTIVITY_NET_TIME = "ACTIVITY_NET_TIME";
    public final static String ACTIVITY_NET_TIME_AVG = "ACTIVITY_NET_TIME_AVG";

    public final static String ACTIVITY_PERCENT = "ACTIVITY_PERCENT";
    public final static String TOTAL_APPEARANCES = "TOTAL_APPEARANCES";
    public final static String TOTAL_APPEARANCES_TIME = "TOTAL_APPEARANCES_TIME";
    public final static String ADDITIONAL_FIELD = "ADDITIONAL_FIELD";
    public final static String PATH_ID = "PATH_ID";
    public final static String RANK = "RANK";

    public final static String TREE_NODE_POPPED_TOOLTIP = "TREE_NODE_POPPED_TOOLTIP";

    public final static String ACTIVITY_COMPLETED_TIME = "ACTIVITY_COMPLETED_TIME";
    public final static String ACTIVITY_STALE_TIME = "ACTIVITY_STALE_TIME";
    public final static String SUB_TECH_CODE = "SUB_TECH_CODE";
    public final static String ACTIVITY_GROSS_TIME = "ACTIVITY_GROSS_TIME";
    public final static String ACTIVITY_COLORING_FLAG = "ACTIVITY_COLORING_FLAG";
    public final static String ACTIVITY_EXECUTIONS = "ACTIVITY_EXECUTIONS";
    public final static String TREE_NODE_URL_COUNT = "TREE_NODE_URL_COUNT";
    public final static String TREE_NODE_CALLING_URL = "TREE_NODE_CALLING_URL";
    public final static String ACTIVITY_GROSS_TIME_PERCENT = "ACTIVITY_GROSS_TIME_PERCENT";
    public final static String ACTIVITY_NET_TIME_PERCENT = "ACTIVITY_NET_TIME_PERCENT";
    public final static String SELECTED_ROW_FLAG = "SELECTED_ROW_FLAG";
    public final static String TREE_NODE_INSTANCE_NAME = "TREE_NODE_INSTANCE_NAME";
    /**
     * ALL_INSTANCES_STR is the mixed-case word "All", not a key like ALL_INSTANCES
     * ("ALL_INSTANCES"). The two differ even when case is ignored.
     */
    public final static String ALL_INSTANCES_STR = "All";
    public final static String TREE_NODE_INSTANCE_ID = "TREE_NODE_INSTANCE_ID";
    public final static String ACTIVITY_EXECUTIONS_TITLE = "ACTIVITY_EXECUTIONS_TITLE";
    public final static String TREE_TOTAL_NET_TIME = "TREE_TOTAL_NET_TIME";
    public final static String TREE_NODE_APPTIER_TECH = "TREE_NODE_APPTIER_TECH";
    public static final String TREE_NODE_LAUNCH_CODE = "TREE_NODE_LAUNCH_CODE";
    public static final  String ACTIVITY_SERVER = "ACTIVITY_SERVER";
    public static final String ALL_INSTANCES = "ALL_INSTANCES";
    public static final  String ACTIVITY_PERCENT_BARCHART = "ACTIVITY_PERCENT_BARCHART";
    public static final String PARENT_NODE_APPTIER_ID = "PARENT_NODE_APPTIER_ID";

    public static final String PARENT_TREE_NODE_LAUNCH_CODE = "PARENT_TREE_NODE_LAUNCH_CODE";
    public static final String PARENT_NODE_ACTIVITY = "PARENT_NODE_ACTIVITY";

    public static final String STALE_VALUE_AND_PERCENT = "STALE_VALUE_AND_PERCENT";
    public static final String ACTIVE_VALUE_AND_PERCENT = "ACTIVE_VALUE_AND_PERCENT";
    /**
     * The value drops VALUE from the constant name, giving "STALE_AVG_AND_PERCENT".
     */
    public static final String STALE_AVG_VALUE_AND_PERCENT = "STALE_AVG_AND_PERCENT";

    public final static String CURR_ACTIVE_EXEC_TREE = "CURR_ACTIVE_EXEC_TREE";
    public final static String CURR_STALE_EXEC_TREE = "CURR_STALE_EXEC_TREE";

    public final static String NETWORK_NET_TIME = "NETWORK_NET_TIME";
    public final static String WC_FISHEYE_PERCENT_TIME = "WC_FISHEYE_PERCENT_TIME";
    public final static String NETWORK_FISHEYE_PERCENT_TIME = "NETWORK_FISHEYE_PERCENT_TIME";
    public static final String NETWORK_TECH_CODE = "NETWORK_TECH_CODE";
    public static final String TREE_WEB_ERRORS_PERCENT = "TREE_WEB_ERRORS_PERCENT";
    public static final String TREE_WS_EXEC = "TREE_WS_EXEC";
    public static final String TREE_WEB_ERRORS = "TREE_WEB_ERRORS";
    public static final String WC_FISHEYE_PERCENT_TIME_TOOLTIP = "WC_FISHEYE_PERCENT_TIME_TOOLTIP";
    public static final String NETWORK_FISHEYE_PERCENT_TIME_TOOLTIP = "NETWORK_FISHEYE_PERCENT_TIME_TOOLTIP";
    /**
     * The value is ACTIVITY_EXECUTIONS with "CURRENT" appended and no separator. The same pattern
     * links EXECUTIONS with CURRRENT_EXECUTIONS, ALL_STALE_EXEC_IN_SLICE with
     * CURR_STALE_EXEC_IN_SLICE, and the wrapper constants below. For example, "RES_REQUESTS" +
     * "CURRENT" gives "RES_REQUESTSCURRENT".
     */
    public static final String ACTIVITY_EXECUTIONSCURRENT = "ACTIVITY_EXECUTIONSCURRENT";

    public static final String REQUEST_ORIGIN = "request_origin";
    public static final String ORDER_DATATYPE = "order-datatype";

    //colors
    public final static String RED = "red";
    /**
     * Color values are plain lower-case words, and this class declares just red and yellow.
     */
    public final static String YELLOW = "yellow";

    public final static String FILES = "files";
    public final static String SAVVY_TAG = "savvy";
    /**
     * TABLE_TYPE and FIELD_TYPE_TAG both hold "type", so a name "type" matches either constant.
     */
    public final static String TABLE_TYPE = "type";
    public final static String ROW_SET ="rowset";
    public final static String ROW = "row";
    /**
     * INTERFACE_VERSION is camelCase, unlike its lower-case neighbours HOUR, DAY, GROUP_NAME and
     * GROUP_ID.
     */
    public final static String INTERFACE_VERSION = "interfaceVersion";
    public final static String HOUR = "hour";
    public final static String DAY = "day";
    public final static String GROUP_NAME = "group_name";
    public final static String GROUP_ID = "group_id";
    /**
     * TECHNOLOGY_TEXT_ID holds just "TEXT_ID", with no technology prefix.
     */
    public final static String TECHNOLOGY_TEXT_ID = "TEXT_ID";

    /**
     * Five PATHS_ field names share a value with a RESPONSE_ constant below: ROOT_ACTION_ID,
     * ROOT_DIM_ID, ROOT_PWII_INSTANCE_ID, PWII_INSTANCE_ID and APPTIER_ID.
     * PATHS_APPTIER_ID_FIELD_NAME differs from APPTIER_ID only in case.
     */
    public static final String PATHS_INSTANCE_ID_FIELD_NAME = "PWII_INSTANCE_ID";
    public static final String PATHS_ROOT_ACTION_ID_FIELD_NAME = "ROOT_ACTION_ID";
    public static final String PATHS_ROOT_DIM_ID_FIELD_NAME = "ROOT_DIM_ID";
    public static final String PATHS_DIM_ID_FIELD_NAME = "DIM_ID";
    public static final String PATHS_ROOT_INSTANCE_ID_FIELD_NAME = "ROOT_PWII_INSTANCE_ID";
    public static final String PATHS_APPTIER_ID_FIELD_NAME = "APPTIER_ID";
    public static final String PATHS_INDEX_IN_PATH_FIELD_NAME = "INDEX_IN_PATH";
    /**
     * NET_TIME_SUM ends in _SUM although its constant name does not, as do RESPONSE_TIME_SUM and
     * EXECUTIONS_SUM below.
     */
    public static final String PATHS_NET_TIME_FIELD_NAME = "NET_TIME_SUM";



    /**
     * RESPONSE_GROUP_HASH_FIELD_NAME adds _ID in its value ("GROUP_HASH_ID"). It and
     * RESPONSE_ROOT_APPTIER_ID_FIELD_NAME ("ROOT_APPTIER_ID") have no PATHS_ counterpart.
     */
    public static final String RESPONSE_TIMESTAMP_FIELD_NAME = "TIMESTAMP";
    public static final String RESPONSE_GROUP_HASH_FIELD_NAME = "GROUP_HASH_ID";
    public static final String RESPONSE_ROOT_ACTION_ID_FIELD_NAME = "ROOT_ACTION_ID";
    public static final String RESPONSE_ROOT_DIM_ID_FIELD_NAME = "ROOT_DIM_ID";
    public static final String RESPONSE_ROOT_INSTANCE_ID_FIELD_NAME = "ROOT_PWII_INSTANCE_ID";
    public static final String RESPONSE_ROOT_APPTIER_ID_FIELD_NAME = "ROOT_APPTIER_ID";
    public static final String RESPONSE_INSTANCE_ID_FIELD_NAME = "PWII_INSTANCE_ID";
    public static final String RESPONSE_APPTIER_ID_FIELD_NAME = "APPTIER_ID";
    public static final String RESPONSE_RESPONSE_TIME_FIELD_NAME = "RESPONSE_TIME_SUM";
    public static final String RESPONSE_EXECUTIONS_FIELD_NAME = "EXECUTIONS_SUM";

    public static final String IDENTIFIERS = "identifiers";
    public static final String WEIGHT = "weight";
    public static final String SNAPSHOTS = "snapshots";
    public static final String LEVEL = "level";
    public static final String DBMS = "dbms";

    /**
     * These _TAG values are lower case. ENVIRONMENTS_TAG and ENVIRONMENT_TAG differ only by a
     * trailing s, as do INSTANCES_TAG and INSTANCE_TAG, and COLLECTORS_TAG and COLLECTOR_TAG,
     * below.
     */
    public static final String MAIN_TAG = "main";
    public static final String DISK_SPACE_TAG = "disk-space";
    public static final String AVAILABLE_TAG = "available";
    public static final String ENVIRONMENTS_TAG = "environments";
    public static final String ENVIRONMENT_TAG = "environment";

    public static final String ADDITIONAL_TAG = "additional";

    public static final String FRONT_TAG = "front";
    public static final String BACK_TAG = "back";
    public static final String ORDER_TAG = "order";
    public static final String FIELD_TYPE_TAG = "type";

    /**
     * The _TAG suffix does not imply lower case. ENV_ID_TAG through CONNECTED_ENV_ID_TAG hold
     * upper-case values, while APP_TIERS_TAG and APP_TIER_TAG return to lower-case hyphenated
     * ones.
     */
    public static final String ENV_ID_TAG = "ENV_ID";
    public static final String ENV_NAME_TAG = "ENV_NAME";
    public static final String CORRELATION_TYPE_TAG = "CORRELATION_TYPE";
    public static final String CSS_TAG = "CSS";
    public static final String TAC_APPLICATION_TAG = "TAC_APPLICATION";
    public static final String CONNECTED_ENV_ID_TAG = "CONNECTED_ENV_ID";
    public static final String APP_TIERS_TAG = "app-tiers";
    public static final String APP_TIER_TAG = "app-tier";
    public static final String WWWEB_ATTRIBUTE = "WWWEB";
    public static final String WWINS_ATTRIBUTE = "WWINS";
    public static final String WWDYN_ATTRIBUTE = "WWDYN";
    public static final String APPTIER_TECHNOLOGY_TAG = "APPTIER_TECHNOLOGY";
    /**
     * APPTIER_ORDER_TAG is lower case with an underscore ("apptier_order"), while TAC_ORDER_TAG is
     * upper case. Neither equals ORDER_TAG.
     */
    public static final String APPTIER_ORDER_TAG = "apptier_order";
    public static final String TAC_ORDER_TAG = "TAC_ORDER";
    public static final String INSTANCES_TAG = "instances";
    public static final String INSTANCE_TAG = "instance";
    public static final String INSTANCE_ID_TAG = "INSTANCE_ID";
    public static final String INSTANCE_NAME_TAG = "INSTANCE_NAME";
    public static final String INSTANCE_SERVER_NAME_TAG = "INSTANCE_SERVER_NAME";
    public static final String COLLECTORS_TAG = "collectors";
    public static final String COLLECTOR_TAG = "collector";
    public static final String COLLECTOR_SERVER_NAME_TAG = "COLLECTOR_SERVER_NAME";
    public static final String COLLECTOR_SERVER_ID_TAG = "COLLECTOR_SERVER_ID";
    public static final String COLLECTOR_HOME_FOLDER_TAG = "COLLECTOR_HOME_FOLDER";

    public static final String RESPONSE_TAG = "response";
    public static final String GET_TAG = "get";

    public static final String TAC_TAG = "tac";
    public static final String ICON = "icon";
    public static final String TOOLTIP = "tooltip";
    public static final String HIDE_COLUMN_INFO = "hide-columns-info";
    public static final String COLUMN_GROUP = "column-group";

    /**
     * Values with a leading or trailing underscore are fragments rather than whole keys. For
     * example, "RES_TIME_" followed by "WC" reads "RES_TIME_WC", and "X" followed by
     * "_COLUMN_GROUP" reads "X_COLUMN_GROUP". Removing the underscore would run the parts
     * together.
     */
    public static final String PART_COLUMN_GROUP = "_COLUMN_GROUP";
    public static final String PART_RES_TIME = "RES_TIME_";
    /**
     * RES_TIME is PART_RES_TIME without its trailing underscore, so the two differ by one
     * character.
     */
    public static final String RES_TIME = "RES_TIME";

    public static final String PART_AVG_RES_TIME = "AVG_RES_TIME_";
    public static final String PART_PERCENT_RES_TIME = "RES_PERCENT_";


    /**
     * This value starts with PART_AVG_RES_TIME ("AVG_RES_TIME_"), so a prefix test against that
     * fragment also matches both wrapper values. The CURRENT variant is this value plus "CURRENT".
     */
    public static final String COMPLETED_AVG_RES_TIME = "AVG_RES_TIME_WRAPPER";
    public static final String AVG_RES_TIME_CURRENT = "AVG_RES_TIME_WRAPPERCURRENT";

    public static final String TABLE_AVG_RES_TIME = "TBL_AVG_TIME_WRAPPER";
    public static final String TABLE_AVG_RES_TIME_CURRENT = "TBL_AVG_TIME_WRAPPERCURRENT";

    /**
     * COMPLETE_DURATION_SUM holds "COMPLETE_RES_TIME", which shares only COMPLETE with its name.
     * It is a different string from COMP_DUR_IN_TIMESLICE_SUM.
     */
    public static final String COMPLETE_DURATION_SUM = "COMPLETE_RES_TIME";
    public static final String COMP_DUR_IN_TIMESLICE_SUM = "COMP_DUR_IN_TIMESLICE_SUM";

    public static final String ACCURACY_VALUE = "ACCURACY_VALUE";

    /**
     * Names here say EXEC but values say REQUESTS. CURR_ACTIVE_OK_EXEC_IN_SLICE is
     * ALL_ACTIVE_EXEC_IN_SLICE's "ACTIVE_OK_REQUESTS" with "CURRENT" appended.
     */
    public static final String CURR_ACTIVE_OK_EXEC_IN_SLICE = "ACTIVE_OK_REQUESTSCURRENT";
    public static final String CURR_STALE_EXEC_IN_SLICE = "STALE_REQUESTSCURRENT";

    public static final String ALL_ACTIVE_EXEC_IN_SLICE = "ACTIVE_OK_REQUESTS";
    public static final String ALL_STALE_EXEC_IN_SLICE = "STALE_REQUESTS";

    public static final String GET_TEXT_FROM_CACHE = "GET_TEXT_FROM_CACHE";

    public final static String ROOT_ACTIVITY_CALLING_URL_ID = "ROOT_ACTIVITY_CALLING_URL_ID";


    public final static String ROOT_ACTIVITY = "ROOT_ACTIVITY"; // Exec path Root activity
    public static final String ROOT_ACTIVITY_ID = "ROOT_ACTIVITY_ID";
    public final static String ROOT_ACTIVITY_PAGE = "ROOT_ACTIVITY_PAGE"; // Exec path Root activity
    public static final String ROOT_ACTIVITY_PAGE_URL = "ROOT_ACTIVITY_PAGE_URL";
    public static final String ROOT_APPTIER = "ROOT_APPTIER";
    public static final String ROOT_APP_TYPE_CODE_4ACT_TYPE = "ROOT_APP_TYPE_CODE_4ACT_TYPE";
    /**
     * TABLE_TECH_ICON is a prefix of TABLE_TECH_ICON_NEW, so a startsWith test for the shorter
     * value also matches the longer one.
     */
    public final static String TABLE_TECH_ICON_NEW = "TABLE_TECH_ICON_NEW";
    public final static String TABLE_TECH_ICON = "TABLE_TECH_ICON";

    public static final String ROOT_ACTIVITY_URL_COUNT = "ROOT_ACTIVITY_URL_COUNT";;
    public static final String ROOT_CODE_4ACT_TYPE = "ROOT_CODE_4ACT_TYPE";
    public static final String ROOT_REAL_APPTIER_NAME = "ROOT_REAL_APPTIER_NAME";
    public static final String ROOT_APPTIER_FROM_SNAP = "ROOT_APPTIER_FROM_SNAP";
    public static final String ROOT_REAL_APP_NAME_SNAP = "ROOT_REAL_APP_NAME_SNAP";

    public static final String CURRRENT_EXECUTIONS = "RES_REQUESTSCURRENT";
    public static final String EXECUTIONS = "RES_REQUESTS";
    /**
     * The value shortens the name to "COMP_EXEC_THAT_STARTED_IN_PREV", dropping _SLICE.
     */
    public static final String COMPLETE_EXECUTIONS_THAT_STARTED_IN_PREV_SLICE= "COMP_EXEC_THAT_STARTED_IN_PREV";

    public static final String LONGEST_RESPONSE_TIME = "LONGEST_RESPONSE_TIME";

    /**
     * SP_TECH and SP_JE_INSTANCE keep the SP prefix in their values. SP_SERVER_NAME, SP_SYSTEM_ID,
     * SP_INSTANCE_ID and SP_SID hold values with a different prefix, so search for those values by
     * the value, not the name.
     */
    public static final String SP_TECH = "SP";
    public static final String SP_SERVER_NAME = "SAP_SERVER_NAME";
    public static final String SP_SYSTEM_ID = "SAP_SYSTEM_ID";
    public static final String SP_INSTANCE_ID = "SAP_INSTANCE_ID";
    public static final String SP_SID = "SAP_SID";
    public static final String SP_JE_INSTANCE = "SP_JE_INSTANCE";

    //technology codes
    public static final String TU_TECH = "TU";
    /**
     * Technology codes are two upper-case letters. SP_TECH above is one more code of the same
     * form, declared outside this group.
     */
    public static final String JE_TECH = "JE";
    public static final String DN_TECH = "DN";
    public static final String DB_TECH = "DB";
    public static final String WC_TECH = "WC";
    public static final String WS_TECH = "WS";

    // savvy NF
    public final static String CHECK = "check";
    /**
     * Names in this group are lower-case and hyphenated. ERROR_BLOCK holds "gui-response", and the
     * two _LOG_MSG_ID values end in "-msg" with no id part.
     */
    public final static String CONTROLLER = "controller";
    public final static String COMPONENTS_VALIDITY_CHECKS = "components-validity-checks";
    public final static String COMPONENT = "component";
    public final static String VALIDITY_CHECKS = "validity-checks";
    public final static String REPORT_TITLE = "report-title";
    public final static String ERROR_BLOCK = "gui-response";
    public final static String FAIL_LOG_MSG_ID = "fail-log-msg";
    public final static String SUCCESS_LOG_MSG_ID = "success-log-msg";


    //build xml
    public static final String RESOURCES = "resources";
    /**
     * Names in this group are plain lower-case words with no separators.
     */
    public static final String DEPENDENCIES = "dependencies";
    public static final String ENABLED = "enabled";
    public static final String USER = "user";

}
