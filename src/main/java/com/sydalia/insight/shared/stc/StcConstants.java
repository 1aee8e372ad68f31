/*
 * Holds shared constants for slice file names, record line formats, and database lookup tables.
 * The file-name patterns expect technology_instance_timeslice_css, and the record patterns match
 * comma-separated data lines with optional trailing text.
 */
package com.sydalia.insight.shared.stc;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Constants related to the STC module.
 * <p>
 * 
 */
public class StcConstants {

    public static final String EMPTY_FILE_INDICATOR = "NO DATA"; 
    public static final String AGGREGATED_DB_INVOCATIONS_COLOR = "~////I3OTHER";
	public static final String NULL_BASE_64_VALUE = "NUL////////";
	public static final long NULL_HASH_VALUE = 3837911307449794559L;

	/**
	 * Throws even if reached through reflection, so the class cannot be instantiated.
	 */
	private StcConstants() {
		throw new AssertionError();
	}

	/**
	 * For WW_1044_1202117400_30 the groups are WW, 1044, 1202117400 and 30. The css part accepts
	 * only 30 or 300.
	 */
	public static final Pattern STC_FILENAME_PATTERN =
			Pattern.compile("([A-Z]{2})_(\\d{4,})_(\\d{10})_(3[0]{1,2})");

    /**
     * Same shape as above, but captures the whole prefix as one group.
     */
    public static final Pattern STC_FILENAME_PREFIX_PATTERN =
        Pattern.compile("([A-Z]{2}_\\d{4,}_\\d{10}_3[0]{1,2})");
    
    /**
     * Same as the slice name but without the css part.
     */
    public static final Pattern TAC_FILENAME_PATTERN =
            Pattern.compile("([A-Z]{2})_(\\d{4,})_(\\d{10})");

	/**
	 * Meant to wrap an instance-specific pattern, giving the same four groups as
	 * STC_FILENAME_PATTERN.
	 */
	public static final String STC_INSTANCE_FILENAME_PREFIX = "([A-Z]{2})_(";
	public static final String STC_INSTANCE_FILENAME_POSTFIX =
			")_(\\d{10})_(3[0]{1,2})";

	/**
	 * One pattern per file-name part, in the same order as STC_FILENAME_PARTS_NAMES.
	 */
	public static final Pattern[] STC_FILENAME_PARTS_PATTERNS = //
	new Pattern[] {//
		Pattern.compile("([A-Z]{2})"),//
			Pattern.compile("(\\d{4,})"),//
			Pattern.compile("(\\d{10})"),//
			Pattern.compile("(3[0]{1,2})")//
	};

	public static final String[] STC_FILENAME_PARTS_NAMES = //
	new String[] {//
		"Technology",//
			"Instance",//
			"Timeslice",//
			"Css",//
	};

	/**
	 * Orders files by the third underscore-separated name part parsed as int. For example,
	 * 1202117400 fits within the int range, but a part above 2147483647 would throw.
	 */
	public static final Comparator STC_FILE_COMPARATOR_BY_TIMESLICE = new Comparator() {

		@Override
		public int compare(Object file1, Object file2) {
			String[] nameParts = ((File) file1).getName().split("_");
			int ts1 = Integer.parseInt(nameParts[2]);
			nameParts = ((File) file2).getName().split("_");
			int ts2 = Integer.parseInt(nameParts[2]);
			return (ts1 < ts2 ? -1 : (ts1 > ts2 ? 1 : 0));
		}

	};

	/**
	 * Matches a blank line, a comment starting with --, or six comma-terminated fields whose first
	 * does not start with @. Any text after #~# is captured as group 7.
	 */
	public static final Pattern JE_DN_DSA_RECORD_PATTERN = Pattern
			.compile("^\\s*(?:--.*$|$|"
					+ "(?:\\s*((?!@)[^,\\s]*)\\s*,)"
					+ "(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)"
					+ "(?:\\s*([^,\\s]*)\\s*,)"
					+ "(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)"
					+ "\\s*(?:#~#(.*)$)?(?:$|--.*$))");

	/**
	 * Invoked-activity lines start with @ and have five comma-terminated fields. The fourth field
	 * may contain spaces, and any text after #~# is captured as group 6.
	 */
	public static final Pattern INVOKED_DSA_RECORD_PATTERN = Pattern
			.compile("^\\s*(?:--.*$|$|"
					+ "(?:\\s*@\\s*\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)"
					+ "(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,]*)\\s*,)"
					+ "(?:\\s*([^,\\s]*)\\s*,)\\s*(?:#~#(.*)$)?(?:$|--.*$))");

	/**
	 * Every field is comma-terminated, including the last, so a matching line ends with a comma
	 * after field 29.
	 */
	public static final Pattern WW_DSA_RECORD_PATTERN = Pattern
			.compile("(-?\\d*\\.?\\d*)," // 1: start_sec
					+ "(\\d*\\.?\\d*)," // 2: end_sec
					+ "([A-Z]{2})," // 3: tech_id
					+ "(S.*)," // 4: entity
					+ "(-\\d{4,}:.*)," // 5: app_user
					+ "(-?\\d*)," // 6: loc_info
					+ "(true|false)," // 7: active
					+ "(true|false)," // 8: no_resource_data
					+ "(true|false)," // 9: error
					+ "(true|false)," // 10: Abandoned
					+ "(true|false)," // 11: Cached
					+ "(true|false)," // 12: Ajax
					+ "([0-3]{1})," // 13: sla
					+ "(\\d*\\.?\\d*)," // 14: first_byte_sec
					+ "(\\d*\\.?\\d*)," // 15: network_sec
					+ "(\\d*\\.?\\d*)," // 16: application_sec
					+ "(\\d*\\.?\\d*)," // 17: bytes
					+ "(.*)," // 18: file_type
					+ "(.*)," // 19: metric
					+ "(-1|\\d{1}|10)," // 20: distance
					+ "(.*)," // 21: url_text
					+ "(.*)," // 22: title
					+ "(\\d*)," // 23: app env id
					+ "(Location-id=\\d*, ip=\\d*)," // 24: location_info (Location-id, ip)
					+ "(.*?)," // 25: User_Agent
					+ "(.*?)," // 26: User_platform
					+ "(.*?)," // 27: Http_method
					+ "(.*?)," // 28: Ftid
					+ "(.*)," // 29: normalize
			);

    public static final String SUMMARY_TABLE = "SL_SUMMARY_TABLE";
    
    public static final String SUMMARY_COLUMN = "SL_SUMMARY_RECORD";
    
    public static final String STS_ENTITY_LOOKUP_TABLE_NAME = "PW_TPNT_NODE_TEXT";
    public static final String[] STS_ENTITY_LOOKUP_TABLE_COLUMNS = { "TPNT_HASH", "TPNT_ORIG_NAME", "TPNT_LABEL", "TPNT_TYPE" };
    
    public static final String STS_ENTITY_LOOKUP_BROWSER_TABLE_NAME = "PW_TPBT_BROWSER_TYPE";
    public static final String[] STS_ENTITY_LOOKUP_BROWSER_TABLE_COLUMNS = { "TPBT_HASH", "TPBT_NAME" };
    
    public static final String STS_ENTITY_LOOKUP_USER_TABLE_NAME = "PW_TPAU_APPLICATION_USER";
    public static final String[] STS_ENTITY_LOOKUP_USER_TABLE_COLUMNS = { "TPAU_HASH", "TPAU_NAME" };

    public static final String STS_ENTITY_LOOKUP_PLATFORM_TABLE_NAME = "PW_TPPL_PLATFORM";
    public static final String[] STS_ENTITY_LOOKUP_PLATFORM_TABLE_COLUMNS = { "TPPL_HASH", "TPPL_NAME" };
    
    /**
     * Default length limits of 1024 for URL text and parameter text.
     */
    public static final int DEFAULT_MAX_URL_LENGTH = 1024;
    public static final int DEFAULT_MAX_PARAMETERS_LENGTH = 1024;

    public static final String ALERTS_ID_NOT_RESPONDING = "5555";  
}
