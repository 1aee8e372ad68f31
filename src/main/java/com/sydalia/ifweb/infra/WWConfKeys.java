/*
 * Declares shared constants: lower-case hyphenated configuration keys, upper-case field names and
 * codes, literal values, one retry count and one version string, grouped by configuration phase.
 * As interface fields they are implicitly public static final, and since it extends ConfKeys,
 * anything implementing it also sees those inherited constants. Each String here is a compile-time
 * constant, so callers get its value copied in at compile time and must be recompiled after any
 * change.
 */
package com.sydalia.ifweb.infra;

import com.sydalia.api.sharedutil.configuration.ConfKeys;

/**
 * Interface holding WeS configuration keys
 * 
 */
public interface WWConfKeys extends ConfKeys {

    /**
     * The two keys differ only by the main- prefix, so a lookup with the wrong constant reads a
     * different entry rather than failing.
     */
    public static final String MAIN_STEP_MGR = "main-step-manager";
    public static final String STEP_MGR = "step-manager";

    /* ********** LRE ********** */

    // fields
    public static final String PDQ_SERVER_NAME = "SERVER_NAME";
    /**
     * PDQ_ constants hold upper-case field names that mirror lower-case keys further down, for
     * example PDQ_CLIENT "CLIENT" against CLIENT "client".
     */
    public static final String PDQ_SERVER_ID = "SERVER_ID";
    public static final String PDQ_SERVER_PORT = "SERVER_PORT";

    public static final String PDQ_CLIENT = "CLIENT";
    public static final String PDQ_DYNAMIC = "DYNAMIC";
    public static final String PDQ_SERVER = "SERVER";
    /**
     * Its value "TAC" is the same string as TAC_CORRELATION, so a comparison by value cannot tell
     * the two apart.
     */
    public static final String PDQ_SMARTLINK_TAC = "TAC";
    public static final String PDQ_SMARTLINK_STC = "SMT";
    public static final String PDQ_NETWORK = "NETWORK";
    public static final String PDQ_ALERTS = "ALERTS";
    public static final String PDQ_INSTANCE_COMMON = "INSTANCE_COMMON";
    public static final String PDQ_INSTANCE_COUNTER = "INSTANCE_COUNTER";

    /* ****** First phase configuration ********* */
    public static final String PORTS = "ports";

    public static final String HOSTS = "hosts";
    public static final String WEB = "web";
    /**
     * Two-letter codes; WEB_BOTH and WEB_NONE sit beside them as values of the same kind.
     */
    public static final String WEB_TECH_CODE = "WW";
    public static final String WEB_CLIENT_CODE = "WC";
    public static final String WEB_SERVER_CODE = "WS";
    public static final String WEB_BOTH = "BOTH";
    public static final String WEB_NONE = "NONE";
    public static final String WEB_PRODUCT_CODE = "web-product-code";
    /**
     * Two underscores, matched exactly as text.
     */
    public static final String PORT_PREFIX = "__";

    public static final String SERVER_ID = "server-id";

    /**
     * The value is "tac-order", unlike TAC_ORDER, whose value is "order"; the two are not
     * interchangeable.
     */
    public static final String ORDER = "tac-order";
    public static final String TAC_PRODUCT = "tac-product";
    public static final String TAC_DEBUG = "tac-debug";
    public static final String TAC_APPLICATION = "tac-application";

    public static final String CORRELATION_TYPE = "correlation-type";
    public static final String CLIENT = "client";
    /**
     * Each key has a -processed twin, as with SERVER and SERVER_PROCESSED, which gives two
     * separate entries.
     */
    public static final String CLIENT_PROCESSED = "client-processed";
    public static final String SERVER = "server";
    public static final String SERVER_PROCESSED = "server-processed";
    public static final String SMARTLINK_TAC = "smartlink-tac";
    public static final String SMARTLINK_STC = "smartlink-stc";
    public static final String NETWORK = "network";
    public static final String SETTINGS = "settings";
    public static final String ALERTS = "alerts";

    /* ****** Second phase configuration ********* */
    public static final String INSTANCE_COMMON = "instance-common";
    public static final String INSTANCE_COUNTER = "instance-counter";

    public static final String BEM_STATUS = "bem-status";

    public static final String PORT = "port";

    public static final String TAC_DATA = "tac-data";
    public static final String WC_TAC_DATA = "wc-tac-data";
    public static final String WS_TAC_DATA = "ws-tac-data";

    public static final String FLT_INSTANCE_ID = "flt-instance-id";
    public static final String AVG_RESPONSE = "avg-response";
    public static final String TOTAL_SERVER_TIME = "total-server-time";
    public static final String HITS = "hits";
    public static final String PAGE_VIEWS = "page-views";
    public static final String COLLECT_COUNTRIES = "collect-countries";
    public static final String COLLECT_STATES = "collect-states";
    public static final String COLLECT_CITIES = "collect-cities";
    public static final String COLLECT_CLIENT_IP = "collect-client-ip";
    public static final String COLLECT_PRIVATE_IP = "collect-private-ip";
    public static final String PRIVATE_IP_MASK = "private-ip-mask";
    public static final String CLIENT_IP_MASK = "client-ip-mask";

    /**
     * Three-letter upper-case values, compared as exact strings.
     */
    public static final String BEM_STD = "STD";
    public static final String BEM_EXT = "EXT";

    public static final String COLLECT_EXTENDED_DATA = "collect-extended-data";
    public static final String DISABLE_CS_CORRELATION = "disable-cs-correlation";

    public static final String TAC_ENVIRONMENT = "environment";

    public static final String TAC_CONF_BUILDER = "tac-conf-builder";
    public static final String TAC_CONF = "tac-conf";
    public static final String TAC_APP_PREFIX = "tac";
    public static final String TAC_ORDER = "order";
    /**
     * This value uses an underscore while the delimiter key below uses hyphens; each must be
     * spelled exactly as declared.
     */
    public static final String TAC_HASH_TYPES = "hash_types";
    public static final String TAC_HASH_TYPES_DELIMITER = "hash-types-delimiter";

    /**
     * Keys from here to TAC_ID use underscores between words, for example standalone_activator,
     * unlike the hyphenated keys of the earlier sections.
     */
    public static final String TAC_WEB_SERVER = "webserver";
    public static final String TAC_WEB_CLIENT = "webclient";
    public static final String TAC_FOLDERS = "folders";
    public static final String TAC_ACTIVATED = "activated";
    public static final String TAC_ACTIVATOR = "activator";
    public static final String TAC_STANDALONE_ACTIVATOR = "standalone_activator";
    public static final String TAC_ADDITIONAL = "additional";
    public static final String TAC_ADDITIONAL_TYPES = "additional_types";
    public static final String TAC_ID = "id";
    /**
     * A literal four-letter string, not Java null; it compares equal only to the text "NULL".
     */
    public static final String TAC_NULL = "NULL";

    /**
     * Same value as PDQ_SMARTLINK_TAC.
     */
    public static final String TAC_CORRELATION = "TAC";

    /**
     * Ends in an underscore, so text appended to it follows directly after that character.
     */
    public static final String TAC_FILENAME_PREFIX = "TAC_trim_";
    public static final String EXECUTE = "execute";
    public static final String TAC_TRIM_EXECUTE = "tac_trim_execute";
    public static final String TAC_TRIM_PREFIX = "tac_trim_prefix";
    public static final String TAC_TRIM_SUFFIX = "tac_trim_suffix";

    public static final String TAC_FILE_PREFIX_TAG = "prefix";
    public static final String TAC_FILE_PREFIX_ELEMENT = "pre";
    public static final String TAC_FILE_SUFFIX_TAG = "suffix";
    public static final String TAC_FILE_SUFFIX_ELEMENT = "suf";

    /**
     * Lower-case words, so a case-sensitive equals does not match "Yes" or "YES".
     */
    public static final String TAC_YES = "yes";
    public static final String TAC_NO = "no";

    /**
     * Camel-case field names, unlike the hyphenated keys.
     */
    public static final String TAC_URL_FIELD_NAME = "TacSCURL";
    public static final String TAC_PAGE_FIELD_NAME = "TacPageURL";

    // LRE Harvester reg paths
    public static final String WW_HARVESTER_MSG = "ww-harvester";

    public static final String HARV_FILE_NAME = "pdq-file-name";
    public static final String HARV_QUERY_NAME = "pdq-query-name";
    public static final String HARV_AGENT_QUERY_NAME = "pdq-agent-query-name";
    public static final String HARV_CONSUMER_QUERY_NAME = "pdq-consumer-query-name";
    public static final String HARV_COLLECTOR_QUERY_NAME = "pdq-collector-query-name";

    public static final String HARV_CON_POOL = "con-pool";
    public static final String HARV_REG_PATH = "harvester-i3-reg-path";
    public static final String HARV_CACHE_PATH = "harv-cache-path";

    public static final String HARVESTER = "harvester";

    /**
     * A compile-time String constant, so classes compiled against it keep the old text until they
     * are rebuilt.
     */
    public static final String WEB_FP_CURRENT_VERSION = "9.5.0";

    /**
     * A compile-time int constant, copied into callers at compile time like the strings.
     */
    public static final int RETRIES_NUM = 3;

    public static final String DL_THREAD_MAPPING = "dl-thread-mapping";
    /**
     * The value is DL_THREAD_MAPPING's value followed by -output.
     */
    public static final String DL_THREAD_MAPPING_OUTPUT = "dl-thread-mapping-output";
}
