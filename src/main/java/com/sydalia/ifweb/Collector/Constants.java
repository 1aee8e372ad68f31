package com.sydalia.ifweb.Collector;

import com.sydalia.end2end.shared.E2EUtils;

import java.io.File;

/**
 * Contains Constants used by the Collector classes: names of the fields of
 * records of different types (server, client and network), record types,
 * registry keys and their default values, file name formats and extensions.
 */
public class Constants extends com.sydalia.ifweb.Shared.Constants {

	// Field record separator in the WatchPoint data file
	public static final String FILE_REC_SEPARATOR = "--------------------";
	// Field separator in the WatchPoint data file
	public static final String FILE_KEY_VALUE_SEPARATOR = "=";

	// Time collector waits before writing fresh page events file
	public static final long TIME_TO_WAIT_BEFORE_DUMP_MSEC = 10000;
	// Interval between writes to the fresh page events file 
	public static final long TIME_BETWEEN_DUMPS_MSEC = 10000;

	// Initial size of the output record
	public static final int INITIAL_OUTPUT_RECORD_SIZE = 300;

	// Types of the records
	public static final int RECORD_TYPE_UNDEFINED = -1; // Record is absent
	// Input records types can be:
	public static final int RECORD_TYPE_SERVER = 1; // This is server record - InstanceID + URL
	/**
	 * The type codes are plain ints, not an enum. recordTypeName and the _STR names below must be
	 * kept in step by hand when a code is added or renumbered.
	 */
	public static final int RECORD_TYPE_PAGE = 2; // This is client record
	public static final int RECORD_TYPE_PAGE_ON_UNLOAD = 3; // This is page on unload record, which looks just like page record without instanceID
	public static final int RECORD_TYPE_NETWORK = 4; // This is the network record

	/**
	 * The statistics and availability codes come after the input record types, as 5 and 6.
	 */
	public static final int RECORD_TYPE_STATISTICS = 5; // This is monitored instance statistics record
	/**
	 * This code has its own _STR name below, but recordTypeName has no case for it, so
	 * recordTypeName returns null for it.
	 */
	public static final int RECORD_TYPE_AVAILABILITY = 6; // This is the server availability record or synthetic client availability record

	// String representation of the same values
	public static final String RECORD_TYPE_UNDEFINED_STR = "UNDEFINED";
	/**
	 * These names pair one to one with the RECORD_TYPE_ codes above. Keep the two lists aligned.
	 */
	public static final String RECORD_TYPE_SERVER_STR = "SERVER";
	public static final String RECORD_TYPE_PAGE_STR = "PAGE";
	public static final String RECORD_TYPE_PAGE_ON_UNLOAD_STR = "PAGE_ON_UNLOAD";
	public static final String RECORD_TYPE_NETWORK_STR = "NETWORK";
	public static final String RECORD_TYPE_STATISTICS_STR = "STATISTICS";
	public static final String RECORD_TYPE_AVAILABILITY_STR = "AVAILABILITY";

	/**
	 * Maps a record type code to its name for display and logging. Only the codes with a case
	 * below get a name; any other value returns null, so callers that print or compare the result
	 * must handle null.
	 */
	public static final String recordTypeName(int nRecType) {
		// Stays null when no case matches. There is no default branch.
		String sRecName = null;
		switch (nRecType) {
		case RECORD_TYPE_UNDEFINED:
			sRecName = RECORD_TYPE_UNDEFINED_STR;
			break;
		case RECORD_TYPE_SERVER:
			sRecName = RECORD_TYPE_SERVER_STR;
			break;
		case RECORD_TYPE_PAGE:
			sRecName = RECORD_TYPE_PAGE_STR;
			break;
		case RECORD_TYPE_PAGE_ON_UNLOAD:
			sRecName = RECORD_TYPE_PAGE_ON_UNLOAD_STR;
			break;
		case RECORD_TYPE_NETWORK:
			sRecName = RECORD_TYPE_NETWORK_STR;
			break;
		case RECORD_TYPE_STATISTICS:
			sRecName = RECORD_TYPE_STATISTICS_STR;
			break;
		}
		return sRecName;
	}

	// Input Data format used for the record
	public static final int INPUT_FORMAT_KEY_VALUE = 1;
	/**
	 * This sets how an input record is parsed: as key=value pairs or as delimited values.
	 */
	public static final int INPUT_FORMAT_DELIMITED_VALUES = 2;

	// Server correlation states
	public enum RecordCorrelationState {
		/**
		 * The order of the values follows the correlation life cycle, from just initialized, to
		 * found, to matched. Code that uses ordinal() or compares states depends on this order.
		 */
		NOT_ACTIVATED, // Server Record just initialized, Ready to be correlated by client record
		ACTIVATED_NOT_MATCHED, // Server Record corresponding to client record was found, ready to match it if called by client record
		ACTIVATED_MATCHED // The server record that is correlated, not flushed yet
	}

	/**
	 * This is a relative path built with the platform separator, so it resolves against the
	 * working directory.
	 */
	public static final String COLLECTOR_STDERR_FILE_NAME = "logs" + File.separator + "www.collector.stderr.out";
	public static final String AJAX_REPLACE_TITLE_PLACE_HOLDER = "Ajax-URL";
	 
	// Fields of the Collector records
	public static final String FIELD_DOMAIN_NAME = "SCDomainName";
	public static final String FIELD_URL_INSTANCE_ID = "SCInstanceID"; // Instance ID, used to identify the set of the Collectors that serve this URL
	public static final String FIELD_PROTOCOL = "SCProtocol"; // Protocol like http or https
	public static final String FIELD_TITLE = "Title"; // Page title, as returned by the Browser
	public static final String FIELD_URL = "SCURL"; // Full URL requested
	public static final String FIELD_PATH_PART = "SCPathPart"; // Path part of the URL, after domain, but before question mark
	public static final String FIELD_SPLITTER = "SCSplitter"; // This fields keeps '?' or ';' separator of the parameter part, or blank if no collection of parameters was detected
	public static final String FIELD_PARAM_PART = "SCParmPart"; // Parameter part following question mark
	public static final String FIELD_UNANALYZED_PARAM_PART = "SCUnanalyzedParmPart";
	public static final String FIELD_FILE_EXT = "SCFileExt"; // Extracted file extension
	public static final String FIELD_PARAM_SEPARATOR = "SCParmSeparator";
	public static final String FIELD_URL_PARAMS = "UrlParams";
	public static final String FIELD_REFERRER = "Referrer"; // Referrer
	public static final String FIELD_REFERRER_PARAMS = "ReferrerParams";
	public static final String FIELD_CLIENT_IP = "ClientIP"; // The IP address of the client, as observed by server (may be changed by proxy)
	public static final String FIELD_UUID = "UUID"; // Unique identifier supposed to be returned by cookie
	public static final String FIELD_TAC_SESSION_ID = "TacSessionID";
	public static final String FIELD_USER_AGENT = "UserAgent"; // User agent string describing browser, OS, network bandwidth and sometimes country for the client
	public static final String FIELD_USER_PLATFORM = "UserPlatform";
	public static final String FIELD_HTTP_METHOD = "HttpMethod"; // HTTP Method corresponding to that request - POST or GET
	public static final String FIELD_APPLICATION_USER_NAME = "ApplicationUserName";
	public static final String FIELD_START_TIME = "StartTime"; // Start Time
	public static final String FIELD_TEXT_TIME = "TextTime"; // Text Time of html content
	public static final String FIELD_END_TIME = "EndTime"; // End Time  
	public static final String FIELD_TEXT_PERIOD = "TextPeriod"; // Text Period is period from time of starting the URL till receiving last byte of html content
	public static final String FIELD_RENDERING_PERIOD = "RenderingPeriod"; // Rendering period is period from last byte of html content till rendering completion
	public static final String FIELD_COLLECTOR_TYPE = "CollectorType"; // Type of collector, such as:Server,Client,Network
	 
	public static final String FIELD_BYTES_SENT = "BytesSent"; // Including header
	public static final String FIELD_BYTES_RECEIVED = "BytesRecieved"; // Incoming Bytes
	public static final String FIELD_HTTP_STATUS = "HttpStatus";
	public static final String FIELD_NETWORK_CORRELATED = "NetworkCorrelated";
	
	public static final String FIELD_CLIENT_CORRELATED = "ClientCorrelated";

	// Fields, used by client fragment of the record
	public static final String FIELD_PAGE_INSTANCE_ID = "PageInstanceID";
	public static final String FIELD_PAGE_PROTOCOL = "PageProtocol"; // Protocol like http or https
	public static final String FIELD_PAGE_PATH_PART = "PagePathPart"; // Path part of the URL, after domain, but before question mark
	public static final String FIELD_PAGE_SPLITTER = "PageSplitter"; // This fields keeps '?' or ';' separator of the parameter part, or blank if no collection of parameters was detected
	public static final String FIELD_PAGE_PARAM_PART = "PageParmPart"; // Parameter part following question mark
	public static final String FIELD_PAGE_UNANALYZED_PARAM_PART = "PageUnanalyzedParmPart";
	public static final String FIELD_PAGE_FILE_EXT = "PageFileExt"; // Extracted file extension
	public static final String FIELD_PAGE_PARAM_SEPARATOR = "PageParmSeparator";
	public static final String FIELD_INCLUDE_TITLE = "IncludeTitle";
	public static final String FIELD_PAGE_DOMAIN_NAME = "PageDomainName";
	public static final String FIELD_PAGE_TITLE = "PageTitle";
	public static final String FIELD_NETWORK_PERIOD = "NetworkPeriod";
	public static final String FIELD_SERVER_PERIOD = "ServerPeriod";
	public static final String FIELD_SERVICE_PERIOD = "ServicePeriod";
	public static final String FIELD_CONNECTION_TYPE = "ConnectionType";
	public static final String FIELD_ABANDON = "Abandon";
	public static final String FIELD_AJAX = "Ajax";
	public static final String FIELD_PRIVATE_IP = "PrivateIP";
	public static final String FIELD_HOST_NAME = "HostName";
	public static final String FIELD_LOGIN_NAME = "LoginName";
	public static final String FIELD_PS_PAGE = "PSPage";
	public static final String FIELD_PS_MENU = "PSMenu";
	public static final String FIELD_PS_COMPONENT = "PSComponent";
	/**
	 * This holds the same key string as FIELD_TAC_SESSION_ID, so both constants read and write the
	 * same record field.
	 */
	public static final String FIELD_TAC_SID = "TacSessionID";

	public static final String FIELD_COUNTRY_ID = "CountryID";
	public static final String FIELD_STATE_ID = "StateID";
	public static final String FIELD_CITY_ID = "CityID";
	public static final String FIELD_LOCATION_ID = "LocationDefID";
	// Counters fields:
	public static final String FIELD_SLA_ID = "SLAID";
	public static final String FIELD_REQUEST_ERROR = "RequestError";
	public static final String FIELD_CLIENT_CACHE = "ClientCache";
	public static final String FIELD_REQUEST_COUNT = "RequestCount";	
	public static final String FIELD_SLA_UNKNOWN = "SLAUnknown";	
	public static final String FIELD_SLA_OK = "SLAOK";
	public static final String FIELD_SLA_WARNING = "SLAWarning";
	public static final String FIELD_SLA_SEVERE = "SLASevere";
	public static final String FIELD_BYTES_TOTAL = "BytesTotal";
	public static final String FIELD_ABANDONED_COUNT = "AbandonCount";	
	public static final String FIELD_PAGE_VIEW_COUNT = "PageViewCount";
	public static final String FIELD_NET_CORR_COUNT = "networkCorrelatedCount";
	
	public static final String FIELD_IS_SUMMARIZED = "IsSummarized";
	public static final String FIELD_RECORD_STATE = "RecordState";
	public static final String FIELD_BRANCH_START_TIME = "BranchStartTime";
	public static final String FIELD_NET_CORR_STATE = "NetworkCorrelationState";
	public static final String FIELD_CLIENT_SERVER_CORR_STATE = "CsCorrelationState";
	public static final String FIELD_IS_PROC_BEFORE_CORR = "isProcessedBeforeCorr";
	public static final String FIELD_IS_EVENT_MATCHED = "isEventMatched";
	public static final String FIELD_SMARTLINK_PREV_COLORING = "SLPrevColoring";
	public static final String FIELD_SMARTLINK_CURR_COLORING = "SLCurrColoring";
	public static final String FIELD_PAGE_SMARTLINK_PREV_COLORING = "PageSLPrevColoring";
	public static final String FIELD_PAGE_SMARTLINK_CURR_COLORING = "PageSLCurrColoring";
	public static final String FIELD_SC_SAP_IVIEW = "SCSapIView";
	
	// virtual host config
	public static final String FIELD_VIRTUAL_HOST = "virtualHost";

	// Fields of the Collector records
	public static final String FIELD_INSTANCE_ID = "InstanceID";
	public static final String FIELD_NAME = "Name";
	public static final String FIELD_TYPE = "Type";
	public static final String FIELD_VALUE = "Value";

	/* Version 8 compatibility keys (begin) */
	public static final String FIELD_DOMAIN_NAME_V8 = "DomainName";
	public static final String FIELD_PROTOCOL_V8 = "Protocol";
	public static final String FIELD_BYTES_V8 = "Byte";
	/**
	 * These directories follow the same layout as the current data directories: the data root,
	 * then the type, then raw or err.
	 */
	public static final String NETWORK_FILES_DIR_V8 = I4W_DATA_DIR + "network" + File.separator + "raw";
	/**
	 * Placeholders such as (time) and (host) are tokens in parentheses that get filled in when the
	 * name is built.
	 */
	public static final String NETWORK_FILE_NAME_FORMAT_V8 = "OT_(time)_(host)";
	// Network input file signature extension for writing:
	public static final String NETWORK_SIGNATURE_FILE_EXTENSION_V8 = "ndok";
	// Network input file data extension for writing:
	public static final String NETWORK_DATA_FILE_EXTENSION_V8 = "ndat";
	// Network error directory:
	public static final String NETWORK_ERROR_FILES_DIR_V8 = I4W_DATA_DIR + "network" + 
		File.separator + "err";
	/* Version 8 compatibility keys (end) */

	// Section of the each collector in the Registry
	public static final String REG_IIS_INSTANCE_NUM_TXT = "iis-instance-number"; // Collector instance used instead of IIS instance
	public static final String REG_OUTPUT_INTERVAL = "output-interval";
	/**
	 * All of these millisecond products are computed in int arithmetic before they are widened to
	 * long. They stay well under the int limit; for example, 15 * 60 * 1000 = 900,000.
	 */
	public static final long DEFAULT_STATS_OUTPUT_INTERVAL = 15 * 60 * 1000; // 15 minutes
	public static final String REG_SAMPLE_INTERVAL = "sample-interval";
	public static final long DEFAULT_STATS_SAMPLE_INTERVAL = 1 * 60 * 1000; // 1 minute
	public static final String REG_THREAD_POOL_SIZE_TXT = "thread-pool-size"; // used by fresh page events collector
	/**
	 * The default pool size of 70 is below the cap of 100 page collection threads defined on the
	 * next line.
	 */
	public static final long DEFAULT_PAGE_PROC_THREAD_POOL_SIZE = 70;											// to estimate number of threads expected to be used for page processing
	/**
	 * Despite the REG_ prefix, this is a numeric limit, not a registry key.
	 */
	public static final long REG_MAX_PAGE_COLL_THREADS = 100;
	public static final String REG_APACHE_PID_FILE_PATH_TXT = "apache-pid-file-path";
	public static final String REG_DELETE_FILES = "delete-files"; // y/n flag of if delete or store each file after processing it
	public static final String REG_MAX_ERROR_FILES = "max-error-files"; // Max number of error files to be written
	public static final String REG_OLD_FILE_EXTENSION = "old-file-ext"; // Old file extension, used to classify file by extension. Default is old.
	public static final String DEFAULT_OLD_FILE_EXTENSION = "old"; // Old file extension
	 
	public static final String REG_ERROR_FILE_EXTENSION = "error-file-ext"; // Error file extension, used to classify file by extension
	public static final String DEFAULT_ERROR_FILE_EXTENSION = "err"; // Error file extension
	public static final String REG_VALIDATION_STRING = "validation-string"; // Unique string used for validation run
	public static final String REG_PAGE_EVENTS_MAX_AGE = "page-events-max-age-ms"; // This is fresh page events file max age. Records older than that will be deleted.
	/**
	 * At 1,500 ms, the page events expire much sooner than the 10 s dump interval. Records older
	 * than this are deleted rather than matched.
	 */
	public static final long DEFAULT_PAGE_EVENTS_MAX_AGE = 1500; //1.5 sec
	public static final String REG_PAGE_UNLOAD_EVENTS_MAX_AGE = "page-unload-events-max-age-ms"; // This is page unload events file max age. Records older than that will be deleted.
	public static final long DEFAULT_PAGE_UNLOAD_EVENTS_MAX_AGE = 15 * 60 * 1000; // 15 minutes
	public static final String REG_PAGE_MATCHING_ENABLED = "page-matching-enabled"; // y/n. Enables and disables matching of server page records with client page records
	public static final String REG_NUMBER_OF_MATCHING_ATTEMPTS="num-of-matching-attempts";
	/**
	 * Together with the 500 ms wait below, three attempts give a server page record about 1.5 s to
	 * find its client record. That is the same span as the default page events max age.
	 */
	public static final long DEFAULT_NUMBER_OF_MATCHING_ATTEMPTS=3;		
	public static final String REG_WAIT_BETWEEN_MATCHING_ATTEMPTS="wait-between-matching-attempts";
	public static final long DEFAULT_WAIT_BETWEEN_MATCHING_ATTEMPTS=500;	
	public static final String REG_MATCHING_ENABLED = "matching-enabled"; // Enables and disables correlation with client records
	public static final String REG_OUTPUT_RAW_SECTION = "raw";
	public static final String REG_OUTPUT_SUMMED_SECTION = "summed";
	public static final String REG_FILES_PATH = "files-path";
	public static final String DEFAULT_URL_RAW_FILES_DIR = I4W_DATA_DIR + "url" + File.separator + "raw";
	public static final String DEFAULT_URL_SUMMED_FILES_DIR = I4W_DATA_DIR + "url" + File.separator + "proc";
	public static final String DEFAULT_PAGE_RAW_FILES_DIR = I4W_DATA_DIR + "page" + File.separator + "raw";
	public static final String DEFAULT_PAGE_SUMMED_FILES_DIR = I4W_DATA_DIR + "page" + File.separator + "proc";
	public static final String DEFAULT_STATS_FILES_DIR = I4W_DATA_DIR + "instance" + File.separator + "raw";
	public static final String REG_ERROR_FILES_PATH = "error-files-path";
	public static final String DEFAULT_URL_ERROR_FILES_DIR = I4W_DATA_DIR + "url" + File.separator + "err";
	public static final String DEFAULT_PAGE_ERROR_FILES_DIR = I4W_DATA_DIR + "page" + File.separator + "err";
	public static final String FILE_NAME_FORMAT_SLICE_START_TIME = "(slice-start-time)"; // Formatter to be used for Slice start time on TAC Collectors
	public static final String REG_FILE_NAME_FORMAT = "file-name-format"; // Formatter to be used for file names
	/**
	 * The WS_ and WC_ prefixes separate server (URL) files from client (page) files. The TAC
	 * formats add the (slice-start-time) token after the instance ID.
	 */
	public static final String DEFAULT_URL_FILE_NAME_FORMAT = "WS_(time)_(instance-id)_(host)";
	public static final String DEFAULT_PAGE_FILE_NAME_FORMAT = "WC_(time)_(instance-id)_(host)";
	public static final String DEFAULT_TAC_URL_FILE_NAME_FORMAT = "WS_(instance-id)_(slice-start-time)_(time)";
	public static final String DEFAULT_TAC_PAGE_FILE_NAME_FORMAT = "WC_(instance-id)_(slice-start-time)_(time)";
	public static final String DEFAULT_STATS_FILE_NAME_FORMAT = "ST_(instance-id)_(time)_(host)";
	public final static String REG_DATA_FILE_EXTENSION = "data-file-ext";
	public final static String DEFAULT_TAC_DATA_FILE_EXTENSION = "rtac";
	public final static String DEFAULT_STATS_DATA_FILE_EXTENSION = "idat";
	public final static String REG_SIGNATURE_FILE_EXTENSION = "signature-file-ext";
	/**
	 * Each output kind has a data extension and a matching signature extension, for example udat
	 * with udok and uproc with uprok. They are set per directory, so a pair must change together.
	 */
	public final static String DEFAULT_URL_SUM_DATA_FILE_EXT = "uproc";
	public final static String DEFAULT_URL_RAW_DATA_FILE_EXT = "udat";
	public final static String DEFAULT_URL_SUM_SIG_FILE_EXT = "uprok";
	public final static String DEFAULT_URL_RAW_SIG_FILE_EXT = "udok";
	public final static String DEFAULT_PAGE_SUM_DATA_FILE_EXT = "pproc";
	public final static String DEFAULT_PAGE_RAW_DATA_FILE_EXT = "pdat";
	public final static String DEFAULT_PAGE_SUM_SIG_FILE_EXT = "pprok";
	public final static String DEFAULT_PAGE_RAW_SIG_FILE_EXT = "pdok";
	public final static String DEFAULT_TAC_SIGNATURE_FILE_EXTENSION = "rtok";
	public final static String DEFAULT_STATS_SIGNATURE_FILE_EXTENSION = "idok";
	public final static String REG_MAX_FILES_TXT = "max-files";
	public static final long DEFAULT_STATS_MAX_OUTPUT_FILES = 2000;
	/**
	 * With 1,440 files written at most once a minute by the default raw write time, the limit
	 * covers 24 hours of output.
	 */
	public static final long DEFAULT_URL_MAX_RAW_OUTPUT_FILES = 1440;
	public static final long DEFAULT_URL_MAX_SUM_OUTPUT_FILES = 1440;
	public static final long DEFAULT_PAGE_MAX_RAW_OUTPUT_FILES = 1440;
	public static final long DEFAULT_PAGE_MAX_SUM_OUTPUT_FILES = 1440;
	public final static String REG_MAX_RECS_IN_FILE_TXT = "max-recs-in-file";
	public static final long DEFAULT_STATS_MAX_RECS_IN_FILE = 10000;
	public static final long DEFAULT_URL_MAX_RECS_IN_FILE = 10000;
	public static final long DEFAULT_PAGE_MAX_RECS_IN_FILE = 10000;
	public final static String REG_MAX_RECS_IN_TS_TXT = "max-recs-in-timeslice";
	public static final long DEFAULT_STATS_MAX_RECS_IN_TS = 1000000;
	public static final long DEFAULT_URL_MAX_RECS_IN_TS = 1000000;
	public static final long DEFAULT_PAGE_MAX_RECS_IN_TS = 1000000;
	public final static int DEFAULT_TAC_MAX_BUF_SIZE = 10000;
	public final static String REG_MAX_FILE_SIZE_TXT = "max-file-size";
	/**
	 * This is 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	public static final long DEFAULT_URL_MAX_FILE_SIZE = 10 * 1024 * 1024; // 10MB
	public static final long DEFAULT_PAGE_MAX_FILE_SIZE = 10 * 1024 * 1024;
	public final static String REG_MAX_TIME_TO_WRITE_FILE_TXT = "max-time-to-write-file";
	public static final long DEFAULT_URL_MAX_TIME_TO_WRITE_RAW_FILE = 60000; // 1 min
	/**
	 * This is 30 * 60 * 1000 = 1,800,000 ms, twice the 15 minute statistics output interval.
	 */
	public static final long DEFAULT_URL_MAX_TIME_TO_WRITE_SUM_FILE = 30 * 60 * 1000; // 2x15 min
	public static final long DEFAULT_PAGE_MAX_TIME_TO_WRITE_RAW_FILE = 60000; // 1 min
	public static final long DEFAULT_PAGE_MAX_TIME_TO_WRITE_SUM_FILE = 30 * 60 * 1000; // 2x15 min	
	public static final String REG_MAX_DP_THREADS = "max-data-processor-threads";
	public static final long DEFAULT_MAX_DP_THREADS = 50;
	public static final String REG_SLEEP_BETWEEN_CHECKS = "sleep-between-checks-ms";
	public static final long DEFAULT_SLEEP_BETWEEN_DIRECTORY_CHECKS_MS = 1500;
	public static final long DEFAULT_SLEEP_BETWEEN_INPUT_QUEUE_MS = 3000;
	public static final String REG_RECORD_AGING_PERIOD = "aging-period";
	public static final long DEFAULT_SERVER_REC_AGING_PERIOD = 90 * 1000;
	public static final long DEFAULT_CLIENT_REC_AGING_PERIOD = 90 * 1000;
	public static final long DEFAULT_NETWORK_REC_AGING_PERIOD = 90 * 1000;
	public static final String REG_ACTIVE_RECORD_AGING_PERIOD = "active-record-aging-period";
	/**
	 * Active records are kept for 5 minutes, longer than the 90 s kept for inactive records.
	 */
	public static final long DEFAULT_SERVER_ACTIVE_REC_AGING_PERIOD = 5 * 60 * 1000; // 5 minutes
	public static final long DEFAULT_CLIENT_ACTIVE_REC_AGING_PERIOD = 5 * 60 * 1000;
	public static final String REG_RECORD_AGING_PERIOD_WHEN_USING_CLIENT_COLLECTOR = "aging-period-when-using-client-collector";
	/**
	 * With a client collector, the server records age out after 30 s and the client records after
	 * 3 minutes, not after the shared 90 s default.
	 */
	public static final long DEFAULT_SERVER_REC_AGING_PERIOD_WHEN_USING_CLIENT_COLLECTOR = 30 * 1000;
	public static final long DEFAULT_CLIENT_REC_AGING_PERIOD_WHEN_USING_CLIENT_COLLECTOR = 3 * 60 * 1000;
	public static final String REG_RECORD_AGING_PERIOD_ON_FP_WHEN_USING_CLIENT_COLLECTOR = "aging-period-on-fp-when-using-client-collector";
	/**
	 * This is 6 * 30 * 1000 = 180,000 ms, or 3 minutes, six times the 30 s server aging period
	 * used with a client collector.
	 */
	public static final long DEFAULT_SERVER_REC_AGING_PERIOD_ON_FP_WHEN_USING_CLIENT_COLLECTOR = 6 * 30 * 1000;
	
	public static final String REG_INPUT_QUEUE_MAX_SIZE = "input-queue-max-size";
	public static final String REG_PROCESSING_QUEUE_MAX_SIZE = "processing-queue-max-size";
	public static final String REG_STS_LIST_MAX_SIZE = "sts-list-max-size";
	public static final String REG_STS_TRANSACTION_MAP_MAX_SIZE = "sts-transaction-map-max-size";  
	public static final String REG_STS_NEXT_SLICE_LIST_MAX_SIZE = "sts-next-slice-list-max-size";  
	public static final long DEFAULT_SERVER_INPUT_Q_MAX_SIZE = 15000;
	public static final long DEFAULT_CLIENT_INPUT_Q_MAX_SIZE = 10000;
	public static final long DEFAULT_NETWORK_INPUT_Q_MAX_SIZE = 15000;  
	public static final long DEFAULT_PROCESSING_Q_MAX_SIZE = 15000;
	public static final long DEFAULT_SERVER_STS_LIST_MAX_SIZE = 15000;
	public static final long DEFAULT_CLIENT_STS_LIST_MAX_SIZE = 10000;           
	public static final long DEFAULT_STS_TRANSACTION_MAP_MAX_SIZE = 5000;                       
	public static final long DEFAULT_SERVER_STS_NEXT_SLICE_LIST_MAX_SIZE = 2000; 
	public static final long DEFAULT_CLIENT_STS_NEXT_SLICE_LIST_MAX_SIZE = 2000; 
	
	public static final String REG_LAZY_INIT = "lazy-init";

	// Max text period before fix
	public static final String REG_MAX_TEXT_PERIOD_BEFORE_FIX = "max-text-period-before-fix";
	public static final long DEFAULT_MAX_TEXT_PERIOD_BEFORE_FIX = 5000;
	
	// Grace between text Time and Main Comp EndTime
	public static final String REG_GRACE_BETWEEN_TEXTTIME_AND_MAIN_COMP_ENDTIME = "grace-between-textTime-and-main-comp-endTime";
	public static final long DEFAULT_GRACE_BETWEEN_TEXTTIME_AND_MAIN_COMP_ENDTIME = 2000;
	
	// Serialized object files
	public static final String SERIALIZED_FILENAME_PATH = I4W_DATA_DIR + "backup" + File.separator;
	/**
	 * This directory sits under the backup path, and both end with a separator, so a file name can
	 * be appended directly.
	 */
	public static final String SERIALIZED_FILENAME_PATH_WCC = SERIALIZED_FILENAME_PATH + "wcc" + File.separator;
	public static final String SERIALIZED_DP_FILENAME_SUFFIX = "_DP_serialized.tran";
	public static final String REG_WRITE_DP_PERIOD = "write-dp-period-ms";
	public static final String REG_WRITE_DP_DELAY = "write-dp-delay-ms";
	/**
	 * The first write comes after 2 minutes and later writes come every 2 minutes.
	 */
	public static final long DEFAULT_WRITE_DP_PERIOD = 2 * 60 * 1000; 	// 2 min
	public static final long DEFAULT_WRITE_DP_DELAY = 2 * 60 * 1000; 		// 2 min   
	
	// Time period in milliseconds used for each statistics bucket within the slice
	public static final String REG_INTERNAL_SLICE_INTERVAL = "internal-slice-interval";
	/**
	 * Each statistics bucket covers 10 s of the slice, so a 15 minute slice holds 90 buckets.
	 */
	public static final long DEFAULT_NETWORK_INTERNAL_SLICE_INTERVAL = 10 * 1000;
	
	// Deviation in milliseconds used to correlate StartTime of the network record 
	// and start/end times of Client/Server records
	public static final String REG_CORRELATION_START_TIME_DEVIATION = "correlation-start-time-deviation";
	/**
	 * A network record's start time may differ by up to 150 ms from the client or server time and
	 * still correlate.
	 */
	public static final long DEFAULT_NETWORK_CORRELATION_START_TIME_DEVIATION = 150;
	
	// Deviation used to correlate ByteCount of the network records 
	// and SendByteCount/ReceivedByteCount of Client/Server records
	public static final String REG_CORRELATION_BYTE_COUNT_DEVIATION = "correlation-byte-count-deviation";
	/**
	 * This is an absolute tolerance in bytes for the byte-count match.
	 */
	public static final long DEFAULT_NETWORK_CORRELATION_BYTE_COUNT_DEVIATION = 300;
	
	// Ratio Deviation used to correlate ByteCount of the network records 
	// and SendByteCount/ReceivedByteCount of Client/Server records
	public static final String REG_CORRELATION_BYTE_COUNT_DEVIATION_RATIO = "correlation-byte-count-deviation-ratio";
	/**
	 * This is a relative tolerance of 5 %. For example, a count of 10,000 bytes allows a
	 * difference of 500 bytes.
	 */
	public static final double DEFAULT_NETWORK_CORRELATION_BYTE_COUNT_DEVIATION_RATIO = 0.05;
	
	// Constant value used to add to input bytes to correlate input bytes traffic
	public static final String REG_CORRELATION_BYTE_TO_ADD = "correlation-byte-to-add";
	/**
	 * These 150 bytes are added to the input byte count before it is compared with the network
	 * byte count.
	 */
	public static final long DEFAULT_NETWORK_CORRELATION_BYTE_TO_ADD = 150;
	
	// Limit of correlation records amount that are stored in memory of network collector
	public static final String REG_NETWORK_CORRELATION_RECORDS_AMOUNT_LIMIT = "correlation-records-amount-limit";
	/**
	 * This limits how many correlation records the network collector keeps in memory.
	 */
	public static final long DEFAULT_NETWORK_CORRELATION_RECORDS_AMOUNT_LIMIT = 1000;
	
	//**************************************/
	//Data Collectors Inter Validation rules	
	public static final String REG_IVP_SECTION = "ivp";
	public static final String REG_SERVER_AMOUNT_LIMIT_NO_CLIENT = "server-amount-limit-for-no-client";
	public static final String REG_SERVER_AMOUNT_LIMIT_NO_NETWORK = "server-amount-limit-for-no-network";
	public static final String REG_NETWORK_AMOUNT_LIMIT_NO_SERVER = "network-amount-limit-for-no-server";
	public static final String REG_CLIENT_AMOUNT_LIMIT_NO_SERVER = "client-amount-limit-for-no-server";

	//Default settings
	public static final long DEFAULT_SERVER_AMOUNT_NO_CLIENT = 1000;
	public static final long DEFAULT_SERVER_LIMIT_NO_NETWORK = 1000;
	public static final long DEFAULT_CLIENT_LIMIT_NO_SERVER = 500;
	public static final long DEFAULT_NETWORK_LIMIT_NO_SERVER = 1000;
	 
	public final static String REG_DELIMITED_REC_SECTION = "delimited-record";
	public final static String REG_FIELD_SEPARATOR = "field-separator";
	/**
	 * The default field separator is a single newline. Records are separated by the
	 * three-character sequence defined as DEFAULT_INPUT_DATA_LINE_SEPARATOR below.
	 */
	public final static String DEFAULT_INPUT_DATA_SEPARATOR = "\n";
	 
	public final static String REG_READABLE_FIELD_SEPARATOR = "readable-field-separator";
	/**
	 * This is the comma form of the separator. It is used where the separator has to be readable.
	 */
	public final static String DEFAULT_READABLE_INPUT_DATA_SEPARATOR = ",";
	
	public final static String REG_LENGTH_FIELD_SIZE = "length-field-size";
	public final static int DEFAULT_INPUT_RECORD_LENGTH_FIELD_SIZE = 5;

	public final static String REG_INITIAL_MAX_RECORD_SIZE = "initial-max-record-size";
	public final static int DEFAULT_INITIAL_MAX_RECORD_SIZE = 2000;

	
	/**
	 * The "@" on a line of its own marks the record boundary, so a lone newline inside a record
	 * does not end it.
	 */
	public final static String DEFAULT_INPUT_DATA_LINE_SEPARATOR = "\n@\n"; // this is line separator
	// Definitions for the input stream
	public static final String REG_READ_TIMEOUT_MS = "read-timeout-ms";
	public static final int DEFAULT_READ_TIMEOUT_MS = 2000; // 2 sec is default read timeout
	public static final String REG_SUMMARY_SECTION = "summary";
	public static final String REG_STS_SECTION = "sts";
	public static final String REG_SLICE_PERIOD = "slice-period";
	/**
	 * A summary slice lasts 15 minutes and an STS slice lasts 30 s. Each is closed only after its
	 * own delay, 60 s or 2 s.
	 */
	public static final long DEFAULT_SUMMARY_SLICE_PERIOD = 15 * 60 * 1000; // 15 minutes 
	public static final long DEFAULT_SUMMARY_STS_SLICE_PERIOD = 30 * 1000; // 30 sec 
	public static final String REG_DELAY_PERIOD = "delay-period";
	public static final long DEFAULT_SUMMARY_DELAY_PERIOD = 60 * 1000; // 1 minute
	public static final long DEFAULT_SUMMARY_STS_DELAY_PERIOD = 2000; // 2 sec.
	/**
	 * A default of 0 sets no limit, so no node is excluded by this check.
	 */
	public static final String REG_PERCENT_LIMIT = "percent-limit"; // limit of average response time on a given slice to determine which nodes are heavy enough to be recorded separately
	public static final long DEFAULT_SUMMARY_PERCENT_LIMIT = 0;
	/**
	 * As with the percent limit, a default of 0 means no hit-count threshold applies.
	 */
	public static final String REG_AMOUNT_LIMIT = "amount-limit"; // limit of hits on a given slice to determine which nodes are frquently used enough to be recorded separately
	public static final long DEFAULT_SUMMARY_AMOUNT_LIMIT = 0;
	
	// branch events
	public static final String REG_BRANCH_OVERFLOW_THRESHOLD = "branch-overflow-threshold"; 
	/**
	 * This threshold is a count, not a time in milliseconds.
	 */
	public static final long DEFAULT_BRANCH_OVERFLOW_THRESHOLD = 5000; 
	
	public static final String REG_FILTERING_SECTION = "filtering";
	public static final String REG_FILTERING_AVG_TIME_WEIGHT = "average-time-weight";
	public static final String REG_FILTERING_SLA_WEIGHT = "sla-weight";
	public static final String REG_FILTERING_TOPN_SIZE = "topn-size";
	public static final String REG_RESET_IDENTIFIERS = "reset-identifiers"; 
	/**
	 * These are comma-separated lists of IDENTIFIER_*_STR names. Each entry must match one of
	 * those strings exactly.
	 */
	public static final String DEFAULT_RESET_IDENTIFIERS_SERVER = "httpMethod,userAgent,protocol"; 
	public static final String DEFAULT_RESET_IDENTIFIERS_CLIENT = "userAgent,protocol"; 
	public static final String REG_IDENTIFIER = "identifier";
	public static final long DEFAULT_FILTERING_TOPN_SIZE_SERVER = 1000;
	public static final long DEFAULT_FILTERING_TOPN_SIZE_CLIENT = 100;
	

	public static final String FILTERED_FIELD_VALUE = "filtered";

	// STS lookup tables in DB
	public final static String STS_ENTITY_LOOKUP_TABLE_NAME = "PW_WWEL_STS_ENTITY_LOOKUP";
	public static final String[] STS_ENTITY_LOOKUP_TABLE_COLUMNS = 
		{"WWEL_HASH", "WWEL_NAME", "WWEL_TITLE"};
	public final static String STS_APP_USER_TABLE_NAME = "PW_WWAU_STS_APPLICATION_USER";
	public static final String[] STS_APP_USER_TABLE_COLUMNS = 
		{"WWAU_HASH", "WWAU_NAME"};

	/**
	 * The client form of an identifier is 100 plus its server code. For example, the client URL
	 * code is 100 + 1 = 101. A new server code must stay below 100, or its client form will run
	 * into the client-only codes from 116 to 124.
	 */
	public static final int IDENTIFIER_CLIENT_START_INDEX = 100; // Base index for the client-specific version of the same identifiers
	public static final int IDENTIFIER_URL = 1;
	public static final int IDENTIFIER_DOMAIN_NAME = 2;
	public static final int IDENTIFIER_USER_AGENT = 3;
	public static final int IDENTIFIER_USER_DEFINED_TN_NAME = 4;
	public static final int IDENTIFIER_APP_USER_NAME = 5;
	public static final int IDENTIFIER_CLIENT_IP = 6;
	public static final int IDENTIFIER_LOCATION = 7;
	public static final int IDENTIFIER_CITTY = 8;
	public static final int IDENTIFIER_STATE = 9;
	public static final int IDENTIFIER_COUNTRY = 10;
	public static final int IDENTIFIER_SIEBEL_VIEW = 16;

	/**
	 * The server identifier codes are not contiguous. The code 24 sits apart from 1 to 16, and 11
	 * is not used on the server side.
	 */
	public static final int IDENTIFIER_USER_PLATFORM = 24;

	public static final int IDENTIFIER_URL_PARAMS = 12;
	public static final int IDENTIFIER_PROTOCOL = 13;
	public static final int IDENTIFIER_HTTP_METHOD = 14;
	public static final int IDENTIFIER_SESSION_ID = 15;

	/**
	 * These client-only identifiers use codes from the client range, starting at 116. They have no
	 * server counterpart below 100.
	 */
	public static final int IDENTIFIER_CONNECTION_TYPE = 116;
	public static final int IDENTIFIER_PRIVATE_IP = 117;
	public static final int IDENTIFIER_TITLE = 118;
	public static final int IDENTIFIER_LOGIN_NAME = 119;
	public static final int IDENTIFIER_HOST_NAME = 120;  
	public static final int IDENTIFIER_PS_PAGE = 121;
	public static final int IDENTIFIER_PS_COMPONENT = 122;
	public static final int IDENTIFIER_PS_MENU = 123;

	// Client identifiers. These identifiers can be turned on/off by client ID
	// per each collector
	public static final int IDENTIFIER_CLIENT_ALL = IDENTIFIER_CLIENT_START_INDEX * 2; // These are "all" identifiers
	public static final int IDENTIFIER_CLIENT_URL = IDENTIFIER_CLIENT_START_INDEX + IDENTIFIER_URL;
	public static final int IDENTIFIER_CLIENT_DOMAIN_NAME = IDENTIFIER_CLIENT_START_INDEX + IDENTIFIER_DOMAIN_NAME;
	public static final int IDENTIFIER_CLIENT_USER_AGENT = IDENTIFIER_CLIENT_START_INDEX + IDENTIFIER_USER_AGENT;

	// Client version of the user platform identifier
	public static final int IDENTIFIER_CLIENT_USER_PLATFORM = IDENTIFIER_CLIENT_START_INDEX + IDENTIFIER_USER_PLATFORM;

	public static final int IDENTIFIER_CLIENT_USER_DEFINED_1 = IDENTIFIER_CLIENT_START_INDEX + IDENTIFIER_USER_DEFINED_TN_NAME;
	/**
	 * From here on the offsets are written as literals, so they do not track the server constants.
	 * For example, this one is 105, while IDENTIFIER_APP_USER_NAME is 5 and its client form below
	 * is 106.
	 */
	public static final int IDENTIFIER_CLIENT_USER_DEFINED_2 = IDENTIFIER_CLIENT_START_INDEX + 5;
	public static final int IDENTIFIER_CLIENT_APP_USER_NAME = IDENTIFIER_CLIENT_START_INDEX + 6;
	public static final int IDENTIFIER_CLIENT_CLIENT_IP = IDENTIFIER_CLIENT_START_INDEX + 7;
	public static final int IDENTIFIER_CLIENT_LOCATION = IDENTIFIER_CLIENT_START_INDEX + 8;
	public static final int IDENTIFIER_CLIENT_CITTY = IDENTIFIER_CLIENT_START_INDEX + 9;
	public static final int IDENTIFIER_CLIENT_STATE = IDENTIFIER_CLIENT_START_INDEX + 10;
	public static final int IDENTIFIER_CLIENT_COUNTRY = IDENTIFIER_CLIENT_START_INDEX + 11;

	public static final String IDENTIFIER_CLIENT_PREFIX = "client";

	public static final String IDENTIFIER_URL_STR = "url";
	public static final String IDENTIFIER_DOMAIN_NAME_STR = "domain";
	public static final String IDENTIFIER_USER_AGENT_STR = "userAgent";
	public static final String IDENTIFIER_USER_PLATFORM_STR = "userPlatform";

	public static final String IDENTIFIER_USER_DEFINED_TN_NAME_STR = "userDefinedTransactionName";
	public static final String IDENTIFIER_APP_USER_NAME_STR = "appUserName";
	public static final String IDENTIFIER_CLIENT_IP_STR = "clientIP";
	public static final String IDENTIFIER_LOCATION_STR = "location";
	public static final String IDENTIFIER_CITTY_STR = "city";
	public static final String IDENTIFIER_STATE_STR = "state";
	public static final String IDENTIFIER_COUNTRY_STR = "country";
	public static final String IDENTIFIER_URL_PARAMS_STR = "urlParams";
	public static final String IDENTIFIER_PROTOCOL_STR = "protocol";
	public static final String IDENTIFIER_HTTP_METHOD_STR = "httpMethod";
	public static final String IDENTIFIER_SESSION_ID_STR = "sessionID";

	public static final String IDENTIFIER_CONNECTION_TYPE_STR= "connectionType";	
	public static final String IDENTIFIER_PRIVATE_IP_STR= "privateIP";	
	public static final String IDENTIFIER_TITLE_STR= "title";	
	public static final String IDENTIFIER_LOGIN_NAME_STR= "login";	
	public static final String IDENTIFIER_HOST_NAME_STR= "host";	
	public static final String IDENTIFIER_PS_PAGE_STR = "psPage";
	public static final String IDENTIFIER_PS_COMPONENT_STR = "psComponent";
	public static final String IDENTIFIER_PS_MENU_STR = "psMenu";
	
	// Data verification rules from Collector Properties (in registry.xml)
	public static final String REG_VERIFY_SECTION = "verify";
	public static final String REG_FAIL_ZERO_START_TIME = "fail-zero-starttime";	
	
	/**
	 * By default, a record whose start time is zero fails verification.
	 */
	public static final boolean DEFAULT_FAIL_ZERO_START_TIME = true;
	public static final String REG_MAX_SERVER_PERIOD = "max-server-period";
	/**
	 * This is 60 * 60 * 1000 = 3,600,000 ms, or one hour.
	 */
	public static final int DEFAULT_MAX_SERVER_PERIOD = 60 * 60 * 1000; // 1 hr
	public static final String REG_MAX_FUTURE_TIME = "max-future-time";
	/**
	 * This is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int. Any longer
	 * span written this way would overflow int before it is assigned.
	 */
	public static final int DEFAULT_MAX_FUTURE_TIME = 24 * 60 * 60 * 1000;
	public static final String REG_EMPTY_HTTP_STATUS_ALLOWED = "empty-http-status-allowed";
	public static final boolean DEFAULT_EMPTY_HTTP_STATUS_ALLOWED = true;
	public static final String REG_FALLBACK_HTTP_STATUS = "fallback-http-status";
	/**
	 * Status 0 is used when a status is missing. It lies inside the allowed 0 to 599 range, so it
	 * passes the range check.
	 */
	public static final int DEFAULT_FALLBACK_HTTP_STATUS = 0;
	public static final String REG_MIN_HTTP_STATUS = "min-http-status";
	public static final int DEFAULT_MIN_HTTP_STATUS = 0;
	public static final String REG_MAX_HTTP_STATUS = "max-http-status";
	public static final int DEFAULT_MAX_HTTP_STATUS = 599;
	public static final String REG_EMPTY_PROTOCOL_ALLOWED = "empty-protocol-allowed";
	public static final boolean DEFAULT_EMPTY_PROTOCOL_ALLOWED = true;
	public static final String REG_MAX_PROTOCOL_LENGTH = "max-protocol-length";
	/**
	 * A length of 5 fits "https", the longest value named in the protocol field comment.
	 */
	public static final int DEFAULT_MAX_PROTOCOL_LENGTH = 5;
	public static final String REG_ALLOWED_PROTOCOLS = "allowed-protocols";
	public static final String REG_EMPTY_HTTP_METHOD_ALLOWED = "empty-http-method-allowed";
	public static final boolean DEFAULT_EMPTY_HTTP_METHOD_ALLOWED = true;
	public static final String REG_FALLBACK_HTTP_METHOD = "fallback-http-method";
	public static final String DEFAULT_FALLBACK_HTTP_METHOD = "GET";
	public static final String REG_ALLOWED_HTTP_METHODS = "allowed-http-methods";  
	/**
	 * This is a comma-separated list with no spaces. The fallback method GET is in it.
	 */
	public static final String DEFAULT_ALLOWED_HTTP_METHODS = "GET,POST,OPTIONS,HEAD,PUT,DELETE,TRACE,CONNECT";  
	public static final String REG_MAX_USER_AGENT_LENGTH = "max-user-agent-length";
	public static final int DEFAULT_MAX_USER_AGENT_LENGTH = 256;
	public static final String REG_MAX_USER_DEFINED_LENGTH = "max-user-defined-length";
	public static final int DEFAULT_MAX_USER_DEFINED_LENGTH = 256;
	public static final String REG_MAX_URL_AND_PARAMS_LENGTH = "max-url-and-params-length";
	/**
	 * This limits the URL and its parameters taken together, not each part on its own.
	 */
	public static final int DEFAULT_MAX_URL_AND_PARAMS_LENGTH = 1333;
	public static final String REG_MAX_TEXT_PERIOD = "max-text-period";
	public static final int DEFAULT_MAX_TEXT_PERIOD = 15 * 60 * 1000; // 15 min
	public static final String REG_MAX_RENDERING_PERIOD = "max-rendering-period";
	public static final int DEFAULT_MAX_RENDERING_PERIOD = 15 * 60 * 1000; // 15 min
	
	// Control settings
	public static final String REG_CONTROL_SECTION = "control";
	public static final String REG_CHECK_INTERVAL = "check-interval";
	public static final int DEFAULT_CHECK_INTERVAL = 60 * 1000; 	// 1 min 
	public static final String REG_REFRESH_INTERVAL = "refresh-interval";
	public static final int DEFAULT_REFRESH_INTERVAL = 10 * 60 * 1000; // 10 min
	public static final String REG_AUTO_REFRESH = "auto-refresh";

	// Session Manager
	public static final String REG_SESSION_MANAGER_SECTION = "session-manager";
	public static final String REG_MAX_INACTIVE_INTERVAL = "max-inactive-interval";
	public static final int DEFAULT_MAX_INACTIVE_INTERVAL = 60 * 60 * 1000; // 60 min
	public static final String REG_MAX_NUM_OF_SESSIONS = "max-num-of-sessions";
	/**
	 * This is written as 10 * 10 and equals 100 sessions.
	 */
	public static final int DEFAULT_MAX_NUM_OF_SESSIONS = 10 * 10; // 100
	public static final String REG_NUM_OF_SESSIONS_TO_REMOVE = "num-of-sessions-to-remove";
	public static final int DEFAULT_NUM_OF_SESSIONS_TO_REMOVE = 10;
	public static final String REG_PERCENT_OF_SESSIONS_TO_REMOVE = "percent-of-sessions-to-remove";
	/**
	 * This value is a percentage (10 means 10 %), not a count. The count form is the setting
	 * above.
	 */
	public static final int DEFAULT_PERCENT_OF_SESSIONS_TO_REMOVE = 10; // 10% 
	// Counters dir
	public static final String COUNTERS_DIR = I4W_SUPPORT_DIR;
	public static final String REG_CHARSET_NAME = "charset-name";
	public static final String CHARSET_NAME_UTF8 = "UTF-8";
	
	//new Informer message types:
	//INFORMER_MODE_TAG tag located in the beginning of informer message indicates type of informer message.
	//which allows Collector to deal with different types of informer message
	public static final String INFORMER_MODE_TAG = "mode";
	public static final String INFORMER_MODE_ENV_SETTINGS = "ENVIRONMENT_SETTINGS";
	public static final String INFORMER_FREE_PARAMS_TAG = "free-parameters";
	public static final String INFORMER_INSTANCE_ID_TAG = "instance-id";
	 
	// Creates the counters directory if it does not exist and returns it
	public static final String getCountersDir() {
		// The check runs on every call, so the directory is recreated if it has been removed since
		// the last call.
		E2EUtils.createDirIfNotExist(COUNTERS_DIR);
		return COUNTERS_DIR;
	}
	
}
