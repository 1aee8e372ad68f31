/*
 * Shared literals for the advisor code: numeric command ids that select action subclasses,
 * prepared-query keys, advisor type and mode strings, parameter and registry key names, entity
 * kinds, and error codes. Several of the same texts also appear as literals in the service and
 * action classes, so changing a value here does not change those uses.
 */
package com.sydalia.oracle.tuner.advisor;

public class AdvisorConstants
{

    public AdvisorConstants()
    {
    }

    public static final String TRUE_STR = "true";
    /**
     * FALSE_STR is the starting value of AdvisorAction's evaluation flag, which is held as a
     * string rather than a boolean.
     */
    public static final String FALSE_STR = "false";
    /**
     * Command ids arrive as doubles and are compared with these longs after widening. 28, 29, 32
     * and 33 pick the statistics, profile and rewrite classes, but 2, 17 and 29 are also in
     * AdvisorAction.isIndexCommand, which is tested first.
     */
    public static final long CREATE_INDEX_COMMAND_ID = 2L;
    public static final long DROP_INDEX_COMMAND_ID = 17L;
    public static final long GATHER_TABLE_STATISTICS_COMMAND_ID = 28L;
    public static final long GATHER_INDEX_STATISTICS_COMMAND_ID = 29L;
    public static final long ACCEPT_PROFILE_COMMAND_ID = 32L;
    public static final long REWRITE_QUERY_COMMAND_ID = 33L;
    public static final String INDEX_TYPE_NORMAL = "Normal";
    public static final String INDEX_TYPE_BITMAP = "Bitmap";
    public static final String INDEX_TYPE_UNIQUE = "Unique";
    public static final String INDEX_TYPE_FUNCTION_BASED = "Function Based";
    /**
     * Same text as the literal that the instance services constructor parses into its timeout
     * field, giving 120.
     */
    public static final String ADVISOR_PARAM_CONN_TIMEOUT = "120";
    public static final int POPULATION_MAX_LIMIT = 100;
    /**
     * JDBC escape call syntax with three placeholders. CALL_PRECISE_ADVISOR holds identical text,
     * while the service calls its five-parameter procedure through its own literal.
     */
    public static final String ACCESS_ADVISOR_CALL = "{call ps_rcmnd_pkg.gen_saa_rcmnds(?,?,?)}";
    public static final String SQLTUNE_CALL = "{call ps_rcmnd_pkg.gen_sta_rcmnds(?,?,?)}";
    /**
     * Prepared statements are looked up as file name, dot, query name, for example
     * advisor_prepared_queries.GET_ADVISOR_ACTIONS, which is the key the services pass to
     * SQLBatchFactory.
     */
    public static final String ADVISOR_QUERIES_FILE = "advisor_prepared_queries";
    public static final String POPULATION_QUERY = "GET_ADVISOR_POPULATION";
    public static final String SINGLE_STATEMENT_QUERY = "GET_STATEMENT_BY_HV";
    public static final String ENTRY_POINT_QUERY = "GET_ENTRY_POINT_STATEMENTS";
    public static final String TRANSACTION_QUERY = "GET_TRANSACTION_STATEMENTS";
    public static final String OBJECT_QUERY = "GET_OBJECT_STATEMENTS";
    public static final String ENTRY_POINT_POPULATION_COUNT = "GET_ENTRY_POINT_POPULATION_COUNT";
    public static final String TRANSACTION_POPULATION_COUNT = "GET_TRANSACTION_POPULATION_COUNT";
    public static final String OBJECT_POPULATION_COUNT = "GET_OBJECT_POPULATION_COUNT";
    public static final String INSERT_WORKLOAD = "INSERT_ADVISOR_WORKLOAD";
    public static final String DELETE_WORKLOAD = "DELETE_ADVISOR_WORKLOAD";
    public static final String GET_ADVISOR_ACTIONS = "GET_ADVISOR_ACTIONS";
    public static final String GET_ADVISOR_TASK_SCRIPT = "GET_ADVISOR_TASK_SCRIPT";
    public static final String NOT_AVAILABLE = "Not available";
    public static final String CREATE_INDEX_COMMAND = "CREATE";
    public static final String CREATE_INDEX_COMMAND_4DISPLAY = "Index Creation";
    public static final String DROP_INDEX_COMMAND = "Index Deletion";
    public static final String DROP_INDEX_COMMAND4DISPLAY = "DELETE";
    public static final String GATHER_STATISTICS_COMMAND = "Gather Table Statistics";
    public static final String ACCEPT_SQL_PROFILE_COMMAND = "Accept SQL Profile";
    /**
     * Matched against attr3, ignoring case, before AcceptSqlProfileAction builds a profile
     * acceptance script.
     */
    public static final String SQL_PROFILE = "SQL PROFILE";
    public static final String REWRITE_QUERY_COMMAND = "Rewrite Query";
    /**
     * When the mode equals this text ignoring case, the action query binds "1" as its first
     * variable; otherwise it binds "0".
     */
    public static final String INDEX_ONLY_MODE = "INDEX_ONLY";
    public static final int STATEMENT_ENTITY = 1;
    public static final int ENTRY_POINT_ENTITY = 2;
    public static final int TRANSACTION_POINT_ENTITY = 3;
    public static final String CALL_PRECISE_ADVISOR = "{call ps_rcmnd_pkg.gen_saa_rcmnds(?,?,?)}";
    public static final String TIMEFRAME_START = "from";
    public static final String TIMEFRAME_END = "to";
    public static final String SUMMARY_LEVEL = "summary-level";
    public static final String POPULATION_THRESHOLD = "population-threshold";
    public static final String COUNT_POPULATION = "count-population";
    public static final String OEM_CALL_TIMEOUT = "timeout";
    public static final String OEM_CALL_TIMEOUT_DEFAULT = "60";
    /**
     * Registry keys are formed by prefixing: recommend. plus workload-advisor-type gives
     * recommend.workload-advisor-type, the name cited in the services' log when a version override
     * replaces the configured type.
     */
    public static final String REG_RECOMMEND_PREFIX = "recommend.";
    public static final String REG_OEM_ENABLED = "oem-enabled";
    public static final String REG_WKLD_ADVISOR_TYPE = "workload-advisor-type";
    public static final String REG_WKLD_ADVISOR_MODE = "workload-advisor-mode";
    public static final String REG_TUNING_ADVISOR_MODE = "tuning-advisor-mode";
    /**
     * callPreciseAdvisor compares the requested type and mode with TUNING and COMPREHENSIVE,
     * ignoring case, and may substitute ACCESS or LIMITED.
     */
    public static final String SAA = "ACCESS";
    public static final String STA = "TUNING";
    public static final String LIMITED = "LIMITED";
    public static final String COMPREHENSIVE = "COMPREHENSIVE";
    public static final String REMOVE_ICON = "408";
    public static final String EDIT_ICON = "216";
    public static final String PW_CONNECTION = "pw";
    public static final String INSTANCE_CONNECTION = "instance";
    public static final String MONITORED_INSTANCE_POOL_PARAM = "pool";
    public static final String MONITORED_INSTANCE_BATCH_PARAM = "instance";
    public static final String INSTANCE = "instance";
    public static final String INSTANCE_ID = "instance-id";
    public static final String SID_NAME_PARAM = "sid-name";
    public static final String SID_ID_PARAM = "sid-id";
    public static final String HOST_NAME_PARAM = "host-name";
    public static final String ENTITY_ID = "entity-id";
    public static final String ENTITY_PARAM = "entity";
    public static final String STATEMENT_ID = "statement-id";
    public static final String OBJECT_ID = "object-id";
    public static final String OBJECT_OWNER_ID = "object-owner-id";
    public static final String DO_EXPLAIN_PARAM = "do-explain";
    /**
     * Error categories are numbered 1 to 5; the three advisor error codes below are strings, while
     * the ERR_RESOURCE codes are ints.
     */
    public static final int ERROR_TYPE_GENERAL = 1;
    public static final int ERROR_TYPE_INTERNAL = 2;
    public static final int ERROR_TYPE_SQL = 3;
    public static final int ERROR_TYPE_DBLayer = 4;
    public static final int ERROR_TYPE_DETAILED_GENERAL = 5;
    public static final String ADVISOR_INTERNAL_ERROR = "660";
    public static final String ADVISOR_DATABASE_ERROR = "662";
    public static final String ADVISOR_PACKAGE_ERROR = "2000";
    public static final int ERR_RESOURCE_OEM_NOT_ENABLED = 663;
    public static final int ERR_RESOURCE_NO_OEM_RECOMENDATIONS = 654;
    public static final int ERR_RESOURCE_NO_USER_PERMISSION = 1002;
    public static final int ERR_RESOURCE_TIMEOUT = 664;
    public static final int ERR_RESOURCE_NOWORKLOAD = 658;
    public static final int ERR_RESOURCE_LONG_OPERATION = 661;
}
