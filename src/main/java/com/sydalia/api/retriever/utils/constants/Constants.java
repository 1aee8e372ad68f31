/*
 * Holds shared static literal values, so callers read them directly and no state is kept. The
 * values cover data source ids and names, connection pool keys, SQL keywords and join signs for
 * assembling query text, and tag names for the rank functionality. They also cover numeric codes
 * for data types, set operators and table types, and the keys used for registry parameters and
 * dictionary files.
 */
package com.sydalia.api.retriever.utils.constants;

/**
 * General constants used by Retriever.
 */

public class Constants
{
	/**
	 * VALUE_NA and NOT_AVAIL hold the same text, so an equals comparison against either one
	 * matches values built from the other.
	 */
	public final static String VALUE_NA = "N/A";

    /**
     * Each id pairs with the name of the same suffix below: id 1 with "PW" and id 2 with "SAP".
     */
    public static final int DATASOURCE_PW_ID = 1;
    public static final int DATASOURCE_SAP_ID = 2;

    public static final String DATASOURCE_PW_NAME = "PW";
    public static final String DATASOURCE_SAP_NAME = "SAP";


	/**
	 * Read as milliseconds, 300000 / 1000 / 60 gives the five minutes noted beside it.
	 */
	public static final int PW_DEFAULT_TIMEOUT = 300000; //5 minutes

	/**
	 * These are keys for selecting a pool by name, not pool settings.
	 */
	public static final String PW_CONNECTION_POOL = "pw";
	public static final String HSQL_CONNECTION_POOL = "hsql";
	public static final String MAIN_CONNECTION_POOL = "main";	

	public static final int DEFAULT_SKIP_ROWS = 0;

	public static final String PREDEFINED_QUERY_FILE = "in_sp_predefined_queries.xml";

	public static final String PREDEFINED_QUERY_DESC = "GetInstancesDetails";

	public static final int MAX_DICTIONARY_ITEMS = 50;

	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";

    public final static String ASTRIK = "*";
	public final static String NEWLINE = "\n";
    public final static String COMMA = ",";
    public final static String SINGLE_SPACE = " ";

	/**
	 * BIND_VARIABLE_MARK is the single character that stands in for a value in parameterised SQL
	 * text.
	 */
	public final static String EXP_DELIMITER = "#";
	public final static String BIND_VARIABLE_MARK = "?";
	public final static String NULL_VALUE = "NULL";
	
	/**
	 * Both join signs are built by concatenation from OUTER_JOIN_SIGN, so they stay compile-time
	 * constants: RIGHT_OUTER_JOIN_SIGN is "=(+)" and LEFT_OUTER_JOIN_SIGN is "(+)=".
	 */
	public final static String OUTER_JOIN_SIGN           = "(+)";
	public final static String RIGHT_OUTER_JOIN_SIGN     = "=" + OUTER_JOIN_SIGN;
	public final static String LEFT_OUTER_JOIN_SIGN      = OUTER_JOIN_SIGN + "=";	

	// Placeholders that are used to indicate in the entity dictionary where 
	// the join condition and outer join tables should be located.
	public final static String PRES_WHERE = "pss join_condition";
	public final static String PRES_FROM = "pss outer";

	/**
	 * The set-operator codes are distinct byte values 0 to 3, so a single byte field can hold any
	 * one of them.
	 */
	public final static byte UNION_ALL_TYPE = 0;
	public final static byte UNION_TYPE = 1;
	public final static byte MINUS_TYPE = 2;
	public final static byte INTERSECT_TYPE = 3;

    public final static String ENTITY_ID_LOGICAL_NAME = "ENTITY_ID";
	public final static String ENTITY_NAME_LOGICAL_NAME = "ENTITY_NAME";
	/**
	 * The suffixes include their leading underscore, so concatenating one directly after a prefix
	 * produces the full column name with no separator added.
	 */
	public final static String ENTITY_NAME_COLUMN_SUFFIX = "_NAME";
    public final static String ENTITY_ID_COLUMN_SUFFIX = "_ID";
    public final static String ENTITY_ATTR_LOGICAL_NAME = "ENTITY_ATTR";

	// RANK functionality
	public final static String TAG_NAME= "name";
	public final static String TAG_IDENTIFIERS= "identifiers";
	public final static String TAG_WEIGHT = "weight";
	public final static String TAG_REVERSE = "reverse";
	public final static String TAG_SNAPSHOTS = "snapshots";
	public final static String TAG_LEVEL = "level";
	public final static String TAG_LOGICAL_NAME = "logical-name";
	public final static String TAG_TABLE_NAME = "table-name";
	public final static String TAG_PHYSICAL_NAME = "physical-name";	
	public final static String TAG_DIM_TABLE = "dim-table";
	public final static String TAG_DIM_JOIN_LEFT = "dim-join-left";
	public final static String TAG_DIM_JOIN_RIGHT = "dim-join-right";
	public final static String TAG_TYPE = "type";
	public final static String TAG_DIM_NEEDED ="dim-needed";
	public final static String TAG_APPLY_FILTER = "apply-filter";
	public final static String TAG_REPLACE_PARAMS = "replace-params";

	public final static String RANK = "rank";
	/**
	 * LOGICAL_RANKED_BY and RANKED_BY differ in case and punctuation, so a case-sensitive equals
	 * comparison treats them as separate names.
	 */
	public final static String LOGICAL_RANKED_BY = "ranked-by";
	public final static String RANKED_BY = "RANKED_BY";
    public final static String RANKED_ORDER = "RANKED_ORDER";

	public final static String TAG_PHYSICAL_NAME_BEFORE_V45 = "physical-name-before-v45";

    // SQL Key words
	public final static String SELECT_CLAUSE = "SELECT ";
	/**
	 * SELECT_CLAUSE carries only a trailing space, while these clauses are padded on both sides.
	 * For example, SELECT_CLAUSE + "a" + FROM_CLAUSE + "t" + WHERE_CLAUSE + "x = 1" yields "SELECT
	 * a FROM t WHERE x = 1" with no separators added by hand.
	 */
	public final static String FROM_CLAUSE = " FROM ";
	public final static String WHERE_CLAUSE = " WHERE ";
	public final static String ORDERBY_CLAUSE = " ORDER BY ";
	
	public final static String GROUPBY_CLAUSE = " GROUP BY ";
	public final static String HAVING_CLAUSE = " HAVING ";


	/**
	 * The equals sign and the logical operators are padded on both sides like the clauses. The
	 * lowercase variants differ only in letter case, so code that searches for one form does not
	 * find the other.
	 */
	public final static String EQUALS = " = ";
	public final static String AND_SIGN = " AND ";
	public final static String OR_SIGN = " OR ";
	public final static String SMALL_AND_SIGN = " and ";
	public final static String SMALL_OR_SIGN = " or ";

    /**
     * The sort-direction words have no padding, so the caller must place a space between the
     * column and ASC or DESC.
     */
    public final static String ORDER_ASCENDING = "ASC";
    public final static String ORDER_DESCENDING = "DESC";

    // Data Types
    public static final int TYPE_NONE      = -1;
    /**
     * TYPE_NONE is -1, outside the 1 to 4 range used for data types. SECONDS and HOURS continue
     * that numbering at 5 and 6, so none of these codes collide.
     */
    public static final int TIMESTAMP      = 1;
    public static final int STRING         = 2;
    public static final int NUMERIC        = 3;
    public static final int OTHER_DATATYPE = 4;

    public static final int SECONDS        = 5;
    public static final int HOURS          = 6;


    // Error handeling
    public final static String PW_ERROR_ELEMENT = "error";
    /**
     * PW_RC_OK is the text "0", not a number, so return codes must be compared as strings.
     */
    public final static String PW_ERROR_CODE_ELEMENT = "code";

    public final static String PW_RC_OK = "0";

    public final static String SAPBATCH_EXECUTER = "GET_CURRENT_BATCHES";
    public final static String SAPPING_EXECUTER = "GET_RFC_AVAILABILITY";
    public final static String SAPBATCH_AFTER45 = "/PRECISE/Z_LSC_BATCH_ACTIVE";
    public final static String SAPBATCH_BEFORE45 = "Z_LSC_BATCH_ACTIVE";
    public final static String SAPPING_AFTER45 = "RFCPING";

    public final static String SID_IN_WHERE = "SID";
    public final static String DBSERVER_IN_WHERE = "DBSERVER";
    public final static String SPAPVERSION_IN_WHERE = "SAPVERSION";

    /**
     * These are the parameter names looked up for a connection, not the values themselves.
     */
    public final static String CLIENT_REGPARAM = "client-id";
    public final static String USER_REGPARAM = "username";
    public final static String PASSWORD_REGPARAM = "password";
    public final static String HOST_REGPARAM = "default-app-server";
    public final static String SYSNO_REGPARAM = "system-number";
    public final static String ROUTING_STR_REGPARAM = "routing-string";
    public final static String SAPVER_REGPARAM = "sap-ver";

    public final static String PW_DICTIONARY_FILE = "pw-dictionary.xml";
    public final static String SAP_DICTIONARY_FILE = "sap-dictionary.xml";
    public final static String SNAPSHOT_DICTIONARY_FILE = "snapshot-dictionary.xml";   // snapshot dictionary name

	/**
	 * Each summary level letter has a TABLE_TYPE_ code with the same suffix. The numeric order
	 * does not follow the letter order: for example, T5 maps to 1 while S maps to 8.
	 */
	public final static String SUMMERY_LEVEL_S = "S";
	public final static String SUMMERY_LEVEL_U = "U";
	public final static String SUMMERY_LEVEL_V = "V";
	public final static String SUMMERY_LEVEL_X = "X";
	public final static String SUMMERY_LEVEL_Z = "Z";
	public final static String SUMMERY_LEVEL_T5 = "T5";
	public final static String SUMMERY_LEVEL_T = "T";
	public final static String SUMMERY_LEVEL_G = "G";
	public final static String SUMMERY_LEVEL_H = "H";
	public final static String SUMMERY_LEVEL_D = "D";
	public final static String SUMMERY_LEVEL_W = "W";
	public final static String SUMMERY_LEVEL_M = "M";

	public final static String NOT_AVAIL	= "N/A";

	/**
	 * TABLE_TYPE_DEF, value 0, is the only table type code with no matching summary level letter.
	 */
	public final static int TABLE_TYPE_DEF = 0;
	public final static int TABLE_TYPE_T5 = 1;
	public final static int TABLE_TYPE_T = 2;
	public final static int TABLE_TYPE_H = 3;
	public final static int TABLE_TYPE_G = 4;
	public final static int TABLE_TYPE_D = 5;
	public final static int TABLE_TYPE_W = 6;
	public final static int TABLE_TYPE_M = 7;
	public final static int TABLE_TYPE_S = 8;
	public final static int TABLE_TYPE_U = 9;
	public final static int TABLE_TYPE_V = 10;
	public final static int TABLE_TYPE_X = 11;
	public final static int TABLE_TYPE_Z = 12;
}
