package com.sydalia.j2ee.focalpoint.findings;

/**
 * These are shared constants for the findings configuration, the query columns and the display
 * text. REG_FILE_PATH joins its parts with a single backslash, giving
 * registry\products\j2ee\findings-config. Several constants share a value. METHOD_ID and CONTEXT
 * are both "CONTEXT". METHOD_NAME and Q_CONTEXT_NAME are both "CONTEXT_NAME". TXT_PARAM and
 * Q_TXT_PARAM are both "TXT_PARAM". ACTIVITY_WORKSPACE and ACTIVITY_WORKSPACE_TAG are both
 * "activity". Changing one of these without the other makes them diverge where they are used for
 * the same column or tag. ROOT_CONTEXT, NO_CONTEXT_ID, PRIORITY_NA and NO_SEVERITY are all -1, and
 * ALL_INSTANCES_ID is 0. A context id of 0 therefore means all instances, not "none". Among the
 * colour severities, the numbers rise from yellow (404) through orange (405) to red (406).
 * DEFAULT_TIMEOUT is in seconds, matching getTimeoutSec(). INSTANCE_TEXT and INSTANCES_TEXT keep
 * their leading space because FindingResult appends them straight after the number.
 */
public class FindingsConsts {
	/** Registry path separator */
	public static final String REG_SEPARATOR = "\\";	
	
	/** path to findings configuration file */
	public static final String REG_FILE_PATH = "registry" + REG_SEPARATOR + "products" + REG_SEPARATOR + "j2ee" + REG_SEPARATOR + "findings-config";
	
	/** class name for the findings. All findings will implement the same general interface */
	public static final String CLASS_NAME_TAG = "class-name";
	
	/** root tag for all findings definitions */
	public static final String FINDING_DEFS_TAG = "findings-definitions"; 
	
	/** maximum number of top findings to display in the UI {@value} */
	public static final String MAX_FND_TO_DISPLAY_TAG = "max-findings-to-display";
	
	/** the global timeout for all the query pool queries that the findings will use for a single system {@value} */
	public static final String TIMEOUT_TAG = "timeout-in-seconds";
	
	/** finding name {@value} */
	public static final String NAME_TAG = "name";
	
	/** enabled attribute. takes either "true" or "false". only to be used on tag <finding>{@value} */
	public static final String ENABLED_TAG = "enabled";
	
	/** tag for findings priority {@value} */
	public static final String PRIORITY_TAG = "priority";
	
	/** local priority - relative priority among the active findings only within a single JVM. <priority><local>1</local></priority> */
	public static final String LOCAL_PRIORITY_TAG = "local";
	
	/** global priority - relative to all the findings, whether active or not. <priority><global>1</global></priority> */
	public static final String GLOBAL_PRIORITY_TAG = "global";
	
	/** results grouping tag {@value} */
	public static final String GROUPING_TAG = "results-grouping";
	
	/** For grouped results - how many results from each finding to display {@value} */
	public static final String RESULTS_PER_FINDING_TO_DISPLAY_TAG = "topN-to-display";
	
	/** the tag that signifies which informative findings will be allowed to show in the dashboard.
	 * In case it is specified, its value signifies the lowest grade in the range. Higher grades are presented also. {@value} */
	public static final String INFORMATIVE_GRADE_TAG = "informative-grade";
	
	/** JVM Level Allowed - for informative findings only - whether when defining this finding, allowed to ALL instances in the 
	 * system. {@value} */
	public static final String JVM_LEVEL_ALLOWED_TAG = "jvm-level-allowed";
	
	/** Context level allowed - for informative findings only - whether allowed to set context (id in this case) or ALL contexts. {@value} */
	public static final String CONTEXT_LEVEL_ALLOWED_TAG = "context-level-allowed";

	/** Finding from system off all instances is supported - also for informative finding {@value} */
	public static final String ALL_INSTANCES_SUPPORTED_TAG = "all-instances-supported";
	
	/** the queries tag {@value} */
	public static final String QUERIES_TAG = "queries";
	
	/** The tag for each query {@value} */
	public static final String QUERY_TAG = "query";
	
	/** the thresholds tag {@value} */
	public static final String THRESHOLDS_TAG = "thresholds";
	
	/** yellow threshold {@value} */
	public static final String YELLOW_TAG = "yellow";
	
	/** orange threshold {@value} */
	public static final String ORANGE_TAG = "orange";
	
	/** red threshold {@value} */
	public static final String RED_TAG = "red";
	
	/** yellow severity when yellow SLA breach {@value} */
	public static final String YELLOW_SLA_YELLOW_TAG = "yellowSLAyellow";
	
	/** orange severity when yellow SLA breach {@value} */
	public static final String YELLOW_SLA_ORANGE_TAG = "yellowSLAorange";
	
	/** red severity when yellow SLA breach {@value} */
	public static final String YELLOW_SLA_RED_TAG = "yellowSLAred";
	
	/** yellow severity with red Sla breach {@value} */
	public static final String RED_SLA_YELLOW_TAG = "redSLAyellow";
	
	/** orange severity with red Sla breach {@value} */
	public static final String RED_SLA_ORANGE_TAG = "redSLAorange";
	
	/** red severity with red Sla breach {@value} */
	public static final String RED_SLA_RED_TAG = "redSLAred";
	
	/** the request parameter that will signify the current workspace */
	public static final String WORKSPACE_REQUEST_KEY = "WORKSPACE";
	
	/** the value for the activity workspace */
	public static final String ACTIVITY_WORKSPACE = "activity";
	
	/** the value for the dashboard workspace */
	public static final String DASHBOARD_WORKSPACE = "dashboard";
	
	/** root tag for the workspaces definitions */
	public static final String WORKSPACE_TAG = "workspace";
	
	/** workspace of activity */
	public static final String ACTIVITY_WORKSPACE_TAG = "activity";
	
	/** workspace of dashboard */
	public static final String DASHBOARD_WORKSPACE_TAG = "dashboard";
	
	/** tag for display preferences for this finding <display></display> */
	public static final String DISPLAY_TAG = "display";
	
	/** root tag for the short description of the finding {@value} */
	public static final String SHORT_DESC_TAG = "short-description-resource-id";
	
	/* short-description information when finding is for system or requested instance, but does not have any context data */
	public static final String SHORT_DESC_NO_CONTEXT_TAG = "short-description-resource-id-no-context";
	
	/* short-description information when finding is for all instances possibly with a context (denoted by a flag in the display classes) */
	public static final String SHORT_DESC_ALL_INST_TAG = "short-description-resource-id-all-instances";
	
	/* short-description information when finding is for all instances and a context (denoted by a flag in the display classes) exists */
	public static final String SHORT_DESC_ALL_INST_CONTEXT_TAG = "short-description-resource-id-all-instances-context";
	
	/** SLA near breach (yellow zone) */
	public static final String SHORT_DESC_NEAR_SLA_BREACH_TAG = "short-description-resource-id-near-sla-breach";
	
	/** SLA near breach (yellow zone), all instances */
	public static final String SHORT_DESC_NEAR_SLA_BREACH_ALL_INST_TAG = "short-description-resource-id-all-inst-near-sla-breach";
	
	/** SLA breach  (any zone), all instances */
	public static final String SHORT_DESC_SLA_BREACH_ALL_INST_TAG = "short-description-resource-id-all-inst-sla-breach";
	
	/** Sla breach in actual red zone */
	public static final String SHORT_DESC_SLA_BREACH_TAG = "short-description-resource-id-sla-breach";

	/** root tag for the name-link-target-resource-id */
	public static final String NAME_LINK_TARGET_TAG = "name-link-target-resource-id";
	
	/** tag for the next steps list of the finding {@value} */
	public static final String NEXT_STEPS_TAG = "next-steps";
	
	/** tag for step of next steps {@value} */
	public static final String STEP_TAG = "step";
	
	/** tag for text of step in next steps {@value} */
	public static final String TEXT_TAG = "text";
	
	/** attribute for a link in the text of a md description of a finding {@value} */
	public static final String LINK_TEXT_TAG = "link-text";
	
	/** tag for a link in the text of a md description of a finding {@value} */
	public static final String LINK_TAG = "link";
	
	/** link to holding the filename of additional static advices in html format (i.e. performanceredwood.html) */
	public static final String ADVICES_TAG = "adivices";
	
	/** custom configuration using the implementation of the interface {@link CustomConfigInterface} {@value} */
	public static final String CUSTOM_CONFIG_TAG = "custom-config";
	
	/** holds a list of tables names the finding might use in queries */
	public static final String DYNAMIC_TABLES_TAG = "dynamic-tables";
	/**
	 * This is the tag for each table entry nested under DYNAMIC_TABLES_TAG.
	 */
	public static final String DYNAMIC_TABLE_TAG = "table";
	
	/** define if the query has to run despite the results of previous finding it is associated with {@value} */
	public static final String ALWAYS_QUERIED_TAG = "always-queried";

	/** Name attribute for jc parameter */
	public static final String PARAMETER_TAG = "parameter";

	/** Value attribute for jc parameter. Once fetched from the registry, this attribute is filled. */
	public static final String VALUE_TAG = "value";
	
	/** Root context identifier- used when no specific context is defined. {@value} */
	public static final long ROOT_CONTEXT = -1;
	
	/** default maximum number of top findings to display in the UI {@value} */
	public static final int DEFAULT_MAX_FND_TO_DISPLAY = 10;
	
	/** default timeout for all findings in seconds {@value} */
	public static final int DEFAULT_TIMEOUT = 30;

	/** value to use for defining no limit on the number of topN results to be displayed for grouped findings {@value} */
	public static final int NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND = 99999;
	
	/** the default value under which all informative findings are presented {@value} */
	public static final int DEFAULT_INFORMATIVE_GRADE = 50;

		/** Severity for information only findings */
	public static final int NO_SEVERITY = -1;
	/** The severity of a finding in case of information status **/
	public static final int BLUE_SEVERITY=453;
	/** Severity for red finding */
	public static final int RED_SEVERITY = 406;
	/** Severity for orange finding */
	public static final int ORANGE_SEVERITY = 405;
	/** Severity for yellow finding */
	public static final int YELLOW_SEVERITY = 404;

	/*--------------------------------- FILLS HERE FROM THE QUERY -----------------------*/
	/** root node for active findings xml definition */
	public static final String FINDING_TAG = "finding";
	
	/** indicator for columns names that contain information to display in a specific table  at the order of the string for evaluation */ 
	public static final String TABLE_NAME_PREFIX = "-***-";
	
	/** input parameter for fetching data from a specific instance */
	public static final String INSTANCE_ID = "INSTANCE_ID";
	
	/** context implicitly used when inserting user input in the query */
	public static final String CONTEXT = "CONTEXT";
	
	/** implicit app tier associated with the request when used in queries. May not be of interest when some other non relevant app tier is passed in some other param */
	public static final String APPTIER_ID = "APPTIER_ID"; 
	
	/** user request timeout to be used as a parameter for every context precondition that might use it (influences the calculation of averages) {@value} */
	public static final String USER_TIMEOUT = "USER_TIMEOUT";
	
	/** parameter used internally to fill the finding SEVERITY column when extracting the values from the query results set to the object of the SingularFindingResult  */
	public static final String SEVERITY = "SEVERITY";
	
	/** parameter used internally to fill the FINDING_NAME column when extracting the values from the query results set to the object of the SingularFindingResult */
	public static final String FINDING_NAME = "FINDING";
	
	/** parameter used internally to fill the CONTEXT_ID column when extracting the values from the query results set to the object of the SingularFindingResult*/
	public static final String METHOD_ID = "CONTEXT";
	
	/** parameter used internally to fill the METHOD_HASH column when extracting the values from the query results set to the object of the SingularFindingResult*/
	public static final String METHOD_HASH = "HASH_NAME";
	
	/** parameter used internally to fill the CONTEXT_NAME column when extracting the values from the query results set to the object of the SingularFindingResult */
	public static final String METHOD_NAME = "CONTEXT_NAME";
	
	/** resource number - for fetching the method info from the resource file. this may be bypassed for exceptions that have the resource number in the registry as part of the query itself */
	public static final String RESOURCE_NUM = "RESOURCE_NUM";
	
	/** name link resource number for fetching the method info from the resource file for link to info page. this may be bypassed for exceptions that have the resource number in the registry as part of the query itself */
	public static final String NAME_LINK_RES_NUM = "NAME_LINK_RES_NUM";
	
	/** each most one of these adds 3 columns in the result set in the order of appearence in the query or in the xml file */
	public static final String FIRST_COUNTER_VAL = "FIRST_COUNTER_VAL";
	/**
	 * This is the column name for the second counter value, paired with FIRST_COUNTER_VAL above.
	 */
	public static final String SECOND_COUNTER_VAL = "SECOND_COUNTER_VAL";
	
	/** tooltip for the context */
	public static final String CONTEXT_TOOLTIP = "CONTEXT_TOOLTIP";
	
	/** optional TxtParameter value */
	public static final String TXT_PARAM = "TXT_PARAM";
	
	/** Instances count parameter, aggregated over the connected entities.
	 *  For example: Activity All Instances of Frequent SLA Breaches	*/
	public static final String COUNT = "COUNT";
	
	/** Dynamic pronoun to be used in the num_of_instances_pronoun_text_tag of a finding. */
	public static final String POSSESIVE_PRONOUN = "PRONOUN";
	
	/** default name for the file that holds information about predefined queries, instances types and methods */
	public static final String PDQ_FILE_NAME = "in_je_predefined_queries.xml";
	
	/** default query pool name */
	public static final String PW_POOL = "pw";

	
	
	/*--------------------------------Predefined queries designated columns  ---------------------------------*/
	
	/** Mandatory column name in SQL per method query that contains the finding ID */
	public static final String Q_FINDING_ID = "FINDING_ID";
	
	/** The method hash code. */
	public static final String Q_METHOD_HASH_CODE = "METHOD_HASH";
	
	/** The method context code. */
	public static final String Q_METHOD_CONTEXT_CODE = "METHOD_CONTEXT";
	
	/** The method name. */
	public static final String Q_METHOD_NAME = "METHOD_NAME";
	
	/** The name of the column where the total service time appears. */
	public static final String Q_SERVICE_TIME_TOTAL = "SERVICE_TIME";
	
	/** The name of the column where the total worktime percentage (out of all the user entry points runs per instance) appears. */
	public static final String Q_WORK_TIME_PCT = "WORK_TIME_PERCENT";
	
	/** The name of the column where the invocations percentage of this specific method out of the invocations of all the methods appears. */
	public static final String Q_INVOC_PERCENT = "INVOC_PERCENT";

	/** Mandatory column name in SQL per method query that contains the calculated percentage from two other columns*/
	public static final String Q_PERCENT = "PERCENTAGE";

	/** Nominator (in percentage/average calculus)*/
	public static final String Q_PERCENT_NOMINATOR = "PERCENTAGE_NOMINATOR";

	/** Denominator (in percentage/average calculus)*/
	public static final String Q_PERCENT_DENOMINATOR = "PERCENTAGE_DENOMINATOR";

	/** The id of the transaction context.
	 *<br/>Mandatory column name in SQL per method query: */
	public static final String Q_CONTEXT_ID = "CONTEXT_ID";

	/** The name of the transaction context.<br/>
	 *	Mandatory column name in SQL per method query: */
	public static final String Q_CONTEXT_NAME = "CONTEXT_NAME";

	/** Optional column name in SQL queries for usage with a textual parameter in the result. */
	public static final String Q_TXT_PARAM = "TXT_PARAM";

	/** Optional column name in SQL queries as usage for a parameter in the result: */
	public static final String Q_INSTANCES_COUNT = "INSTANCES_COUNT";

	/** "WS time AVG" */
	public static final String Q_WS_AVG = "WS_AVG";

	/** Aggregated lock pct */
	public static final String Q_LOCK_PERCENT = "LOCK_PERCENT";

	/** SQL service time average */
	public static final String Q_SQL_SERVICE_TIME_AVG = "SQL_SERVICE_TIME_AVG";

	/** Average exceptions rate per second */
	public static final String Q_EXC_RATE_PER_SECOND = "EXC_RATE_PER_SECOND";

	/** Red state percent over
	 * period of time */
	public static final String Q_RED_PERCENT = "RED_PERCENT";

	/** Yellow state percent over
	 * period of time */
	public static final String Q_YELLOW_PERCENT = "YELLOW_PERCENT";

	/** Cpu average percent over
	 * period of time */
	public static final String Q_CPU_AVG_PCT = "CPU_AVG_PCT";

	/** gc percent over
	 * period of time */
	public static final String Q_GC_PCT = "GC_PCT";
	
	/** The name of the JVM **/
	public static final String Q_JVM_NAME = "JVM_NAME";

	/** Mandatory column name in SQL per JVM query that contains the JVM ID **/
	public static final String Q_JVM_ID = "JVM_ID";
	

	/**
	 * Mandatory column name in SQL per JVM query that contains the indication
	 * JVM has locks in any method**/
	public static final String Q_IS_LOCK_EXIST = "IS_LOCK_EXIST";

	/**
	 * Mandatory column name in SQL per JVM query that contains the indication
	 * JVM has exceptions in any method**/
	public static final String Q_IS_EXCEPTION_EXIST = "IS_EXCEPTION_EXIST";

	
	
	/*--------------------------------- EXTERNALLY DEFINED CONSTANTS ------------------------------------*/
	
	
	/** context ID as defined for all instances in tables with context ID as key.*/
	public static final long ALL_INSTANCES_ID = 0;
	
	/** context id to be used whenever there is none*/
	public static final long NO_CONTEXT_ID = -1;
	
	/** default priority - not available to handle the finding */
	public static final int PRIORITY_NA = -1;
	
	/** The value used to separate the different names/link-values in a list of names.   */
	public static final String NAME_SEPARATOR = "-#-";
	
	/** Minimal number of instances for displaying text */
	public static final int DEFAULT_INSTANCES_COUNT = 1;
	
	/** Singular instance suffix for displaying text */
	public static final String INSTANCE_TEXT = " instance";
	
	/** Plural instances suffix for displaying text */
	public static final String INSTANCES_TEXT = " instances";
	
	/** Singular pronoun for displaying purposes */
	public static final String ITS_TEXT = "the";
	
	/** Plural possessive pronoun for displaying purposes */
	public static final String THEIR_TEXT = "their";
	
	
	// FINDINGS TITLES
	public static final String HEAVY_ENTRY_POINTS_FND = "Heavy Entry Point";
	/**
	 * The finding titles are plain display literals, spelled exactly as shown, including their
	 * casing.
	 */
	public static final String FREQUENT_SLA_FND = "Frequent SLA Breaches";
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

} // end of FindingsConsts
