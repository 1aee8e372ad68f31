/*
 * Holds shared constants: text formats for progress responses and remote record encoding, filter
 * weights, record states, file-name placeholders, verify results, control command names and socket
 * type codes. It also holds two values computed from system properties when the class loads.
 */
package com.sydalia.end2end.shared;

import com.sydalia.shared.util.string.EnhancedString;

public class E2EConstants {
	
	/**
	 * The platform line separator, read once at class load. It is not final, so it can be
	 * reassigned.
	 */
	public static String NEW_LINE_STR = System.getProperty("line.separator");
	/**
	 * Built from the separator at load time, so reassigning NEW_LINE_STR later does not change it.
	 */
	public static final String RESPONSE_PROGRESS_OK = "+PROGRESS" + NEW_LINE_STR + "+100 100";
	public static final String CONNECTION_POOL_PW = "pw";
	/**
	 * A one-character string holding a single backslash.
	 */
	public final static String REG_SEPARATOR = String.valueOf("\\".charAt(0));	
	/**
	 * True when the lowercased os.name property contains "win".
	 */
	public static boolean IS_OS_WINDOWS = EnhancedString.lower(System.getProperty("os.name")).indexOf("win") != -1;	
	
	/**
	 * Weights rise from 0 (none) to 3 (high), and the default is medium, 2.
	 */
	public static final int FILTER_WEIGHT_NONE = 0;
	public static final int FILTER_WEIGHT_LOW = 1;
	public static final int FILTER_WEIGHT_MEDIUM = 2;
	public static final int FILTER_WEIGHT_HIGH = 3;
	public static final int FILTER_WEIGHT_DEFAULT = FILTER_WEIGHT_MEDIUM;
	public static final String FILTERING_IDENTIFIER_ALL = "all";
	public static final String FILTERING_IDENTIFIER_VAL_I3OTHER = "_I3OTHER_";
	
	public static final double FILTERING_MIN_EXECUTIONS = 1.2;
	
	public static final String DATA_FILE_POSTFIX = "xml";
	public static final String STAMP_FILE_POSTFIX = "xok";	
	
	/**
	 * The states are consecutive: raw is 0, processed is 1 and summed is 2.
	 */
	public static final int RECORD_STATE_RAW = 0;
	public static final int RECORD_STATE_PROCESSED = RECORD_STATE_RAW + 1;
	public static final int RECORD_STATE_SUMMED = RECORD_STATE_PROCESSED + 1;
	
	public static final String FILE_NAME_FORMAT_TIME = "(time)";
	public static final String FILE_NAME_FORMAT_HOST = "(host)";
	public static final String FILE_NAME_FORMAT_INSTANCE_ID = "(instance-id)";
	
	public static final String VERIFY_RESULT_OK = "ok";
	public static final String VERIFY_RESULT_ERROR = "error";
	public static final String VERIFY_RESULT_WARNING = "warning";
	
	//control commands
	public static final String CONTROL_COMMAND_REFRESH = "refresh";
	public static final String CONTROL_COMMAND_VERSION = "version";
	public static final String CONTROL_COMMAND_STOP = "stop";
	public static final String CONTROL_COMMAND_STATS = "stats";
	public static final String CONTROL_COMMAND_VERIFY = "verify";
	public static final String CONTROL_CMD_ERROR_PREFIX = "cmdError:";
	
	public static final long STS_TIMESLICE_PERIOD = 30000;

	/**
	 * Distinct delimiters for fields, columns and records in remote text, plus a placeholder
	 * token.
	 */
	public static final String REMOTE_FIELD_DELIMITER = "fff@fff";
	public static final String REMOTE_COLUMN_DELIMITER = "ccc@ccc";
	public static final String REMOTE_RECORD_DELIMITER = "rrr@rrr";
	public static final String REMOTE_IID_PLACEHOLDER = "iid@iid";
	
	/**
	 * Integer codes for socket types: TCP is 0 and UDP is 1.
	 */
	public static class SocketTypes {
		public static final int TCP = 0; 
		public static final int UDP = 1;
	}
}
