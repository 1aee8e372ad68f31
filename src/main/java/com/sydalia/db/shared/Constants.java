/*
 * Shared constant values for the package. As interface fields they are implicitly public, static
 * and final, and are reached by implementing the interface or by qualified or static import. They
 * cover logger message identifiers, numeric error codes with some descriptions, flag strings, a
 * GMT TimeZone, date patterns for SimpleDateFormat and SQL, single-letter codes, and property key
 * names.
 */
package com.sydalia.db.shared;

import java.util.TimeZone;

public interface Constants {
	// ERRORS MESSAGES FOR LOGGER
	public static final String FAIL_ACCESS_IN_REG_MSG="5500800";
	public static final String REQUEST_HANDLE_FAIL_MSG="5500801";
	public static final String PARSING_REQUEST_FAIL_MSG="5500802";
	public static final String REQUEST_DETAILS_MSG="5500803";
	public static final String DUPLICATE_DICTIONARY_MSG="5500804";
	public static final String NO_NAME_DICTIONARY_MSG="5500805";
	public static final String INVALID_DICTIONARY_MSG="5500806";
	public static final String NO_NAME_QUERY_MSG="5500807";
	public static final String INVALID_QUERY_MSG="5500808";
	public static final String FAILED_EXEC_QUERY="5500809";	
	public static final String FAILED_READ_REGISTRY="5500810";
	public static final String FAILED_LOAD_INSTALL_DETAILS="5500811";
	public static final String FAIL_ACCESS_PW_MSG="5500812";
	public static final String DB_NOT_FOUND_IN_PW_MSG="5500813";
	public static final String FAIL_INIT_FP_COMM_MSG="5500814";
	public static final String FAIL_AVAIL_STAT_UPDATE_MSG="5000815";
	public static final String FAIL_PROC_AVAIL_REQ_MSG="5000816";
	public static final String FAIL_FIND_AVAIL_FILE_MSG="5000817";
	public static final String IGNORE_OLD_AVAIL_FILE_MSG="5000818";
	public static final String FAIL_LOAD_CUR_AVAIL_MSG="5000819";
	public static final String IGNORE_OLD_CUR_AVAIL_MSG="5000820";
	public static final String UNEXPECTED_RUN_TIME_EXC_MSG="5000821";
	public static final String SYNC_FAIL_MSG="5500822";
	
	// ERROR CODES(DA)
	public static final int ERR_SUCCESS=0;
	public static final String ERR_SUCCESS_DESC="No Error";
	/**
	 * Numeric error codes; only some of them have a matching _DESC text.
	 */
	public static final int ERR_INTERNAL_ERROR=100;
	public static final int ERR_PW_DBMS_CONNECTION=211;
	public static final int ERR_NO_DATA_FOUND=110;
	public static final String ERR_NO_DATA_FOUND_DESC="No data found";
	public static final int ERR_UNSUPPORTED_GUI_REQUEST=155;
	public static final int UNEXPECTED_EXC_MSG=953;
	
	
	public static final String YES="YES";
	public static final String NO="NO";
	public static final String symmetrixSid="symmetrx";
	public static final String INFRA_DB_POOL="hsql";
	/**
	 * Built once when the interface is initialised and shared by every reader.
	 */
	public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
	// inner timestamp format
	public static final String timestampFormat="yyyy-MM-dd HH:mm:ss";
	/**
	 * Minute and millisecond variants of timestampFormat, all SimpleDateFormat patterns.
	 */
	public static final String shortTimestampFormat="yyyy-MM-dd HH:mm";
	public static final String longTimestampFormat="yyyy-MM-dd HH:mm:ss.SSS";
	// date format strings for SqlServer
	public static final String sqlServerDateFormatString="MM/dd/yy HH:mm";
	/**
	 * Mask for the to_date call in ConditionEntity. It must describe the same layout as
	 * timestampFormat, which formats the value on the Java side.
	 */
	public static final String oracleDateFormat="YYYY-MM-DD HH24:MI:SS";
	
	
	
	public static final String SL_SLICE="T";
	public static final String SL_HOUR="H";
	public static final String SL_4H_GROUP="G";
	public static final String SL_DAY="D";
	public static final String SL_WEEK="W";
	public static final String SL_MONTH="M";
	public static final String NOT_FOUND="NOT_FOUND";
	
	// RELATED TO REQ ENTITY PROPERTIES
	public static final String productParam="product";
	public static final String technologyParam="technology";
	public static final String productNameParam="product-name";
	public static final String productCollectorCodeParam="product-collector-code";
	public static final String productFolderParam="product-folder";
	public static final String productLoggerGroupParam="product-logger-group";
	public static final String hostRootDirParam="pss-root-dir";
	public static final String focalRootDirParam="i3-root-dir";
	public static final String errorCodeOffsetParam="error-code-offset";
	public static final String availabilityMetricIdParam="availability-metric-id";
	
	
	
	
			
	// INSTALLATION DIR - FOCUS POINT
	public static final String INSTALLATION_FP="FP";
	// DATA INSTALLATION DIR
	public static final String PREPARED_FILE_FP_DIR="data";
	// ERROR DATA INSTALLATION DIR
	public static final String ERROR_DATA_FP_DIR="error_data";
	
	public static final String RESAMPLE_BY_DEMAND="pu-resample-by-demand";
	public static final String MACHINE_NAME="machine-name";
	public static final String SERVER_PORT="server-port";
	public static final String UNIT_ID="unit-id";
	public static final String HOST_TYPE="host-type";
	
	
	
}
