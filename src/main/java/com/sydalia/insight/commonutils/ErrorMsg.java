/*
 * Defines the program's message identifiers as public static final String fields, grouped into
 * commented sections by subsystem, with no methods and no other state. Most fields hold a
 * seven-digit numeric code. A smaller number hold a complete English sentence, mostly under a name
 * ending in _GUI and placed right after the code constant it goes with. Other code reaches a value
 * only through the class name, for example ErrorMsg.INVALID_ARGS. Each value is a compile-time
 * constant, so javac copies it into every class that uses it, and an edited value reaches those
 * classes only once they are recompiled too.
 */
package com.sydalia.insight.commonutils;

/**
 * Declares fields only and no constructor, so Java supplies a default public no-argument
 * constructor; no instance is needed to read anything here, since every field is static.
 */
public class ErrorMsg {
	// Server
	public static final String START_RUN = "3010001";
	/**
	 * Codes are strings rather than ints, so a comparison by value needs equals rather than ==,
	 * and each code keeps its exact seven characters wherever it is printed or matched. This first
	 * section counts up by one from START_RUN at 3010001 to SERVER_ERROR_OCCURED at 3010007.
	 */
	public static final String STOP_RUN = "3010002";
	public static final String INVALID_ARGS = "3010003";
	public static final String ERROR_NO_LICENSE = "3010004";
	public static final String ERROR_IN_INIT_PROC = "3010005";
	/**
	 * Text partner of ERROR_IN_INIT_PROC: the code above names the condition and this string holds
	 * a readable sentence for it, so rewording the sentence leaves the numeric code, and anything
	 * matched against it, unchanged.
	 */
	public static final String ERROR_IN_INIT_PROC_GUI = "Error occurred during initialization process.";
	/**
	 * The numbering resumes at 3010006 after the text constant, because sentence constants take no
	 * number from the sequence; 3010008 and 3010009 are not assigned in this class, and the next
	 * section begins at 3010010.
	 */
	public static final String VALIDITY_CHECK_FAILURE = "3010006";
	public static final String SERVER_ERROR_OCCURED = "3010007";

	// CE
	public static final String FILE_NOT_FOUND = "3010010";
	/**
	 * The file-handling block runs without gaps from FILE_NOT_FOUND at 3010010 to
	 * ERROR_CHECKING_FREE_SPACE at 3010019. A code appended after it would collide with 3010020,
	 * which the XML block below already holds.
	 */
	public static final String ERROR_OPENING_FILE = "3010011";
	public static final String ERROR_CLOSING_FILE = "3010012";
	public static final String ERROR_DELETING_FILE = "3010013";
	public static final String ERROR_READING_FILE = "3010014";
	public static final String ERROR_WRITING_FILE = "3010015";
	public static final String ERROR_PROCESSING_FILE = "3010016";

	/**
	 * The blank line above does not start a new range: ERROR_SORTING_FILE continues the same count
	 * at 3010017.
	 */
	public static final String ERROR_SORTING_FILE = "3010017";
	public static final String ERROR_REMOVE_DUPLICATES = "3010018";
	public static final String ERROR_CHECKING_FREE_SPACE = "3010019";

	// CE-XML
	public static final String ERROR_SAVING_XML_TO_FILE = "3010020";
	/**
	 * XML codes fill 3010020 through 3010029 in declaration order, one value per line.
	 */
	public static final String XML_ERROR_OCCURED = "3010021";
	public static final String ERROR_PARSE_XML_FILE = "3010022";
	public static final String MISSING_XML_ELEMENT = "3010023";
	public static final String INVALID_XML_ELEMENT = "3010024";
	public static final String MISSING_XML_ATTRIBUTE = "3010025";
	public static final String INVALID_XML_ATTRIBUTE = "3010026";
	public static final String DATA_CONVERSION_XML_EXC = "3010027";
	public static final String NULL_POINTER_XML_EXC = "3010028";
	/**
	 * NUMBER_FORMAT_EXCEPTION ends the XML block at 3010029, and ERROR_CHECK_LICENSE in the next
	 * section takes 3010030, so the two blocks meet with no spare value between them.
	 */
	public static final String NUMBER_FORMAT_EXCEPTION = "3010029";

	// CE - Registry
	public static final String ERROR_CHECK_LICENSE = "3010030";
	/**
	 * Registry codes continue from 3010030 to 3010038; the connection pool code right after takes
	 * 3010039, the last value before the database block at 3010040.
	 */
	public static final String ERROR_READ_REG = "3010031";
	public static final String ERROR_WHILE_GETTING_HOUR_GROUPS = "3010032";
	public static final String ERROR_CALC_TIMING = "3010033";
	public static final String INVALID_REG_VAR = "3010034";
	public static final String ERROR_GETTING_GLOBAL_PARAM_USE_DEF = "3010035";
	public static final String READ_OPTIONAL_REG_ERR = "3010036";
	public static final String GPARAMS_CANT_LOAD_REGISTRY_DATA = "3010037";
	public static final String GPARAMS_CANT_FIND_PARAM_IN_REG = "3010038";

	// CE - Connection Pool
	public static final String CONNECTION_POOL_ERROR = "3010039";
	/**
	 * Text partner of CONNECTION_POOL_ERROR. The literal is stored exactly as written, including
	 * the two spaces after the first sentence, so any code that displays or compares it sees both
	 * spaces.
	 */
	public static final String CONNECTION_POOL_ERROR_GUI = "Cannot authenticate Database connection.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.";

	// DB

	public static final String FAILD_TO_RETRIEVE_PW_DATA = "3010040";
	/**
	 * Text partner of FAILD_TO_RETRIEVE_PW_DATA. Its second sentence matches the second sentence
	 * of CONNECTION_POOL_ERROR_GUI word for word, but the two are separate literals and must be
	 * edited separately to stay alike.
	 */
	public static final String FAILD_TO_RETRIEVE_PW_DATA_GUI = "Failed to retrieve data from Performance Warehouse.  Verify Insight FocalPoint and Performance Warehouse FocalPoint in AdminPoint.";

	/**
	 * Database codes run on from 3010041 to 3010049; the blank lines inside the block leave the
	 * count unbroken.
	 */
	public static final String ERROR_RETRIEVING_TABLE = "3010041";
	public static final String DB_ERROR_RETRIEVING_TABLE = "3010042";
	public static final String ERROR_IN_LOADER = "3010043";
	public static final String ERROR_RELOADING_TABLE = "3010044";
	public static final String ERROR_LOADING_TABLE = "3010045";
	public static final String DB_ERROR_LOADING_TABLE = "3010046";
	public static final String ERROR_EXEC_PREDEFINED_QUERY = "3010047";
	public static final String ERROR_EXEC_FREE_QUERY = "3010048";

	public static final String ERROR_CLEANING_TABLE = "3010049";

	public static final String INTERNAL_DB_ERROR = "3010050";
	/**
	 * The text partners of INTERNAL_DB_ERROR and FAILD_TO_EXEC_QUERY follow the same
	 * code-then-sentence order used elsewhere in the class.
	 */
	public static final String INTERNAL_DB_ERROR_GUI = "An internal database error returned from Performance Warehouse, check database status.";
	public static final String FAILD_TO_EXEC_QUERY = "3010051";
	public static final String FAILD_TO_EXEC_QUERY_GUI = "Failed to execute a query, due to a database error.";
	/**
	 * Unlike the other _GUI fields, this one has no numeric code beside it and is worded as a
	 * yes-or-no question. Its two literals are joined with + into one compile-time constant, so
	 * the sentence is still inlined as a single string. The first literal ends with "means " so
	 * that the joined text keeps the space between words.
	 */
	public static final String PAConf_OVERRIDE_DEFAULT_GUI = "You are about to override an existing default definition for this technology. Overriding means "
			+ "implicitly moving all instance associations from the existing to the new definition.  Are you sure you want to override the existing default definition?";
	/**
	 * Numbering resumes at 3010052 after the three sentence constants above, and
	 * ERROR_IN_PREDEFINED_QUERY closes the database block at 3010053.
	 */
	public static final String FAILD_TO_EXEC_QUERY_DESCRIPTION = "3010052";
	public static final String ERROR_IN_PREDEFINED_QUERY = "3010053";

	// Query
	public static final String NO_DATA_FOUND = "3010100";
	/**
	 * The query section opens at 3010100, leaving 3010054 to 3010099 unassigned in this class.
	 */
	public static final String NO_DATA_FOUND_GUI = "No data found.";
	/**
	 * A second, longer sentence for the same no-data condition as NO_DATA_FOUND_GUI. Its name has
	 * no _GUI suffix, so a search for sentence constants by suffix alone misses it. The first two
	 * of the three joined literals each end with a space where the next one begins a new word.
	 */
	public static final String NO_DATA_FOUND_ALERTS = "No data was found for the period sampled. If an activity has occurred in the monitored instance "
			+ "during the period sampled, start AdminPoint and use the Verify option to check the status of Insight FocalPoint and the relevant agent. "
			+ "If no activity has occurred in the monitored instance, ignore this message.";
	public static final String FP_IS_STARTING = "3010101";
	public static final String FP_IS_STARTING_GUI = "Insight FocalPoint is still Starting.";
	public static final String DB_IS_NOT_VALID = "3010102";
	/**
	 * The first literal ends in a space, so after joining, the period of the first sentence is
	 * followed by one space rather than running straight into the next word.
	 */
	public static final String DB_IS_NOT_VALID_GUI = "Error occurred in the server. "
			+ "Performance Wharehouse database or database listener is down or in fault";
	public static final String ERROR_OCCURED_ON_SERVER = "3010103";
	public static final String ERROR_OCCURED_ON_SERVER_GUI = "Error occurred on the server.";
	/**
	 * The query section is split into sub-ranges starting at 3010100, 3010110, 3010130 and
	 * 3010140, so values such as 3010104 to 3010109 stay unassigned here.
	 */
	public static final String INVALID_REQ_TYPE = "3010110";
	public static final String SELECT_IS_MISSING = "3010111";
	public static final String FROM_IS_MISSING = "3010112";
	public static final String NO_QUERY_ASKED = "3010113";
	public static final String MISSING_QUERY_ID = "3010114";
	public static final String INVALID_TOP_N = "3010115";
	public static final String ERROR_ILIGAL_ALGO_TYPE = "3010116";
	public static final String INVALID_TIME_SLICE = "3010117";
	public static final String INVALID_SORT_MOD = "3010118";
	public static final String INVALID_TIME_STAMP = "3010119";
	/**
	 * INVALID_TIME_STAMP (3010119) and INVALID_TIMESTAMP (3010120) differ only by an underscore
	 * but hold different codes, so a caller gets whichever code matches the exact field name it
	 * uses.
	 */
	public static final String INVALID_TIMESTAMP = "3010120";
	public static final String INVALID_TIME_RANGE = "3010121";
	public static final String INVALID_SKIP_ROWS = "3010122";
	/**
	 * The merge and formatter codes start a new sub-range at 3010130, after INVALID_SKIP_ROWS at
	 * 3010122.
	 */
	public static final String INVALID_RESPONSE_FOR_MERGE = "3010130";
	public static final String NETWORK_FORMATTER_ERROR = "3010131";
	public static final String TREE_FORMATTER_ERROR = "3010132";
	public static final String OSLOAD_FORMATTER_ERROR = "3010133";
	public static final String BASIC_FORMATTER_ERROR = "3010134";
	public static final String NO_CORRELATION_FOUND = "3010135";
	public static final String ERROR_ON_OVER_TIME_HANDLING = "3010136";
	public static final String TABLE_FORMATTER_ERROR = "3010137";
	/**
	 * A further sub-range begins here at 3010140 and runs to MISSING_INLINE_QUERY at 3010149.
	 */
	public static final String SWITCH_BIND_VAR_ERR = "3010140";
	public static final String ERROR_PREPARE_BL_TBL_DATA = "3010141";
	public static final String ERROR_PREPARE_BL_TBL_SQL = "3010142";
	public static final String SNAPSHOT_DICTIONARY_ERROR = "3010143";
	public static final String TT_OUT_OF_ERR = "3010144";
	public static final String DIV_BY_TS_NO_ERR = "3010145";
	public static final String SUM_OF_AVG_ERR = "3010146";
	public static final String DICT_ENTITY_NOT_FOUND = "3010147";
	public static final String DICT_SAVVY_NOT_FOUND = "3010148";
	public static final String MISSING_INLINE_QUERY = "3010149";

	// Start-Up
	public static final String PRECISE_INSIGHT_BANNER = "3010150";
	/**
	 * Start-up codes continue from 3010150 to IVP_ERROR at 3010156.
	 */
	public static final String KEEP_ALIVE_INVALID_REQ = "3010151";
	public static final String GOT_REQUEST_TO_RUN_CHECKS = "3010152";
	public static final String KEEP_ALIVE_ERROR = "3010153";
	public static final String VALIDITY_CHECK_ERROR = "3010154";
	public static final String STATUS_ERROR = "3010155";
	public static final String IVP_ERROR = "3010156";

	// Validity Check

	public static final String VALIDITY_STATUS_ERROR = "3010160";
	/**
	 * In each FAIL and SUCCESS pair declared in this section, the success code is the failure code
	 * plus one, for example BA_CHECK_FAIL 3010161 and BA_CHECK_SUCCESS 3010162. The class holds no
	 * rule linking them, so each field must be named directly.
	 */
	public static final String BA_CHECK_FAIL = "3010161";
	public static final String BA_CHECK_SUCCESS = "3010162";
	public static final String DB_CHECK_FAIL = "3010163";
	public static final String DB_CHECK_SUCCESS = "3010164";
	public static final String FREE_SPACE_CHECK_FAIL = "3010165";
	public static final String FREE_SPACE_CHECK_SUCCESS = "3010166";
	public static final String I3_CHECK_FAIL = "3010167";
	public static final String I3_CHECK_SUCCESS = "3010168";
	public static final String SEVERE_LOAD_CHECK_FAIL = "3010169";
	public static final String SEVERE_LOAD_CHECK_SUCCESS = "3010170";
	public static final String PW_CHECK_FAIL = "3010171";
	public static final String PW_CHECK_SUCCESS = "3010172";
	public static final String MQCE_CHECK_FAIL = "3010173";
	public static final String MQCE_CHECK_SUCCESS = "3010174";
	public static final String TAC_CHECK_FAIL = "3010175";
	public static final String TAC_CHECK_SUCCESS = "3010176";
	/**
	 * START_TAC_ERR at 3010177 sits between the TAC and FWR2 pairs, so the FWR2 pair begins at
	 * 3010178 rather than right after the TAC success code.
	 */
	public static final String START_TAC_ERR = "3010177";
	public static final String FWR2_CHECK_FAIL = "3010178";
	public static final String FWR2_CHECK_SUCCESS = "3010179";
	public static final String START_FWR2_ERR = "3010180";
	public static final String HARVESTER_CHECK_STATUS_ERR = "3010181";
	public static final String START_HARVESTER_ERR = "3010182";
	public static final String ERROR_STOPPING_HARVESTER = "3010183";
	public static final String START_LISTENER_ERR = "3010184";
	public static final String STOP_LISTENER_ERR = "3010185";
	public static final String STARTING_FP_ERR = "3010186";
	public static final String STARTING_FOCAL = "3010187";
	public static final String INIT_FOCAL_COMPLITED = "3010188";
	public static final String THE_FOCAL_ALREADY_UP = "3010189";
	public static final String STOPPING_FP_ERR = "3010190";
	public static final String STOPPING_FOCAL = "3010191";
	public static final String START_ALGO_ERR = "3010192";
	public static final String STARTING_API_RETRIEVER_ERR = "3010193";

	/**
	 * The component status codes take 3010194 and 3010195, between the start and stop codes above
	 * and the two remaining check pairs below.
	 */
	public static final String COMPONENT_DISABLED = "3010194";
	public static final String COMPONENT_CHECK_NOT_EXIST = "3010195";

	/**
	 * The connection pool and JVM pairs end this run at 3010199, so the thread codes that follow
	 * open at 3010200.
	 */
	public static final String CONN_POOL_CHECK_FAIL = "3010196";
	public static final String CONN_POOL_CHECK_SUCCESS = "3010197";
	public static final String JVM_CHECK_FAIL = "3010198";
	public static final String JVM_CHECK_SUCCESS = "3010199";

	/**
	 * Thread and check-configuration codes run without a gap from 3010200 to
	 * CREATE_INDICATION_FILE_ERR at 3010209.
	 */
	public static final String INIT_VC_THREAD_ERR = "3010200";
	public static final String RUN_VC_THREAD_ERR = "3010201";
	public static final String SLEEP_VC_THREAD_ERR = "3010202";
	public static final String VC_THREAD_ERR = "3010203";
	public static final String CHECKS_CONF_FILE_NOT_EXISTS = "3010204";
	public static final String CHECKS_CONF_FILE_CORRUPTED = "3010205";
	public static final String INVALID_CHECK_CLASS = "3010206";
	public static final String INVOC_CHECK_CLASS_ERR = "3010207";
	public static final String INIT_CHECKS_ERR = "3010208";
	public static final String CREATE_INDICATION_FILE_ERR = "3010209";

	// data wh
	public static final String INIT_META_DATA = "3010210";
	/**
	 * These codes continue from INIT_META_DATA at 3010210 to LOC_TRN_TABLE_ALREADY_EXISTS at
	 * 3010217.
	 */
	public static final String TRUNC_ERROR = "3010211";
	public static final String FAILD_GET_IS_SRV_PROP = "3010212";
	public static final String FAILD_GET_TAC_SRV_PROP = "3010213";
	public static final String FAILD_READ_JAR_DESC = "3010214";
	public static final String FAILED_CREATE_LOC_TRN_TABLE = "3010215";
	public static final String FAILED_CHECK_IS_EXISTS_LOC_TRN_TABLE = "3010216";
	public static final String LOC_TRN_TABLE_ALREADY_EXISTS = "3010217";

	public static final String SEVERE_TAC_LOAD_CHECK_FAIL = "3010218";
	/**
	 * This pair keeps the failure-plus-one pattern, with SEVERE_TAC_LOAD_CHECK_FAIL at 3010218 and
	 * the success code at 3010219.
	 */
	public static final String SEVERE_TAC_LOAD_CHECK_SUCCESS = "3010219";

	// FWR2

	public static final String FAILED_GET_SDK_SRV_PROP = "3010218";

	/**
	 * Data-file parsing codes run from 3010220 to 3010223. The groups below, separated by blank
	 * lines, continue the same count up to 3010228 without resetting.
	 */
	public static final String ERROR_WHILE_PARSE_DATA_FILE = "3010220";
	public static final String ERROR_IN_DATA_FILE_FORMAT = "3010221";
	public static final String START_PARSING_DATA_FILE = "3010222";
	public static final String FINISH_PARSING_DATA_FILE = "3010223";

	public static final String LOAD_MGR_WRAPPER_WAS_INITIALIZED = "3010224";
	public static final String LOAD_MGR_WRAPPER_WAS_FLUSHED = "3010225";

	public static final String GOT_ELEMENT = "3010226";

	public static final String DELETE_DATA_FILE = "3010227";
	public static final String DELETE_STAMP_FILE = "3010228";

	/**
	 * The FWR2_ prefixed codes run from 3010229 to 3010247 in declaration order; the blank lines
	 * between groups leave the count unbroken.
	 */
	public static final String FWR2_THREAD_ERROR_OCCURED = "3010229";
	public static final String FWR2_CANT_FIND_PROP_FILE = "3010230";
	public static final String FWR2_CANT_READ_FROM_PROP_FILE = "3010231";
	public static final String FWR2_PROP_FILE_MAY_BE_CORRUPTED = "3010232";
	public static final String FWR2_SECTION_NOT_FOUND = "3010233";
	public static final String FWR2_FIELD_NOT_FOUND = "3010234";
	public static final String FWR2_CANT_FIND_HOSTNAME = "3010235";
	public static final String FWR2_CANT_READ_FROM_HOST_FILE = "3010236";
	public static final String FWR2_HOST_FILE_MAY_BE_CORRUPTED = "3010237";
	public static final String FWR2_START_PREPARE_DATA_FILE = "3010238";
	public static final String FWR2_FINISH_PREPARE_DATA_FILE = "3010239";
	public static final String FWR2_ERROR_OCURED_IN_FWR2 = "3010240";
	public static final String FWR2_ERROR_DELETEING_FILE = "3010241";
	public static final String FWR2_ERROR_RENAME_FILE = "3010242";
	public static final String FWR2_ERROR_WHILE_TRYING_TO_GET_LOCATIONS = "3010243";
	public static final String FWR2_ERROR_ILLIGAL_IP_ADDRESS = "3010244";
	public static final String FWR2_ERROR_WHILE_TRYING_TO_GET_SLA = "3010245";
	public static final String FWR2_COULD_NOT_GET_INSTANCES_DATA = "3010246";
	public static final String FWR2_COULD_NOT_GET_DATA_FOR_INSTANCE = "3010247";

	/**
	 * The record-loading codes take 3010248 to 3010254, followed directly by the availability
	 * codes at 3010255 to 3010259.
	 */
	public static final String INVALID_UNICODE = "3010248";
	public static final String ERR_CREATE_STAMP = "3010249";
	public static final String ERR_INIT_LOAD_MGR = "3010250";
	public static final String ERR_ADD_REC = "3010251";
	public static final String ERR_FLUSH_REC = "3010252";
	public static final String ERR_SET_ERROR_BLOCK = "3010253";
	public static final String ERROR_LARGE_FILE = "3010254";

	public static final String AVAILABILITY_PARSE_ERROR = "3010255";
	public static final String AVAILABILITY_DB_ERROR = "3010256";
	public static final String AVAILABILITY_STATUS_ERROR = "3010257";
	public static final String AVAILABILITY_RBD_ERROR = "3010258";
	public static final String AVAILABILITY_RBD_RESP_ERROR = "3010259";

	/**
	 * Each of these two codes is followed by a text partner. Both sentences share the same closing
	 * sentence, joined by + after a first literal that ends in a space.
	 */
	public static final String PROCESS_FILE_FOR_LOAD_ERROR = "3010260";
	public static final String PROCESS_FILE_FOR_LOAD_ERROR_GUI = "Unable to process data file for load. "
			+ "For more information, refer to the Insight log files.";
	public static final String PARSE_FILE_FOR_LOAD_ERROR = "3010261";
	public static final String PARSE_FILE_FOR_LOAD_ERROR_GUI = "Unable to parse data file for load. "
			+ "For more information, refer to the Insight log files.";

	/**
	 * Numbering continues from 3010262 to 3010267 across the blank lines, then skips 3010268 and
	 * 3010269 before ERR_CALC_REC_HASH at 3010270.
	 */
	public static final String FWR2_COULD_NOT_GET_SERVER_INFO = "3010262";
	public static final String CLIENT_IP_LOCATION_NOT_FOUND = "3010263";

	public static final String FWR2_ERROR_IN_TASK_POOL = "3010264";
	public static final String FWR2_INVALID_STEP = "3010265";
	public static final String FWR2_COULD_NOT_GET_STREAMS_DATA = "3010266";

	public static final String FWR2_DICT_FIELD_NOT_FOUND_IN_INPUT = "3010267";

	/**
	 * Record and hash codes run from 3010270 to ERR_FLUSH_FILE at 3010278, and the two parsing
	 * codes below take 3010279 and 3010280.
	 */
	public static final String ERR_CALC_REC_HASH = "3010270";
	public static final String ERR_ADD_FIELD = "3010271";
	public static final String ERR_INIT_RECORD = "3010272";
	public static final String ERR_INIT_RECORD_STORAGE = "3010273";
	public static final String ERR_ADD_RECORD_TO_LB = "3010274";
	public static final String ERR_ADD_RECORD_TO_HASH = "3010275";
	public static final String ERR_SUM_RECORDS = "3010276";
	public static final String ERR_INIT_TBL_HEADER = "3010277";
	public static final String ERR_FLUSH_FILE = "3010278";

	public static final String START_PARSING = "3010279";
	public static final String END_PARSING = "3010280";

	// Insight Algorithms
	public static final String ALGO_END_RUN = "3010290";
	/**
	 * These codes run without gaps from ALGO_END_RUN at 3010290 to ALGO_ERROR_CALLING_CONTROLLER
	 * at 3010311.
	 */
	public static final String ALGO_RUN_FROM_PW = "3010291";
	public static final String ALGO_RUN_FROM_PROMPT = "3010292";
	public static final String ALGO_ERROR_IN_PROCESS = "3010293";
	public static final String ALGO_ERROR_IN_PROCESS_RC = "3010294";
	public static final String ALGO_ZERO_INPUT = "3010295";
	public static final String ALGO_ZERO_PAIRMIT = "3010296";
	public static final String ALGO_ZERO_CORR = "3010297";
	public static final String ERROR_LOADING_MD = "3010298";
	public static final String ERROR_ACCESSING_SITEMAP = "3010299";
	public static final String ERROR_EMPTY_SITEMAP = "3010300";
	public static final String ALGO_ERROR_MISSING_VALUE = "3010301";
	public static final String ALGO_ERROR_INVALID_VALUE = "3010302";
	public static final String ALGO_ERROR_WRITE_RTF = "3010303";
	public static final String ALGO_ERROR_READING_ACTION_IN_PATH = "3010304";
	public static final String ALGO_TIME_RANGE = "3010305";
	public static final String ALGO_ERROR_TIME_RANGE = "3010306";
	public static final String ALGO_ERROR_CREATE_TRANSLATION_TABLE = "3010307";
	public static final String ALGO_ERROR_LOAD_TRANSLATION_TABLE = "3010308";
	public static final String ALGO_ERROR_RETRIEVING_ACTIONS = "3010309";
	public static final String ALGO_ERROR_WRITING_ACTION = "3010310";
	public static final String ALGO_ERROR_LOAD_PATH_IDS = "3010311";
	public static final String ALGO_ERROR_PROC_CONN = "3010312";
	public static final String ALGO_INVALID_APPTIER = "3010313";
	public static final String ALGO_ERROR_PARSING_CONDITION = "3010314";
	public static final String ALGO_ERROR_PARSING_FILTER = "3010315";
	public static final String ALGO_ERROR_READING_CHUNKED = "3010316";
	public static final String ALGO_ERROR_CALLING_CONTROLLER = "3010317";

	/**
	 * A new run starts at 3010320 with INVALID_RECORD_DETAILS and ends at 3010324, just before the
	 * TAC section at 3010325.
	 */
	public static final String INVALID_RECORD_DETAILS = "3010320";
	public static final String INVALID_RECORD = "3010321";
	public static final String INVALID_CAA = "3010322";
	public static final String LOW_FREE_DISK_SPACE = "3010323";
	public static final String LOW_FREE_DISK_SPACE_LOSE_DATA = "3010324";

	// TAC
	public static final String GOT_OLD_TIMESLICE = "3010325";
	public static final String ERROR_WHILE_RUNNING_TAC = "3010326";
	public static final String CANT_WRITE_TSC_FILE = "3010327";
	public static final String ERROR_READ_INPUT_FILE = "3010328";
	public static final String ERROR_RUNNING_TAC_CE = "3010329";
	public static final String ERROR_CREATING_STAMP_FILE = "3010330";
	public static final String ERROR_WRITING_TAC_OUT_FILE = "3010331";
	public static final String INSUFFICIENT_ADDITIONAL_IDS = "3010332";
	public static final String ERROR_READ_ENV_DATA = "3010333";
	public static final String ERROR_STARTING_TAC = "3010334";
	public static final String ERROR_GETTING_ENV_DETAILS = "3010335";
	public static final String ERROR_GETTING_ENV_DETAILS_USING_CACHE = "3010336";
	/**
	 * ERROR_CREATING_ENV_DOCUMENT holds 3010347 although it is declared between 3010336 and
	 * 3010337. In this section, the next free number therefore has to be found from the largest
	 * value, not from the last line; here the largest is ERROR_GETTING_WC_WS_INSTANCES at 3010349.
	 */
	public static final String ERROR_CREATING_ENV_DOCUMENT = "3010347";
	public static final String ERROR_GET_TAC_DATA_USING_CACHE = "3010337";
	public static final String ERROR_GET_TAC_DATA = "3010338";
	public static final String ERROR_PARSE_TAC_DATA = "3010339";
	public static final String ERROR_HASH_CONVERT = "3010340";
	public static final String ERROR_END_OF_RECORD_REACHED = "3010341";
	public static final String INVALID_TAC_ENVIRONMENT = "3010342";
	public static final String ERROR_READING_MEMORY_FILE = "3010343";
	public static final String ERROR_READING_MEMORY_BACKUP_FILE = "3010344";
	public static final String PERSIST_MEMORY_FAILED = "3010345";
	public static final String BACKUP_OF_MEMORY_FILE_FAILED = "3010346";
	public static final String ERROR_TECHNOLOGIES_BREAKDOWN = "3010348";
	public static final String ERROR_GETTING_WC_WS_INSTANCES = "3010349";

	// jconf error codes

	public static final String JCONF_HOST_MISSING = "3010350";
	/**
	 * jconf codes run in order from JCONF_HOST_MISSING at 3010350 to JCONF_INVALID_XML_PORT_FORMAT
	 * at 3010369.
	 */
	public static final String JCONF_READ_HOST_NAME = "3010351";
	public static final String JCONF_PULL_FILE_FAILED = "3010352";
	public static final String JCONF_RETRIEVE_FILTERING_FAILED = "3010353";
	public static final String JCONF_GENERAL_ERROR = "3010354";
	public static final String JCONF_ERROR_GET_INSTANCE_TAC_CONF = "3010355";
	public static final String JCONF_CREATE_CONF_SUCCESS = "3010356";
	public static final String JCONF_NO_HOSTS_FOUND = "3010357";
	public static final String JCONF_XML_ELEMENT_CHILD_MISSING = "3010358";
	public static final String JCONF_INSTANCES_MISSING = "3010359";
	public static final String JCONF_OA_OR_INSTANCE_MISSING = "3010360";
	public static final String JCONF_SPLIT_HOST_NAME = "3010361";
	public static final String JCONF_WRONG_NUM_OF_ARGUMENTS = "3010362";
	public static final String JCONF_CANNOT_DELETE_FILE = "3010363";
	public static final String JCONF_CANNOT_RENAME_FILE = "3010364";
	public static final String JCONF_CANNOT_SAVE_CONF_FILES = "3010365";
	public static final String JCONF_CANNOT_COMPARE_CONF_FILES = "3010366";
	public static final String JCONF_PULL_NO_CHANGE_FAILED = "3010367";
	public static final String JCONF_FROM_IS_BIGGER_THEN_TO = "3010368";
	public static final String JCONF_INVALID_XML_PORT_FORMAT = "3010369";

	// TAC Debug codes
	public static final String TAC_DBG_GENERAL_ERROR = "3010401";
	/**
	 * TAC debug codes run from 3010401 to 3010408, above the values 3010390 to 3010393 that are
	 * declared after them.
	 */
	public static final String TAC_DBG_STATUS_ERROR = "3010402";
	public static final String TAC_DBG_SET_DBG_ERROR = "3010403";
	public static final String TAC_DBG_GET_INCE = "3010404";
	public static final String TAC_DBG_COMM_ERROR = "3010405";
	public static final String TAC_DBG_SET_INCE = "3010406";
	public static final String TAC_DBG_SET_INCES = "3010407";
	public static final String TAC_DBG_REQUEST = "3010408";

	/**
	 * DEL_INVALID_FILE and the next two fields take 3010390 to 3010392, lower than the debug codes
	 * just above, and GROUPING_FAILED takes 3010393, so value order and declaration order part
	 * here.
	 */
	public static final String DEL_INVALID_FILE = "3010390";
	public static final String ERR_DEL_INVALID_FILES = "3010391";
	public static final String ERROR_CREATING_DIR = "3010392";

	// Grouping
	public static final String GROUPING_FAILED = "3010393";
	
	// Plugin info/errors
	public static final String PLUGIN_SUCCESS_INFO = "3010430";
	/**
	 * Plugin codes take 3010430 to 3010432, and the PW parameter codes below take 3010450 to
	 * 3010455.
	 */
	public static final String PLUGOUT_SUCCESS_INFO = "3010431";
	public static final String PLUGIN_INTERNAL_ERR = "3010432";
	
	// PW parameters
	public static final String PW_PARAM_INVALID_SCHEDULE_EVENT_ID = "3010450";
	public static final String PW_PARAM_MUTIPLE_TECHS = "3010451";
	public static final String PW_PARAM_QUERY_TECH_ERROR = "3010452";
	public static final String PW_PARAM_QUERY_SERVERS_ERROR = "3010453";
	public static final String PW_PARAM_NOTIFIER_ADD_REQUEST_ERROR = "3010454";
	public static final String PW_PARAM_NOTIFIER_SEND_REQUEST_ERROR = "3010455";

	// SmartLink
	public static final String SMARTLINK_FILE_ERROR = "3010470";
	/**
	 * Values in this section are not declared in numeric order.
	 * SMARTLINK_LINE_IN_FILE_ERROR_NO_DETAILS is 3010487 though it sits beside 3010471, and the
	 * block as a whole spans 3010469 to 3010531, so a new number here has to be checked against
	 * the whole class.
	 */
	public static final String SMARTLINK_LINE_IN_FILE_ERROR = "3010471";
	public static final String SMARTLINK_LINE_IN_FILE_ERROR_NO_DETAILS = "3010487";
	public static final String SMARTLINK_TREE_CALCULATION_ERROR = "3010472";
	public static final String STC_STARTING_ERROR = "3010473";
	public static final String ERROR_WHILE_RUNNING_SMARTLINK = "3010474";
	public static final String STC_ERROR_ON_LOAD_BUILDER = "3010475";
	public static final String STC_ERROR_ON_TREE_NODE = "3010476";
	public static final String STC_ERROR_ON_TREE_RESPONSE = "3010477";
	public static final String STC_ERROR_ON_DELETE_FILE_MANAGER = "3010478";
	public static final String STC_DELETE_LONE_FILE = "3010479";
	public static final String STC_NO_ROOT_ID_FOUND = "3010480";
	public static final String STC_ERROR_ON_DELETE_FILES = "3010481";
	/**
	 * STS_LOAD_ERROR (3010517) and STS_OPEN_ERROR (3010531) are declared in this section but fall
	 * between values of the STC - STS section below, such as 3010516 and 3010518.
	 */
	public static final String STS_LOAD_ERROR = "3010517";
	public static final String STS_OPEN_ERROR = "3010531";
	public static final String STC_SMARTLINK_TREE_MISSING_NODE = "3010483";
	/**
	 * Three variants of the missing-node message each have their own code, 3010483, 3010488 and
	 * 3010489, so each must be referenced by its exact field.
	 */
	public static final String STC_SMARTLINK_TREE_MISSING_NODE_ERR = "3010488";
	public static final String STC_SMARTLINK_TREE_MISSING_NODE_REMOVE_SUB_TREE = "3010489";
	public static final String STC_SMARTLINK_TREE_ERROR_FINDING_PARENT_NODE = "3010469";

	// STC - STS
	public static final String STC_STS_CONSOLIDATION_LAYER = "3010510";
	/**
	 * This section mixes runs. Most lines take 3010510 to 3010529, with 3010517 held in the
	 * section above; the rest take 3010580, 3010484 to 3010486, 3010530, 3010532 and 3010548.
	 * Neighbouring lines here therefore do not imply neighbouring values.
	 */
	public static final String STC_STS_CONSOLIDATION_MANAGE_CORR = "3010511";
	public static final String STC_STS_SINGELTON_UPDATE_ERROR = "3010512";
	public static final String STC_STS_SINGELTON_WRITE_SSA_ERROR = "3010513";
	public static final String STC_STS_SINGELTON_WRITE_BACKUP_FILE_ERROR = "3010514";
	public static final String STC_STS_SINGELTON_READ_BACKUP_FILE_ERROR = "3010515";
	public static final String STC_STS_ERROR_READ_REGISTRY = "3010516";
	public static final String ERROR_DELETING_FILES = "3010518";
	public static final String STC_STS_NO_SUCH_INSTANCE = "3010519";
	public static final String STC_STS_ERROR_SLICE_SIZES_ARE_DIFFERENT = "3010520";
	public static final String STC_STS_ERROR_FILE_NAME_WITHOUT_SLICE_SIZE = "3010521";
	public static final String STC_STS_PARSE_FILE_NAME_EXCEPTION = "3010522";
	public static final String STC_STS_SLICE_SIZE_INCONSIST = "3010523";
	public static final String STC_STS_GET_SLICE_SIZE_EXCEPTION = "3010524";
	public static final String STC_STS_ERROR_ADD_FILE_TO_MAP = "3010525";
	public static final String STC_STS_ERROR_INSTANCE_NOT_EXIST = "3010526";
	public static final String STC_STS_INST_ENTER_BLACK_LIST = "3010527";
	public static final String STC_STS_INST_REMOVE_FROM_BLACK_LIST = "3010528";
	public static final String STC_STS_ALL_INST_IN_BLACK_LIST = "3010529";
	public static final String STC_STS_MORE_FILES_THAN_INSTANCES = "3010580";	
	public static final String STC_TAC_CONNECTED_ENV_MISSING_DATA = "3010484";
	public static final String STC_TAC_CONNECTED_ENV_USER_PERMISSION = "3010485";
	public static final String STC_TAC_CONNECTED_ENV_CONFIG_ISSUE = "3010486";
	public static final String STC_STS_ENV_IS_NOT_UPGRADED_CORRECTLY = "3010530";
	public static final String STC_INSTANCE_NOT_IN_ENV = "3010532";
	public static final String STC_NOT_ENOUGH_MEM = "3010548";
	
	/**
	 * TPM_VIEWS codes take 3010500 and 3010501, and the precorrelation codes below start at
	 * 3010503.
	 */
	public static final String TPM_VIEWS_ERROR_RETRIEVING_DATA = "3010500";
	public static final String TPM_VIEWS_ERROR_UPDATING_ENV_IDS_AFTER_ATTACH = "3010501";
	
	/**
	 * The precorrelation and configuration codes take 3010503 and 3010505 to 3010509, then
	 * continue at 3010560 to 3010572 further down; 3010504 is not assigned in this class.
	 */
	public static final String PRECORRELATE_SEQ_NODE_INSERT_ERR = "3010503";
	public static final String PRECORRELATE_SEQ_NODE_INSERT_ERR_ROOT_NOT_FOUND = "3010505";
	public static final String PRECORRELATE_ROOT_ID_EXTRACT_ERR = "3010506";
	public static final String PRECORRELATE_ADD_ROOT_ERR = "3010507";
	public static final String PRECORRELATE_ADD_NODE_ERR = "3010508";
	public static final String PRECORRELATE_COULDNT_ADD_NODE_ERR = "3010509";
	public static final String STC_INSTANCE_CONFIG_ERR = "3010560";
	public static final String STC_SKIP_CORRELATION_ENV_CONFIG_ERR = "3010561";
	public static final String PRECORRELATE_MERGE_SEQUENCE_TREES_ERR = "3010562";
	public static final String PRECORRELATE_ADD_ROOT_INVALID_ROOT_ID_INSERT_ERR = "3010563";
	public static final String PRECORRELATE_ADD_NODE_INVALID_ROOT_ID_INSERT_ERR = "3010564";
	public static final String PRECORRELATE_TREE_NOT_FOUND_ERROR = "3010565";
	public static final String PRECORRELATE_ROOT_NODE_INSERT_ERR = "3010566";
	public static final String PRECORRELATE_ADD_NODE_TO_AGGREGATED_ERR_TOO_MANY_SEQ_ID = "3010567";
	public static final String PRECORRELATE_MERGE_AGGREGATED_NO_TREE_ERR = "3010568";
	public static final String PRECORRELATE_ADD_SEQ_NODE_TO_AGGREGATED_TREE_FAILED = "3010569";
	public static final String PRECORRELATE_ADD_SEQ_NODE_TO_AGGREGATED_TREE_FAILED_EXTRA_DATA_FINE = "3010570";
	public static final String INVALID_PARALLEL_FACTOR_VALUE_FOR_NODE = "3010571";
	public static final String CORRELATION_PERFORM_ENV_TOP_N = "3010572";
	
	// Alerts
	public static final String ALERTS_FAILED_ERROR = "3010600";
	
	/**
	 * Alert codes take 3010600 and 3010601, and the grouping message codes below take 3010650 and
	 * 3010651.
	 */
	public static final String FAILED_GET_ENV_IDS_FOR_ALERTS_SETTINGS = "3010601";
	
	//GROUPING
	public static final String GROUPING_FAILED_TO_SEND_MESSAGE = "3010650";
	public static final String GROUPING_ERROR_SENDING_MESSAGE = "3010651";
	
	/** 
	* Occurred when unable to establish a connection.
	*/
	public static final String FAILED_ESTABLISH_CONNECTION_ERROR = "3010700";
	
	/**
	* Occurred in case of lost/closed connection.
	*/
	public static final String LOST_CONNECTION_ERROR = "3010701";
	
	/**
	 * Occurred in case mandatory parameters are missing.
	 */
	public static final String MISSING_MANDATORY_PARAM_ERROR = "3010702";
	
	/**
	 * Occurred in case no perf counters were found.
	 */
	public static final String NO_PERF_COUNTERS_ERROR = "3010703";
	
	/**
	 * Sits in the 3010700 run, between the documented connection and counter codes and the
	 * documented ORPHAN_VM_INFO at 3010705, and is the only field in that run without a Javadoc
	 * comment.
	 */
	public static final String FAILED_RETRIEVE_INSTANCE_BY_ID_ERROR = "3010704";
	    
	/**
	* An orphan VM was found.
	*/
	public static final String ORPHAN_VM_INFO = "3010705";
	
}
