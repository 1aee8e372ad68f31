/*
 * Holds the fixed names and values the findings code shares: the registry path of its
 * configuration, the entry names read from that configuration, the keys used for request, result
 * and query values, severity and identifier markers, default limits, and the finding names. Every
 * field is a public static final String, int or long, so nothing here carries state between calls
 * and no call order applies. Because each one is a compile-time constant, the Java compiler copies
 * its value into every class that reads it, so a changed value takes effect there only after those
 * classes are recompiled too.
 */
package com.sydalia.tpm.findings;

public class FindingsConsts {
	/**
	 * The Java literal written here is one backslash character, so paths built from it use
	 * backslash separators on every platform rather than the host's file separator.
	 */
	public static final String REG_SEPARATOR = "\\";
	/**
	 * Built only from constants, so it is itself a constant expression; it reads registry,
	 * products, tpm and findings-config joined by single backslashes.
	 */
	public static final String REG_FILE_PATH = "registry" + REG_SEPARATOR + "products" + REG_SEPARATOR + "tpm" + REG_SEPARATOR + "findings-config";

	/**
	 * Two-letter product codes; a comparison with String.equals against them is exact and
	 * case-sensitive.
	 */
	public static final String TPM_PRODUCT_CODE = "TP";
	public static final String JE_PRODUCT_CODE = "JE";
	public static final String DN_PRODUCT_CODE = "DN";
	public static final String WW_PRODUCT_CODE = "WW";
	
	/**
	 * Names of configuration entries, used as they stand, so a lookup must match the spelling,
	 * case and hyphens here exactly.
	 */
	public static final String CLASS_NAME_TAG = "class-name";
	public static final String FINDING_DEFS_TAG = "findings-definitions";
	public static final String MAX_FND_TO_DISPLAY_TAG = "max-findings-to-display";
	public static final String TIMEOUT_TAG = "timeout-in-seconds";
	public static final String NAME_TAG = "name";
	public static final String ENABLED_TAG = "enabled";
	public static final String PRODUCT_CODE_TAG = "product-code";
	/**
	 * Named without the _TAG suffix its neighbours carry, yet its value follows the same
	 * hyphenated form.
	 */
	public static final String DUPLICATE_FROM = "duplicate-from";
	public static final String PRIORITY_TAG = "priority";
	public static final String LOCAL_PRIORITY_TAG = "local";
	public static final String GLOBAL_PRIORITY_TAG = "global";
	public static final String GROUPING_TAG = "results-grouping";
	public static final String RESULTS_PER_FINDING_TO_DISPLAY_TAG = "topN-to-display";
	public static final String INFORMATIVE_GRADE_TAG = "informative-grade";
	public static final String JVM_LEVEL_ALLOWED_TAG = "jvm-level-allowed";
	public static final String CONTEXT_LEVEL_ALLOWED_TAG = "context-level-allowed";
	public static final String ALL_INSTANCES_SUPPORTED_TAG = "all-instances-supported";
	public static final String APP_LEVEL_ALLOWED_TAG = "application-level-allowed";
	public static final String TRANSACTION_LEVEL_ALLOWED_TAG = "transaction-level-allowed";
	public static final String QUERIES_TAG = "queries";
	public static final String QUERY_TAG = "query";
	public static final String THRESHOLDS_TAG = "thresholds";
	public static final String YELLOW_TAG = "yellow";
	public static final String ORANGE_TAG = "orange";
	public static final String RED_TAG = "red";
	/**
	 * These six threshold names are in camel case, unlike the hyphenated names around them, and
	 * pair each of yellow and red with each of yellow, orange and red.
	 */
	public static final String YELLOW_SLA_YELLOW_TAG = "yellowSLAyellow";
	public static final String YELLOW_SLA_ORANGE_TAG = "yellowSLAorange";
	public static final String YELLOW_SLA_RED_TAG = "yellowSLAred";
	public static final String RED_SLA_YELLOW_TAG = "redSLAyellow";
	public static final String RED_SLA_ORANGE_TAG = "redSLAorange";
	public static final String RED_SLA_RED_TAG = "redSLAred";
	public static final String WORKSPACE_REQUEST_KEY = "WORKSPACE";
	/**
	 * These workspace values and the matching _TAG names below hold identical strings, so either
	 * set compares equal to the other with equals and, being interned literals, even with ==.
	 */
	public static final String ACTIVITY_WORKSPACE = "activity";
	public static final String DASHBOARD_WORKSPACE = "dashboard";
	public static final String APPLICATIONS_WORKSPACE = "applications";
	public static final String TRANSACTIONS_WORKSPACE = "transactions";
	public static final String INFRASTRUCTURE_WORKSPACE = "infrastructure";
	public static final String WORKSPACE_TAG = "workspace";
	public static final String ACTIVITY_WORKSPACE_TAG = "activity";
	public static final String DASHBOARD_WORKSPACE_TAG = "dashboard";
	public static final String APPLICATIONS_WORKSPACE_TAG = "applications";
	public static final String TRANSACTIONS_WORKSPACE_TAG = "transactions";
	public static final String INFRASTRUCTURE_WORKSPACE_TAG = "infrastructure";
	public static final String DISPLAY_TAG = "display";
	/**
	 * Eleven variants share the prefix short-description-resource-id; the near-SLA and SLA
	 * all-instances forms shorten to all-inst while the others spell out all-instances, so a name
	 * assembled from parts would not match them.
	 */
	public static final String SHORT_DESC_TAG = "short-description-resource-id";
	public static final String SHORT_DESC_NO_CONTEXT_TAG = "short-description-resource-id-no-context";
	public static final String SHORT_DESC_ALL_INST_TAG = "short-description-resource-id-all-instances";
	public static final String SHORT_DESC_ALL_INST_CONTEXT_TAG = "short-description-resource-id-all-instances-context";
	public static final String SHORT_DESC_ALL_INST_TRANSACTION_TAG = "short-description-resource-id-all-instances-transaction";
	public static final String SHORT_DESC_APPLICATION_TAG = "short-description-resource-id-application";
	public static final String SHORT_DESC_TRANSACTION_TAG = "short-description-resource-id-transaction";
	public static final String SHORT_DESC_NEAR_SLA_BREACH_TAG = "short-description-resource-id-near-sla-breach";
	public static final String SHORT_DESC_NEAR_SLA_BREACH_ALL_INST_TAG = "short-description-resource-id-all-inst-near-sla-breach";
	public static final String SHORT_DESC_SLA_BREACH_ALL_INST_TAG = "short-description-resource-id-all-inst-sla-breach";
	public static final String SHORT_DESC_SLA_BREACH_TAG = "short-description-resource-id-sla-breach";
	public static final String NAME_LINK_TARGET_TAG = "name-link-target-resource-id";
	public static final String NEXT_STEPS_TAG = "next-steps";
	public static final String STEP_TAG = "step";
	public static final String TEXT_TAG = "text";
	public static final String LINK_TEXT_TAG = "link-text";
	public static final String LINK_TAG = "link";
	public static final String ADVICES_TAG = "adivices";
	public static final String CUSTOM_CONFIG_TAG = "custom-config";
	public static final String DYNAMIC_TABLES_TAG = "dynamic-tables";
	public static final String DYNAMIC_TABLE_TAG = "table";
	public static final String ALWAYS_QUERIED_TAG = "always-queried";
	public static final String PARAMETER_TAG = "parameter";
	public static final String VALUE_TAG = "value";

	/**
	 * ROOT_CONTEXT, NO_CONTEXT_ID and NO_TRANSACTION_CONTEXT_ID all equal -1, so a test against
	 * the value alone cannot tell them apart.
	 */
	public static final long ROOT_CONTEXT = -1L;
	/**
	 * Holds the same text as PRODUCT_CODE_TAG above.
	 */
	public static final String PRODUCT_CODE_VARIABLE = "product-code";
	public static final int DEFAULT_MAX_FND_TO_DISPLAY = 10;
	public static final int DEFAULT_TIMEOUT = 30;
	/**
	 * At 99999, adding to it or counting up to it stays far below the int limit of 2147483647.
	 */
	public static final int NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND = 99999;
	public static final int DEFAULT_INFORMATIVE_GRADE = 50;
	
	/**
	 * Lies outside the 404 to 453 range the other severity codes use, so it cannot equal any of
	 * them.
	 */
	public static final int NO_SEVERITY = -1;
	public static final int BLUE_SEVERITY = 453;
	public static final int RED_SEVERITY = 406;
	public static final int ORANGE_SEVERITY = 405;
	public static final int YELLOW_SEVERITY = 404;
	
	public static final String FINDING_TAG = "finding";
	/**
	 * Contains the asterisk, a regular-expression quantifier, so it must go through Pattern.quote
	 * before use with String.split or replaceAll; NAME_SEPARATOR below has no such character.
	 */
	public static final String TABLE_NAME_PREFIX = "-***-";
	
	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String CONTEXT = "CONTEXT";
	public static final String APPTIER_ID = "APPTIER_ID";
	public static final String USER_TIMEOUT = "USER_TIMEOUT";
	public static final String ENV_ID = "ENV_ID";
	public static final String APPLICATION_ID = "APPLICATION_ID";
	public static final String TRANSACTION_CONTEXT = "TRANSACTION_CONTEXT";
	public static final String PRODUCT_CODE = "PRODUCT_CODE";
	public static final String SEVERITY = "SEVERITY";
	public static final String FINDING_NAME = "FINDING";
	/**
	 * Reuses the value of CONTEXT, so as map keys the two name one entry.
	 */
	public static final String METHOD_ID = "CONTEXT";
	public static final String METHOD_HASH = "HASH_NAME";
	/**
	 * Holds the same text as Q_CONTEXT_NAME, and TXT_PARAM below matches Q_TXT_PARAM, so these
	 * pairs also share keys.
	 */
	public static final String METHOD_NAME = "CONTEXT_NAME";
	public static final String RESOURCE_NUM = "RESOURCE_NUM";
	public static final String NAME_LINK_RES_NUM = "NAME_LINK_RES_NUM";
	public static final String FIRST_COUNTER_VAL = "FIRST_COUNTER_VAL";
	public static final String SECOND_COUNTER_VAL = "SECOND_COUNTER_VAL";
	public static final String CONTEXT_TOOLTIP = "CONTEXT_TOOLTIP";
	public static final String TXT_PARAM = "TXT_PARAM";
	public static final String COUNT = "COUNT";
	public static final String POSSESIVE_PRONOUN = "PRONOUN";
	public static final String PDQ_FILE_NAME = "PDQ_file_name";
	public static final String PW_POOL = "pw";

	// Queries Variables
	public static final String Q_FINDING_ID = "FINDING_ID";
	/**
	 * Query variable names are upper-case and often differ from similar field names, e.g.
	 * Q_METHOD_HASH_CODE is METHOD_HASH while METHOD_HASH above is HASH_NAME.
	 */
	public static final String Q_METHOD_HASH_CODE = "METHOD_HASH";
	public static final String Q_METHOD_CONTEXT_CODE = "METHOD_CONTEXT";
	public static final String Q_METHOD_NAME = "METHOD_NAME";
	public static final String Q_SERVICE_TIME_TOTAL = "SERVICE_TIME";
	public static final String Q_WORK_TIME_PCT = "WORK_TIME_PERCENT";
	public static final String Q_INVOC_PERCENT = "INVOC_PERCENT";
	public static final String Q_PERCENT = "PERCENTAGE"; // non specific name for display columns
	public static final String Q_PERCENT_NOMINATOR = "PERCENTAGE_NOMINATOR"; // for specific percentage calculations
	public static final String Q_PERCENT_DENOMINATOR = "PERCENTAGE_DENOMINATOR"; // for specific percentage calculations
	public static final String Q_CONTEXT_ID = "CONTEXT_ID";
	public static final String Q_CONTEXT_NAME = "CONTEXT_NAME";
	public static final String Q_TXT_PARAM = "TXT_PARAM";
	public static final String Q_INSTANCES_COUNT = "INSTANCES_COUNT";
	public static final String Q_WS_AVG = "WS_AVG";
	public static final String Q_LOCK_PERCENT = "LOCK_PERCENT";
	public static final String Q_SQL_SERVICE_TIME_AVG = "SQL_SERVICE_TIME_AVG";
	public static final String Q_GC_INVOCS_COUNT = "GC_INVOCS_COUNT";
	public static final String Q_IS_SMARTLINK_ENV = "IS_SMARTLINK_ENV";
	public static final String Q_EXC_RATE_PER_SECOND = "EXC_RATE_PER_SECOND";
	public static final String Q_RED_PERCENT = "RED_PERCENT";
	public static final String Q_YELLOW_PERCENT = "YELLOW_PERCENT";
	public static final String Q_SLA_RED_SUM = "SLA_RED_SUM";
	public static final String Q_SLA_YELLOW_SUM = "SLA_YELLOW_SUM";
	public static final String Q_CPU_AVG_PCT = "CPU_AVG_PCT";
	public static final String Q_GC_PCT = "GC_PCT";
	public static final String Q_JVM_NAME = "JVM_NAME";
	public static final String Q_JVM_ID = "JVM_ID";
	public static final String Q_IS_LOCK_EXIST = "IS_LOCK_EXIST";
	public static final String Q_IS_EXCEPTION_EXIST = "IS_EXCEPTION_EXIST";
	public static final String Q_IMAGES_TIME_SUM = "IMAGES_TIME_SUM";
	public static final String Q_JS_TIME_SUM = "JSCRIPT_TIME_SUM";
	public static final String Q_STATIC_HTML_TIME_SUM = "STATIC_HTML_TIME_SUM";

	/**
	 * ALL_INSTANCES_ID and NO_APPLICATION_ID are both 0, while the context markers above and below
	 * are -1.
	 */
	public static final long ALL_INSTANCES_ID = 0;
	public static final long NO_APPLICATION_ID = 0;
	public static final long NO_CONTEXT_ID = -1;
	public static final long NO_TRANSACTION_CONTEXT_ID = -1;
	public static final int PRIORITY_NA = -1;
	public static final String NAME_SEPARATOR = "-#-";
	public static final int DEFAULT_INSTANCES_COUNT = 1;
	/**
	 * Both start with a space so they append straight after a number, e.g. 3 followed by
	 * INSTANCES_TEXT gives 3 instances.
	 */
	public static final String INSTANCE_TEXT = " instance";
	public static final String INSTANCES_TEXT = " instances";
	/**
	 * ITS_TEXT holds the article the, not the word its.
	 */
	public static final String ITS_TEXT = "the";
	public static final String THEIR_TEXT = "their";
	
	/**
	 * Finding names are exact strings with spaces and mixed case; the TPM and WEB variants differ
	 * from FREQUENT_SLA_FND only by their prefix, e.g. TPM Frequent SLA Breaches.
	 */
	public static final String HEAVY_ENTRY_POINTS_FND = "Heavy Entry Point";
	public static final String SLOW_ENTRY_POINTS_FND = "Slow Entry Point";
	public static final String FREQUENT_SLA_FND = "Frequent SLA Breaches";
	public static final String TP_FREQUENT_SLA_FND = "TPM Frequent SLA Breaches";
	public static final String Hotspot_Detected = "TPM Hotspot Detected";
	public static final String WEB_FREQUENT_SLA_FND = "WEB Frequent SLA Breaches";
	public static final String WEB_Hotspot_Detected = "WEB Hotspot Detected";
	public static final String SIGNIFIC_CONTRIB_FND = "Heavy Method Contribution";
	public static final String EXCESS_CPU_FND = "Excessive CPU Usage";
	public static final String TOO_MUCH_TIME_IN_GC_FND = "Excessive Garbage Collection Time";
	public static final String HIGH_EXCEP_RATE_FND = "High Exceptions Rate";
	public static final String SLOW_WEB_SERVICE_FND = "Slow Web Service Invocation";
	public static final String TOO_MUCH_TIME_IN_LOCK_FND = "Excessive Lock Time";
	public static final String MEM_NEAR_MAX_FND = "Memory Usage Near Maximum";
	public static final String SLOW_DB_REQ_FND = "Slow DB Request Execution";
	public static final String HIGH_WORK_TIME_FND = "Tuning Opportunities Detected";
	public static final String SIGNIFIC_EXTERN_CONTRIB_FND = "Heavy Exit Point";
	public static final String SIGNIFIC_JDBC_ACT_FND = "Significant JDBC activity";
	public static final String SIGNIFIC_EXTERN_ACT_FND = "Significant External Activity";
	public static final String LOCKS_FOUND_FND = "Locks detected";
	public static final String EXCEPTIONS_FOUND_FND = "Exceptions detected";
	public static final String UNBALANCED_ENTRY_POOINT_FND = "Unbalanced Activity";	
	public static final String MULTIPLE_ENTRY_POOINTS_FND = "Impact on Multiple Entry Points";
	public static final String GC_MISUSAGE_FND = "Garbage Collection Misusage";	
	public static final String SIGNIFIC_BACKEND_FND = "Significant Backend Activity";
	
	/**
	 * Like the other finding names, it matches only character for character, including case and
	 * spaces.
	 */
	public static final String CONNECTION_STRING_MISUSAGE_FND = "Connection String Misusage When Connecting To DB";
}
