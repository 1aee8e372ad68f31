/*
 * Holds the string constants used for predefined queries: two XML file names, a pool name, query
 * names, row class names and one fixed XML request. All are public static final, so callers read
 * them directly and the class keeps no state.
 */
package com.sydalia.storage.agent.shared;

/**  
* Title:	PreDefinedQueriesConst.java
* Description: 	constants for the predefined queries  
* Package :	 com.sydalia.storage.agent.shared
*/

public class PreDefinedQueriesConst {

	public final static String PREDEFINED_FILE_NAME = "psst_predefined_queries.xml";
	public final static String PREDEFINED_PW_FILE_NAME = "psst_predefined_queries_PW.xml";
	
	public final static String MAIN_POOL_NAME = "main";
	public final static String GET_SUPPORTED_INSTANCES = "getSupportedInstances";
	public final static String ORACLE_FILES = "getOracleFiles";
	public final static String SQL_FILES = "getSqlFiles";
	public final static String DB2_FILES = "getDb2Files";
	public final static String SYBASE_FILES = "getSybaseFiles";
	public final static String UNID_ID_TOP_N_PARAM = "getTopNDevicesByUnitID";
	
	/**
	 * Row class names are kept as plain strings, not class references.
	 */
	public final static String FILEROW_CLASS = "FileRow";
	public final static String INSTANCE_CLASS = "InstanceRow";
	public static final String UNIT_TOP_N_ROW_CLASS = "UnitTopNRow";
	/**
	 * A complete XML request written as one escaped string. It names nine columns, from DBID to
	 * FILETYPE, and gives each a number or string format with having set to false.
	 */
	public static final String FILES_QUERY = "<root name=\"GUI\"><tuner instance=\"tuner instance\" number-of-requests=\"1\" /><request code=\"sq-ba-tuner\" product=\"SQ/SQCOL\" desc=\"getting data for gui elements: dynamic-tab\"><referral><sphere>objects</sphere><entity>instance</entity><method>details</method></referral><context /><display /><tuner instance=\"tuner instance\"><parsing-type>Q</parsing-type><request-num>66733</request-num></tuner><columns><column key=\"DBID\" format=\"number\" having=\"false\" /><column key=\"DB_NAME\" format=\"string\" having=\"false\" /><column key=\"FILEID\" format=\"number\" having=\"false\" /><column key=\"LOGICALFILENAME\" format=\"string\" having=\"false\" /><column key=\"FILENAME\" format=\"string\" having=\"false\" /><column key=\"GROUPNAME\" format=\"string\" having=\"false\" /><column key=\"BLK_SIZE\" format=\"string\" having=\"false\" /><column key=\"FILE_SIZE\" format=\"number\" having=\"false\" /><column key=\"FILETYPE\" format=\"number\" having=\"false\" /></columns></request></root>";

}
