/*
 * Holds only public static final values and no methods, shared across the insight code. They cover
 * relative directories and file names, logger names, debug bit flags, SQL fragments with ~tag~
 * placeholders to be filled in later, query, message and step names, file extensions and status
 * strings. Many values are built from others, above all FOCAL_DIR and ETC_DIR, so changing a base
 * value moves every path derived from it. Literals and concatenations of literals are compile-time
 * constants that get copied into the classes that read them, so those classes must be recompiled
 * after a change. Values built from System.getProperty or a method call are computed once, when
 * this class is initialized.
 */
package com.sydalia.insight.commonutils;

/**
 * Insight constants.
 */
public final class PsiConstants {

    // relative (from the Server home directory) paths to various files
    public static final String PATH_SEPARATOR = System.getProperty("file.separator");
    /**
     * Both separators are read from system properties during class initialization, so they are not
     * compile-time constants and take the running platform's values. The fields built from
     * PATH_SEPARATOR must stay declared below it, since a forward reference by simple name in a
     * static initializer does not compile.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    /**
     * The three predefined-query file names are plain names with no directory part, so a caller
     * must supply the folder they are resolved against.
     */
    public static final String PREDEFINED_FILE = "ps_is_predefined_queries.xml";
    public static final String PA_PREDEFINED_FILE = "ps_ispa_predefined_queries.xml";
    public static final String TOPOLOGY_PREDEFINED_FILE = "is_topology_predefined_queries.xml";
    /**
     * With "/" as the separator this yields "products/insight/FocalPoint/", and with "\" it yields
     * "products\insight\FocalPoint\". It always ends in a separator, so the directories below can
     * append their own name directly.
     */
    public static final String FOCAL_DIR = "products" + PATH_SEPARATOR + "insight" + PATH_SEPARATOR + "FocalPoint" + PATH_SEPARATOR;
    /**
     * With "/" as the separator this is "products/insight/FocalPoint/etc/". Many file constants
     * further down are built from it, so changing it moves all of them.
     */
    public static final String ETC_DIR = FOCAL_DIR + "etc" + PATH_SEPARATOR;
    public static final String RETRIEVER_DIR = FOCAL_DIR + "dataretriever" + PATH_SEPARATOR;
    public static final String CONFIG_DIR = FOCAL_DIR + "config" + PATH_SEPARATOR;
    public static final String LOG_STDOUT_DIR = FOCAL_DIR + "log" + PATH_SEPARATOR;

    /**
     * Unlike FOCAL_DIR, these five paths use a literal "/" whatever the platform separator is.
     * Each ends in a slash, so a file name can be appended without adding one.
     */
    public static final String TMP_DIR = "products/insight/tmp/";
    public static final String BIN_DIR = "products/insight/bin/";
    public static final String TRACES_DIR = "infra/listener/traces/";
    public static final String LOGS_DIR = "logs/";
    public static final String UTILS_DIR = "infra/utils/";

    // Communication Timeout - 120 seconds
    public static final int COMM_TIMEOUT = 120000;


    /**
     * Each debug flag is a single bit, and no two share a bit, so they can be ORed into one long
     * mask and tested with a bitwise AND. For example, PSI_SQL_DBG | PSI_XML_DBG = 0x220, and
     * 0x220 & PSI_XML_DBG is nonzero.
     */
    public static final long PSI_DICT_DBG = 0X4;
    public static final long PSI_REG_DBG = 0X8;
    public static final long PSI_PERFORMANCE_DBG = 0X10;
    public static final long PSI_XML_DBG = 0X20;
    public static final long PSI_MGR_DBG = 0X40;
    public static final long PSI_PA_DBG = 0X80;
    public static final long PSI_FILTERING_DBG = 0X100;
    public static final long PSI_SQL_DBG = 0X200;
    public static final long PSI_FWR2_DBG = 0X400;
    public static final long PSI_FWR2_SAX_XML_DBG = 0X800;
    /**
     * PSI_STC_FINE (0x1000) and PSI_STC_DBG (0x4000) are separate bits, so turning on one does not
     * turn on the other.
     */
    public static final long PSI_STC_FINE = 0X1000; // for filtering & grouping
    public static final long PSI_GROUPING_DBG = 0X2000; // no additional logging
    public static final long PSI_STC_DBG = 0X4000; // for everything else
    public static final long PSI_HARVESTER_DBG = 0X8000;
    public static final long PSI_TAC_DBG = 0X10000;
    public static final long PSI_TAC_LEVEL1_DBG = 0X20000;
    public static final long PSI_TPM_DASHBOARD_DBG = 0X40000;
    /**
     * 0x80000 is bit 19, the highest flag defined here, so every mask built from these flags fits
     * in an int as well as a long.
     */
    public static final long PSI_STS_CONSOLIDATION_DBG = 0X80000;


    /**
     * MSG_DIR ends in a slash and MSG_FILE has no directory part, so MSG_DIR + MSG_FILE gives the
     * full relative path of the message resource file.
     */
    public static final String MSG_DIR = "infra/logger/resources/include/insight/";
    public static final String MSG_FILE = "psis_fp_resource.ini";

    public static final String SERVER_LOGGER_NAME = "com.sydalia.insight.focal";
    public static final String FOCAL_LOG_FILE_NAME = "insight.focal";
    /**
     * Resolves to "com.sydalia.insight.focal.DiscardedRecords", a child of the server logger name.
     */
    public static final String PSI_INVALID_RECORDS_NAME = PsiConstants.SERVER_LOGGER_NAME + ".DiscardedRecords";
    /**
     * TOTAL_LOGGER_NAME holds the same text as FOCAL_LOG_FILE_NAME but is a separate field, so
     * changing one does not change the other.
     */
    public static final String TOTAL_LOGGER_NAME = "insight.focal";
    /**
     * These three loggers are named under SERVER_LOGGER_NAME ("com.sydalia.insight.focal" followed
     * by a dot), which makes them its children in a dot-separated logger hierarchy.
     */
    public static final String PRE_CORRELATION_LOGGER_NAME = "com.sydalia.insight.focal.preCorrelation";
    public static final String CONSOLIDATION_LAYER_LOGGER_NAME = "com.sydalia.insight.focal.consolidationLayer";
    public static final String RECORD_FLOW_LOGGER_NAME = "com.sydalia.insight.focal.RecordsFlow";

    /**
     * Integer count, not a time value.
     */
    public static final int OVER_TIME_TOP_N = 10000;

    // critical string tags. Presence of these tags means pattern is dependant
    // on external condition - time, table/table group id, and so on.
    public static final String SUMMARY_LEVEL_PATERN = "~summary~";
    /**
     * All these tags are wrapped in tildes, so a text replace on the full tag cannot hit a bare
     * word of the same name inside the SQL.
     */
    public static final String REAL_SUMMARY_LEVEL_PATERN = "~real-summary~";
    public static final String FAKE_SUMMARY_LEVEL_PATERN = "~fake-summary~";
    public static final String LAST_SLICE_TIMESTAMP_PATERN = "~last-slice~";
    public static final String TABLE_ID_PATERN = "~table-id~";
    public static final String TS_NUM_PATERN = "~ts_num~";
    public static final String TECHNOLOGY_PATERN = "~tech~";
    public static final String TIME_SLICE_PATERN = "~time_slice~";
    public static final String APPTIER_ID_PATERN = "~apptier-id~";
    public static final String ENV_ID_PATERN = "~env-id~";

    // critical string tags. Presence of these tags means pattern is dependant
    // on external conditions - time, table/table group id, and so on.
    // These tags used later to replace with appropriate pattern values.
    public static final String SPECIAL_PATTERN = "special";  // hierarchy/SPECIAL
    /**
     * SPECIAL_PATTERN ("special") is the only tag in this group without tildes, so a plain text
     * replace on it would also match that word anywhere else in a pattern.
     */
    public static final String MULTI_PATTERN = "~multi~";  // corolation nodes
    public static final String SEQUENSE_PATTERN = "~sequense~";

    /**
     * TIME_RANGE_PREDICATE below spells out these three tags as literals instead of referencing
     * the fields, so a change to a tag here must be repeated there.
     */
    public static final String TIMESTAMP_FIELD_PATTERN = "~timestamp~";
    public static final String FROM_TIME_PATTERN = "~from-time~";
    public static final String TO_TIME_PATTERN = "~to-time~";

    /**
     * These are lowercase words, while MONTH_SUMMERY and DEFAULT_TS further down are single
     * uppercase letters, so the two forms do not compare equal.
     */
    public static final String HOUR_SUMMARY_LEVEL = "hour";
    public static final String DAY_SUMMARY_LEVEL = "day";
    public static final String WEEK_SUMMARY_LEVEL = "week";
    public static final String MONTH_SUMMARY_LEVEL = "month";

    // possible phase names
    public static final String PHASE1 = "phase1";
    /**
     * Phase names are compared as exact strings, so the spelling of each value here must match
     * wherever phases are read or written.
     */
    public static final String DELETE_PHASE = "detete_phase";
    public static final String BL_PHASE = "baseline_phase";
    public static final String BL_DELETE_PHASE = "baseline_delete_phase";

    // auxiliary (pattern dependant) consts record fields names
    public static final String GROUPING_FIELD_POSTFIX = "grouping";
    /**
     * A single-letter prefix for correlation table aliases; appending a number would give aliases
     * such as "A1".
     */
    public static final String COROLATION_TABLE_ALIAS_PREFIX = "A";

    // Grouping action
    public static final String ASCENDING = "ASC";
    /**
     * These are the SQL keywords themselves, so they can be appended straight into an ORDER BY
     * clause after a column name and a space.
     */
    public static final String DESCENDING = "DESC";
    public static final String GROUP_ID_FIELD = "path_id";
    public static final String TIME_RANGE_FIELD = "time_range";
    //  for ISTT table join, a.k.a. "over time"
    public static final String INSTANCE_ID_FIELD = "instance_id";
    /**
     * ROOT_APPTIER_ID_FIELD is uppercase while the other field names are lowercase; string
     * comparisons on these names are case sensitive unless the caller folds case.
     */
    public static final String APPTIER_ID_FIELD = "apptier_id";
    public static final String ROOT_APPTIER_ID_FIELD = "ROOT_APPTIER_ID";
    public static final String ENV_ID_FIELD = "env_id";
    public static final String ROOT_ENV_ID_FIELD = "root_env_id";
    public static final String FOR_COROLATION_FIELD = "for_corolation";
    public static final String APPTIER_ID_FOR_COROLATION_FIELD = "apptier_id_for_corolation";
    public static final String TIME_STAMP_FIELD = "timestamp";
    // bindvar properties
    public static final String NUMERIC_BINDVAR = "integer";
    /**
     * LONG_BINDVAR is uppercase while the other two type names are lowercase, so an exact,
     * case-sensitive match must use each value as written.
     */
    public static final String LONG_BINDVAR = "LONG";
    public static final String STRING_BINDVAR = "string";
    // I3_OTHER filtering (normalized value, regardless of bindvar datatype)
    public static final String I3_OTHER_FILTERING_CONST = "'_I3OTHER_'";

    // pseudo fields aliases (must match one defined in SQL patterns)
    public static final String PATH_ALIAS = "PATH";
    /**
     * These aliases must match those written in the SQL patterns, as the comment above says;
     * renaming one here without changing the patterns breaks the match.
     */
    public static final String SEQUENCE_ALIAS = "ISTT_SEQUENCE";
    public static final String IS_OVER_TIME_ALIAS = "ISTT_ISOVERTIME";

    /**
     * Same hour-group column that OVER_TIME_HG_CONDITION_FOR_BL joins on, through the alias AC
     * and, with the _BL suffix, through BL.
     */
    public static final String HOUR_GROUP_ID_FIELD = "hour_group_id";
    // constant values of apptier_id for w&w denormalized
    public static final String NO_APP_TIER_ID_VALUE = "0";
    // correlation temp table statements
    public static final String COROLATION_INSERT_QUERY = "INSERT INTO PS_ISTT_TEMP_TABLE";
    /**
     * The insert text stops right after the table name with no trailing space, while the delete
     * text ends in "WHERE " so a condition can be appended directly. Both repeat the table name as
     * a literal instead of using COROLATION_TBL_NAME.
     */
    public static final String COROLATION_DELETE_QUERY = "DELETE FROM PS_ISTT_TEMP_TABLE WHERE ";
    public static final String COROLATION_TBL_NAME = "PS_ISTT_TEMP_TABLE";
    /**
     * Resolves to "~table-id~_TIMESTAMP", which still carries the table-id tag that has to be
     * replaced before use.
     */
    public static final String COROLATION_TIME_STAMP = PsiConstants.TABLE_ID_PATERN + "_TIMESTAMP";
    public static final String INSTANCE_TBL = "PS_ISCE_INSTANCE";
    /**
     * This is the one field whose value comes from a call into another class. The hour offset is
     * fetched once, while PsiConstants is being initialized, and then frozen into the string. If
     * that call throws, class initialization fails, and every later use of a field that is not a
     * compile-time constant throws NoClassDefFoundError.
     */
    public static final String OVER_TIME_DAY_CONDITION_FOR_BL =
            "BL.day_BL (+)= {pss dayofweek({pss dateadd(HOUR," + TimeUtils.getHoursI3TZOffset() + ",AC.time_stamp)})}";
    /**
     * The (+) marker on the BL side makes these joins outer joins that keep AC rows without a
     * baseline match. Unlike the condition above, this day-summary form applies no hour offset to
     * AC.time_stamp.
     */
    public static final String OVER_TIME_DAY_CONDITION_D_SUMMARY_FOR_BL = "BL.day_BL (+)= {pss dayofweek(AC.time_stamp)}";
    public static final String OVER_TIME_HG_CONDITION_FOR_BL = "BL.hour_group_id_BL (+)= AC.hour_group_id";
    /**
     * A predicate fragment that starts with a column name, ready to follow WHERE or AND. It drops
     * instance names that are connected both to the non-deleted installation whose code is WWINS
     * or WWDYN and to the one whose code is WWWEB. Both inner subqueries are compared with "=", so
     * each must return at most one row or the database raises an error.
     */
    public static final String WW_BOTH_APPTIERS_SQL = "ISCE_INAP_NAME NOT IN (" +
            "SELECT isce.ISCE_INAP_NAME " +
            " FROM PS_ISCE_INSTANCE isce, PS_INIC_INST_CONNECTION conweb, PS_INIC_INST_CONNECTION conins " +
            "where conweb.INIC_INCE_ID = isce.ISCE_ID and " +
            "conweb.INIC_INCE_ID = conins.INIC_INCE_ID and " +
            "conins.INIC_INLL_ID = (select INLL_ID from PS_INLL_INSTALLATION where " +
            "INLL_DELETED = 'F' and (INLL_INIT_CODE = 'WWINS' or INLL_INIT_CODE = 'WWDYN')) and " +
            "conweb.INIC_INLL_ID = (select INLL_ID from PS_INLL_INSTALLATION where " +
            "INLL_DELETED = 'F' and INLL_INIT_CODE = 'WWWEB'))";
    /**
     * The codes WWINS and WWWEB also appear as literals inside WW_BOTH_APPTIERS_SQL. WW_APPTIER is
     * WS_APPTIER, an underscore, then WC_APPTIER.
     */
    public static final String WC_APPTIER = "WWINS";
    public static final String WS_APPTIER = "WWWEB";
    public static final String WW_APPTIER = "WWWEB_WWINS";

    public static final String BASELINE_TMP_TBL = "PS_ISBT_BLTEMP_TABLE";
    public static final String BASELINE_TMP_TBL_ALIAS = "tmp";
    /**
     * The count field is already qualified with the "tmp" alias above, while the sequence field is
     * not, so only the count can be used as is in a query that aliases the table as tmp.
     */
    public static final String BASELINE_TMP_COUNT_FIELD = "tmp.ISBT_COUNT";
    public static final String BASELINE_TMP_SEQUENSE_FIELD = "ISBT_SEQUENSE";

    public static final String DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";

    // baseline layers
    public static final String BL_SUFFIX = "_BL";

    /**
     * Single-letter summary code, distinct from the word "month" in MONTH_SUMMARY_LEVEL.
     */
    public static final String MONTH_SUMMERY = "M";
    /**
     * "?" is the JDBC parameter marker. It is also a regex metacharacter, so it must be quoted if
     * used with String.split or replaceAll.
     */
    public static final String BINDVAR_PLACEHOLDER = "?";

    /**
     * 1200000 ms / 60000 = 20 minutes, ten times COMM_TIMEOUT.
     */
    public static final int DEFAULT_PW_COMM_TIMEOUT = 1200000; // 20 minutes

    /**
     * Each hint is wrapped in the same {pss dbms_specific(...)} escape with a different dialect
     * key, so a pattern can carry both hints side by side.
     */
    public static final String BL_HINT_ORACLE = "{pss dbms_specific(oracle,8,/*+ USE_HASH(summary)*/)}";
    public static final String BL_HINT_MSSQL = "{pss dbms_specific(mssql,8,OPTION (FORCE ORDER))}";

    // status names graphic
    public static final int MAX_TEXT_RESPONSE_LINE = 80;
    /**
     * 500 characters split into 80-character lines gives six full lines plus one of 20.
     */
    public static final int MAX_TEXT_RESPONSE_LENGTH = 500;
    public static final String EMPTY_SQL_TEXT = "{No Statement Text}";
    public static final String NOT_AVAILABLE_QUERY_PREFIX = "NOT_AVAILABLE_";
    /**
     * Starts with the same table as INSTANCE_TBL.
     */
    public static final String NOT_AVAILABLE_QUERY = "SELECT * FROM PS_ISCE_INSTANCE WHERE ISCE_ID < -1";

    // custom alphabetical order
    public static final String ALPHABETICALLY = "1";

    /**
     * Membership is decided by exact, case-sensitive string match against values such as "all" in
     * lowercase. "OS", "NT" and "WWINS" equal OS_SOURCE, NT_TECH and WC_APPTIER. Being final fixes
     * only the array reference, so its elements can still be written.
     */
    public static final String[] noAlgoSources = {"OS", "MQ", "NT", "all", "OT", "WWINS"};
    // research query indexes
    public static final String OS_LOAD_QUERY = "1";

    // .part number of .of total number of parts of a query
    public static final String PART_QUERY = ".part";
    /**
     * Used together with PART_QUERY, each with a leading dot, to mark a query name as one part of
     * several.
     */
    public static final String PART_OF_QUERY = ".of";

    // global time range predicate
    public static final String TIME_RANGE_PREDICATE = "~timestamp~ >= ~from-time~ AND ~timestamp~ < ~to-time~";

    // alphabetic sort order
    public static final String ALPHANUMERIC_ORDER = "ALPHANUMERIC";

    // numeric sort order
    public static final String NUMERIC_ORDER = "NUMERIC";

    // sql DB NULLs handling modes
    public static final String NULLS_LAST = " nulls last ";
    /**
     * Both values carry a space on each side, so they can be concatenated straight after a sort
     * direction; "x DESC" + NULLS_LAST gives "x DESC nulls last ".
     */
    public static final String NULLS_FIRST = " nulls first ";

    // db technology, relevant for oracle only
    public static final String ORACLE = "oracle";

    // different early defined directories and file names
    public static final String JDICTIONARY_FILE_PATH = PsiConstants.ETC_DIR;
    /**
     * Path, prefix and extension are kept in separate fields, with the extension given without a
     * dot.
     */
    public static final String JDICTIONARY_FILE_PREFIX = "fields";
    public static final String JDICTIONARY_FILE_EXT = "dat";
    /**
     * Also fits the metadata file names: MD_SRC_FILE_FRFX + COMMON_SOURCE + ".xml" equals
     * COMMON_SRC_FILE.
     */
    public static final String COMMON_SOURCE = "common";
    public static final String CONSTANTS_SECTION = "constants";
    public static final String REMARK_TAG = "#";
    public static final String NORMALIZED_SUFFIX = "_id";
    // init of reserved POS field name
    public static final String NONE_VALUE = "none";

    // dictionary file delimiter
    public static final String FIELD_DELIMITER = "|";

    // possible sections (entities) in dictionary file
    public static final int JDICTIONARY_ENTITY_SECTION = 0;  // source
    /**
     * These section ids are distinct small ints, 0 to 2, so they can index an array of length
     * three or serve as switch labels.
     */
    public static final int JDICTIONARY_ENTITY_CONSTANT = 1; // constant
    public static final int JDICTIONARY_ENTITY_FIELD = 2;    // field

    public static final String OS_SOURCE = "OS";
    public static final String OS_SERVER_SOURCE = "SRV_OS";

    // OS AGENT sources
    public static final String OS_PROCESS_SOURCE = "PRC_OS";
    public static final String OS_LCPU_SOURCE = "LCPU_OS";

    // load and debug modes
    public static final String FILE_MODE = "-file";
    /**
     * Mode flags carry a leading dash, like the manager commands START to SUPPORT further down.
     */
    public static final String CMD_MODE = "-cmd";

    // statement id embeded into sql pattern
    public static final String SELECT_HAVING_ID = "/*hv*/";

    // default initial values for intX and longX
    public static final int NO_VALUE = -1;
    /**
     * NO_VALUE (-1) and NONE_PW_FETCH_ROWS (-2) differ, so a fetchRows value can be told apart as
     * unset or as the special case.
     */
    public static final int NONE_PW_FETCH_ROWS = -2; // special fetchRows value

    public static final String DEFAULT_TS = "H";
    /**
     * Same text as NONE_VALUE and LOAD_FLD_CLASSIF_NONE, so any of the three matches the same
     * input.
     */
    public static final String NONE_VALUE_STR = "none"; // again for validate queue
    public static final String EMPTY_HOUR = "00:00:00";
    /**
     * The ".0" form is what java.sql.Timestamp.toString prints for a time with zero nanoseconds,
     * unlike EMPTY_HOUR.
     */
    public static final String EMPTY_HOUR_MILLIS = "00:00:00.0";

    public static final String ALGO_SMARTUNE_MODE = "SMT";
    /**
     * ALGO_SPRUI_MODE and REQ_ORIGIN_SPRUI hold the same string, so comparing by value cannot tell
     * a mode from an origin.
     */
    public static final String ALGO_SPRUI_MODE = "SPRUI";
    public static final String REQ_ORIGIN_INSIGHTUI = "INSIGHTUI";
    public static final String REQ_ORIGIN_SPRUI = "SPRUI";

    // Tags
    public static final String ERROR_STR = "ERROR";
    public static final String WARNING_STR = "WARNING";
    /**
     * Shared between tag output and the blank color in heat maps, so changing it affects both.
     */
    public static final String BLANK_TAG_STR = "N/A"; // used also for TAC blank color in heat maps
    public static final String TAC_DEFAULT_TREE_NODE_NAME = "{unknown}";   // default name for all tree nodes which dont have a name (application, exit point, corolation)
    /**
     * Sibling of TAC_DEFAULT_TREE_NODE_NAME: that name covers nodes with no name, this one covers
     * named nodes folded together into the aggregate.
     */
    public static final String TAC_REST_NODE_NAME = "rest";                 // default name for all tree nodes which do have a name but we need to aggregate, nested more then 10 + rest

    // COA Solution save session refrenced table
    public static final int SKIP_ROWS = 0;

    // connection type for CM
    public static final String IS_CONNECTION_POOL = "IS";
    // upgraded password indication
    public static final String PW_UPGRADED = "pw-upgraded";

   // connection type for data retriever
    public static final boolean SINGLE_CONN = true;
    /**
     * SINGLE_CONN is true and MULTIPLE_CONN is false, so a boolean "single connection" parameter
     * accepts either name.
     */
    public static final boolean MULTIPLE_CONN = false;

    // messaging files names
    public static final String RESPONSE_FILE = "query-response.xml";
    /**
     * COMMON_SRC_FILE and ALL_SRC_FILE both begin with MD_SRC_FILE_FRFX ("md_src_"), so a scan for
     * that prefix in MD_FOLDER also finds these two.
     */
    public static final String GENERAL_MD_FILE = "md_general.xml";
    public static final String COMMON_SRC_FILE = "md_src_common.xml";
    public static final String ALL_SRC_FILE = "md_src_all.xml";
    public static final String MD_FOLDER = PsiConstants.ETC_DIR;
    public static final String MD_SRC_FILE_FRFX = "md_src_";
    public static final String FWR2_THREAD_NAME = "Fwr2-Thread";
    public static final String FWR2_TIMER_TASK_THREAD_NAME = "Fwr2-Timer";


    /**
     * "/" and "," are not regex metacharacters, so split can use them unquoted.
     */
    public static final String FWR2_PROP_FILE_DELIMITER = "/";
    public static final String FWR2_FLAG_DELIMITER = ",";
    public static final String LOAD_INFO_FILE_PATH = PsiConstants.ETC_DIR;
    /**
     * With "/" as the separator this is "products/insight/FocalPoint/etc/loadFieldsInfo.dat", the
     * same folder as LOAD_INFO_FILE_PATH.
     */
    public static final String LOAD_INFO_FILE_NAME =  PsiConstants.ETC_DIR + "loadFieldsInfo.dat";
    public static final String DATA_FILE_POSTFIX = "xml";
    /**
     * Extensions are given without a dot and come in pairs of data and stamp: xml with xok here,
     * and below prf with pok, avl with aok, ssa with sok, tac with tok.
     */
    public static final String STAMP_FILE_POSTFIX = "xok";
    public static final String IN_PROCESS_FILE_POSTFIX = "xip";
    // SDK data file postfix and stamp file postfix
    public static final String SDK_DATA_FILE_POSTFIX = "prf";
    /**
     * The SDK data and availability postfixes each have their own stamp postfix, so stamps of the
     * two kinds do not clash.
     */
    public static final String SDK_STAMP_FILE_POSTFIX = "pok";
    public static final String SDK_AV_FILE_POSTFIX = "avl";
    public static final String SDK_AV_STAMP_FILE_POSTFIX = "aok";
    public static final String ERROR_FILE_POSTFIX = "xerr";

    // warning message data type consts
    public static final String INTEGER_IDENTIFIER_TYPE = "INT_ID";
    /**
     * Each type tag is a distinct uppercase string, so an exact comparison picks exactly one type.
     */
    public static final String LONG_IDENTIFIER_TYPE = "LONG_ID";
    public static final String LONG_COUNTER_TYPE = "LONG_CNT";
    public static final String DOUBLE_COUNTER_TYPE = "DOUBLE_CNT";
    public static final String STRING_TYPE = "STRING";
    public static final String BIT_VECTOR_TYPE = "BIT_VECTOR";
    public static final String DATE_TYPE = "DATE";

    // message types
    public static final String FWR2_REGULAR_LOAD = "regular_load";
    public static final String FWR2_AVAILABILITY_LOAD = "availability_load";
    /**
     * Same string as LOAD_STEP_HASH_CONVERT, so a message type and a load step of that name
     * compare equal.
     */
    public static final String FWR2_HASH_CONVERT = "hash_convert";

    // from messaging.h
    public static final int FWR2_TAWH_IID = 1000001;
    // physical layer - empty number treatment
    public static final int NULL_VALUE = -10000000;

    // default table type for instance table loading
    public static final String DEFAULT_TABLE_TYPE = "ACTION";
    public static final String FWR2_STREAM_DELIMITER = "___";
    /**
     * Both are standard charset names that Charset.forName accepts. ISO-8859-1 maps each byte to
     * one char, so decoding with it never fails on any byte sequence.
     */
    public static final String DEFAULT_INPUT_ENCODING = "ISO-8859-1";
    public static final String INDEPTH_ENCODING = "UTF-8";

    // query names
    public static final String TECH_CODES_QUERY = "IS-tech-codes";
    public static final String TAC_LOAD_FILES_PREFIX = "TAC_";
    public static final String STC_LOAD_FILES_PREFIX = "SMARTLINK_";
    public static final String TPM_PREFIX = "TP";
    /**
     * Both active and complete node prefixes begin with TPM_PREFIX "TP", so startsWith("TP")
     * matches all three families.
     */
    public static final String TPM_ACTIVE_NODES_PREFIX = "TPAT";
    public static final String TPM_COMPLETE_NODES_PREFIX = "TPTN";

    // queue companies in monitoring file
    public static final String TP_FILE_PROCESSING = "fwr2-file-processing";
    public static final String TP_TIMESLICE_PROCESSING = "fwr2-timeslice-processing";
    public static final String TP_AVAILABILITY = "fwr2-availability";

    // Load step names
    public static final String LOAD_STEP_SCOPE_RECORD = "record_steps";
    /**
     * The three scope names group the step names below by the unit each step runs on: record, file
     * or time slice.
     */
    public static final String LOAD_STEP_SCOPE_FILE = "file_steps";
    public static final String LOAD_STEP_SCOPE_TIMESLICE = "timeslice_steps";
    public static final String LOAD_STEP_FILL_CONSTANT = "fill_constant_fields";
    public static final String LOAD_STEP_FILL_MISSING = "fill_missing_fields";
    public static final String LOAD_STEP_CALC_LOCATION = "calc_location";
    public static final String LOAD_STEP_CALC_SLA = "calc_sla";
    public static final String LOAD_STEP_DO_SUMMARY = "do_summary";
    public static final String LOAD_STEP_VALIDATE = "validate";
    public static final String LOAD_STEP_I3_COMMON_TIME = "i3_common_time";
    public static final String LOAD_STEP_FIND_IID = "find_iid";
    public static final String LOAD_STEP_MASK_IP_ADDRESS = "mask_ip_address";
    public static final String LOAD_STEP_DO_SPLIT = "do_split";
    public static final String LOAD_STEP_CHECK_VERSION = "check_version";
    public static final String LOAD_STEP_CHECK_LICENSE = "check_license";
    public static final String LOAD_STEP_DO_FILTER = "i3other_filter";
    // steps for non flow sources: SRV_OS, PRC_OS, all, OT
    public static final String LOAD_STEP_FLUSH_SUMMARY = "flush_summary";
    /**
     * These are the steps the comment above marks for non-flow sources.
     */
    public static final String LOAD_STEP_LOAD_AVAILABILITY = "load_availability";
    public static final String LOAD_STEP_HASH_CONVERT = "hash_convert";
    public static final String LOAD_STEP_PERSIST_HASH_CONVERT = "persist_hash_convert";

    // field classifications
    public static final String LOAD_FLD_CLASSIF_NONE = "none";
    public static final String LOAD_FLD_CLASSIF_REQUESTS = "execution";
    public static final String LOAD_FLD_CLASSIF_SLA = "sla";
    public static final String LOAD_FLD_CLASSIF_APPTIME = "app_time";
    public static final String LOAD_FLD_CLASSIF_CLIENT_IP = "client_ip";
    /**
     * LOAD_FLD_CLASSIF_VALUE ("value(") ends with an open parenthesis, so it acts as a prefix for
     * classifications that carry an argument, unlike the plain names here.
     */
    public static final String LOAD_FLD_CLASSIF_LOCATION = "location";               // result of mapping an ip Insight
    public static final String LOAD_FLD_CLASSIF_IID = "iid";                         // result if resolving an SRV_POS
    public static final String LOAD_FLD_CLASSIF_SOURCE_ID = "source_id";             // given by customer on a source
    public static final String LOAD_FLD_CLASSIF_BIT_VECTOR = "bit_vector";           // bit vector helpers file
    public static final String LOAD_FLD_CLASSIF_TIMESTAMP = "timestamp";
    public static final String LOAD_FLD_CLASSIF_NO_LOAD = "no_load";
    /**
     * Match with startsWith, not equals, since it carries an open parenthesis for an argument.
     */
    public static final String LOAD_FLD_CLASSIF_VALUE = "value(";

    public static final String WEB_NETWORK_QUERY = "IS-web_network_time";
    public static final String FREE_DISK_SPACE_QUERY = "in-file-space";

    // Insight availability queries
    public static final String AVL_IID_EXISTS = "IS-avl-iid-exists";
    /**
     * Update and insert are kept as separate query names next to the exists check.
     */
    public static final String AVL_UPDATE = "IS-avl-row-update";
    public static final String AVL_INSERT = "IS-avl-row-insert";

    // manager specific messages and protocol
    public static final String START = "-start";
    public static final String STOP = "-stop";
    public static final String STATUS = "-status";
    public static final String LOG = "-log";
    public static final String SUPPORT = "-support";
    /**
     * The manager strings have a space after "+", while the proactive queue codes further down
     * ("+PROGRESS" and the rest) do not, so the two sets must not be matched with one prefix.
     */
    public static final String START_MGR_STR = "+ START";
    public static final String STOP_MGR_STR = "+ STOP";
    // Manager status return codes
    public static final String FAULT_MGR_STR = "+ FAULT";
    public static final String SUCCESS_STR = "+ SUCCESS";
    public static final String OK_STR = "+ OK";
    public static final String STARTING_STR = "+ STARTING";
    public static final String UNKNOWN_MGR_STR = "+ UNKNOWN";
    public static final String FAIL_STR = "+ FAIL";

    /**
     * DOWN, UP and FAULT are 0, 1 and 2, distinct and consecutive.
     */
    public static final int STATUS_DOWN = 0;
    public static final int STATUS_UP = 1;
    public static final int STATUS_FAULT = 2;

    // status messages
    public static final String BUILD_DESC_FILE = "build_desc.txt";
    // Manager responses codes pro-active Queue
    public static final String PROGRESS_STR = "+PROGRESS";
    /**
     * FAIL_CODE_STR and FAIL_PARAM_STR end in ": " and "=", so the code or parameter name is meant
     * to be appended directly.
     */
    public static final String HUNDRED_STR = "+100 100";
    public static final String FAIL_RESOURCE_STR = "+FAIL-RESOURCE";
    public static final String FAIL_CODE_STR = "+code: ";
    public static final String FAIL_PARAM_STR = "+PARAM name=";

    // pd names
    public static final String GET_INSIGHT_SERVERS_PDQ_NAME = "GetInsightServersNames";
    /**
     * These are predefined-query names and must match the names in the predefined query files
     * exactly.
     */
    public static final String GET_TAC_SERVERS_PDQ_NAME = "GetTacServersNames";
    public static final String GET_STC_SERVERS_PDQ_NAME = "GetStcServersNames";
    public static final String GET_SDK_SERVERS_PDQ_NAME = "GetSDKServersNames";

    // Harvester USER name for messaging
    public static final String IS_HARVESTER_MSG = "is-harvester";

    // default path to registry for each section
    public static final String TAC_FOLDERS_SECTION = "/registry/products/insight/tac/folders";
    /**
     * Registry paths are absolute, start with "/registry/", and carry no trailing slash, unlike
     * TAC_REGISTRY_PATH further down.
     */
    public static final String STC_FOLDERS_SECTION = "/registry/products/insight/focalpoint/stc/folders";

    // TAC common & separate constants
    public static final String SNAPSHOT_DICTIONARY_FILE = PsiConstants.ETC_DIR + "snapshot-dictionary.xml";  // dictionary file name
    public static final String SNAPSHOT_TABLE_ALIAS = "fact";   // alias

    /**
     * Still carries two tags. Replacing ~tech~ with OR and ~summary~ with day would give
     * "PW_ORSC_VIEW_day".
     */
    public static final String SMARTUNE_FACT_TABLE = "PW_" + PsiConstants.TECHNOLOGY_PATERN + "SC_VIEW_" + SUMMARY_LEVEL_PATERN;

    // hints comment structure
    public static final String HINTS_DICTIONARY_FILE = PsiConstants.ETC_DIR + "hints-dictionary.xml";

    /**
     * Lies under ETC_DIR, like the snapshot and hints dictionaries.
     */
    public static final String GROUP_DICTIONARY = PsiConstants.ETC_DIR + "group-dictionary.xml";

    // posfixes
    public static final String SSA_POSFIX = "ssa";
    public static final String SOK_POSFIX = "sok";
    /**
     * Undotted forms; STC_INPUT_FILE_POSFIX and STC_INPUT_STAMP_FILE_POSFIX below are the same ssa
     * and sok with a leading dot.
     */
    public static final String STC_IN_PROCESS_POSFIX = "sip";

    // inputs stc file
    public static final String STC_INPUT_FILE_POSFIX = ".ssa";
    public static final String STC_INPUT_STAMP_FILE_POSFIX = ".sok";
    // stc environment
    public static final String STC_ENVIRONMENT_FILE_NAME = PsiConstants.ETC_DIR+ "stc_env.xml";
    public static final String STC_ORACLE_ATTACH_STATEMENTS_FILE_NAME = PsiConstants.ETC_DIR+"StcAttachActionItemScript.xml";
    public static final String STC_MSSQL_ATTACH_STATEMENTS_FILE_NAME = PsiConstants.ETC_DIR+"mssqlStcAttachActionItemScript.xml";

    public static final String STC_FIELD_NULL_VALUE = "NUL";
    /**
     * Begins with STC_FIELD_NULL_VALUE ("NUL"), so a startsWith("NUL") test matches both null
     * markers while equals tells them apart.
     */
    public static final String STC_FIELD_BIGINT_NULL_VALUE = "NUL////////";
    /**
     * Same text as UNMONITORED_APPTIER further down.
     */
    public static final String STC_UNMONITORED_WEB_APPTIER = "Unmonitored WEB AppTier";
    public static final String ADDITIONAL_INVOCATION_STR = "Additional invocation";

    // smartlink fisheye resource IDs
    public static final int FISHEYE_APPTIER_RES_ID = 2305;
    /**
     * The fisheye resource ids run 2305 to 2311 with no gaps.
     */
    public static final int FISHEYE_EXIT_POINT_RES_ID = 2306;
    public static final int FISHEYE_UNMONITORED_TIER_RES_ID = 2307;
    public static final int FISHEYE_ACTIVE_APPTIER_RES_ID = 2308;
    public static final int FISHEYE_ACTIVE_EXIT_POINT_RES_ID = 2309;
    public static final int FISHEYE_WC_APPTIER_RES_ID = 2310;
    public static final int FISHEYE_ACTIVE_WC_APPTIER_RES_ID = 2311;

    // Technology
    public static final String TECH_WS = "TECH_WS";
    public static final String AT_WS_WEB = "AT_WS_WEB";
    public static final String UNMONITORED_APPTIER = "Unmonitored WEB AppTier";
    public static final String ADDITIONAL_INVOCATION_HASH = "AAAAAFx+Wgk";
    /**
     * Kept as text; its digits fit in a signed long, so Long.parseLong accepts it.
     */
    public static final String UNDEFINED_DIM_ID = "3386999579969378219";
    /**
     * TIME_SLICE_LENGTH and TIME_SLICE_SIZE are separate fields with the same value, 900, so each
     * must be changed on its own.
     */
    public static final int TIME_SLICE_LENGTH = 900;

    public static final boolean WORK_IN_SIMULATOR_MODE = false;     //IStreamSimulator
    public static final int TIME_SLICE_SIZE = 900;
    /**
     * 1800 is exactly twice the 900 of TIME_SLICE_SIZE.
     */
    public static final int NUMBER_OF_SECONDS_IN_MATRIX = 1800;
    // posfixes
    public static final String TAC_POSFIX = "tac";
    public static final String TOK_POSFIX = "tok";

    // inputs/outputs file
    public static final String INPUT_FILE_POSFIX = ".tac";
    /**
     * Input and output use the same extensions, so a file name alone does not show its direction.
     */
    public static final String INPUT_STAMP_FILE_POSFIX = ".tok";
    public static final String OUTPUT_FILE_POSFIX = ".tac";
    public static final String OUTPUT_STAMP_FILE_POSFIX = ".tok";

    // Time "file" slices prefix name
    public static final String TSC_FILE_NAME = "tsTimeFile.dat";
    /**
     * Both time file names are bare names with no directory part.
     */
    public static final String TSC_NSA_FILE_NAME = "tsNsaTimeFile.dat";

    // SLA colors
    public static final String SLA_RED = "R";          // Red
    public static final String SLA_YELLOW = "Y";       // Yellow
    public static final String SLA_GREEN = "G";        // Green
    public static final String SLA_BLUE = "B";         // Blue

    /**
     * Byte codes 0 to 3 follow the letter order R, Y, G, B, so they can index an array of length
     * four.
     */
    public static final byte SLA_RED_CONSTANT = (byte)0;
    public static final byte SLA_YELLOW_CONSTANT = (byte)1;
    public static final byte SLA_GREEN_CONSTANT = (byte)2;
    public static final byte SLA_BLUE_CONSTANT = (byte)3;

    // TAC counters
    public static final String TIME_SLICE_ALIAS = "timestamp";
    public static final String REQUEST_COUNTER_ALIAS = "requests";
    /**
     * Equals the three single color aliases below joined by commas in red, yellow, green order,
     * with no spaces.
     */
    public static final String SLA_COUNTER_ALIAS = "red,yellow,green";
    public static final String SLA_RED_COUNTER_ALIAS = "red";
    public static final String SLA_YELLOW_COUNTER_ALIAS = "yellow";
    public static final String SLA_GREEN_COUNTER_ALIAS = "green";
    public static final String INSTANCE_NUMBER_ALIAS = "iid";
    public static final String TIME_ALIAS = "time";

    public static final String EMPTY_FIELD_CONSTANT = "NULL";
    /**
     * EMPTY_FIELD_CONSTANT is the word NULL, while NO_DATA_FIELD_CONSTANT is the empty string; a
     * check for one does not catch the other.
     */
    public static final String NO_DATA_FIELD_CONSTANT = "";
    public static final long EMPTY_FIELD_CONSTANT_LONG = 0;
    public static final String BACKEND_TABLE_ALIAS = "_BACK";
    /**
     * Both aliases start with an underscore, so they are suffixes to append to a base name.
     */
    public static final String FRONTEND_TABLE_ALIAS = "_FRONT";

    // Technology codes
    public static final String WW_TECH = "WW";
    public static final String DN_TECH = "DN";
    public static final String WC_TECH = "WC";
    public static final String WS_TECH = "WS";
    public static final String JE_TECH = "JE";
    /**
     * JE_JDBC_TECH is JE_TECH plus "-JDBC", so startsWith(JE_TECH) matches both codes.
     */
    public static final String JE_JDBC_TECH = "JE-JDBC";
    public static final String OR_TECH = "OR";
    public static final String SQ_TECH = "SQ";
    public static final String DB_TECH = "DB";
    public static final String TU_TECH = "TU";
    public static final String SP_TECH = "SP";
    public static final String AJ_TECH = "AJ";
    public static final String UM_TECH = "UM";
    public static final String OTHER_EXITPOINT = "EXIT_POINT";

    public static final String DQL_TECH = "DQL Execution"; // A special case for DQL SAx tech
    /**
     * DQL is also the start of DQL_TECH, which adds " Execution".
     */
    public static final String DQL = "DQL";

    public static final String AJAX_NAME = "Ajax";

    // correlation types
    public static final String TAC_CORRELATION_TYPE = "TAC";
    public static final String SMT_CORRELATION_TYPE = "SMT";
    /**
     * STC_CORRELATION_TYPE holds "SMT", the same value as SMT_CORRELATION_TYPE, so a comparison by
     * value matches both.
     */
    public static final String STC_CORRELATION_TYPE = "SMT";

    // environment
    public static final String TAC_ENVIRONMENT_REGISTRY_ELEMENT = "environment";
    public static final String TAC_ENVIRONMENT_MESSAGE_CODE = "in-infra";
    /**
     * A fixed XML request with escaped quotes. It asks the environments element for getList with
     * alerts n, sort y and include-empty n, under user id 500 and request id 0.
     */
    public static final String TAC_ENVIRONMENT_MESSAGE_XML = "<root name=\"GUI\"><user id=\"500\" /><request id=\"0\" desc=\"get environments list\">" +
            "<environments command=\"getList\"><alerts>n</alerts><sort>y</sort><include-empty>n</include-empty></environments></request></root>";
    public static final String TAC_ENVIRONMENT_FILE_NAME = PsiConstants.ETC_DIR + "env.xml";

    // Instances
    public static final String TAC_REGISTRY_PATH = "/registry/products/insight/tac/";
    /**
     * TAC_REGISTRY_PATH ends in a slash, so a child name can be appended directly.
     */
    public static final String TAC_REGISTRY_CACHE_FILE = PsiConstants.ETC_DIR + "tac.xml";

    // query name and types
    public static final String TAC_TRANSACTION_TREE_QUERY_ID = "general_tree";
    public static final String TAC_FILE_PROCESSING = "tac-file-processing";

    // constants
    public static final String COLORING_FLAG_ACTION_DELIMITER = "-";
    /**
     * The action delimiter "-" and invoked delimiter "~" differ, so both can appear in one flag
     * string and still be split apart.
     */
    public static final String COLORING_FLAG_ACTION_INVOKED_DELIMITER = "~";

    // Additional technology codes
    public static final String RE_TECH = "RE";
    public static final String RM_TECH = "RM";
    public static final String WE_TECH = "WE";
    public static final String NT_TECH = "NT";

    // Dynamic patterns in metadata file names
    public static final String SERVER_NAME_PATTERN = "~server~";
    /**
     * These tags go into OR_INSTANCE_NLS_CHARSET_REG_PATH and OR_INSTANCE_COLLAPSE_REG_PATH below
     * and must be replaced before the paths are looked up.
     */
    public static final String INSTANCE_NAME_PATTERN = "~instance~";

    // Oracle related constants
    public static final String OR_INSTANCE_NLS_CHARSET = "nls-charset";
    public static final String OR_INSTANCE_COLLAPSE = "ignore-consts-in-stmts";
    /**
     * Resolves to "/registry/instances/oracle/~server~/~instance~/nls-charset", with the database
     * segment before the server tag.
     */
    public static final String OR_INSTANCE_NLS_CHARSET_REG_PATH = "/registry/instances/" +
            ORACLE + "/" + PsiConstants.SERVER_NAME_PATTERN + "/" + PsiConstants.INSTANCE_NAME_PATTERN + "/" + OR_INSTANCE_NLS_CHARSET;
    /**
     * Resolves to
     * "/registry/products/indepth-oracle/~server~/oracle/~instance~/collector/ignore-consts-in-stmts",
     * where the server tag comes before the database segment, the opposite of the path above.
     */
    public static final String OR_INSTANCE_COLLAPSE_REG_PATH = "/registry/products/indepth-oracle/" +
            PsiConstants.SERVER_NAME_PATTERN + "/" + ORACLE + "/" + PsiConstants.INSTANCE_NAME_PATTERN +
            "/" + "collector" + "/" + OR_INSTANCE_COLLAPSE ;

    // TAC Hash Convert
    public static final String TAC_HASH_CONVERT_DISK_STARTER = "disk_";
    public static final String TAC_HASH_CONVERT_DISK_ENDER = "dat";
    /**
     * ETC_DIR ends in the platform separator while "hash/" uses a literal slash, so with "\" this
     * gives "products\insight\FocalPoint\etc\hash/".
     */
    public static final String TAC_HASH_CONVERT_DIR = PsiConstants.ETC_DIR + "hash/";
    public static final String TAC_HASH_CONVERT_MEMORY_FILE = TAC_HASH_CONVERT_DIR + "memory.dat";
    /**
     * A String.format template: formatting it with "3" gives the hash dir plus "disk_3.dat",
     * matching TAC_HASH_CONVERT_DISK_STARTER and TAC_HASH_CONVERT_DISK_ENDER.
     */
    public static final String TAC_HASH_CONVERT_DISK_FILE = TAC_HASH_CONVERT_DIR + "disk_%s.dat";
    public static final String TAC_HASH_CONVERT_OR_ENCODINGS_FILE = PsiConstants.ETC_DIR + "encoding.txt";

    // Outgoing queries processing caches
    public static final String AVAILABILITY_THREAD_NAME = "Insight-change-iid-status";
    public static final String AVAILABILITY_DICTIONARY_FILE = PsiConstants.ETC_DIR + "availability-dictionary.xml";
    /**
     * The availability dictionary and RBD files both lie under ETC_DIR.
     */
    public static final String AVAILABILITY_RBD_FILE = PsiConstants.ETC_DIR + "availability-rbd.xml";
    public static final String RBD_MESSAGE_CODE = "pu-resample-by-demand";

    public static final String MGR_FP_CONF_FILE = "focal-manager.xml";

    // Initial checks
    public static final String[] checkCodes = {
            "general",      // check all
            "ivp",          // only on startup
            "undefined"     // per customer default value
    };
    public static final int GENERAL_CHECK_CODE = 0;
    public static final int IVP_CHECK_CODE = 1;
    public static final int UNKNOWN_CHECK_CODE = 2;

    /**
     * CHECK_PASSED is true and CHECK_FAILED is false, so a check result can be returned as a plain
     * boolean.
     */
    public static final boolean CHECK_PASSED = true;
    public static final boolean CHECK_FAILED = false;

    public static final String JCFG_I3_TECH_TYPE = "I3";
    public static final String SDK_TECH_TYPE = "SD";
    public static final String VC_TECH_TYPE = "VC";

    // Messaging
    public static final String DATA_RETRIEVER = "data-retriever";
    /**
     * FWR2, TAC and STC are uppercase while the other component names are lowercase or mixed, so
     * exact matches must keep each case.
     */
    public static final String FWR2 = "FWR2";
    public static final String INSTANCE_TABLE_LOADER = "Instance-table-loader";
    public static final String TAC = "TAC";
    public static final String STC = "STC";
    public static final String SMARTUNE = "smartune";
    public static final String HARVESTER = "harvester";
    public static final String INIT = "init";
    public static final String GROUPING = "grouping";

    public static final String INSIGHT_MAIN_THREAD = "InsightMainThread";

    public static final String COLLECTOR_MAIN_THREAD = "CollectorMainThread";

    /**
     * "JE-jdbc" differs in case from JE_JDBC_TECH ("JE-JDBC"), so the two do not compare equal
     * without folding case.
     */
    public static final String JE_INSTANCE_FILE_TYPE = "JE-jdbc";
    // plugins related
    public static final String TECH_CODE_PATERN = "~tech_code~";
    /**
     * The ~tech_code~ tag is written here as a literal instead of using TECH_CODE_PATERN.
     * PLUGIN_ETD_FILE resolves to "/registry/external/~tech_code~/etd".
     */
    public static final String PLUGIN_REGISTRY_DIR = "/registry/external/~tech_code~/";
    public static final String PLUGIN_ETD_FILE = PLUGIN_REGISTRY_DIR + "etd";
    /**
     * PLUGIN_TMPL_DIR has the same text as BIN_DIR but is a separate field.
     */
    public static final String PLUGIN_TMPL_DIR = "products/insight/bin/";
    public static final String PLUGIN_PUBLISH_DIR = "products/insight/plug-in/dist_files/";
    /**
     * With "/" as the separator this gives "products/insight/FocalPoint/data_files/SDK/", mixing
     * the platform separator with literal slashes.
     */
    public static final String PLUGIN_HARVESTER_DIR = FOCAL_DIR + "data_files/SDK/";
    public static final String PLUGIN_LOGGER_NAME = "com.sydalia.insight.plugin";
    public static final String PLUGIN_ETD_AGENT_TYPE_ATTR = "agent-type";
    public static final String IS_TPM_PDQ_FILE = "is_tpm_predefined_queries.xml";

    // Mobile related
    public static final String ACTIVITY_NAME = "ACTIVITY_NAME";
    public static final String ACTIVITY_ADD_TEXT = "ACTIVITY_ADD_TEXT";
    public static final String LAUNCH_CODE = "LAUNCH_CODE";
    public static final String NO_PAGE_TITLE = "(No Page Title)";
    /**
     * These are column-style keys in uppercase; NO_PAGE_TITLE is a display string that includes
     * the parentheses.
     */
    public static final String DIM_ID = "DIM_ID";
    // api retrievers related
    public static final String API_RETRIEVER_CONFIG_FILE = "focalpoint-config.xml";
    /**
     * With "/" as the separator this resolves to
     * "products/insight/FocalPoint/config/focalpoint-config.xml".
     */
    public static final String API_RETRIEVER_CONFIG_PATH =  PsiConstants.CONFIG_DIR + API_RETRIEVER_CONFIG_FILE;

}
