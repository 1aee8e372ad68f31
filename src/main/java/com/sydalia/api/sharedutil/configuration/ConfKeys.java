package com.sydalia.api.sharedutil.configuration;

/**
 * A collection of keys that used frequently.
 */
public interface ConfKeys
{
    /**Name for class-name element.*/
    public final static String CLASS_NAME = "class-name";
    /**Name for step element.*/
    public final static String STEP = "step";
    /**Name for field element.*/
    public final static String FIELD = "field";
    /**Name for fields element.*/
    public final static String FIELDS = "fields";
    /**Name for fields-order element.*/
    public final static String FIELDS_ORDER = "fields-order";
    /**Name for name element.*/
    public final static String NAME = "name";
    /**Name for empty-element element.*/
    public final static String EMPTY_ELEMENT = "empty-element";
	/**Name for limit-output element.*/
	public final static String LIMIT_OUTPUT = "limit-output";
    /**Name for OUTPUT_MANAGER entry.*/
    public final static String OUTPUT_MANAGER = "output-manager";
    /**Name for OUTPUT_DIRECTORY entry.*/
	public final static String OUTPUT_DIRECTORY = "output-directory";
	/**Name for OUTPUT_MAX_FILES entry.*/
	public final static String OUTPUT_MAX_FILES = "output-max-files";
	/**Name for OUTPUT_MAX_DIR_SIZE entry.*/
	public final static String OUTPUT_MAX_DIR_SIZE = "output-max-dir-size";
    

	/**Name for id element.*/
	public final static String ID = "id";
	
	/**
	 * Child of a query response root holding CODE and DESCRIPTION; getQueryErrorCode requires it
	 * to be present.
	 */
	public final static String ERROR = "error";
	
	  public final static String ROWSET = "rowset";
	  public final static String ROW = "row";
	  
	  public final static String CODE = "code";
	  /**
	   * Read by getQueryErrorMsg; empty string is returned when no ERROR element exists.
	   */
	  public final static String DESCRIPTION = "description";
	  /** external database error code */
	  public final static String EXTERNAL_CODE = "external-code";
	  /** external database error message */
	  public final static String EXTERNAL_DESCRIPTION = "external-description";  
	
	/**Name for instance-conf element.*/
	public final static String INSTANCE_CONF = "instance-conf";
  /**Name for instance-id element.*/
  public final static String INSTANCE_ID = "instance-id";
  /**Name for instance-name element.*/
  public final static String INSTANCE_NAME = "instance-name";
  /**Name for tech-code element.*/
  public final static String TECH_CODE = "tech-code";
  /**Name for server-name element.*/
  public final static String SERVER_NAME = "server-name";
  /**Name for server-port element.*/
  public final static String SERVER_PORT = "server-port";
  /**Name for apptier-order element.*/
  public final static String APPTIER_ORDER = "apptier-order";
  /**Name for application-code element.*/
  public final static String APPLICATION_CODE = "application-code";

	/**Name for record-processor element.*/
	public final static String RECORD_PROCESSOR = "record-processor";
	/**Name for data-parser element.*/
	public final static String DATA_PARSER = "data-parser";
	/**Name for data-record element.*/
	public final static String DATA_RECORD = "data-record";
	/**Name for bit-vector-period element.*/
	public final static String BIT_VECTOR_PERIOD = "bit-vector-period";
	/**Name for boolean deletion of file on error.*/
	public final static String SKIP_FILE_ON_ERROR = "skip-file-on-exception";
    /**Name for boolean skipping of record on error.*/
    public final static String SKIP_RECORD_ON_ERROR = "skip_record_on_error";
    /**Name for exceptions for deletion of file on error.*/
    public final static String SKIP_RECORD_METHOD = "skip-record-method";
    /**Name for exceptions for non deletion of file on error.*/
    public final static String NON_SKIP_REC_EXCEPTIONS = "non_skippable_exceptions";
    /**Name for exceptions for deletion of file on error.*/
    public final static String SKIP_REC_EXCEPTIONS = "skippable-exceptions";
    /**Name for exceptions for deletion.*/
    public final static String SKIP_REC_EXCEPTION = "exception";
    /**
     * Element name for a message entry.
     */
    public final static String SKIP_REC_MESSAGE = "message";
	/**special definition for date attribute*/
	public final static String ADJUST_DATE_VALUE = "d";
	
    /**Name for INPUT_MANAGER entry.*/
    public final static String INPUT_MANAGER = "input-manager";

    /**
     * Element name for the file-state wrapper entry.
     */
    public final static String FILE_STATE_WRAPPER = "file-state-wrapper";


}
