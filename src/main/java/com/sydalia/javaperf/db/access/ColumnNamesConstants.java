package com.sydalia.javaperf.db.access;

/**
 * Column names of the slice, invocation, SQL statement and call summary tables.
 */
public class ColumnNamesConstants {

	// used for the Slice table

	/**
	 * ID of the slice
	 */
	public static final String SLICE_ID = "JESL_ID";

	/**
	 * Slice start time
	 */
	public static final String SLICE_START_TIME = "JESL_START_TIME";
	
	/**
	 * Slice end time
	 */
	public static final String SLICE_END_TIME = "JESL_END_TIME";

	/**
	 * Availability in secs
	 */
	public static final String SLICE_AVAILABILITY_SECS = "JESL_AVAIL_SECS";
	
	/**
	 * Host name of the slice
	 */
	public static final String SLICE_HOST_NAME = "JESL_HOST_NAME";
	
	/**
	 * JVM ID of the slice
	 */
	public static final String SLICE_JVM_ID = "JESL_JVM_ID";
	
	/**
	 * Name of the folder containing this slice
	 */
	public static final String SLICE_ARCHIVE_FOLDER = "JESL_ARCHIVE_FOLDER";
	
	/**
	 * Name of the file containing this slice
	 */
	public static final String SLICE_ARCHIVE_FILE = "JESL_ARCHIVE_FILE";
	
	/**
	 * Indicates whether this slice is dirty
	 */
	public static final String SLICE_IS_DIRTY = "JESL_DIRTY";
	
	/**
	 * Vendor of the slice
	 */
	public static final String SLICE_VENDOR = "JESL_VENDOR";
	
	/**
	 * Sum of Response Time
	 */
	public static final String SLICE_RESPONSE_TIME_SUM = "JESL_SR_RESPONSE_TIME_SUM";
	
	/**
	 * Sum of hits 
	 */
	public static final String SLICE_HITS_SUM = "JESL_SR_HITS_SUM";
	
	/**
	 * Average of Heap Used
	 */
	public static final String SLICE_HEAP_USED_AVG = "JESL_HEAP_USED_AVG";

	/**
	 * CPU 
	 */
	public static final String PLATFORM_CPU = "JEPL_CPU";
	
	
	// used for the Invocation table

	/**
	 * ID of the Invocation
	 */
	public static final String INV_ID = "JEIN_ID";	
	
	/**
	 * ID of the slice Invocation belongs to
	 */
	public static final String INV_SLICE_ID = "JEIN_SLICE_ID";
	
	/**
	 * Invocation Type
	 */
	public static final String INV_TYPE = "JEIN_TYPE";
	
	/**
	 * Indicates if this invocation is a service request
	 */
	public static final String IS_SERVICE_REQUEST = "JEIN_IS_SERVICE_REQUEST";
	
	/**
	 * Service request of this invocation
	 */
	public static final String SERVICE_REQUEST = "JEIN_SERVICE_REQUEST";
	
	/**
	 * Total hits
	 */
	public static final String TOTAL_HITS = "JEIN_TOTAL_HITS";

	/**
	 * Response time
	 */
	public static final String RESPONSE_TIME = "JEIN_RESPONSE_TIME";

	/**
	 * cpu count
	 */
	public static final String CPU_COUNT = "JEIN_CPU_COUNT";
	
	/**
	 * cpu time
	 */
	public static final String CPU_TIME = "JEIN_CPU_TIME";
	
	/**
	 * CAT
	 */
	public static final String CAT = "JEIN_CAT";
	
	/**
	 * URI ID
	 */
	public static final String URI_ID = "JEIN_URI_ID";
	
	/**
	 * Minimum response time
	 */
	public static final String RESPONSE_MIN = "JEIN_RESPONSE_MIN";
	
	/**
	 * Maximum response time
	 */
	public static final String RESPONSE_MAX = "JEIN_RESPONSE_MAX";
	
	/**
	 * Sum of the squares of response times
	 */
	public static final String SUM_SQ = "JEIN_SUM_SQ";
	
	/**
	 * Local response time
	 */
	public static final String LOCAL_RESPONSE_TIME = "JEIN_LOCAL_RESPONSE_TIME";
	
	/**
	 * Local scaled cpu time
	 */
	public static final String LOCAL_SCALED_CPU_TIME = "JEIN_LOCAL_SCALED_CPU_TIME";		

	/**
	 * Total scaled cpu time
	 */
	public static final String TOTAL_SCALED_CPU_TIME = "JEIN_TOTAL_SCALED_CPU_TIME";	
	
	/**
	 * Total jdbc response time
	 */
	public static final String JDBC_RESPONSE_TIME = "JEIN_JDBC_RESPONSE_TIME";	

	/**
	 * ID of the parent invocation
	 */
	public static final String PARENT_INV_ID = "JEIN_PARENT_INV_ID";
	
	/**
	 * Name of the class corresponding to the context of this invocation
	 */
	public static final String CLASS_NAME = "JECL_NAME";

	/**
	 * Name of the method corresponding to the context of this invocation
	 */
	public static final String METHOD_NAME = "JEMT_NAME";
	
	/**
	 * Context ID of this invocation
	 */
	public static final String CONTEXT_ID = "JECN_ID";
	
	/**
	 * Context Parent ID of this invocation
	 */
	public static final String CONTEXT_PARENT_ID = "JECN_PARENT_ID";

	
	//
	// SQL statements
	//
	
	/**
	 *  Invocation ID
	 */	
	public static final String SQL_INV_ID = "JESS_INVOCATION_ID";
	

	/**
	 *  Statement ID
	 */	
	public static final String SQL_STATEMENT_ID = "JESS_ID";
	

	/**
	 *  Slice ID
	 */	
	public static final String SQL_SLICE_ID = "JESS_SLICE_ID";
	
	/**
	 *  Response Time for this SQL statement
	 */	
	public static final String SQL_RESPONSE_TIME = "JESS_RESPONSE_TIME";

	/**
	 *  SQL text
	 */	
	public static final String SQL_TEXT = "JESH_SQL_TEXT";
	
	
	
	//
	// Call Summary
	//

	/**
	 * Call summary type
	 */
    public static final String CALL_SUMMARY_TYPE = "JECS_TYPE";
    
    /**
     * Work time
     */
    public static final String CALL_SUMMARY_WORK_TIME = "JECS_WORK_TIME";
}
