/*
 * Holds the shared constants of the web collector, focal point and filter control code:
 * file-system paths, registry key and section names, logger names, backup file names and small
 * integer or string codes. File paths are built once, when the class initializes, from directory
 * prefixes inherited from BaseConstants, and are joined with File.separator so they follow the
 * host OS. Registry paths are always joined with a backslash through REG_SEPARATOR. Static helpers
 * join server, instance or cluster names into registry paths, and a pair of helpers converts
 * collection-rule codes to and from their display text. Product and installation codes come from
 * setup component objects created during class initialization; the class has no instance members.
 */
package com.sydalia.ifweb.Shared;

import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightNetwork;
import com.sydalia.web.setup.components.types.InstallationCodeWebDynamicInstrumentation;
import com.sydalia.web.setup.components.types.InstallationCodeWebFilters;
import com.sydalia.web.setup.components.types.ProductCodeWeb;
import com.sydalia.web.setup.components.types.TechnologyCodeWeb;

import java.io.File;

public abstract class Constants extends BaseConstants {

    /**
     * Registry path separator, a single backslash character. The Java literal needs two because of
     * escaping. Every registry path below is joined with it on every operating system, unlike the
     * file paths, which use File.separator.
     */
    public static final String REG_SEPARATOR = "\\";
    /**
     * Taken from the JVM line.separator property during class initialization, so it is the host's
     * line ending, for example \n on Unix and \r\n on Windows. The field is not final, so any
     * assignment is seen by every reader.
     */
    public static String NEW_LINE_STR = System.getProperty("line.separator");

    /**
     * Built by plain string concatenation onto prefixes from BaseConstants. Each directory
     * constant here ends with File.separator so a file name can be appended directly, as
     * I4W_FILTERINITCONF_XML_PATH does with I4W_CONF_DIR.
     */
    public static final String I4W_DATA_DIR = I4W_DIR_PATH + "data" + File.separator;
    /**
     * Two levels under the data directory, giving <data>tac<sep>raw<sep>, while the stc directory
     * is one level under it.
     */
    public static final String I4W_TAC_RAW_DIR = I4W_DATA_DIR + "tac" + File.separator + "raw" + File.separator;
    public static final String I4W_STC_DIR = I4W_DATA_DIR + "stc" + File.separator;
    public static final String I4W_CONF_DIR = I4W_DIR_PATH + "conf" + File.separator;
    public static final String I4W_SUPPORT_DIR = I4W_DIR_PATH + "support" + File.separator;
    /**
     * Bare executable names under the bin directory, with no file extension added here.
     */
    public static final String PSI_WEB_FILTER_CONNECT_PATH = I4W_BIN_DIR + "psi_web_filter_connect";
    public static final String PROCESS_STATISTICS_PATH = I4W_BIN_DIR + "ProcessStatistics";

    public static final String I4W_FILTERINITCONF_XML_PATH = I4W_CONF_DIR + "filterinitconf.xml";
    /**
     * Combines the installation root with the ETC_DIR name from the base class, giving
     * <root>instances<sep><etc><sep>. DEFAULT_DATA_PORT_FILE is derived from this value.
     */
    public static final String I4W_INSTANCES_ETC_DIR = I4W_DIR_PATH + "instances" + File.separator + ETC_DIR + File.separator;
    public static final String I4W_INSTANCES_RUNNING_DIR = I4W_INSTANCES_ETC_DIR + File.separator + "running";
    /**
     * Relative path, not prefixed with I4W_DIR_PATH like the other directories, so where it points
     * depends on what it is joined with.
     */
    public static final String WWW_BIN_DIR = "products" + File.separator + "www" + File.separator + "bin" + File.separator;
    public static final String I4W_UPGRADE_DIR = I4W_DIR_PATH + "upgrade" + File.separator;

    public static final String COUNTER_FILE_EXT = ".count";

    /**
     * Boolean registry values are stored as text. These match what Boolean.toString returns for
     * true and false.
     */
    public static final String REG_BOOL_VALUE_TRUE = "true";
    public static final String REG_BOOL_VALUE_FALSE = "false";
    public static final int FILE_EXT_LENGTH = 5;

    /**
     * The standalone mode and the two contexts share one numbering, 0 to 2, with no two values
     * equal.
     */
    public static final int COLLECTOR_MODE_STANDALONE = 0;
    public static final int COLLECTOR_CONTEXT_FP = 1;
    public static final int COLLECTOR_CONTEXT_AGENTS = 2;

    public static final String REG_WEB_WEBGARDEN_TXT = "webgarden";

    /**
     * REG_* names are registry keys and DEFAULT_* values are the defaults paired with them. The
     * default data-port file sits in I4W_INSTANCES_ETC_DIR as data-port-file.txt.
     */
    public static final String REG_DATA_PORT_FILE = "data-port-file";
    public static final String DEFAULT_DATA_PORT_FILE = I4W_INSTANCES_ETC_DIR + "data-port-file.txt";
    public static final String REG_PREFERRED_DATA_PORT = "preferred-data-port";
    /**
     * Default TCP port number; any replacement must stay within the 1 to 65535 port range.
     */
    public static final int DEFAULT_PREFERRED_DATA_PORT = 20999;
    public static final String REG_WEBCOLLECTOR_IP = "webcollector-host";

    /**
     * Registry roots end with a separator, so a server name can be appended directly.
     * INSTANCES_REG_PATH reads registry\instances\www\ once the escapes are resolved.
     */
    public static final String INDEPTH_WEB_REG_PATH = "registry\\products\\indepth-web\\";
    public static final String INSTANCES_REG_PATH = "registry\\instances\\www\\";
    public static final String CLUSTERS_REG_PATH = "registry\\clusters\\www\\";
    /**
     * Nested under the webgarden key with a literal backslash rather than REG_SEPARATOR; both give
     * the same character.
     */
    public static final String REG_WEB_WEBGARDEN_ENABLE_TXT = "webgarden\\enable";
    public static final String REG_WEB_WEBGARDEN_SAMPLING_INTERVAL_TXT = "webgarden\\sampling-interval";

    public static final String REG_SHORT_TIMESLICE_ENABLED = "sts-enabled";

    public static final String PSS_WW_INSTANCES_CFG_FILE_NAME = "instances.cfg";
    public static final String PSS_WW_STATISTICS_XML_FILE_NAME = "isconfiguration.xml";
    public static final String PSS_FILTER_CONTROL_XML_FILE_NAME = "filtercontrol.xml";
    /**
     * One iplist script name per platform: a batch file for Windows and a shell script for Unix.
     */
    public static final String PSS_WW_IPLIST_SCRIPT_WIN = "iplist.bat";
    public static final String PSS_WW_IPLIST_SCRIPT_UNIX = "ifc.sh";
    public static final String PSS_WW_IIS_INSTANCE_STAT_FILE_NAME = "psww_iis_instance_stat.exe";

    /**
     * Bare file names with no directory part.
     */
    public static final String INSTANCE_LOCAL_REGISTRY_FILE = "registry.xml";
    public static final String INSTANCE_TEMP_LOCAL_REGISTRY_FILE = "registry-temp.xml";
    public static final String COLLECTOR_LOCAL_REGISTRY_FILE = "collector-registry.xml";
    public static final String FP_LOCAL_REGISTRY_FILE = "focal-point-registry.xml";

    /**
     * One array instance is shared by every reader. The instance list holds three deploy files.
     * The collector list holds the first two of them, in the same order.
     */
    public static final String[] LOCAL_INSTANCE_REGISTRY_FILES = {I4W_INSTALL_DEPLOY_DIR + "www-fp.xml",
            I4W_INSTALL_DEPLOY_DIR + "server-properties.xml",
            I4W_INSTALL_DEPLOY_DIR + "instance-properties.xml"};

    public static final String[] LOCAL_COLLECTOR_REGISTRY_FILES = {I4W_INSTALL_DEPLOY_DIR + "www-fp.xml",
            I4W_INSTALL_DEPLOY_DIR + "server-properties.xml"};

    public static final String FOCAL_REG_NAME = "focal-point";
    /**
     * Full registry path of the focal-point node, with no trailing separator. Its last part equals
     * FOCAL_REG_NAME.
     */
    public static final String FOCALPOINT_REG_PATH = "registry\\products\\indepth-web\\focal-point";

    /**
     * Each component prefix ends with a dot, so a short name such as LOGGER_NAME_INPUT_MANAGER can
     * be appended, for example web.collector.comp. plus input gives web.collector.comp.input.
     */
    public static final String WEBCOLLECTOR_COMP_LOGGER_NAME_PREFIX = "web.collector.comp.";
    public static final String FP_COMP_LOGGER_NAME_PREFIX = "web.focalpoint.comp.";
    public static final String FILTER_CONTROL_COMP_LOGGER_NAME_PREFIX = "web.filtercontrol.comp.";
    public static final String WEBCOLLECTOR_ALL_LOGGER_NAME = "web.collector.all";
    public static final String FP_ALL_LOGGER_NAME = "web.focalpoint.all";
    public static final String FILTER_CONTROL_ALL_LOGGER_NAME = "web.filtercontrol.all";
    public static final String API_UTILS_LOGGER_NAME = "web.collector.apiutil";

    /**
     * Short component names without dots, suited to appending after one of the
     * *_COMP_LOGGER_NAME_PREFIX values.
     */
    public static final String LOGGER_NAME_INPUT_MANAGER = "input";
    public static final String LOGGER_NAME_STATS_MANAGER = "statistics";
    public static final String LOGGER_NAME_CONF_MANAGER = "configuration";
    public static final String LOGGER_NAME_CONTROL_MANAGER = "control";
    public static final String LOGGER_NAME_CONNECTION_MANAGER = "connection";
    public static final String LOGGER_NAME_DATA_PROC = "dataprocessor";
    public static final String LOGGER_NAME_DATA_PROC_STS = "sts";
    public static final String LOGGER_NAME_DATA_PROC_NETWORKCORR = "networkcorr";
    public static final String LOGGER_NAME_DATA_PROC_CLIENTCORR = "clientcorr";
    public static final String LOGGER_NAME_PAGE_MATCH = "pagematch";
    public static final String LOGGER_NAME_SUMMARY_MANAGER = "summary";
    public static final String LOGGER_NAME_OUTPUT_MANAGER = "output";
    public static final String LOGGER_NAME_SMARTLINK = "smartlink";
    public static final String LOGGER_NAME_CONSUMER = "consumer";

    /**
     * Return path to server under indepth-web section
     *
     * @param serverName server name
     * @return String
     */
    public static final String serverRegPathV87(String serverName) {
        // Example: web1 gives registry\products\indepth-web\web1\, with a trailing separator. A
        // null name is concatenated as the text null.
        return INDEPTH_WEB_REG_PATH + serverName + REG_SEPARATOR;
    }

    /**
     * Gives the same result as instanceRegPathCommon, under the instances section rather than the
     * indepth-web section that serverRegPathV87 uses. For example, web1 and i1 give
     * registry\instances\www\web1\i1\.
     */
    public static final String instanceRegPathV87(String serverName, String instanceName) {
        return INSTANCES_REG_PATH + serverName + REG_SEPARATOR + instanceName + REG_SEPARATOR;
    }

    /**
     * Return path to server settings under instances section
     *
     * @param serverName server name
     * @return String
     */
    public static final String serverRegPath(String serverName) {
        // Example: web1 gives registry\instances\www\web1\settings\, so a key name can be appended
        // directly.
        return INSTANCES_REG_PATH + serverName + REG_SEPARATOR + "settings" + REG_SEPARATOR;
    }

    public static final String serverInstrumentRegPath(String serverName) {
        // Builds on serverRegPath, so instrument sits inside settings: web1 gives
        // registry\instances\www\web1\settings\instrument, with no trailing separator.
        return serverRegPath(serverName) + "instrument";
    }

    /**
     * Shared base for the two instance helpers below. It ends with a separator so settings or
     * instrument can be appended.
     */
    public static final String instanceRegPathCommon(String serverName, String instanceName) {
        return INSTANCES_REG_PATH + serverName + REG_SEPARATOR + instanceName + REG_SEPARATOR;
    }

    public static final String instanceRegPath(String serverName, String instanceName) {
        // Example: web1 and i1 give registry\instances\www\web1\i1\settings\.
        return instanceRegPathCommon(serverName, instanceName) + "settings" + REG_SEPARATOR;
    }

    public static final String instanceInstrumentRegPath(String serverName, String instanceName) {
        // Unlike the server variant, instrument here is a sibling of settings rather than inside
        // it: web1 and i1 give registry\instances\www\web1\i1\instrument.
        return instanceRegPathCommon(serverName, instanceName) + "instrument";
    }

    /**
     * Return path to cluster settings under clusters section
     *
     * @param clusterName cluster name
     * @return String
     */
    public static final String clusterRegPath(String clusterName) {
        // Example: c1 gives registry\clusters\www\c1\settings\.
        return CLUSTERS_REG_PATH + clusterName + REG_SEPARATOR + "settings" + REG_SEPARATOR;
    }

    public static final String clusterInstrumentRegPath(String clusterName) {
        // Built directly from CLUSTERS_REG_PATH, so instrument is a sibling of settings: c1 gives
        // registry\clusters\www\c1\instrument, with no trailing separator.
        return CLUSTERS_REG_PATH + clusterName + REG_SEPARATOR + "instrument";
    }

    /**
     * Each code is read once, while the class initializes, by creating a setup component object
     * and calling getCode. If a constructor or getCode throws, initialization of this class fails
     * with ExceptionInInitializerError. These fields are not final.
     */
    public static String PRODUCT_CODE_WEB = new ProductCodeWeb().getCode();
    public static String PRODUCT_CODE_INFRA = new ProductCodeInfrastructure().getCode();
    public static String TECHNOLOGY_CODE_WEB = new TechnologyCodeWeb().getCode();
    public static String INSTALLATION_CODE_SERVER_SIDE = new InstallationCodeWebFilters().getCode();
    /**
     * This code is a literal, not read from a component type like its neighbours.
     */
    public static String INSTALLATION_CODE_STATIC_INST="WWINS";
    public static String INSTALLATION_CODE_DYNAMIC_INST = new InstallationCodeWebDynamicInstrumentation().getCode();
    public static String INSTALLATION_CODE_NETWORK = new InstallationCodeInsightNetwork().getCode();

    public static final String I4W_PREDEFINED_QUERIES_FILE_NAME = "in_ww_predefined_queries.xml";
    public static final String INFRA_PREDEFINED_QUERIES_FILE_NAME = "in_in_predefined_queries.xml";
    /**
     * Identifiers of entries in the predefined query files, each with the ww- prefix.
     */
    public static final String PREDEFINED_QUERY_LOCATION_DEFINITIONS = "ww-location-defs";
    public static final String PREDEFINED_QUERY_GET_MACHINE_BY_INST_CODE = "ww-get-machine-by-installation-code";
    public static final String PREDEFINED_QUERY_GET_SLA_DEFINITIONS = "ww-sla-defs";
    public static final String PREDEFINED_QUERY_GET_I3_TIME_OFFSET = "ww-i3-time-offset";
    public static final String PREDEFINED_QUERY_GET_INSTANCE_APPTIER_ENV = "ww-instance-apptier-env";

    public static final String CONNECTION_POOL_PW = "pw";
    public static final String CONNECTION_POOL_WW = "ww";

    /**
     * Data source codes for the server and client sides, 1 and 2.
     */
    public static final int DATA_TYPE_SERVER = 1;
    public static final int DATA_TYPE_CLIENT = 2;

    /**
     * SLA type codes are strings. The pages code A1 begins with the URLs code A, so a prefix test
     * would match both.
     */
    public static final String SLA_TYPE_URLS = "A";
    public static final String SLA_TYPE_PAGES = "A1";

    /**
     * SLA states numbered from 0 for unknown up to 3 for severe, in ascending order.
     */
    public static final int SLA_UNKNOWN = 0;
    public static final int SLA_OK = 1;
    public static final int SLA_WARNING = 2;
    public static final int SLA_SEVERE = 3;

    public static final String INSTRUMENTATION_CONFIG_FILE_NAME = "Instrument.xml";
    public static final String INSTRUMENT_XML_TAG_INSTANCE_ID = "instance-id";

    /**
     * Message texts, not registry keys.
     */
    public static final String RES_NO_RESPONSE_EXCEPTION = "No Response";
    public static final String RES_CONNECTION_EXCEPTION = "Connection problem";

    public static final String FILTER_CONNECT_ERROR = "psi_web_filter_connect error";

    // registry tags

    public static final String REG_SERVER_SIDE_SECTION = "server-side";
    /**
     * Registry section names. REG_GENERAL_SECTION has the same text, general, as REG_GENERAL_TAG,
     * but they are separate constants.
     */
    public static final String REG_CLIENT_SIDE_SECTION = "client-side";
    public static final String REG_NETWORK_SECTION = "network";
    public static final String REG_GENERAL_SECTION = "general";
    public static final String REG_COLLECTOR_SECTION = "web-collector";
    public static final String REG_PROCESSING_SECTION = "processing";
    public static final String REG_INPUT_SECTION = "input";
    public static final String REG_OUTPUT_SECTION = "output";
    public static final String REG_USER_AGENTS_SECTION = "user-agents";
    public static final String REG_PLATFORMS_SECTION = "platforms";
    public static final String REG_FILE_TYPES_SECTION = "file-types";
    public static final String REG_STATISTICS_SECTION = "statistics";
    public static final String REG_SMARTLINK_SECTION = "smartlink";
    public static final String REG_STC_SECTION = "stc";
    public static final String REG_TAC_SECTION = "tac";

    public static final String REG_RECORD_SEPARATOR = "record-separator";
    public static final String REG_FORCE_CLIENT_SIDE = "force-client-side";
    public static final String REG_PSEUDO_CLIENT_SIDE = "pseudo-client-side";
    public static final String REG_MAX_BUF_SIZE = "max-buf-size-bytes";

    /**
     * Relative path web-collector\smartlink\stc, joined with REG_SEPARATOR and with no trailing
     * separator. The tac path differs only in its last part.
     */
    public static final String STC_SMARTLINK_REG_PATH = "web-collector" + REG_SEPARATOR + "smartlink" + REG_SEPARATOR + "stc";
    public static final String TAC_SMARTLINK_REG_PATH = "web-collector" + REG_SEPARATOR + "smartlink" + REG_SEPARATOR + "tac";
    public static final String REG_USER_COLLECTION = REG_GENERAL_SECTION + REG_SEPARATOR + "user-collection" + REG_SEPARATOR ;


    public static final String REG_TOP_N_ROOTS = "top-n-roots";
    public static final long DEFAULT_TOP_N_ROOTS = 100; // 100 root nodes
    public static final String REG_TOP_N_NODES = "top-n-nodes";
    public static final long DEFAULT_TOP_N_NODES = 10; // 10 child nodes


    public static final String REG_PAGE_NETWORK_ENABLED = "page-network-time-enabled";

    /**
     * The default is a long, like the top-n defaults, while the threshold and weight defaults
     * below are int.
     */
    public static final String REG_NUM_TS_WAIT_COMPLETE_CLIENT = "num-ts-wait-for-complete-client";
    public static final long DEFAULT_NUM_TS_WAIT_COMPLETE_CLIENT = 1;

    public static final String REG_NO_FILTER_ACTIVE_THRESHOLD = "no-filter-active-threshold";
    public static final int DEFAULT_NO_FILTER_ACTIVE_THRESHOLD = 30;

    /**
     * Both weights default to 1, so time and SLA start with equal weight.
     */
    public static final String REG_TIME_WEIGHT = "time-weight";
    public static final int DEFAULT_TIME_WEIGHT = 1;
    public static final String REG_SLA_WEIGHT = "sla-weight";
    public static final int DEFAULT_SLA_WEIGHT = 1;

    public static final String REG_FILTERING_SECTION = "filtering";

    public static final String REG_SERVER_TYPE_TXT = "web-server-type";
    public static final String REG_SERVER_VERSION_TXT = "web-server-version";
    public static final String REG_REAL_NAME_TXT = "real-name";
    /**
     * REG_SERVER_BITS_TXT further down holds the same key text, web-server-bits.
     */
    public static final String REG_WEB_SERVER_BITS_TXT = "web-server-bits";
    public static final String REG_APPLICATION_TYPE_TXT = "application";
    /**
     * Older key name for the application type, kept as a separate constant next to the current
     * application key.
     */
    public static final String REG_APPLICATION_TYPE_OLD_TXT = "use";
    public static final String REG_APPLICATION_VERSION_TXT = "application-version";
    public static final String REG_IIS_ID_TXT = "iis-instance-number";
    public static final String REG_ALLOW_RESTART_TXT = "allow-restart";
    public static final String REG_SERVER_DOC_ROOT_TXT = "web-server-root";
    public static final String REG_COLLECT_EXTENDED_TXT = "collect-extended-data";
    public static final String REG_EXT_LIST_TXT = "ext-list";
    public static final String REG_EXT_LIST_SEP_TXT = "ext-list-separator";
    public static final String REG_STAT_EXT_TXT = "stat-extension";
    public static final String REG_CONF_FILE_TXT = "configuration-file";
    /**
     * Same key text as REG_AUTHORIZED_IPS in the connection group below.
     */
    public static final String REG_AUTHORIZED_IPS_TXT = "authorized-ips";
    public static final String REG_STAT_DLL_PATH_TXT = "stat-dll-path";
    public static final String REG_INSTALLATION_DIR = "installation-directory";
    public static final String REG_RUN_STATISTICS_TXT = "run-statistics";
    public static final String REG_FILTER_TRACE_TXT = "filter-trace";
    public static final String REG_FILTER_SESSION_COOKIE_TXT = "filter-session-cookie";
    public static final String REG_MAX_I4W_COOKIE_SIZE_TXT = "max-i4w-cookie-size";
    public static final String REG_FILTER_READ_CONF_FILE_TXT = "filter-read-conf-file";
    public static final String REG_FILTER_IGNORE_FILES_TXT = "filter-ignore-files";
    public static final String REG_FILTER_USE_ENCODING_TXT = "filter-use-encoding";
    public static final String REG_FILTER_ENCODING_NAME_TXT = "filter-encoding-name";
    public static final String REG_RESPONSE_HEADERS_LIST_TXT = "response-headers-list";
    public static final String REG_IGNORE_FILTER_RESPONSE = "ignore-filter-response";
    public static final String REG_WEB_PARAMETER_DELIMITERS = "web-parameter-delimiters";
    public static final String REG_WEB_CUT_PARAMETERS = "web-cut-parameters";
    public static final String REG_WEB_COLLECT_POST_PARAMS = "collect-post-parameters";
    public static final String REG_WEB_VIRTUAL_HOST_PARAMS = "virtual-host-settings";
    public static final String REG_WEB_VIRTUAL_HOST_PREFIX_PARAMS = "vhost-";
    public static final String REG_CLIENT_SERVER_CORRELATION = "client-server-correlation";
    public static final String REG_SERVER_NETWORK_CORRELATION = "server-network-correlation";

    public static final String REG_SERVER_BITS_TXT = "web-server-bits";

    public static final String REG_SAP_SECTION = "sap";
    public static final String REG_SAP_SYSTEM_NAME_TXT = "system-name";
    public static final String REG_SAP_CLIENT_ID_TXT = "client-id";
    public static final String REG_SAP_APP_SERVER_EXIST_TXT = "app-server-exist";
    public static final String REG_SAP_DEFAULT_APP_SERVER_TXT = "default-app-server";
    public static final String REG_SAP_APP_ROUT_STRING_EXIST_TXT = "app-rout-string-exist";
    public static final String REG_SAP_ROUTING_STRING_TXT = "routing-string";
    public static final String REG_SAP_SYSTEM_NUM_TXT = "system-number";
    public static final String REG_SAP_USER_TXT = "username";
    /**
     * The key text password is also used by REG_SSL_CERT_PASSWORD_TXT and REG_AUTH_PASSWORD_TXT.
     * Which value is meant depends only on the section the key sits under.
     */
    public static final String REG_SAP_PASSWORD_TXT = "password";

    /**
     * Units are part of the key names: milliseconds for the process interval and the reconnect
     * timeouts, seconds for the buffer flush timeout.
     */
    public static final String REG_REPORT_THREAD_PROCESS_INTERVAL_MS = "report-thread-process-interval-ms";
    public static final String REG_REPORT_THREAD_LONG_RECONNECT_TIMEOUT_MS = "report-thread-long-reconnect-timeout-ms";
    public static final String REG_REPORT_THREAD_SHORT_RECONNECT_TIMEOUT_MS = "report-thread-short-reconnect-timeout-ms";
    
    public static final String REG_REPORT_THREAD_BUFFER_FLUSH_TIMEOUT_SECONDS = "report-thread-buffer-flush-timeout-seconds";
    public static final String REG_REPORT_THREAD_SHORT_RECONNECT_TRIES = "report-thread-short-reconnect-tries";
    public static final String REG_NUM_OF_BUFFERS_IN_QUEUE = "num-of-buffers-in-queue";
    public static final String REG_QUEUE_SINGLE_BUFFER_SIZE = "queue-single-buffer-size";

    /**
     * Each backup pairs a REG_*_PATH key with a DEFAULT_*_NAME bare file name ending in .dat. The
     * instances backup has only a fixed file name.
     */
    public static final String INSTANCES_BACKUP_FILE_NAME = "instances.dat";
    public static final String REG_URL_SLA_BACKUP_FILE_PATH = "url-sla-backup-file-path";
    public static final String DEFAULT_URL_SLA_BACKUP_FILE_NAME = "url_sla.dat";
    public static final String REG_PAGE_SLA_BACKUP_FILE_PATH = "page-sla-backup-file-path";
    public static final String DEFAULT_PAGE_SLA_BACKUP_FILE_NAME = "page_sla.dat";
    public static final String REG_LOCATIONS_BACKUP_FILE_PATH = "locations-backup-file-path";
    public static final String DEFAULT_LOCATIONS_BACKUP_FILE_NAME = "locations.dat";
    public static final String REG_FILTERING_BACKUP_FILE_PATH = "filtering-backup-file-path";
    public static final String DEFAULT_FILTERING_BACKUP_FILE_NAME = "filtering.dat";
    public static final String REG_I3_TIME_OFFSET_BACKUP_FILE_PATH = "i3-time-offset-backup-file-path";
    public static final String DEFAULT_I3_TIME_OFFSET_BACKUP_FILE_NAME = "i3_time_offset.dat";
    public static final String REG_APPTIER_ENV_BACKUP_FILE_PATH = "apptier-env-backup-file-path";
    public static final String DEFAULT_APPTIER_ENV_BACKUP_FILE_NAME = "apptier_env_details.dat";
    public static final String REG_COLLECTOR_SETTINGS_BACKUP_FILE_PATH = "collector-settings-backup-file-path";
    public static final String DEFAULT_COLLECTOR_SETTINGS_BACKUP_FILE_NAME = "collectorsettings.dat";

    public static final String REG_GEN_PRIVATE_LOG = "general-private-log";
    public static final String REG_GEN_WEBSERVER_LOG = "general-webserver-log";
    public static final String REG_GEN_I3_LOG = "general-i3-log";

    public static final String REG_CONNECTION_PARAMS = "connection-params";
    public static final String REG_SITE_NAME_TXT = "site-name";
    /**
     * The default site name is the root path.
     */
    public static final String DEFAULT_SITE_NAME = "/";
    public static final String REG_FILTER_CONNECT_EXT_CMD_LINE = "filter-connect-ext-cmd-line";
    /**
     * SSL and user-authentication key names. Short child names such as path, password and method
     * are told apart only by their parent key.
     */
    public static final String REG_SSL_TXT = "ssl";
    public static final String REG_USE_SSL_TXT = "use-ssl";
    public static final String REG_SSL_USE_CLIENT_CERT_TXT = "use-client-certificate";
    public static final String REG_SSL_CIPHER_LIST_TXT = "cipher-list";
    public static final String REG_SSL_LOG_FILE_TXT = "log-file";
    public static final String REG_SSL_CERT_TXT = "client-certificate";
    public static final String REG_SSL_CERT_PATH_TXT = "path";
    public static final String REG_SSL_CERT_PASSWORD_TXT = "password";
    public static final String REG_SSL_CERT_KEY_PATH_TXT = "key-path";
    public static final String REG_SSL_CERT_KEY_PASSWORD_TXT = "key-password";
    public static final String REG_USER_AUTHENTICATION_TXT = "user-authentication";
    public static final String REG_USE_USER_AUTHENTICATION_TXT = "use-user-authentication";
    public static final String REG_AUTH_USER_TXT = "user";
    public static final String REG_AUTH_PASSWORD_TXT = "password";
    public static final String REG_AUTH_DOMAIN_TXT = "domain";
    public static final String REG_AUTH_METHOD_TXT = "method";
    public static final String REG_AUTHORIZED_IPS = "authorized-ips";

    public static final String REG_USER_DEFINED_COLLECTION_TXT = "user-defined-collection";
    public static final String REG_USER_DEFINED_TN_NAME_TXT = "user-defined-transaction-name";
    public static final String REG_USER_DEFINED_IP_TEXT = "user-defined-client-ip";
    public static final String REG_USER_DEFINED_COLLECTION_METHOD_TXT = "collection-method";
    public static final String REG_USER_DEFINED_COOKIE_NAME_TXT = "cookie-name";
    public static final String REG_USER_DEFINED_REQ_HEADER_NAME_TXT = "req-header-name";
    public static final String REG_USER_DEFINED_PARAMETER_NAME_TXT = "parameter-name";
    public static final String REG_USER_DEFINED_DOM_ELEMENT_TXT = "dom-element";
    public static final String REG_USER_DEFINED_CUSTOM_FUNC_FILE_PATH_TXT = "custom-function-file-path";
    public static final String REG_USER_DEFINED_CUSTOM_FUNC_NAME_TXT = "custom-function-name";
    public static final String REG_USER_DEFINED_DISPLAY_MODE_TXT = "display-mode";
    public static final String REG_USER_DEFINED_DISPLAY_MODE_PREFIX_TXT = "prefix";

    public static final String REG_GENERAL_TAG = "general";
    public static final String REG_USER_COLLECTION_TAG = "user-collection";
    public static final String REG_METHOD_TAG = "method";
    public static final String REG_AUTO_METHODS_TAG = "auto-methods";
    public static final String REG_TYPE_TAG = "type";
    public static final String REG_NAME_TAG = "name";
    public static final String REG_COLLECT_TAG = "collect";
    public static final String REG_RECORDS_TAG = "records";

    /**
     * Capitalised, unlike the lower-case tag names around it.
     */
    public static final String METHOD_FORMS = "Forms";
    public static final String REG_URL_TAG = "url";
    public static final String REG_FORM_NAME_TAG = "formname";
    public static final String REG_FIELD_NAME_TAG = "fieldname";
    public static final String REG_FORM_TYPE_TAG = "type";

    public static final String DEFAULT_USER_COL_METHOD = "automatic";
    public static final String REG_PARAMETERS_SETTINGS_TAG = "parameters-settings";
    public static final String REG_URL_PARTS_SEPERATOR_TAG = "URL-parts-seperator";
    public static final String REG_PARAMETERS_SEPERATOR_TAG = "parameters-seperator";
    public static final String REG_PARAMETERS_PART_RULE_TAG = "parameters-part-rule";
    public static final String REG_EXCEPTIONS_TAG = "exceptions";
    public static final String REG_EXCEPTION_TAG = "exception";
    public static final String REG_PARAMETER_NAME_TAG = "param-name";
    public static final String REG_PARAM_RULE_TAG = "param-rule";


    /**
     * Display texts for the three collection rule types. getRuleFromStr compares against them
     * ignoring case.
     */
    public static final String REG_RULE_TYPE_NAME_AND_VAL_TXT = "Parameter name and value";
    public static final String REG_RULE_TYPE_NAME_ONLY_TXT = "Parameter name only";
    public static final String REG_RULE_TYPE_NONE_TXT = "None";

    /**
     * Default URL splitting characters. The same = character assigns values in both the path part
     * and the parameter part.
     */
    public static final char DEFAULT_URL_PATH_SEPARATOR = '/';
    public static final char DEFAULT_URL_PATH_PART_ASSIGNMENT = '=';
    public static final char DEFAULT_URL_FILE_EXTENSION_SPLITTER = '.';
    public static final char DEFAULT_URL_DELIMITER_SPLITTER ='?';
    public static final char DEFAULT_URL_PARAM_SEPARATOR = '&';
    public static final char DEFAULT_URL_PARAM_PART_ASSIGNMENT = '=';
    public static final String DEFAULT_TRUNCATE_REPLACE_STR= "...";
	
    /**
     * Rule codes 1 to 3 are mapped to the texts above by getRuleAsStr and back again by
     * getRuleFromStr.
     */
    public static final int COLLECTION_RULE_TYPE_NONE = 1;
    public static final int COLLECTION_RULE_TYPE_NAME_ONLY = 2;
    public static final int COLLECTION_RULE_TYPE_NAME_AND_VALUE = 3;

    public static final int COLLECTION_URL_PATH_PART = 1;
    public static final int COLLECTION_URL_PARAM_PART = 2;

    /**
     * Maps a rule code to its display text. Any code outside 1 to 3, such as 0, falls to the
     * default and gets the name-only text, the same as code 2.
     */
    public static String getRuleAsStr(int ruleType) {
        switch (ruleType) {
            case COLLECTION_RULE_TYPE_NAME_AND_VALUE:
                return REG_RULE_TYPE_NAME_AND_VAL_TXT;
            case COLLECTION_RULE_TYPE_NAME_ONLY:
                return REG_RULE_TYPE_NAME_ONLY_TXT;
            case COLLECTION_RULE_TYPE_NONE:
                return REG_RULE_TYPE_NONE_TXT;
            default:
                return REG_RULE_TYPE_NAME_ONLY_TXT;
        }
    }

    /**
     * Reverse of getRuleAsStr, ignoring case: none gives 1, PARAMETER NAME AND VALUE gives 3, and
     * any unmatched text gives 2. ruleStr must not be null, because equalsIgnoreCase is called on
     * it. A round trip through both methods keeps codes 1 to 3 and turns any other code into 2.
     */
    public static int getRuleFromStr(String ruleStr) {
        if (ruleStr.equalsIgnoreCase(REG_RULE_TYPE_NAME_AND_VAL_TXT))
            return COLLECTION_RULE_TYPE_NAME_AND_VALUE;
        else if (ruleStr.equalsIgnoreCase(REG_RULE_TYPE_NONE_TXT))
            return COLLECTION_RULE_TYPE_NONE;
        else
            return COLLECTION_RULE_TYPE_NAME_ONLY;
    }

    /**
     * Element names of the reg-ini-definitions section. ENTRY_TYPE_ELEMENT shares the text type
     * with REG_TYPE_TAG and REG_FORM_TYPE_TAG.
     */
    public static final String REG_INI_CONVERSION_SECTION = "reg-ini-definitions";
    public static final String REG_NAME_ELEMENT = "reg-name";
    public static final String INI_NAME_ELEMENT = "ini-name";
    public static final String INI_SECTION_ELEMENT = "ini-section";
    public static final String DEFAULT_VALUE_ELEMENT = "default-value";
    public static final String ENTRY_TYPE_ELEMENT = "type";
    /**
     * Two entry kinds, a single value (1) and a list (2).
     */
    public static final int REG_TYPE_SIMPLE = 1;
    public static final int REG_TYPE_LIST = 2;

    /**
     * Key names in pairs, one singular and one plural each, for host headers, IPs and ports.
     */
    public static final String REG_HOST_HEADER_TXT = "host-header";
    public static final String REG_HOST_HEADERS_TXT = "host-headers";
    public static final String REG_IP_TXT = "ip";
    public static final String REG_IPS_TXT = "ips";
    public static final String REG_PORT_TXT = "port";
    public static final String REG_PORTS_TXT = "ports";

    public static final String COLLECTOR_MESSAGE_CODE = "ww-collector";

    public static final String REG_FILTER_DO_COLLECTOR_SETTINGS = "filter-do-collector-settings";
    public static final String REG_FILTER_DO_PATTERNS = "filter-do-data-patterns";
    public static final String REG_FILTER_DO_LOCATIONS = "filter-do-locations";
    public static final String FIELD_APPLICATION_NAME = "precise-application-name";
    public static final String FIELD_VIRTUAL_HOST_NAME = "vhost-name";

    public static final String COMMAND_GET_CSS = "get-css";
    public static final String PARAM_ENV_IDS = "environmentIds";
    public static final int DEFAULT_CSS = 30;
    /**
     * A search targets either the user-agent string or the browser's navigator.platform value, and
     * matches either as a regular expression or as a plain string.
     */
    public static final String SEARCH_ENTITY_USERAGENT = "useragent";
    public static final String SEARCH_ENTITY_PLATFORM = "navigator.platform";
    public static final String SEARCH_TYPE_REGEX = "regex";
    public static final String SEARCH_TYPE_STRING = "string";
}
