/*
 * String and integer constants that give one shared spelling to the XML tag and attribute names,
 * and the fixed values, used by resource and request definitions. The class holds no state and is
 * used only through its static fields. For example, RowsComparator passes OP_EQ_VAL, OP_GT_VAL and
 * OP_LT_VAL to ValueComperator.compare, and SAPBatchListExecuter passes FORMATER_TYPE as the
 * attribute name when it adds a row value to a response. Several constants share one string value,
 * so code that matches by string equality cannot tell them apart.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

/**
 * ResourcesTags is a constant class for resource XML tags and values.
 */

public class ResourcesTags
{
	public static final String CONSTANT = "constant";
	public static final String FULL_NAME_INDICATION = "use-full-name";
	public static final String PAD_ALIAS = "pad-alias";
	public static final String SOURCE = "source";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	/**
	 * PREDICATE_OPERATION and QUERY_RELATION_OPERATION below both hold "op", so one attribute name
	 * serves both predicates and query relations.
	 */
	public static final String PREDICATE_OPERATION = "op";
	public static final String PREDICATES = "predicates";
	public static final String PREDICATE = "predicate";
	public static final String RIGHT_OPERAND = "right";
	public static final String LEFT_OPERAND = "left";
	/**
	 * JOKER_VALUE is a literal word and differs from ENTITY_WILDCARD below, which is "*", so the
	 * two are not interchangeable when matched as strings.
	 */
	public static final String JOKER_VALUE = "all";
	/**
	 * Held as a string, not a number, so it matches only text that is exactly this literal. A
	 * padded or differently formatted number is not equal to it.
	 */
	public static final String WORK_TYPE_VALUE = "26";
	public static final String WORK_TYPE_LOG_NAME = "WORK_TYPE";
	public static final String SIMPLE_TABLE = "fact-type";
	public static final String SAP_FUNCTION = "sap-function";
	public static final String QUERY = "query";
	public static final String QUERY_RELATION = "relation";
	public static final String QUERY_RELATION_OPERATION = "op";
	public static final String ORDER_DIRECTION = "direction";
	public static final String QUERY_LOGIC = "query-logic";
	public static final String DATA_SOURCE = "data-source";
	/**
	 * Both data-source values are upper case, so a case-sensitive equals check against lower-case
	 * input matches neither.
	 */
	public static final String PW_DATA_SOURCE_VALUE = "PW";
	public static final String SAP_DATA_SOURCE_VALUE = "SAP";
	public static final String RESOURCE_LOGIC = "resource-logic";
	public static final String ALWAYS_USED = "always-used";
	public static final String FORMATTERS = "formatters";
	public static final String FORMATTER = "formatter";
	/**
	 * FORMATER_TYPE and QUERY_SELECT_TYPE both hold "type". FORMATER_TYPE_FILTER,
	 * QUERY_FILTER_SECTION and FILTER all hold "filter". The enclosing element, not the string,
	 * must tell them apart.
	 */
	public static final String FORMATER_TYPE = "type";
	public static final String FORMATER_TYPE_HOLES = "holes";
	public static final String FORMATER_TYPE_TOPN = "topN";
	public static final String FORMATER_TYPE_SORT = "sort";
	public static final String FORMATER_TYPE_FILTER = "filter";
	public static final String FORMATER_HOLES_COLUMN = "column";
	public static final String FORMATER_HOLES_DUP = "duplicates";
	public static final String FORMATER_HOLES_DUP_VALUE = "fill-value";
	public static final String FORMATER_HOLES_UNIT_TYPE = "unit-datatype";
	public static final String QUERY_SELECT_SECTION = "select";
	public static final String QUERY_SELECT_TYPE = "type";
	public static final String QUERY_FILTER_SECTION = "filter";
	public static final String QUERY_ORDERING_SECTION = "ordering";
	public static final String QUERY_GROUPING_SECTION = "grouping";
	public static final String QUERY_HAVING_SECTION = "having";
	public static final String QUERY_JOIN_SECTION = "joins";
	/**
	 * RESLOGIC_HAVING_CLAUSE holds the same value, "having", as QUERY_HAVING_SECTION above.
	 */
	public static final String RESLOGIC_WHERE_CLAUSE = "where";
	public static final String RESLOGIC_HAVING_CLAUSE = "having";
	
	/**
	 * These are distinct integer ids, 1 and 2, named after the where and having clause tags above,
	 * so a switch on them reaches separate branches.
	 */
	public static final int RESLOGIC_WHERE_ID = 1;
	public static final int RESLOGIC_HAVING_ID = 2;
	
	public static final String QUERY_OPER_AND = "and";
	public static final String QUERY_OPER_SINGLE = "single";
	
	public static final String ID = "id";
	public static final String DESCRIPTION = "desc";
	public static final String USER = "user";
	public static final String SPHERE = "sphere";
	public static final String ENTITY = "entity";
	public static final String METHOD = "method";
	public static final String ENTITY_WILDCARD = "*";
	
	public static final String FILE_NAME = "file-name";
	public static final String REQUESTS = "requests";
	public static final String REQUEST = "request";
	
	public static final String PARAMETERS = "parameters";
	public static final String EXTERNAL = "external";
	public static final String CATEGORY = "referral";
	public static final String COLUMNS = "columns";
	public static final String COLUMN = "column";
	public static final String CONTEXT = "context";
	public static final String FILTER = "filter";
	public static final String NAVIGATION_PATH = "navigation";
	public static final String SORT = "sort";
	public static final String TIME_FRAME = "time-frame";
	public static final String START_TIME_FRAME = "from";
	public static final String END_TIME_FRAME = "to";
	public static final String SUMMARY_LEVEL = "summary-level";
	/**
	 * Each summary level is a single upper-case letter: one each for slice, hour, day and month.
	 */
	public static final String SUMMARY_LEVEL_SLICE = "T";
	public static final String SUMMARY_LEVEL_HOUR = "H";
	public static final String SUMMARY_LEVEL_DAY = "D";
	public static final String SUMMARY_LEVEL_MONTH = "M";
	
	public static final String DISPLAY = "display";
	public static final String MAX_ROWS = "max-rows";

	// XML and SQL comparison Operation defines
	public static final String OP_EQ_STR = "eq";
	/**
	 * Each _STR constant is the short operator word, and the matching _VAL constant is the
	 * operator text. RowsComparator passes the _VAL forms, not the _STR forms, to
	 * ValueComperator.compare.
	 */
	public static final String OP_EQ_VAL = "=";
	public static final String OP_NEQ_STR = "neq";
	public static final String OP_NEQ_VAL = "<>";
	public static final String OP_GT_STR = "gt";
	public static final String OP_GT_VAL = ">";
	public static final String OP_GE_STR = "ge";
	public static final String OP_GE_VAL = ">=";
	public static final String OP_LT_STR = "lt";
	public static final String OP_LT_VAL = "<";
	public static final String OP_LE_STR = "le";
	public static final String OP_LE_VAL = "<=";
	public static final String OP_LK_STR = "lk";
	public static final String OP_LK_VAL = "like";
	public static final String OP_NLK_STR = "nlk";
	public static final String OP_NLK_VAL = "not like";
	/**
	 * This is the one pair where the word and the operator text are the same, "in", so the two
	 * forms compare equal.
	 */
	public static final String OP_IN_STR = "in";
	public static final String OP_IN_VAL = "in";
	public static final String OP_NIN_STR = "nin";
	public static final String OP_NIN_VAL = "not in";

	/**
	 * These values are upper-case names, and two of them differ from their constant names:
	 * DBSERVER holds "SERVER_NAME" and SAP_SID holds "INSTANCE_NAME".
	 */
	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String DBSERVER = "SERVER_NAME";
	public static final String SAP_SID = "INSTANCE_NAME";
}
