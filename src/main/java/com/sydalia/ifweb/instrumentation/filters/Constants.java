package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Shared.BaseConstants;

/**
 * Contains all <b>constants</b> used by the instrumentation filter runtime.
 *
 */
public class Constants extends BaseConstants {

	/**
	 * Platform line separator, read once at class load; HTML built with it uses the server's line
	 * endings.
	 */
	public static final String NEW_LINE_STR = System.getProperty("line.separator"); //$NON-NLS-1$

	/** The instrumentation filter name. */
	public static final String FILTER_NAMMING = "Precise I4web Instrumentation Filter"; //$NON-NLS-1$
	/** Prefix for messages written to the standard output. */
	public static final String FILTER_STDOUT_PREFIX = "[" + FILTER_NAMMING + "]: "; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Request attribute that can be used to mark that the I4web instrumentation filter was already called in this request
	 * (to support nested calls).
	 */
	public static final String PSSFILTER_ATTRIB_FLAG = "J2EEINSTRFILTER_NESTED"; //$NON-NLS-1$

	// Instance variables
	/** The name of the variable that contains the name of the J2EE/web server instance. */
	public static final String INSTANCE_NAME_VAR = "PssInstanceName"; //$NON-NLS-1$
	/** The name of the variable that contains the root directory of the I3 installation (on this specific machine) */
	public static final String I3ROOT_VAR = "PssI3Root"; //$NON-NLS-1$
	/** The name of the variable that contains the id of the J2EE/web server instance. */
	public static final String INSTANCE_ID_VAR = "PssInstanceID"; //$NON-NLS-1$

	/** Instrumentation method: no parsing. */
	public static final int INSTR_METHOD_NO_PARSING = 0;
	/** Instrumentation method: parsing. */
	public static final int INSTR_METHOD_PARSING = 1;

	/** Stream instrumenter instruction. Force accumulation. */
	public static final int INSTR_STREAM_METHOD_FORCE_ACCUMULATION = 2;
	/** Stream instrumenter instruction. */
	public static final int INSTR_STREAM_METHOD_ON_THE_FLY_IF_POSSIBLE = 1;
	/** Stream instrumenter instruction. */
	public static final int INSTR_STREAM_METHOD_NO_ACCUMULATION = 0;
	/** Stream instrumenter. */
	public static final int ACC_STREAM = 0;
	/** Stream instrumenter. */
	public static final int ON_THE_FLY_STREAM = 1;
	/** Stream instrumenter. */
	public static final int TRANSPARENT_STREAM = 2;

	/** Http general header field. */
	public static final String HEADER_USER_AGENT = "User-Agent"; //$NON-NLS-1$
	/** Http entity-header field. */
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding"; //$NON-NLS-1$
	/** Http entity-header field. */
	public static final String HEADER_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	/** Http entity-header field. */
	public static final String HEADER_CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	/** Http value. Compression method. */
	public static final String HEADER_VALUE_GZIP = "gzip"; //$NON-NLS-1$
	/** Http value. Compression method. */
	public static final String HEADER_VALUE_DEFLATE = "deflate"; //$NON-NLS-1$
	/** Http value. Media Type. */
	public static final String HEADER_VALUE_TEXT_HTML = "text/html"; //$NON-NLS-1$
	/** Http value. Media Type. */
	public static final String HEADER_VALUE_TEXT_JAVASCRIPT = "text/javascript"; //$NON-NLS-1$
	/** Http value. Media Type. */
	public static final String HEADER_VALUE_APPLICATION_X_JAVASCRIPT = "application/x-javascript"; //$NON-NLS-1$

	/**
	 * Marker for a size or value not yet known; it is negative so it cannot clash with a real
	 * length or index.
	 */
	public static final int UN_DEFINED = -1;
	/**
	 * A gzip member starts with a fixed 10-byte header, before any optional fields that the flag
	 * byte announces.
	 */
	public static final int GZIP_HEADER_SIZE = 10;
	/**
	 * A gzip member ends with an 8-byte trailer: CRC-32 followed by the uncompressed size modulo
	 * 2^32.
	 */
	public static final int GZIP_TRAILER_SIZE = 8;
	/**
	 * Buffer size for compressed input. The uncompressed buffer below is four times larger, since
	 * output usually grows when inflated.
	 */
	public static final int GZIP_READ_ZIP_BUF_SIZE = 2048;
	public static final int GZIP_READ_UNZIP_BUF_SIZE = 8192;
	/**
	 * Shift count used as a multiplier, so a length shifted left by 4 is multiplied by 16. For
	 * example, 2048 << 4 gives 32768.
	 */
	public static final int GZIP_COMPRATION_RATIO_SHIFT_LEFT = 4; // * 16
	/**
	 * Size of a block header: one byte of flags followed by two 16-bit length fields (LEN and
	 * NLEN), 1 + 2 + 2 = 5.
	 */
	public static final int BLOCK_HEADER_SIZE = 5;
	/**
	 * The FLG byte is at index 3 of the gzip header, after the two ID bytes and the CM byte.
	 */
	public static final int GZIP_HEADER_FLG_BYTE_INDEX = 3;
	public static final int GZIP_CRC16_SIZE = 2;
	/**
	 * Bit number of the header-CRC flag inside FLG. When set, a 2-byte CRC16 follows the optional
	 * header fields.
	 */
	public static final int GZIP_FHCRC_BIT = 2;

	/**
	 * Content-encoding codes. UNKNOWN is 8 and does not follow 0, 1, 2, so no code relies on these
	 * values being contiguous.
	 */
	public static final int CONTENT_ENCODIG_EMPTY = 0;
	public static final int CONTENT_ENCODIG_GZIP = 1;
	public static final int CONTENT_ENCODIG_DEFLATE = 2;
	public static final int CONTENT_ENCODIG_UNKNOWN = 8;

	/**
	 * Class names are kept as strings so the classes can be loaded by reflection. Renaming or
	 * moving either class breaks loading at runtime without a compile error.
	 */
	public static final String CONF_XML_CLASS_NAME = "com.sydalia.ifweb.instrumentation.filters.ConfXml"; //$NON-NLS-1$
	public static final String I3_LOG_WRAPPER_IMPL_CLASS_NAME = "com.sydalia.ifweb.instrumentation.filters.I3LogWrapperImpl"; //$NON-NLS-1$

	/** The file name format (for the filter log file). */
	public static final String LOG_FILE_NAME = "pdiFilter" + "_%g" + ".log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * String forms of the booleans, for comparing configuration values or building output text.
	 */
	public static final String TRUE = "true"; //$NON-NLS-1$
	public static final String FALSE = "false"; //$NON-NLS-1$
	/**
	 * HTML entity escapes for the greater-than and less-than signs, used where such text must
	 * appear inside markup.
	 */
	public static final String HTML_GREATER_SIGN = "&gt;"; //$NON-NLS-1$
	public static final String HTML_LESSER_SIGN = "&lt;"; //$NON-NLS-1$

	/**
	 * File names of the injected scripts. Each one must match the prefix and suffix search strings
	 * below, or it will not be recognized.
	 */
	public static final String JS_FIRST_SCRIPT = "pssift_s1.js"; //$NON-NLS-1$
	public static final String JS_SECOND_SCRIPT = "pssift_s2.js"; //$NON-NLS-1$

	/**
	 * The prefix is followed by exactly one character, which is the script number, and then the
	 * suffix.
	 */
	public static final String JS_PREFIX_SEARCH_STR = "pssift_s"; //$NON-NLS-1$
	public static final int JS_PREFIX_SEARCH_STR_LEN = JS_PREFIX_SEARCH_STR.length();
	public static final String JS_SUFFIX_SEARCH_STR = ".js"; //$NON-NLS-1$
	public static final String JS_ALTERNATIVE_SUFFIX_SEARCH_STR = ".djs"; //$NON-NLS-1$
	/**
	 * Longest script name to match: 8 + 1 + 4 = 13, using ".djs".
	 */
	public static final int JS_MAX_LEN = JS_PREFIX_SEARCH_STR.length() + 1 + Math.max(JS_SUFFIX_SEARCH_STR.length(), JS_ALTERNATIVE_SUFFIX_SEARCH_STR.length());
	/**
	 * Shortest script name to match: 8 + 1 + 3 = 12, using ".js". Shorter request names cannot be
	 * script requests.
	 */
	public static final int JS_MIN_LEN = JS_PREFIX_SEARCH_STR.length() + 1 + Math.min(JS_SUFFIX_SEARCH_STR.length(), JS_ALTERNATIVE_SUFFIX_SEARCH_STR.length());

	/**
	 * Request classification. Values 1 and 2 line up with the digit that follows the script
	 * prefix.
	 */
	public static final int NOT_JS_REQUEST = 0;
	public static final int FIRST_JS_REQUEST = 1;
	public static final int SECOND_JS_REQUEST = 2;

	/**
	 * Header names used for conditional GET handling of the served script files.
	 */
	public static final String HEADER_LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$
	public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since"; //$NON-NLS-1$

	/**
	 * URI marker for requests addressed to the management console. The constants that follow are
	 * the accepted values of the "action" parameter.
	 */
	public static final String MANAGEMENT_URI_PREFIX = "www_instrument"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_PARAM = "action"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_START = "start"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_STOP = "stop"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_RESUME = "resume"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_STATUS = "status"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_TRACE_ON = "trace_on"; //$NON-NLS-1$
	public static final String MANAGEMENT_URI_ACTION_TRACE_OFF = "trace_off"; //$NON-NLS-1$

	/**
	 * Start states handled by the management start logic.
	 */
	public static final int START_STATE_INIT = 0;
	public static final int START_STATE_FORCE = 1;
	public static final int START_STATE_CHECK_START_FILE = 2;

	/**
	 * Markers in the management page templates that are replaced with live values. Most are HTML
	 * comments, so a page that is not filled in still renders without them.
	 */
	public static final String MANAGEMENT_PLACEHOLDER_CALLING_URL = "!Calling url!"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_STATUS = "<!-- !Filter Status! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_STATUS_TIME = "<!-- !Status Time! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_MACHINE_NAME = "<!-- !Machine Name! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_I3_ROOT = "<!-- !I3 Root! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_INSTANCE_NAME = "<!-- !Instance Name! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_INSTANCE_ID = "<!-- !Instance Id! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_SERVER_INFO = "<!-- !Server Info! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_FILTER_SETTINGS = "<!-- !Filter Settings! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_ERROR_STR = "<!-- !Error Str! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_ADDONS = "<!-- !AddOns! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_FILTER_VERSION = "<!-- !Filter Version! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_PID = "<!-- !Process PID! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_WORKING_DIR = "<!-- !Work Dir! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_WEBGARDEN = "<!-- !WebGarden Status! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_DETAILED_STATUS_BUTTON = "<!-- !Detailed Status Button! -->"; //$NON-NLS-1$
	public static final String MANAGEMENT_PLACEHOLDER_LOGGING = "<!-- !Logging! -->"; //$NON-NLS-1$
	/**
	 * The button reloads the same page with action=status and details=true.
	 */
	public static final String MANAGEMENT_DETAILED_STATUS_BUTTON = "<input type=\"button\" VALUE=\"Detailed status\" onClick= parent.location='?" + MANAGEMENT_URI_ACTION_PARAM //$NON-NLS-1$
			+ "=" + MANAGEMENT_URI_ACTION_STATUS + "&details=true'>"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * MessageFormat-style template. Slot {0} marks the "On" option and slot {1} marks the "Off"
	 * option; the caller fills them, for example with "selected". Any literal quotes added to this
	 * text would need MessageFormat escaping.
	 */
	public static final String MANAGEMENT_LOGGING_TEMPLATE = "Logging <select name='action' onchange='document.forms[0].submit()'>" //$NON-NLS-1$
			+ "<option label='On' value='" + MANAGEMENT_URI_ACTION_TRACE_ON + "' {0}>On</option><option label='Off' value='" + MANAGEMENT_URI_ACTION_TRACE_OFF //$NON-NLS-1$ //$NON-NLS-2$
			+ "' {1}>Off</option></select>"; //$NON-NLS-1$
	public static final String BUSY_MSG = "Instrumentation filter is busy handling management request from another thread. Please try again later"; //$NON-NLS-1$

	/**
	 * Page used when the regular management page cannot be produced. It contains most of the
	 * placeholders above, and the error-string slot shows why the fallback was used.
	 */
	public static final String MANAGEMENT_RESPONSE_FALLBACK =
			"<html>" //$NON-NLS-1$
					+ "<head>" //$NON-NLS-1$
					+ "<title> Precise for Web Dynamic Instrumentation Management Console </title>" //$NON-NLS-1$
					+ "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache \">" //$NON-NLS-1$
					+ "<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" //$NON-NLS-1$
					+ "</head>" //$NON-NLS-1$
					+ "<body>" //$NON-NLS-1$
					+ "<h1> Precise Dynamic Instrumentation Management Console </h1>" //$NON-NLS-1$
					+ "<p>" //$NON-NLS-1$
					+ "<p>Response for '" + MANAGEMENT_PLACEHOLDER_CALLING_URL + "':</p>" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<p style=\"color : red \">(Using fallback management response)<br/>" + MANAGEMENT_PLACEHOLDER_ERROR_STR + " </p>" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<p><!-- !Filter Managment State! --></p>" //$NON-NLS-1$
					+ "<p>" + MANAGEMENT_PLACEHOLDER_FILTER_SETTINGS + "</p>" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<form> <input type=\"button\" VALUE=\"Start\" onClick= parent.location='?" + MANAGEMENT_URI_ACTION_PARAM + "=" + MANAGEMENT_URI_ACTION_START + "'> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "<input type=\"button\" VALUE=\"Stop\" onClick= parent.location='?" + MANAGEMENT_URI_ACTION_PARAM + "=" + MANAGEMENT_URI_ACTION_STOP + "'> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "<input type=\"button\" VALUE=\"Status\" onClick= parent.location='?" + MANAGEMENT_URI_ACTION_PARAM //$NON-NLS-1$
					+ "=" + MANAGEMENT_URI_ACTION_STATUS + "'>" + "</form>" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"\t<table>\t<tr>\t\t<td><h2> Filter Status: </h2></td>\t\t<td><h2> " + MANAGEMENT_PLACEHOLDER_STATUS + " </h2></td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Filter Last Status Change Time:  </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_STATUS_TIME + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Process PID:  </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_PID + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Filter Version:  </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_FILTER_VERSION + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Machine Name:  </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_MACHINE_NAME + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Server Info: </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_SERVER_INFO + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Instance Name: </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_INSTANCE_NAME + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> I3 Root: </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_I3_ROOT + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t<tr>\t\t<td><b> Working Directory: </b></td>\t\t<td> " + MANAGEMENT_PLACEHOLDER_WORKING_DIR + " </td>\t</tr>" + //$NON-NLS-1$ //$NON-NLS-2$
					"\t" + MANAGEMENT_PLACEHOLDER_ADDONS + //$NON-NLS-1$
					"\t</table>" + "</p>" + "<br/>" + "</body>" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"</html>"; //$NON-NLS-1$

	/**
	 * Server type codes double as indexes into SERVER_TYPE_IDENTIFIER_STRINGS, so the two must
	 * stay in the same order.
	 */
	public static final int SERVER_TYPE_GENERIC = 0;
	public static final int SERVER_TYPE_SAP = 1;
	public static final int SERVER_TYPE_ORACLE_IPLANET = 2;
	public static final int SERVER_TYPE_ORACLE = 3;
	public static final int SERVER_TYPE_SUN_ONE = 4;

	/**
	 * Display names indexed by the SERVER_TYPE_* codes. Adding a type requires entries in both
	 * places, in matching positions.
	 */
	public static final String[] SERVER_TYPE_IDENTIFIER_STRINGS = { "Generic", "SAP J2EE Engine", "Oracle iPlanet", "Oracle", "Sun ONE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** The instance id cookie name - default */
	public static final String INSTANCE_ID_COOKIE_NAME = "I4WEB_IID"; //$NON-NLS-1$

}
