/*
 * Constant keys for the .NET harvester configuration: element tags, predefined query names and
 * fixed marker values. As interface fields they are implicitly public, static and final. Every
 * implementing class, such as HarvesterServersProducer, can use them unqualified.
 */
package com.sydalia.tpm.expert.dotnet.focalpoint.harvester;

import com.sydalia.api.sharedutil.configuration.ConfKeys;

public interface DNConfKeys extends ConfKeys{
	//main-step manager part
	String MAIN_STEP_MGR = "main-step-manager";
	/**
	 * Tag names of the main step manager section and its nested step managers.
	 */
	String STEP_MGR = "step-manager";
	//main-step-manager pdq queries names
    String PDQ_SERVER_NAME = "SERVER_NAME";
    String PDQ_SERVER_PORT = "SERVER_PORT";
    String PDQ_CLIENT = "CLIENT";
    String PDQ_SERVER = "SERVER";
	String PDQ_NETWORK = "NETWORK";
	String PDQ_ALERTS = "ALERTS";
	String PDQ_INSTANCE_COMMON = "INSTANCE_COMMON";
	String PDQ_INSTANCE_COUNTER = "INSTANCE_COUNTER";
	//pdq conf elements tags
    String PORTS = "ports";
	//sub confs tags
	String WEB = "web";
	//web elements tags
	String WEB_TECH_CODE = "WW";
	/**
	 * Two-letter codes for the web client and web server sides, alongside the "WW" technology
	 * code; BOTH and NONE are separate selector values, not codes.
	 */
	String WEB_CLIENT_CODE = "WC";
	String WEB_SERVER_CODE = "WS";
	String WEB_BOTH = "BOTH";
	String WEB_NONE = "NONE";
	String WEB_PRODUCT_CODE = "web-product-code";
	/**
	 * Literal prefix "__" attached to port entries; it is kept separate from the PORT key.
	 */
	String PORT_PREFIX = "__";
	String SERVER_ID = "server-id";
	//method elements tags
	String ORDER = "tac-order";
	String TAC_PRODUCT = "tac-product";
	String TAC_DEBUG = "tac-debug";
	String TAC_APPLICATION = "tac-application";
	String CORRELATION_TYPE = "correlation-type";
	String CLIENT = "client";
	String SERVER = "server";
	String NETWORK = "network";
	String ALERTS = "alerts";
	String INSTANCE_COMMON = "instance-common";
	String INSTANCE_COUNTER = "instance-counter";
	//dynamic-tactx part
	String BEM_STATUS = "bem-status";
	String PORT = "port";
	String TAC_DATA = "tac-data";
	String WC_TAC_DATA = "wc-tac-data";
	String WS_TAC_DATA = "ws-tac-data";
	String FLT_INSTANCE_ID = "flt-instance-id";
	String AVG_RESPONSE = "avg-response";
	String TOTAL_SERVER_TIME = "total-server-time";
	String HITS = "hits";
	String PAGE_VIEWS = "page-views";
	String COLLECT_COUNTRIES = "collect-countries";
	String COLLECT_STATES = "collect-states";
	String COLLECT_CITIES = "collect-cities";
	String COLLECT_CLIENT_IP = "collect-client-ip";
	String COLLECT_PRIVATE_IP = "collect-private-ip";
	String PRIVATE_IP_MASK = "private-ip-mask";
	String CLIENT_IP_MASK = "client-ip-mask";
	/**
	 * Values, not tags: "STD" and "EXT" are the two literal BEM modes.
	 */
	String BEM_STD = "STD";
	String BEM_EXT = "EXT";
	String COLLECT_EXTENDED_DATA = "collect-extended-data";
	/**
	 * Unlike most TAC_ keys, this one maps to the bare tag "environment".
	 */
	String TAC_ENVIRONMENT = "environment";
	String TAC_CONF_BUILDER = "tac-conf-builder";
	String TAC_CONF = "tac-conf";
	String TAC_APP_PREFIX = "tac";
	String TAC_ORDER = "order";
	String TAC_HASH_TYPES = "hash_types";
	String TAC_HASH_TYPES_DELIMITER = "hash-types-delimiter";
	/**
	 * Lowercase single-word tags "webserver" and "webclient", distinct from the WS and WC codes
	 * above.
	 */
	String TAC_WEB_SERVER = "webserver";
	String TAC_WEB_CLIENT = "webclient";
	String TAC_FOLDERS = "folders";
	String TAC_ACTIVATED = "activated";
	String TAC_ACTIVATOR = "activator";
	String TAC_STANDALONE_ACTIVATOR = "standalone_activator";
	String TAC_ADDITIONAL = "additional";
	String TAC_ADDITIONAL_TYPES = "additional_types";
	String TAC_ID = "id";
	String TAC_NULL = "NULL";
	String TAC_CORRELATION = "TAC";
	/**
	 * Filename prefix "TAC_trim_" used for trim files, separate from the "tac_trim_prefix" and
	 * "tac_trim_suffix" tags below.
	 */
	String TAC_FILENAME_PREFIX = "TAC_trim_";
	String EXECUTE = "execute";
	String TAC_TRIM_EXECUTE = "tac_trim_execute";
	String TAC_TRIM_PREFIX = "tac_trim_prefix";
	String TAC_TRIM_SUFFIX = "tac_trim_suffix";
	String TAC_FILE_PREFIX_TAG = "prefix";
	String TAC_FILE_PREFIX_ELEMENT = "pre";
	String TAC_FILE_SUFFIX_TAG = "suffix";
	String TAC_FILE_SUFFIX_ELEMENT = "suf";
	/**
	 * Literal "yes" and "no" values, compared as strings rather than parsed as booleans.
	 */
	String TAC_YES = "yes";
	String TAC_NO = "no";
	String TAC_URL_FIELD_NAME = "TacSCURL";
	String TAC_PAGE_FIELD_NAME = "TacPageURL";
	//harvester Messages key
	String WW_HARVESTER_MSG = "ww-harvester";
    //harvester conf keys
    String HARV_FILE_NAME = "pdq-file-name";
    /**
     * HarvesterServersProducer.init reads HARV_FILE_NAME, HARV_COLLECTOR_QUERY_NAME, HARV_CON_POOL
     * (default "hsql"), HARV_REG_PATH and HARV_CACHE_PATH from the harvester configuration.
     */
    String HARV_QUERY_NAME = "pdq-query-name";
    String HARV_AGENT_QUERY_NAME = "pdq-agent-query-name";
    String HARV_COLLECTOR_QUERY_NAME = "pdq-collector-query-name";
    String HARV_CON_POOL = "con-pool";
    String HARV_REG_PATH = "harvester-i3-reg-path";
    String HARV_CACHE_PATH = "harv-cache-path";
    //main harvester keys
    String HARVESTER = "harvester";
}
