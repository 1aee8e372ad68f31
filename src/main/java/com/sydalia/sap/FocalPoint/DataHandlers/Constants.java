/*
 * Gathers the string and numeric constants shared across the data handlers: XML tag and attribute
 * names, SQL keyword fragments, data-type and relation codes, data-source identifiers, dictionary
 * file names, configuration parameter names and summary-level codes. The class has no methods, and
 * other classes read the fields directly; for example, ConditionInfo compares operators against
 * the outer-join signs and reads the replace-params attribute through TAG_REPLACE_PARAMS.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

public class Constants 
{
	/**
	 * Same text as NOT_AVAIL.
	 */
	public static final String VALUE_NA = "N/A";

	/**
	 * Each numeric identifier pairs with the name constant of the same prefix.
	 */
	public static final int DATASOURCE_PW_ID = 1;
	public static final int DATASOURCE_SAP_ID = 2;
	public static final String DATASOURCE_PW_NAME = "PW";
	public static final String DATASOURCE_SAP_NAME = "SAP";
	
	//etc
	public static final int PW_DEFAULT_TIMEOUT = 300000;
	public static final String PW_CONNECTION_POOL = "pw";
	public static final String HSQL_CONNECTION_POOL = "hsql";
	public static final int DEFAULT_SKIP_ROWS = 0;
	public static final String PREDEFINED_QUERY_FILE = "in_sp_predefined_queries.xml";
	public static final String PREDEFINED_QUERY_DESC = "GetInstancesDetails";
	public static final int MAX_DICTIONARY_ITEMS = 50;
	/**
	 * Callers in the shown code compare against TRUE with equalsIgnoreCase, so "true" in XML also
	 * matches.
	 */
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";

	// generic strings
	public static final String ASTRIK = "*";
	public static final String NEWLINE = "\n";
	public static final String COMMA = ",";
	public static final String SINGLE_SPACE = " ";
	public static final String EXP_DELIMITER = "#";
	/**
	 * The two outer-join operators; setOperation leaves them untouched and isPRES matches either.
	 */
	public static final String RIGHT_OUTER_JOIN_SIGN = "=(+)";
	public static final String LEFT_OUTER_JOIN_SIGN = "(+)=";
	public static final String PRES_WHERE = "pss join_condition";
	public static final String PRES_FROM = "pss outer";

	//relation types
	public static final byte UNION_ALL_TYPE = 0;
	/**
	 * Relation codes are bytes numbered 0 to 3, starting with UNION_ALL_TYPE just above.
	 */
	public static final byte UNION_TYPE = 1;
	public static final byte MINUS_TYPE = 2;
	public static final byte INTERSECT_TYPE = 3;
	
	//parse
	public static final String ENTITY_ID_LOGICAL_NAME = "ENTITY_ID";
	public static final String ENTITY_NAME_LOGICAL_NAME = "ENTITY_NAME";
	/**
	 * Column-name suffixes; "X" joined with these reads "X_NAME" and "X_ID".
	 */
	public static final String ENTITY_NAME_COLUMN_SUFFIX = "_NAME";
	public static final String ENTITY_ID_COLUMN_SUFFIX = "_ID";
	public static final String ENTITY_ATTR_LOGICAL_NAME = "ENTITY_ATTR";

	/**
	 * Tag names; TAG_REPLACE_PARAMS is read as an attribute by ConditionInfo.
	 */
	public static final String TAG_NAME = "name";
	public static final String TAG_IDENTIFIERS = "identifiers";
	public static final String TAG_WEIGHT = "weight";
	public static final String TAG_REVERSE = "reverse";
	public static final String TAG_SNAPSHOTS = "snapshots";
	public static final String TAG_LEVEL = "level";
	public static final String TAG_LOGICAL_NAME = "logical-name";
	public static final String TAG_TABLE_NAME = "table-name";
	public static final String TAG_PHYSICAL_NAME = "physical-name";
	public static final String TAG_DIM_TABLE = "dim-table";
	public static final String TAG_DIM_JOIN_LEFT = "dim-join-left";
	public static final String TAG_DIM_JOIN_RIGHT = "dim-join-right";
	public static final String TAG_TYPE = "type";
	public static final String TAG_DIM_NEEDED = "dim-needed";
	public static final String TAG_APPLY_FILTER = "apply-filter";
	public static final String TAG_REPLACE_PARAMS = "replace-params";
	public static final String TAG_PHYSICAL_NAME_BEFORE_V45 = "physical-name-before-v45";
	
	//sql
	public static final String SELECT_CLAUSE = "SELECT ";
	/**
	 * Clause fragments carry their own surrounding spaces, so "SELECT " + "a" + " FROM " + "t"
	 * concatenates to "SELECT a FROM t" without extra separators.
	 */
	public static final String FROM_CLAUSE = " FROM ";
	public static final String WHERE_CLAUSE = " WHERE ";
	public static final String ORDERBY_CLAUSE = " ORDER BY ";
	public static final String GROUPBY_CLAUSE = " GROUP BY ";
	public static final String HAVING_CLAUSE = " HAVING ";
	public static final String EQUALS = " = ";
	public static final String AND_SIGN = " AND ";
	public static final String OR_SIGN = " OR ";
	/**
	 * Lower-case forms of the same connectives.
	 */
	public static final String SMALL_AND_SIGN = " and ";
	public static final String SMALL_OR_SIGN = " or ";
	public static final String ORDER_ASCENDING = "ASC";
	public static final String ORDER_DESCENDING = "DESC";
	
	//Types
	public static final int TYPE_NONE = -1;
	/**
	 * Data-type codes; TYPE_NONE is -1 and the rest run from 1 to 6.
	 */
	public static final int TIMESTAMP = 1;
	public static final int STRING = 2;
	public static final int NUMERIC = 3;
	public static final int OTHER_DATATYPE = 4;
	public static final int SECONDS = 5;
	public static final int HOURS = 6;	

	//Error messages
	public static final String PW_ERROR_ELEMENT = "error";
	public static final String PW_ERROR_CODE_ELEMENT = "code";
	/**
	 * Held as the text "0", so it matches only that exact string.
	 */
	public static final String PW_RC_OK = "0";
	
	// Executers and stored procedures in SAP
	public static final String SAPBATCH_EXECUTER = "GET_CURRENT_BATCHES";
	/**
	 * Executer names paired with the stored-procedure names below; the two batch procedure names
	 * differ only by a leading path prefix.
	 */
	public static final String SAPPING_EXECUTER = "GET_RFC_AVAILABILITY";
	public static final String SAPBATCH_AFTER45 = "/PRECISE/Z_LSC_BATCH_ACTIVE";
	public static final String SAPBATCH_BEFORE45 = "Z_LSC_BATCH_ACTIVE";
	public static final String SAPPING_AFTER45 = "RFCPING";

	public static final String SID_IN_WHERE = "SID";
	public static final String DBSERVER_IN_WHERE = "DBSERVER";
	public static final String SPAPVERSION_IN_WHERE = "SAPVERSION";
	
	/**
	 * Configuration parameter names, one per connection setting.
	 */
	public static final String CLIENT_REGPARAM = "client-id";
	public static final String USER_REGPARAM = "username";
	public static final String PASSWORD_REGPARAM = "password";
	public static final String HOST_REGPARAM = "default-app-server";
	public static final String SYSNO_REGPARAM = "system-number";
	public static final String ROUTING_STR_REGPARAM = "routing-string";
	public static final String SAPVER_REGPARAM = "sap-ver";
	
	public static final String PW_DICTIONARY_FILE = "pw-dictionary.xml";
	public static final String SAP_DICTIONARY_FILE = "sap-dictionary.xml";
	public static final String SNAPSHOT_DICTIONARY_FILE = "snapshot-dictionary.xml";
	
	/**
	 * Letter codes for summary levels. TABLE_TYPE_* below holds numeric codes with matching
	 * letters, though in a different order: H is 3 and G is 4, while G precedes H here.
	 */
	public static final String SUMMERY_LEVEL_T5 = "T5";
	public static final String SUMMERY_LEVEL_T = "T";
	public static final String SUMMERY_LEVEL_G = "G";
	public static final String SUMMERY_LEVEL_H = "H";
	public static final String SUMMERY_LEVEL_D = "D";
	public static final String SUMMERY_LEVEL_W = "W";
	public static final String SUMMERY_LEVEL_M = "M";
	
	public static final String NOT_AVAIL = "N/A";

	/**
	 * TABLE_TYPE_DEF, 0, has no letter counterpart.
	 */
	public static final int TABLE_TYPE_DEF = 0;
	public static final int TABLE_TYPE_T5 = 1;
	public static final int TABLE_TYPE_T = 2;
	public static final int TABLE_TYPE_H = 3;
	public static final int TABLE_TYPE_G = 4;
	public static final int TABLE_TYPE_D = 5;
	public static final int TABLE_TYPE_W = 6;
	public static final int TABLE_TYPE_M = 7;
	
}
