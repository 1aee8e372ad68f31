package com.sydalia.ifweb.filterControl;

/**
 * Adds constants for this package to the shared Constants it extends. They cover template file
 * names, the markers around the generated custom-header script, regular expressions that locate
 * script variables to rewrite, and HTML and URL fragments used when talking to the filter's
 * management page.
 */
public class Constants extends com.sydalia.ifweb.Shared.Constants {

	// status related constants
	public static final int STATE_INIT = 0;

	public static final String FIRST_SCRIPT_DYNAMIC_TPL = "ClientS1_dynamic.tpl";
	public static final String SECOND_SCRIPT_DYNAMIC_TPL = "ClientS2_dynamic.tpl";
    public static final String FIRST_SCRIPT_TPL = "ClientS1.tpl";

	/**
	 * CustomHeadersUpdater replaces the text between this marker and the end marker with its
	 * generated script. A template missing either marker is logged and not saved.
	 */
	public static final String CUSTOM_HEADERS_PLACE_HOLDER_START = "/*custom-start*/";
	public static final String CUSTOM_HEADERS_PLACE_HOLDER_STOP = "/*custom-end*/";


	// Constants for ClientS1.js updates in configuration
	public static final String CONNECT_TO_CC = "var connectToCC=";
	/**
	 * The lazy .*? stops at the first semicolon after the prefix, so "var connectToCC=true; x;"
	 * matches only through "true;".
	 */
	public static final String CONNECT_TO_CC_REG_EXP = CONNECT_TO_CC + ".*?;";
	public static final String JS_VAR_CORRELATION_METHOD = "var correlationMethod=";
	/**
	 * The greedy .* ends at the last cookie"; on the line, so both "no-cookie" and "cookie" values
	 * match. The dot does not cross line breaks.
	 */
	public static final String CORRELATION_METHOD_REG_EXP = JS_VAR_CORRELATION_METHOD
			+ "\".*cookie\";";

	public static final String MAX_COOKIE_SIZE = "var maxI4WebCookieSize=";
	public static final String MAX_COOKIE_SIZE_REG_EXP = MAX_COOKIE_SIZE
			+ ".*?;";
	

	// Constants for HTTPFilter - management related
	public static final String STATUS_LINE_TXT = "<td><h2> Filter Status: </h2></td>";
	public static final String STATUS_LINE_ON = "<td><h2> On </h2></td>";
	public static final String STATUS_LINE_OFF = "<td><h2> Off </h2></td>";
	public static final String STATUS_LINE_BUSY = "Instrumentation filter is busy handling management request from another thread. Please try again later";
	public static final String COMMNAD_URI = "www_instrument";
	public static final String COMMNAD_URI_PARAMS = "action=";

    // Infra-Logger related
    public static final String INFRA_LOGGER_DISABLED_FILE = "infra_logger_disabled.stat";
	// Registry related constants
    public static final String REG_INFRA_LOGGER_ENABLED = "infra-logger-enabled";


}
