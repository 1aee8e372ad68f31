/*
 * Defines the loader's shared constants and a per-JVM cache of Logger instances. The constants are
 * configuration keys, load-context keys and message IDs. The three logger accessors all read and
 * fill one static map: product loggers are keyed by product, the storage logger by
 * STORAGE_TECHNOLOGY, and instance loggers by server plus delimiter plus instance. Each accessor
 * is a static synchronized method, so the check-then-create sequence holds the class lock and a
 * key gets one Logger for the life of the class. PreparedFile uses CRASH_RETRY, FAILURE_RETRY,
 * PROPERTY_DELIMITER and END_OF_LINE to write its retry-count file, which java.util.Properties
 * later reads back.
 */
package com.sydalia.db.loader;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;

public class LoaderConstants
{

  /**
   *  Logger names.
   */
  public  static String  loggerName             = "com.sydalia.db.focal.pwload";
  public  static String  storageLoadloggerName             = "com.sydalia.db.storage.load";
  /**
   * Passed as the install code to every LogService call in this class.
   */
  public  static final String  FOCAL_INSTALL_CODE          = "FP";
	public static final String STORAGE_LOADER_LOG_NAME = "storage.load";

  /**
   * Joins server and instance into the cache key in instanceLoadLogger, e.g. server "db1" and
   * instance "orcl" give "db1_orcl".
   */
  private static final String  delimiter                   = "_";
  	/**
  	 * Serves both as the technology argument and as the cache key of StorageLoadLogger.
  	 */
  	public static final String STORAGE_TECHNOLOGY			= "ST";
  	public static final String STORAGE_PRODUCT_CODE			= "ST";
  /**
   * Raw map shared by all three accessors; it is only touched inside the synchronized static
   * methods, which all lock the class, so lookups and puts never interleave.
   */
  private  static HashMap loggers = new HashMap();
  
  public static final int LOAD_INTERNAL_ERROR_CODE          = 100;
  

  /**
   *  The main LOAD logger. (per PRODUCT)
   */
  public static synchronized Logger mainLogger(String product)
  {
    // A cached logger is returned, so LogService is called at most once per product.
    if (loggers.containsKey(product))
    {
      return (Logger) loggers.get(product);
    }
    Logger l = LogService.loadLoggerUniqueComponent(loggerName, product,FOCAL_INSTALL_CODE, null);
    loggers.put(product, l);

    return l;
  }
  
  /**
   *  The Storage load logger.
   */
  public static synchronized Logger StorageLoadLogger()
  {
    // Uses the fixed STORAGE_TECHNOLOGY key, so only the first call creates a logger and every
    // later call gets that same one.
    if (loggers.containsKey(STORAGE_TECHNOLOGY))
    {
      return (Logger) loggers.get(STORAGE_TECHNOLOGY);
    }
    // Uses storageLoadloggerName and STORAGE_LOADER_LOG_NAME rather than loggerName, which keeps
    // this logger apart from the product loggers.
    Logger l = LogService.loadLogger(storageLoadloggerName, "", STORAGE_TECHNOLOGY, FOCAL_INSTALL_CODE, "", STORAGE_TECHNOLOGY, false, STORAGE_LOADER_LOG_NAME);
    loggers.put(STORAGE_TECHNOLOGY, l);

    return l;
  }

  /**
   *  The instance load logger. (per server and instance)
   */
  public static synchronized Logger instanceLoadLogger(String product,String server, String instance)
  {
    // The product is not part of the key, so a later call with the same server and instance but
    // another product returns the logger created for the first product.
    String loggerId = server + delimiter + instance;
    if (loggers.containsKey(loggerId))
    {
      return (Logger) loggers.get(loggerId);
    }
    Logger instLoadLogger = LogService.loadLogger(loggerName, server, product,FOCAL_INSTALL_CODE, instance, product,true);
    loggers.put(loggerId, instLoadLogger);

    return instLoadLogger;
  }


  /**
   * Falls back to "\n" when the line.separator system property is absent.
   */
  public static final String END_OF_LINE                = System.getProperty("line.separator", "\n");
  
  /**
   * Separates key and value in the retry-count file lines, e.g. "crash-retry=2", so
   * Properties.load can parse them.
   */
  public static final char   PROPERTY_DELIMITER         = '=';

  /**
   * Keys controlling how often and how many files are retried, kept or loaded.
   */
  public static final String ON_FAILURE_RETRIES         = "on-failure-retries";
  public static final String ON_CRASH_RETRIES           = "on-crash-retries";
  public static final String MAX_ERROR_FILE             = "max-error-files";
  public static final String KEEP_FILES_DIR             = "keep-files";
  public static final String RETRY_LOAD_AFTER           = "retry-load-after";
  public static final String MAX_FILES_TO_LOAD          = "max-files-to-load";

  public static final String PARSERS                    = "parsers";
  public static final String MESSAGES                   = "messages";

  public static final String PARSER_IMPLEMENTATION      = "implementation";
  public static final String PARAMS                     = "params";
  public static final String PROPERTIES_PARSER          = "property-style-parser";
  public static final String FILE_NAME_PARSER           = "file-name-parser";

  public static final String NAME                       = "name";
  public static final String DELIMITER                  = "delimiter";

  public static final String COMMENT                    = "comment";
  public static final String MANY_LINE_VALUE            = "many-line-value";

  /**
   * Names of the per-file-type load flags such as delete, truncate, duplicate handling and single
   * inserts.
   */
  public static final String UNIQUE_SUFFIX              = "unique-suffix";
  public static final String DELETE_FLG                 = "delete";
  public static final String TRUNCATE_FLG               = "truncate";

  public static final String IGNORE_DUPLICATE_FLG       = "ignore-duplicate";
	public static final String SINGLE_INSERT_FLG       	  = "single-insert";
	public static final String IS_STATISTICS_FLG       	  = "is-statistics";

  /**
   * Same string as FILE_NAME_PARSER, so both constants match the same configuration key.
   */
  public static final String FILE_NAME_PARSER_REF       = "file-name-parser";
  public static final String HEADER_PARSER_REF          = "header-parser";
  public static final String RECORD_PARSER_REF          = "record-parser";

  public static final String FILE_SUFFIX                = "file-suffix";
  public static final String STAMP_SUFFIX               = "stamp-suffix";
  public static final String FILE_LOCATION              = "file-location";
  public static final String LOAD_FILES                 = "load-files";
  /**
   * The two accepted values of the LOAD_FILES key.
   */
  public static final String LOAD_FILES_ALL             = "all";
  public static final String LOAD_FILES_LATEST          = "latest";

  public static final String FIELDS                     = "fields";
  /**
   * Same string as FILE_TYPE below; one is a field attribute key, the other a file-name parameter
   * key.
   */
  public static final String FIELD_TYPE                 = "type";
  public static final String NULLABLE_FLG               = "nullable";
  public static final String MIN_VALUE                  = "min-value";
  public static final String MAX_VALUE                  = "max-value";
  public static final String MAX_LENGTH                 = "max-len";

  /**
   * Match the three step lists PreparedFile.load runs: pre-parse once, on-record once per record,
   * post-parse once.
   */
  public static final String STEP                       = "step";
  public static final String PRE_PARSE_STEPS            = "pre-parse-steps";
  public static final String ON_RECORD_STEPS            = "on-record-steps";
  public static final String POST_PARSE_STEPS           = "post-parse-steps";

  /**
   * Names of the step kinds that may appear in those step lists.
   */
  public static final String STATEMENTS_STEP            = "statements";
  public static final String INVALID_XML_REPLACE_STEP   = "invalid-xml-replacement";
  public static final String FIELD_VALIDATION_STEP      = "field-validation";
  public static final String CONST_FIELDS_STEP          = "constant-fields";
  public static final String DYNAMIC_FIELDS_STEP        = "dynamic-fields";
  public static final String SLA_STEP                   = "sla";
  public static final String SYMMETRIX_UPDATE           = "symmetrix-update";

  public static final String TEXT_FORMAT                = "text-format";
  public static final String COUNT_BIND_VARIABLES       = "count-bind-variables";
  public static final String STMT_TEXT                  = "stmt";
  public static final String REPLACE_WITH_CHAR          = "replace-with";
  public static final String ONLY_ON_FAILURE            = "only-on-failure";

  public static final String FIELD                      = "field";
  public static final String BASE                       = "base";
  public static final String FORMATTER					= "format-by";
  public static final String REPLACE                    = "replace";
	public static final String CODE_PAGE                  = "code-page";

  public static final String SLA_FIELDS_NAMES           = "sla-field-names";
  public static final String SLA_TIME                   = "sla-time";
  public static final String SLA_REQUEST                = "sla-request";
  public static final String SLA_CRITERIA               = "sla-criteria";
  public static final String SLA_GREEN                  = "green";
  public static final String SLA_YELLOW                 = "yellow";
  public static final String SLA_RED                    = "red";

  public static final String DYNAMIC_FIELD_SOURCE       = "source";
  public static final String FP_CACHE_SOURCE            = "fp-cache";
  public static final String SQL_QUERY                  = "sql-query";
  public static final String WHERE                      = "where";
  public static final String PREDICATE                  = "predicate";
  public static final String FIRST_ARG                  = "first-arg";
  public static final String COLUMN                     = "column";
  public static final String SECOND_ARG                 = "second-arg";

  public static final String DATA                       = "data";
  public static final String META_DATA                  = "meta-data";

  public static final String JOB_GROUP                  = "job-group";
  public static final String PROCESS_ID                 = "process-id";
  public static final String JOB_GROUP_ID               = "job-group-id";
  public static final String JOB_GROUP_START            = "job-group-start";

  /**
   * Upper-case keys, unlike the lower-case configuration keys above.
   */
  public static final String PRODUCT                    = "PRODUCT";
  public static final String TECHNOLOGY                 = "TECHNOLOGY";
  public static final String SERVER                     = "SERVER";
  public static final String INSTANCE_NAME              = "INSTANCE_NAME";
  public static final String STORAGE_UNIT_ID            = "UNIT_ID";
  public static final String INSTANCE_ID                = "INSTANCE_ID";
  public static final String ENCODING                   = "ENCODING";

  /**
   * Key under which PreparedFile stores the file type in its file-name parameters before the
   * file-name parser runs.
   */
  public static final String FILE_TYPE                  = "type";
  /**
   * FILE_TIMESTAMP holds a Date and FILE_TIMESTAMP_STR a String; PreparedFile compares the strings
   * lexicographically and passes the string to Timestamp.valueOf, so it must be in yyyy-mm-dd
   * hh:mm:ss form.
   */
  public static final String FILE_TIMESTAMP             = "timestamp";
  public static final String FILE_TIMESTAMP_STR         = "timestamp-string";

  /**
   * Used both as keys in the retry-count file and as load-context keys holding the current counts.
   */
  public static final String CRASH_RETRY                = "crash-retry";
  public static final String FAILURE_RETRY              = "failure-retry";


  /**
   *   Message IDs
   */
public static final String FAIL_LOAD_CONFIG_MSG            = "5500000";
/**
 * Message IDs are passed as the first argument to log.severe or log.config, with their parameters
 * in an Object array.
 */
public static final String FAIL_LOAD_PW_DATA_MSG           = "5500001";
public static final String FAIL_SEND_PW_RESP_MSG           = "5500002";
public static final String ERR_IN_LOAD_PW_DATA_MSG         = "5500003";
/**
 * Its parameter is the file name.
 */
public static final String FAIL_PROC_FILE_MSG              = "5500004";
/**
 * Its parameters are the 1-based record position and the file name.
 */
public static final String FAIL_PROC_RECORD_MSG            = "5500005";
public static final String FAIL_PROC_LOADED_FILES_MSG      = "5500006";
/**
 * Its parameters are the table name and the file name.
 */
public static final String FAIL_LOAD_TABLE_MSG             = "5500008";
/**
 * Its parameter is the file name; it is logged when endTableLoading throws something other than
 * SQLException.
 */
public static final String LOADED_WITH_PW_ERROR            = "5500009";

}
