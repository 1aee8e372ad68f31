/*
 * Holds the registry key names for the program's settings as string constants, with no logic of
 * their own. GlobalParams reads the whole tree under FRD_REGISTRY_PREFIX_VAR into one Properties
 * object. It looks each key up with REG_ROOT_ELEMENT in front, so each constant here is only the
 * tail of the stored key. Keys sharing a leading text, such as the dotted stc. group, can be
 * fetched together through GlobalParams.getSubTree. Single keys are read through getParam or
 * getParamWithDefault.
 */
package com.sydalia.insight.globalParams;

/**
 * Values are used verbatim. getParam throws an InsightException built from 3010038 and the key
 * whenever the registry lacks that key, whereas getParamWithDefault returns the caller's default.
 * Nothing here checks that a key exists or that two constants hold different text.
 */
public final class EnvVars {
	/**
	 * Path sent as the single get in GlobalParams.loadParams, and the whole response becomes the
	 * in-memory properties. update and reloadtInstance repeat that read, so a changed registry
	 * value is seen only after one of them runs. The same path is quoted in the 3010037 error when
	 * loading fails.
	 */
	public static final String FRD_REGISTRY_PREFIX_VAR = "/registry/products/insight/focalpoint/";
	/**
	 * Prefixed to every key at lookup and removed again by getSubTree. Example:
	 * getParam(PW_FETCH_ROWS) reads focalpoint.pw-fetch-rows, and getSubTree("pw-") returns that
	 * entry as pw-fetch-rows. The trailing dot is part of the text, so a key here that began with
	 * a dot would be looked up with two.
	 */
	public static final String REG_ROOT_ELEMENT = "focalpoint.";

	public static final String LOG_FILTER_TIME = "log-filter-time";
	public static final String LOG_DEBUG_ISSUE_VAR = "log-debug-issue";

	/**
	 * getSubTree("pw-") returns fetch-rows, time-out and comm-milli-timeout, but not
	 * use-baseline-hint or the inline-view key, whose text lacks that prefix.
	 */
	public static final String PW_FETCH_ROWS = "pw-fetch-rows";
	public static final String PW_TIME_OUT = "pw-time-out";
	public static final String BL_USE_HINT = "use-baseline-hint";
	/**
	 * The raw value is replaced on every load. initializeFormatedParams splits it on ':' and '|',
	 * finds the token equal in lower case to QueryUtil.getDBType(), and stores the token after it.
	 * Example: "dbA:true|dbB:false" with type DBB becomes "false"; with no match, or a match as
	 * the last token, it becomes an empty string. If the key is absent, getParam throws, and the
	 * whole load fails with 3010036 wrapped in 3010037.
	 */
	public static final String BL_INLINE_VIEW_BIND_VAR_USE = "inline-view-bind-variable-per-dbms";
	public static final String PW_COMM_TIME_OUT = "pw-comm-milli-timeout";

	public static final String DATA_SOURCE = "data-source";
	public static final String TIME_RANGE = "time-range";

	public static final String KEEP_XML_DATA_FILES_VAR = "keep-xml-data-files";
	/**
	 * getSubTree("fwr2") returns these and later entries such as fwr2-max-file-size and
	 * fwr2-base-time. It leaves out min-fwr2-threads and max-fwr2-threads, where fwr2 is not at
	 * the start.
	 */
	public static final String FWR2_INPUT_FILES_PATH_VAR = "fwr2-input-files-path";
	public static final String FWR2_SDK_FILES_PATH_VAR = "fwr2-sdk-files-path";
	public static final String MIN_NUM_OF_FWR2_THREADS = "min-fwr2-threads";
	public static final String MAX_NUM_OF_FWR2_THREADS = "max-fwr2-threads";

	/**
	 * Unlike its neighbours this value ends with a dot, so getParam looks up
	 * focalpoint.input-encoding. exactly, while getSubTree with it returns every key below that
	 * prefix.
	 */
	public static final String INPUT_ENCODING_VAR = "input-encoding.";
	public static final String OUTPUT_ENCODING_VAR = "output-encoding";

	public static final String FWR2_TASK_JOIN_VAR = "fwr2-task-join-time";

	// ##################
	// Insight Data Schema Params
	// ##################

	/**
	 * This paramter describes how long data should be kept in the DB.
	 */
	public static final String OLD_DATA_TO_DELETE_TIME = "old-data-to-delete-time";
	/**
	 * This paramter describes how long error data must be kept in the DB.
	 */
	public static final String OLD_ERROR_DATA_TO_DELETE_TIME = "old-error-data-to-delete-time";

	public static final String INVALID_UNICODE_TECH = "invalid-unicode-tech";

	public static final String MAX_FILE_SIZE = "fwr2-max-file-size";
	public static final String FIVE_MIN_SUMMARY_LEVEL_TECH = "five-min-summary-level-tech";
	public static final String FWR2_BASE_TIME_VAR = "fwr2-base-time";
	public static final String FWR2_DELTA_TIME_VAR = "fwr2-delta-time";
	public static final String FWR2_RETRIES_NUM_VAR = "fwr2-retries-num";
	public static final String FWR2_TIME_BETWEEB_RETRIES_VAR = "fwr2-time-between-retries";
	public static final String INPUT_VALIDATION_VAR = "input-validation";
	public static final String SCHEMA_VAR = "schema";
	public static final String MQ_FILES_PATH_VAR = "mq-files-path";
	public static final String LOAD_FILES_PATH_VAR = "load-files-path";

	public static final String IN_LOAD_FILES_PATH_VAR = "in-load-files-path";
	public static final String SUMMARIZE_LOAD_DATA = "summarize-load-data";

	public static final String SOURCE_DATA_PATH_VAR = "source-data-path";

	public static final String DEST_MAX_DATA_FILES_VAR = "destination-max-data-files";

	/**************************************
	 *
	 * TAC Params
	 *
	 **************************************/
	public static final String TAC_INPUT_FILES_PATH_VAR = "tac-input-files-path";
	public static final String TAC_KEEP_INPUT_FILES_VAR = "tac-keep-input-files";
	public static final String TAC_PREVIOUS_FILES_PATH_VAR = "tac-previous-path";
	/**
	 * Written with a dot rather than the tac- hyphen, yet getSubTree("tac") still returns it along
	 * with every tac- key, since matching is a plain startsWith.
	 */
	public static final String TAC_PREVIOUS_ENABLE = "tac.previous-enable";
	public static final String TAC_MIN_FREE_DISK_SPACE_MG_VAR = "tac-min-free-disk-space-mg";
	public static final String TAC_TIME_TO_SLEEP_WHEN_DISK_FULL_SEC_VAR = "tac-time-to-sleep-when-disk-full-sec";
	public static final String TAC_TOLERANCE_WINDOW_SIZE_SEC_VAR = "tac-tolerance-window-size-sec";
	public static final String TAC_TIME_TO_SLEEP_BETWEEN_TS_SEC_VAR = "tac-time-to-sleep-between-ts-sec";
	public static final String TAC_TIME_TO_LOAD_FILES_SEC_VAR = "tac-time-to-load-files-sec";

	public static final String TAC_TIME_TO_WAIT_FOR_FILES_SEC_VAR = "tac-time-to-wait-for-files-sec";
	public static final String TAC_TUX_TIME_TO_WAIT_FOR_FILES_SEC_VAR = "tac-tux-time-to-wait-for-files-sec";

	public static final String TAC_TIME_TO_KEEP_RECORDS_IN_MEMORY_SEC_VAR = "tac-time-to-keep-records-in-memory-sec";

	public static final String TAC_INSTANCE_NUMBER_VAR = "tac-instance-number";

	/**
	 * Carries no tac text, so getSubTree("tac") does not include it; it is read as
	 * focalpoint.db-encoding, and collapse-sql below behaves the same way.
	 */
	public static final String TAC_DB_ENCODING = "db-encoding";
	public static final String TAC_COLLAPSE_SQL = "collapse-sql";

	public static final String TAC_BASE_TIME_VAR = "tac-base-time";
	public static final String TAC_DELTA_TIME_VAR = "tac-delta-time";
	public static final String TAC_TUX_DELTA_TIME_VAR = "tac-tux-delta-time";
	public static final String TAC_RETRIES_NUM_VAR = "tac-retries-num";
	public static final String TAC_TIME_BETWEEB_RETRIES_VAR = "tac-time-between-retries";

	public static final String TAC_HASH_MEMORY_ENTRIES = "tac-hash-memory-entries";
	public static final String TAC_HASH_DIR_SIZE = "tac-hash-dir-size";

	public static final String TAC_MAIN_WAIT_TIME_VAR = "tac-main-wait-time";

	/**
	 * Only a fragment of a key. Passed to getSubTree it matches every entry starting
	 * focalpoint.tac-, which is every hyphenated tac key above, not only sampling rates. Passed to
	 * getParam it would need a key named exactly tac-.
	 */
	public static final String TAC_SAMPLING_RATE_PREFIX_VAR = "tac-";
	public static final String TAC_SAMPLING_RATE_POST_VAR = "-sampling-rate";

	// **************************************
	//
	// Smart Triage Center
	//
	// **************************************
	public static final String WORK_IN_SIMULATOR_MODE = "simulator-mode";

	/**
	 * Whether to look for the agent.xml & tac.xml files to override the
	 * default configuration.
	 */
	public static final String USE_ENV_AND_TAC_XML_FILES = "use-env-and-tac-xml-files";

	/**
	 * getSubTree("smartlink") returns these keys and also the smartlink-nrt and smartlink-activity
	 * keys further down, whose constant names differ, because selection follows the stored text,
	 * not the Java name.
	 */
	public static final String STC_INPUT_FILES_PATH_VAR = "smartlink-input-files-path";
	public static final String STC_KEEP_INPUT_FILES_VAR = "smartlink-keep-input-files";
	public static final String STC_CONTINUOUS_FILES_PATH_VAR = "smartlink-continuous-input-files";
	
	public static final String STC_PREVIOUS_FILES_PATH_VAR = "smartlink-previous-path";
	public static final String STC_PREVIOUS_FILES_DELETE_TS_VAR = "smartlink-previous-delete-ts";
	
	public static final String STC_TIME_TO_WAIT_FOR_FILES_SEC_VAR = "smartlink-time-to-wait-for-files-sec";

	public static final String STC_TIME_TO_WAIT_FOR_FILES_RETRY_VAR = "smartlink-time-to-wait-for-files-retry-sec";

	/**
	 * getSubTree("stc.") gathers this and every dotted stc key below. It does not gather
	 * stc-min-old-files in the log group, which uses a hyphen.
	 */
	public static final String ACTIVITY_PERCENT_THRESHOLD_VAR = "stc.top-activity-percent-threshold";

	/**
	 * These three share the stc.trees-filters. prefix and come back together from getSubTree; the
	 * group and hide keys that follow do not.
	 */
	public static final String STC_TREE_FILTER_CONVERT_WS_SUBTREE_TO_TREE_VAR = "stc.trees-filters.filter-convert-ws-subtree-to-tree";
	public static final String STC_TREE_FILTER_ORPHAN_WS_VAR = "stc.trees-filters.filter-orphan-ws";
	public static final String STC_TREE_FILTER_WW_COLOR_TO_DIMID_VAR = "stc.trees-filters.filter-ww-replace-color-with-dimid";
	public static final String STC_TREE_GROUP_DB_ADDITIONAL_INVOC_VAR = "stc.group-db-additional-invocations";
	public static final String STC_HIDE_ADDITIONAL_INVOCATION_TRANS = "stc.hide-additional-invocations-roots";
	
	/**
	 *  Variable that decides how long to wait for delayed data to be added to a tree in a DB node
	 *  for additional invocations 
	 */
	public static final String STC_NRT_DELAY_BEFORE_CORRELATION = "smartlink-nrt-delay-before-correlation";
	public static final String ACTIVITY_TEXT_MAX_LENGTH_VAR = "smartlink-activity-max-text-length";

	// the variable defines if we want web/network time to be added to main db tree.
	public static final String STC_WEB_NETWORK_TIME_ENABLED = "stc.web_network_time_enabled";
	// the variable defines if we want un-monitored time to be added to main db
	// tree.
	public static final String STC_UN_MONITORED_ENABLED = "stc.unmonitored-enabled";

	public static final String STS_LOAD_FILE_DELETE_TS_COUNT_VAR = "stc.sts-load-file-delete-ts-count";
	public static final String STS_PRECORRELATION_FILE_DELETE_TS_COUNT_VAR = "stc.sts-preCorrelation-file-delete-ts-count";

	/**
	 * Lookups use the stored text prev-file, whatever the constant is called; likewise
	 * STS_COMPLETED_DURATION_THRESHOLD reads stc.sts-data-accuracy-threshold.
	 */
	public static final String STS_SSA_FILE_DELETE_TS_COUNT_VAR = "stc.sts-prev-file-delete-ts-count";
	/**
	 * The for-30 and for-300 keys come in short and long pairs, and getSubTree("stc.sts-short") or
	 * getSubTree("stc.sts-long") returns one pair each.
	 */
	public static final String STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_30_VAR = "stc.sts-short-delay-period-in-milis-for-30";
	public static final String STS_LONG_DELAY_PERIOD_IN_MILIS_FOR_30_VAR = "stc.sts-long-delay-period-in-milis-for-30";
	public static final String STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_300_VAR = "stc.sts-short-delay-period-in-milis-for-300";
	public static final String STS_LONG_DELAY_PERIOD_IN_MILIS_FOR_300_VAR = "stc.sts-long-delay-period-in-milis-for-300";

	public static final String STS_SLEEP_TIME_IN_MILIS_VAR = "stc.sts-sleep-time-in-milis";
	public static final String STS_ACTIVE_DURATION_THRESHOLD = "stc.sts-active-duration-threshold";
	public static final String STS_COMPLETED_DURATION_THRESHOLD = "stc.sts-data-accuracy-threshold";

	public static final String STS_MAX_FILES_IN_PROCESSOR_FILES_FOLDER = "stc.sts-max-files-in-processor-files-folder";
	public static final String STS_MIN_FREE_MEMORY_IN_BYTES = "stc.sts-min-free-raw-memory-in-bytes";
	public static final String STS_MAX_ALREADY_PROCESSED_LIST_SIZE = "stc.sts-max-already-processed-env-list-size";
	public static final String STS_MAX_NUMBER_THREADS_FOR_CORRELATION = "stc.sts-max-number-of-threads-for-correlation";

	// STS Avg Fix Props
	public static final String STS_NUMBER_OF_PREVIOUS_SLICES_TO_USE_IN_AVG_FIX = "stc.sts-number-of-previous-slices-to-use-in-avg-fix";
	public static final String STS_BLACK_LIST_COUNTER_THRESHOLD = "stc.sts-black-list-counter-threshold";
	public static final String STS_BLACK_LIST_USE = "stc.sts-black-list-use";
	public static final String STS_BLACK_LIST_DELTA_TIME_FOR_WHITE_IN_MILIS = "stc.sts-black-list-delta-time-for-white-in-milis";

	/**
	 * These keys begin stc.max or stc.recovery, not stc.sts, so getSubTree("stc.sts") leaves them
	 * out although their constants start STS_. getSubTree("stc.recovery") returns only the last
	 * three.
	 */
	public static final String STS_MAX_TIME_TO_RECOVER_IN_MILIS = "stc.max-time-to-recover-in-milis";
	public static final String STS_MAX_NUM_TS_IN_RECOVERY = "stc.max-num-ts-to-correlate-in-recovery";
	public static final String STS_RECOVERY_DEFINITION_THRESHOLD_IN_TS_COUNT = "stc.recovery-definition-threshold-in-ts-count";
	public static final String STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_30_VAR = "stc.recovery-delay-period-in-milis-for-30";
	public static final String STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_300_VAR = "stc.recovery-delay-period-in-milis-for-300";

	public static final String STS_PROCESSOR_FILES_FOLDER = "stc.smartlink-sts-processor-folder";

	public static final String STS_TOPN_EXEC_VS_TIME_WEIGHT = "stc.executions-vs-time-for-topn-grade";

	public static final String STS_TOPN_PER_ENV_AND_SLICE = "stc.top-n-per-env";
	public static final String STS_TOPN_PER_INSTANCE_IN_ENV = "stc.top-n-percent-per-instance-in-env";

	// Extra memory consumptions
	public static final String REFRESH_ENV_THRESHOLD_IN_MILIS = "stc.refresh-env-in-complete-waiting-list-threshold-in-milis";
	public static final String MAX_AMOUNT_COMPLETE_RECORDS_SAVED_IN_MB = "stc.max-amount-records-saved-from-complete-trans-in-mb";
	public static final String IS_SAVE_ORPHAN_NODES_IN_BETEN = "stc.is-save-orphan-nodes-in-beten";

	/**************************************
	 *
	 * Users Load Agents Program
	 *
	 **************************************/
	public static final String AGENTS_INPUT_LOAD_PATH_VAR = "agents-input-load-path";

	/**************************************
	 *
	 * Log Params
	 *
	 **************************************/
	public static final String DONT_USE_MESSAGE_FILTER = "dont-use-message-filter";
	public static final String ERROR_FILES_PATH_VAR = "error-files-path";
	public static final String DEBUG_FILES_PATH_VAR = "debug-files-path";
	public static final String WARNING_AGED_FILES_TIME = "warning-aged-files-time";
	public static final String SEVERE_AGED_FILES_TIME = "severe-aged-files-time";

	// If we have old files in TAC min folder we will raise a severe message
	public static final String SEVERE_TAC_AGED_FILES_TIME = "severe-tac-aged-files-time";
	/**
	 * Plain top-level entries: getSubTree("severe") returns both severe-tac keys together with
	 * severe-aged-files-time.
	 */
	public static final String SEVERE_TAC_MIN_FILES = "severe-tac-min-files";
	// If we have old files in STC min folder we will raise a severe message
	public static final String STC_MIN_OLD_FILES = "stc-min-old-files";

	// Points to the final resource file
	public static final String RESOURCE_FILE = "ivp-resource-file";

	/**
	 * Private and empty so the class cannot be instantiated; with the class final, its constants
	 * are reached only through static references.
	 */
	private EnvVars() {
	}
}
