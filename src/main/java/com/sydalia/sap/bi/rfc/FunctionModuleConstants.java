/*
 * Holds the exact text names used to talk to SAP over RFC (function module names, table, structure
 * and field names used as parameter keys) and fixed values such as process type and state codes.
 * Callers such as ChainChangeAttributes and ErrorMessageFormatter pass these strings to connect,
 * send_parm and table_to_record_set, so each value must match its name on the SAP side character
 * for character. Two static helpers turn a process type into a job type string and a one-letter
 * process state into a success, error or unknown status.
 */
package com.sydalia.sap.bi.rfc;

/**
 * Constants of names used to communicate with SAP.
 * These names are function module names, function module parameters, structures and tables.
 */
public final class FunctionModuleConstants {

	/**
	 * Function module names, given to connect before any parameter is sent; ChainChangeAttributes
	 * connects with BAPI_GET_CHAIN and ErrorMessageFormatter with BAPI_MESSAGE_GET_DETAIL.
	 */
	public static final String BAPI_GET_CHAIN = "RSPC_GET_CHAIN";
	public static final String BAPI_CHAIN_GET_PROCESSES = "RSPC_API_CHAIN_GET_PROCESSES";
	public static final String BAPI_CHAIN_GET_RUNS = "RSPC_API_CHAIN_GET_RUNS";
	public static final String BAPI_CHAIN_GET_STATUS = "RSPC_API_CHAIN_GET_STATUS";
	public static final String BAPI_PROCESS_GET_INFO = "RSPC_API_PROCESS_GET_INFO";
	public static final String BAPI_PROCESS_GET_LOG = "RSPC_API_PROCESS_GET_LOG";
	public static final String BAPI_IPAK_GET_DETAILS = "BAPI_IPAK_GETDETAIL";
	public static final String BAPI_DTP_GET_METADATA = "/PRECISE/DTP_METADATA_GET";
	public static final String BAPI_REQUEST_GET_STATUS = "RSSM_GET_REQUEST_STATUS";
	public static final String BAPI_REQUEST_GET_ATTRIBUTES = "RSSM_GET_REQUEST_ATTRIBUTES";
	public static final String BAPI_SYSTEM_MT_GETALERTDATA = "BAPI_SYSTEM_MT_GETALERTDATA";
	public static final String BAPI_CUBE_GET_TABLES = "/PRECISE/GET_CUBE_TABLES";
	public static final String BAPI_READ_TABLE = "RFC_READ_TABLE";
	public static final String BAPI_GET_SYSTEM_INFO = "RFC_GET_SYSTEM_INFO";
	public static final String BAPI_READ_JOBLOG = "BAPI_XBP_JOB_JOBLOG_READ";
	public static final String BAPI_JOB_SELECT = "BAPI_XBP_JOB_SELECT";
	public static final String BAPI_XMI_LOGON = "BAPI_XMI_LOGON";
	public static final String BAPI_XMI_LOGOFF = "BAPI_XMI_LOGOFF";
	public static final String BAPI_SYSTEM_MON_GETLIST = "BAPI_SYSTEM_MON_GETLIST";
	public static final String BAPI_SYSTEM_MON_GETTREE = "BAPI_SYSTEM_MON_GETTREE";
	public static final String BAPI_SRC_SYSTEM_LIST = "BAPI_SRCSYSTEM_GETLIST";
	public static final String BAPI_MESSAGE_GET_DETAIL = "BAPI_MESSAGE_GETDETAIL";
	
	/**
	 * Table parameter names. ChainChangeAttributes reads TABLE_CHAIN_ATTRIBUTES through
	 * table_to_record_set with the columns FIELD_TIMESTAMP_NAME, FIELD_TIMESTAMP and
	 * FIELD_CREATED, then reads them back by index 0, 1 and 2, so the column order passed there
	 * decides which value each getter returns.
	 */
	public static final String TABLE_PROCESS_LIST = "E_T_PROCESSLIST";
	public static final String TABLE_CHAIN_ATTRIBUTES = "E_T_CHAINATTR";
	public static final String TABLE_CHAIN_TEXT = "E_T_CHAINT";
	public static final String TABLE_CUBE_TABLES = "CUBE_TABLES";
	public static final String TABLE_OPTIONS = "OPTIONS";
	public static final String TABLE_FIELDS = "FIELDS";
	public static final String TABLE_DATA = "DATA";
	public static final String TABLE_PC_RUNS = "E_T_LOGS";
	public static final String TABLE_TEXT = "E_T_TEXT";
	public static final String TABLE_MESSAGE = "E_T_MSGTAB";
	public static final String TABLE_JOB_PROTOCOL_NEW = "JOB_PROTOCOL_NEW";
	public static final String TABLE_REQUEST_ATTRIBUTES = "E_S_REQUEST_ATTRIBUTES";
	public static final String TABLE_SELECTED_JOBS = "SELECTED_JOBS";
	public static final String TABLE_MONITORS = "MONITOR_NAMES";
	public static final String TABLE_TREE_NODES = "TREE_NODES";
	public static final String TABLE_SRC_SYSTEMS_LIST = "SOURCESYSTEMLIST";
	public static final String TABLE_PROCESS_LOG = "E_T_PROCESS_LOG";
	public static final String TABLE_ALERT_DATA = "ALERT_DATA";

	/**
	 * Structure names, for parameters that carry one record rather than rows of a table.
	 */
	public static final String STRUCT_DETAILS = "DETAILS";
	public static final String STRUCT_SYSTEM_INFO = "RFCSI_EXPORT";
	public static final String STRUCT_RETURN = "RETURN";
	public static final String STRUCT_JOB_SELECT_PARAM = "JOB_SELECT_PARAM";
	public static final String STRUCT_DTP_DETAILS = "DTP_DETAILS";

	/**
	 * Field names serve both as import parameter names for send_parm and as column names inside
	 * tables and structures. Near-duplicates such as FIELD_LOGID and FIELD_LOG_ID, or FIELD_TYPE
	 * and FIELD_I_TYPE, are different texts and are not interchangeable; each must be used where
	 * its exact spelling is expected.
	 */
	public static final String FIELD_CHAIN 					= "I_CHAIN";
	public static final String FIELD_CHAIN_ID 				= "CHAIN_ID";
	public static final String FIELD_LOGID 					= "I_LOGID";
	public static final String FIELD_LOG_ID 				= "LOG_ID";
	public static final String FIELD_REQUEST 				= "I_REQUEST";
	public static final String FIELD_DATE 					= "I_DATE";
	public static final String FIELD_DATUM 					= "DATUM";
	public static final String FIELD_TIME 					= "ZEIT";
	public static final String FIELD_TYPE 					= "TYPE";
	public static final String FIELD_I_TYPE 				= "I_TYPE";
	public static final String FIELD_VARIANT 				= "VARIANTE";
	public static final String FIELD_I_VARIANT 				= "I_VARIANT";
	public static final String FIELD_INSTANCE 				= "INSTANCE";
	public static final String FIELD_I_INSTANCE 			= "I_INSTANCE";
	public static final String FIELD_STATE 					= "STATE";
	public static final String FIELD_ACTUAL_STATE 			= "ACTUAL_STATE";
	public static final String FIELD_STATUS 				= "ANALYZED_STATUS";
	public static final String FIELD_START_TIME_STAMP 		= "STARTTIMESTAMP";
	public static final String FIELD_END_TIME_STAMP 		= "ENDTIMESTAMP";
	public static final String FIELD_INFO_PACKAGE 			= "INFOPACKAGE";
	public static final String FIELD_DTP_NAME 				= "DTP_ID";
	public static final String FIELD_LOGICAL_SYSTEM 		= "LOGSYS";
	public static final String FIELD_SOURCE_SYSTEM 			= "SOURCESYSTEM";
	public static final String FIELD_INFO_CUBE 				= "INFOCUBE";
	public static final String FIELD_TABLE_NAME 			= "TABLE_NAME";
	public static final String FIELD_TABLE_TYPE 			= "TABLE_TYPE";
	public static final String FIELD_QUERY_TABLE 			= "QUERY_TABLE";
	public static final String FIELD_DELIMITER 				= "DELIMITER";
	public static final String FIELD_TEXT 					= "TEXT";
	public static final String FIELD_TEXT_LONG 				= "TXTLG";
	public static final String FIELD_TEXTLONG 				= "TEXTLONG";
	public static final String FIELD_FIELD_NAME 			= "FIELDNAME";
	public static final String FIELD_WA 					= "WA";
	public static final String FIELD_DESTINATION 			= "DESTINATION";
	public static final String FIELD_SYSTEM_ID 				= "RFCSYSID";
	public static final String FIELD_ERROR_MESSAGE 			= "E_MESSAGE";
	/**
	 * Read back by ErrorMessageFormatter.getErrorMessage through get_string after execute has run.
	 */
	public static final String FIELD_MESSAGE 				= "MESSAGE";
	public static final String FIELD_LINE 					= "LINE";
	public static final String FIELD_JOBNAME 				= "JOBNAME";
	public static final String FIELD_JOBCOUNT 				= "JOBCOUNT";
	public static final String FIELD_JOB_COUNT 				= "JOB_COUNT";
	public static final String FIELD_USERNAME 				= "USERNAME";
	public static final String FIELD_EXTERNAL_USER_NAME		= "EXTERNAL_USER_NAME";
	public static final String FIELD_PROT_NEW 				= "PROT_NEW";
	public static final String FIELD_ENTER_DATE 			= "ENTERDATE";
	public static final String FIELD_ENTER_TIME 			= "ENTERTIME";
	public static final String FIELD_MSG_TYPE 				= "MSGTYPE";
	public static final String FIELD_MSG_TY 				= "MSGTY";
	public static final String FIELD_MSG_ID 				= "MSGID";
	public static final String FIELD_MSG_NO 				= "MSGNO";
	public static final String FIELD_MSG_VAR1 				= "MSGV1";
	public static final String FIELD_MSG_VAR2 				= "MSGV2";
	public static final String FIELD_MSG_VAR3 				= "MSGV3";
	public static final String FIELD_MSG_VAR4 				= "MSGV4";
	public static final String FIELD_XMI_EXTCOMPANY 		= "EXTCOMPANY";
	public static final String FIELD_XMI_EXTPRODUCT 		= "EXTPRODUCT";
	public static final String FIELD_XMI_INTERFACE 			= "INTERFACE";
	public static final String FIELD_XMI_VERSION 			= "VERSION";
	public static final String FIELD_DATA_SOURCE 			= "DATASOURCE";
	public static final String FIELD_INFO_SOURCE 			= "INFOSOURCE";
	public static final String FIELD_DATA_TARGETS 			= "DATATARGETS";
	public static final String FIELD_MONITOR_NAME 			= "MONI_NAME";
	public static final String FIELD_MONITOR_SET 			= "MS_NAME";
	public static final String FIELD_SYSTEM_TYPE 			= "SYSTEMTYPE";
	/**
	 * ChainChangeAttributes sends the value "A" under this name together with the chain name in
	 * FIELD_CHAIN.
	 */
	public static final String FIELD_OBJECT_VERSION 		= "I_OBJVERS";
	public static final String FIELD_APPLICATION_NAME 		= "APPLNM";	
	public static final String FIELD_WITHOUT_DIALOG 		= "I_WITHOUT_DIALOG";
	/**
	 * The four import parameters ErrorMessageFormatter always sends. It sends the language
	 * upper-cased, or "E" when the connection has none, and always sends "ASC" as the text format.
	 */
	public static final String FIELD_NUMBER					= "NUMBER";
	public static final String FIELD_ID						= "ID";
	public static final String FIELD_LANGUAGE 				= "LANGUAGE";
	public static final String FIELD_TEXT_FORMAT 			= "TEXTFORMAT";
	public static final String FIELD_SRC 					= "SRC";
	public static final String FIELD_TGT 					= "TGT";
	/**
	 * These three columns are read by ChainChangeAttributes, which parses the two timestamp values
	 * as yyyyMMddHHmmss in GMT, for example "20240101120000" becomes noon GMT on that day, and
	 * returns null when the text starts with a space or fails to parse.
	 */
	public static final String FIELD_CREATED 				= "CREATED";
	public static final String FIELD_TIMESTAMP_NAME 		= "TSTPNM";
	public static final String FIELD_TIMESTAMP 				= "TIMESTMP";

	/**
	 * Fixed values compared with or sent as data, not parameter names. The process type codes
	 * below are the type texts found in a chain's process list.
	 */
	public static final String VAL_TABLE_DDIC_TABLES_LIST = "DD02L";
	public static final String VAL_PROCESS_TYPE_START = "TRIGGER";
	public static final String VAL_PROCESS_TYPE_LOADING = "LOADING";
	public static final String VAL_PROCESS_TYPE_DTP = "DTP_LOAD";
	public static final String VAL_PROCESS_TYPE_INDEX = "INDEX";
	public static final String VAL_PROCESS_TYPE_DROP_INDEX = "DROPINDEX";
	public static final String VAL_PROCESS_TYPE_AND = "AND";
	public static final String VAL_PROCESS_TYPE_OR = "OR";
	public static final String VAL_PROCESS_TYPE_EXOR = "EXOR";
	public static final String VAL_PROCESS_TYPE_ABAP = "ABAP";
	public static final String VAL_PROCESS_TYPE_COMMAND = "COMMAND";
	public static final String VAL_PROCESS_TYPE_ODS_PROCESS = "ODSPROCESS";
	public static final String VAL_PROCESS_TYPE_ODS_ACTIVAT = "ODSACTIVAT";
	public static final String VAL_PROCESS_TYPE_PSA_PROCESS = "PSAPROCESS";
	public static final String VAL_PROCESS_TYPE_PSA_DELETE = "PSADELETE";
	public static final String VAL_PROCESS_TYPE_DROP_CUBE = "DROPCUBE";
	public static final String VAL_PROCESS_TYPE_DB_STATISTICS = "DBSTAT";
	public static final String VAL_PROCESS_TYPE_ATTRIB_CHANGE = "ATTRIBCHAN";
	public static final String VAL_PROCESS_TYPE_DATA_CHANGE = "DATACHANGE";
	public static final String VAL_PROCESS_TYPE_ROLL_UP = "ROLLUP";
	public static final String VAL_PROCESS_TYPE_CHAIN = "CHAIN";

	/**
	 * One-letter process state codes. processStateToStatus maps only G, F and J to success and
	 * only R and X to error; A, P, S, Q, Y and any code not listed here all map to unknown.
	 */
	public static final String VAL_PROCESS_STATE_GREEN = "G";
	public static final String VAL_PROCESS_STATE_FINISHED = "F";
	public static final String VAL_PROCESS_STATE_RED = "R";
	public static final String VAL_PROCESS_STATE_ACTIVE = "A";
	public static final String VAL_PROCESS_STATE_TERMINATED = "X";
	public static final String VAL_PROCESS_STATE_SCHEDULED = "P";
	public static final String VAL_PROCESS_STATE_SKIPPED_AT_RESTART = "S";
	public static final String VAL_PROCESS_STATE_RELEASED = "Q";
	public static final String VAL_PROCESS_STATE_READY = "Y";
	public static final String VAL_PROCESS_STATE_FOLLOW_ON_JOB_MISSING = "J";

	/**
	 * The three status texts processStateToStatus can return; nothing else is ever returned by it.
	 */
	public static final String VAL_PROCESS_STATUS_SUCCESS = "success";
	public static final String VAL_PROCESS_STATUS_ERROR = "error";
	public static final String VAL_PROCESS_STATUS_UNKNOWN = "unknown";

	public static final String VAL_NO_REQUEST_CREATED = "DUMMY_NO_REQ_CREATED";
	
	/**
	 * Values paired by name with the FIELD_XMI_* parameters; the XBP and XAL interfaces each have
	 * their own interface and version value.
	 */
	public static final String VAL_XMI_EXTCOMPANY = "PRECISE SOFTWARE";
	public static final String VAL_XMI_EXTPRODUCT = "PRECISE FOR SAP";
	public static final String VAL_XMI_XBP_INTERFACE = "XBP";
	public static final String VAL_XMI_XAL_INTERFACE = "XAL";
	public static final String VAL_XMI_XBP_VERSION = "2.0";
	public static final String VAL_XMI_XAL_VERSION = "1.0";

	/**
	 * Converts SAP process types to BI Job types
	 *
	 * @param processType Process type received from a SAP process chain
	 * @return The BI Job type
	 */
	static public String proceesTypeToBIJob(String processType) {
		// Plain concatenation with no check of the input, so "DTP_LOAD" becomes
		// "BI_PROCESS_DTP_LOAD" and a null type yields "BI_PROCESS_null" by Java string
		// concatenation rules.
		return "BI_PROCESS_" + processType;
	}

	/**
	 * Converts SAP process state to a description: success / error / unknown
	 * @param state Process state as returned from a SAP process chain
	 * @return "success", "error" or "unknown"
	 */
	static public String processStateToStatus(String state) {
		// Comparisons ignore case, so "g" and "G" both give success. The success codes are tested
		// before the error codes; the two sets do not overlap, so the order does not change any
		// result. The state must not be null because equalsIgnoreCase is called on it, and an
		// empty string matches none of the codes and falls through to unknown.
		if (state.equalsIgnoreCase(FunctionModuleConstants.VAL_PROCESS_STATE_GREEN) || state.equalsIgnoreCase(FunctionModuleConstants.VAL_PROCESS_STATE_FINISHED) || state.equalsIgnoreCase(FunctionModuleConstants.VAL_PROCESS_STATE_FOLLOW_ON_JOB_MISSING)) {
			return FunctionModuleConstants.VAL_PROCESS_STATUS_SUCCESS;
		} else if (state.equalsIgnoreCase(FunctionModuleConstants.VAL_PROCESS_STATE_RED) || state.equalsIgnoreCase(FunctionModuleConstants.VAL_PROCESS_STATE_TERMINATED)) {
			return FunctionModuleConstants.VAL_PROCESS_STATUS_ERROR;
		}

		// Reached for every other input, including the known codes A, P, S, Q and Y, unlisted
		// codes and longer strings such as "GR".
		return FunctionModuleConstants.VAL_PROCESS_STATUS_UNKNOWN;
	}

	/**
	 * Converts SAP process state to a description: success / error / unknown
	 * @param state Process state as returned from a SAP process chain
	 * @return "success", "error" or "unknown"
	 */
	static public String processStateToStatus(char state) {
		// Wraps the char as a one-character string so both overloads share a single mapping; for
		// example 'r' becomes "r", which matches VAL_PROCESS_STATE_RED ignoring case and returns
		// "error".
		return processStateToStatus(String.valueOf(state));
	}
}
