/*
 * Holds the string names shared by the data load classes: element and attribute names used to read
 * a request document, and configuration keys read from the pw-data-load section. It also holds a
 * log name suffix and an encoding name. The class has only static constants and a private
 * constructor, so it is never instantiated.
 */
package com.sydalia.api.pwdataload;

/**
 * All the Xml headlines used by PW-Load response 
 */
public class DataLoadTags 
{

	/**
	 * utility class, private c' tor
	 */
	private DataLoadTags()
	{
		
	}
	
	// root
	public static final String QUERIES = "queries";
	/**
	 * Element names forming the path queries, sql-query, where, predicate, first-arg or
	 * second-arg, read by DataLoadRequest.
	 */
	public static final String SQL_QUERY = "sql-query";
	public static final String PREDICATES = "where";
	public static final String PREDICATE = "predicate";
	public static final String FIRST_ARG = "first-arg";
	public static final String SECOND_ARG = "second-arg";
	/**
	 * Attribute naming the kind of an argument; DataLoadRequest compares it with "column" for
	 * first-arg and with "value" for second-arg.
	 */
	public static final String TYPE = "arg-type";
	public static final String COLUMN = "column";
	/**
	 * Also used as the default prefix field and as the map key for the rowset name attribute in
	 * CommonDataLoader.
	 */
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String DATA = "data";

	// timestamp of data load request
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Names of request parameters for the request timestamp.
	 */
	public static final String LONG_TIMESTAMP = "long_timestamp";
	
    /** value of the instance id attr */
    public static final String INSTANCE_ID = "instance_id";

    // root name
	public static final String PW_DATA_LOAD = "pw-data-load";

	// data load parameters
	public static final String DATA_LOAD_FILES = "data-load-files";
	/**
	 * Keys for the file locations and extensions of each configured file type.
	 */
	public static final String FILE = "file";
	public static final String FILES = "files";
	public static final String FILE_DIR_PATH = "file-dir-path";
	public static final String DATA_FILE_EXT = "data-file-ext";
	public static final String SIG_FILE_EXT = "sig-file-ext";
	public static final String STATE_FILE_EXT = "state-file-ext";
	public static final String ERROR_FILE_EXT = "error-file-ext";
	public static final String OLD_FILE_EXT = "old-file-ext";
    /**
     * Configuration section from which CommonDataLoader.preLoadProcess reads the handler class
     * name.
     */
    public static final String LOADED_FILES_HANDLER = "loaded-files-handler";
	/**
	 * Keys holding the prefix field list and the separator placed after each prefix value, whose
	 * default is "_".
	 */
	public static final String PREFIX_FIELDS = "prefix-fields";
	public static final String FILE_NAME_SEPARATOR = "file-name-separator";
	public static final String PRODUCT_CODE = "product-code";
	public static final String INSTALLATION_CODE = "installation-code";
	public static final String TECHNOLOGY_CODE = "technology-code";
	
	/**
	 * Keys about keeping deleted and error files and where error files are moved.
	 */
	public static final String KEEP_DELETED_FILES = "keep-deleted-files";
	public static final String KEEP_ERROR_FILES = "keep-error-files";
	public static final String RENAME_MOVED_ERROR_FILES = "rename-moved-error-files";
	public static final String ERROR_FILES_DIR_PATH = "error-files-dir-path";
	
	public static final String PRODUCT_LOG_PREFIX = "product-log-prefix";
	/**
	 * Appended to the log prefix, which defaults to the current thread group's name, in
	 * AbstractDataLoadHandler.init.
	 */
	public static final String PRODUCT_LOG_SUFIX = ".pwdataload";
	public static final String USING_STREAM_WRAPPER = "using-stream-wrapper";

	/**
	 * Read in AbstractDataLoadHandler.init with defaults 0, true and false.
	 */
	public static final String RETRY_AMOUNT = "retry-amount";
	public static final String CONTINUE_ON_ERROR = "continue-on-error";
	public static final String ALWAYS_RETRY = "always-retry";
	/**
	 * Keys for the character encodings used when importing and exporting streams.
	 */
	public static final String STREAM_IMPORT_ENCODING = "stream-import-encoding";
	public static final String STREAM_EXPORT_ENCODING = "stream-export-encoding";
	
	// state file load information
	public static final String LOAD_STATUS = "load-status";
	/**
	 * Names of the state file's load information entries.
	 */
	public static final String PRODUCT_STATUS = "product-status";
	public static final String LOADED_TIME = "loaded-time";

	public static final String UTF_8 = "UTF-8";
}
