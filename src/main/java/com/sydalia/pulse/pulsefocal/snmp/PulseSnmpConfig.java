/*
 * Holds the SNMP trap and GET/SET settings as static constants and static mutable fields. The
 * constants give default text values, numeric codes and the OID suffixes that the trap sender
 * appends to a trap's base OID. The setters turn text configuration into ints or chars, clamping
 * the size, mapping format and send-mode strings to codes, and keeping only the first character of
 * delimiter and replacer strings. Until a setter runs, its field keeps the Java default (0, null
 * or '\0').
 */
package com.sydalia.pulse.pulsefocal.snmp;

public class PulseSnmpConfig {

	// default i/o params
	public static final String DEFAULT_TRAP_MESSAGE = "Inform/Alerts Trap metric_id metric_name";
	public static final String DEFAULT_TRAP_TEST_MESSAGE= "Test trap-message from Veritas Inform/Alerts !"; 
    public static final String DEFAULT_TRAP_ITEM_NAMES_DELIMITER = ":";	
    public static final String DEFAULT_TRAP_DYNAMIC_PARAM_BLANK_REPLACER = "_";
    public static final String DEFAULT_TRAP_WHITE_SPACE_REPLACER = "_";
	/**
	 * Kept as text so it can be passed straight to setTrapSize.
	 */
	public static final String DEFAULT_TRAP_MESSAGE_SIZE = "900";
	public static final String DEFAULT_TRAP_SEND_BY_ALERT = "changes";
	public static final String TRAP_ALWAYS_SEND_BY_ALERT = "always";
	public static final String DEFAULT_TRAP_MESSAGE_OID_FORMAT_V700 = "700";
	/**
	 * Matches TRAP_MESSAGE_OID_FORMAT_V800, the only format for which PulseSnmpController sends
	 * traps.
	 */
	public static final String DEFAULT_TRAP_MESSAGE_OID_FORMAT_V800 = "8";

	
	// constants
	public static final int TRAP_MESSAGE_OID_FORMAT_V700 = 700;
	public static final int TRAP_MESSAGE_OID_FORMAT_V800 = 8;
	
	public static final int TRAP_TOKEN_OID_FORMAT_V7 = 7;
	public static final int TRAP_TOKEN_OID_FORMAT_V8 = 8;

	/**
	 * Upper bound applied by setTrapSize.
	 */
	public static final int MAX_SUPPORTED_TRAP_MESSAGE_SIZE = 900;
	/**
	 * The two codes stored by setTrapSendByAlert.
	 */
	public static final int ALWAYS_SEND_TRAP = 1;
	public static final int SEND_TRAP_WHEN_ALERT_CHANGES = 2;

	// OID s postfix collection
    public static final String POST_FIX_METRIC_NAME		= ".7";
	public static final String POST_FIX_INSTANCE		= ".8";
	public static final String POST_FIX_TECHNOLOGY		= ".10";
	public static final String POST_FIX_MACHINE			= ".11";
	public static final String POST_FIX_APPTIER 		= ".12";
	public static final String POST_FIX_ENV				= ".13";
	public static final String POST_FIX_SAMPLE_ON		= ".6";
	public static final String POST_FIX_RETURNED_ALERT	= ".1";
	public static final String POST_FIX_RETURNED_VALUE	= ".15";
	/**
	 * The message text is bound under this suffix in both the old and the new binding layouts.
	 */
	public static final String POST_FIX_RETURNED_OLD_STRING = ".0";
    public static final String POST_FIX_METRIC_ID_STRING = ".14";
	public static final String POST_FIX_THRESHOLDS = ".16";
	
	// GET/SET default i/o params
    public static final String DEFAULT_GETSET_ITEM_NAMES_DELIMITER = " ";
	public static final String DEFAULT_GETSET_DYNAMIC_PARAM_BLANK_REPLACER = " ";	
		
	// user params
	private static String trapMessage;
	private static String trapTestMessage;
	private static char trapItemNamesDelimiter;
	private static char trapDynamicParamBlankReplacer;
	private static char trapWhiteSpaceReplacer;
	/**
	 * Stays 0 until setTrapSize runs, and in that case sendTrap800 cuts any non-empty message to
	 * an empty string.
	 */
	private static int trapSize;

	private static int trapMessageOidFormat;
	private static int trapSendByAlert;

	// GET/SET user params
	private static char getSetItemNamesDelimiter;
	private static char getSetDynamicParamBlankReplacer;
	
	/**
	 * Throws NumberFormatException on non-numeric text. For example, "1200" is clamped to 900 and
	 * "500" is stored as 500.
	 */
	public static void setTrapSize(String size) {
		int newSize = Integer.parseInt(size);
		if (newSize > MAX_SUPPORTED_TRAP_MESSAGE_SIZE)
			trapSize = MAX_SUPPORTED_TRAP_MESSAGE_SIZE;
		else 
			trapSize = newSize;
	}
	
	public static int getTrapSize() {
		return trapSize;
	}
	
	public static void setTrapMessage(String message) {
		trapMessage = message;
	}
	
	public static String getTrapMessage() {
		return trapMessage;
	}
	
	public static void setTrapTestMessage(String message) {
		trapTestMessage = message;
	}
	
	public static String getTrapTestMessage() {
		return trapTestMessage;
	}
	
	public static void setTrapItemNamesDelimiter(String delimiter) {

		// An empty string maps to a space, and longer strings keep only their first character,
		// e.g. "::" gives ':'. A null argument throws NullPointerException; the other replacer and
		// delimiter setters follow the same rules.
		if (delimiter.equals("")) {
			trapItemNamesDelimiter = ' ';
		}
		else {
			trapItemNamesDelimiter = delimiter.charAt(0);
		}
	}
	
	public static char getTrapItemNamesDelimiter() {
		return trapItemNamesDelimiter;
	}
	
	public static void setTrapDynamicParamBlankReplacer(String replacer) {

		if (replacer.equals("")) {
			trapDynamicParamBlankReplacer = ' ';
		}
		else {
			trapDynamicParamBlankReplacer = replacer.charAt(0);
		}
	}
	
	public static char getTrapDynamicParamBlankReplacer() {
		return trapDynamicParamBlankReplacer;
	}
	
	public static void setTrapWhiteSpaceReplacer(String replace) {

		if (replace.equals("")) {
			trapWhiteSpaceReplacer = ' ';
		}
		else {
			trapWhiteSpaceReplacer = replace.charAt(0);
		}
	}
	
	public static char getTrapWhiteSpaceReplacer() {
		return trapWhiteSpaceReplacer;
	}
		
	/**
	 * Accepts the format value "800" as 8, while "700" parses to 700. Any other non-numeric text
	 * throws NumberFormatException.
	 */
	public static void setTrapMessageOidFormat(String format) {
		
		// the old "800" format value maps to 8
		if(format.equals("800"))
			format = DEFAULT_TRAP_MESSAGE_OID_FORMAT_V800;

		trapMessageOidFormat = Integer.parseInt(format);
	}
	
	public static int getTrapMessageOidFormat() {
		return trapMessageOidFormat;
	}
	
	public static void setTrapSendByAlert(String sendType) {
		
		// The match ignores case, so "ALWAYS" gives 1. Anything else, including "changes" or an
		// unknown word, gives 2.
		if(sendType.equalsIgnoreCase(TRAP_ALWAYS_SEND_BY_ALERT))
			trapSendByAlert = ALWAYS_SEND_TRAP;
		else
			trapSendByAlert = SEND_TRAP_WHEN_ALERT_CHANGES;
			
	}
	
	public static int getTrapSendByAlert() {
		return trapSendByAlert;
	}
	
	// GET/SET related methods
	public static void setGetSetDynamicParamBlankReplacer(String replacer) {

		if (replacer.equals("")) {
			getSetDynamicParamBlankReplacer = ' ';
		}
		else {
			getSetDynamicParamBlankReplacer = replacer.charAt(0);
		}
	}
	
	public static char getGetSetDynamicParamBlankReplacer() {
		return getSetDynamicParamBlankReplacer;
	}

	public static void setGetSetItemNamesDelimiter(String delimiter) {

		if (delimiter.equals("")) {
			getSetItemNamesDelimiter = ' ';
		}
		else {
			getSetItemNamesDelimiter = delimiter.charAt(0);
		}
	}
	
	public static char getGetSetItemNamesDelimiter() {
		return getSetItemNamesDelimiter;
	}
	
	/**
	 * Base OID that pulseSendTrapTest extends with the instance suffix and the environment,
	 * technology, instance and metric ids.
	 */
	public static final String OID_PRECISE 				= ".1.3.6.1.4.1.2608.1000";
}
