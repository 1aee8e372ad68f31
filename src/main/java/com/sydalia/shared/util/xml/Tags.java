/*
 * Holds the string names of XML elements and values shared by the query, table, rowset and error
 * exchanges, so producers and readers agree on spelling. Being compile-time constants, their
 * values are copied into every class that uses them, so changing one means recompiling those
 * classes too.
 */
package com.sydalia.shared.util.xml;

public class Tags
{

	/**
	 * Values are lowercase and hyphenated, and each constant name mirrors its value with
	 * underscores, apart from the exceptions noted below. The list is mostly alphabetical but not
	 * strictly, so search it before adding a new name.
	 */
	public static final String ACTUAL_TIME_RANGE = "actual-time-range";
	public static final String AFFECTED_ROWS = "affected-rows";
	public static final String ALIAS = "alias";
	public static final String ARG_TYPE = "arg-type";
	public static final String AS_QUERY = "as-query";
	public static final String BAR_COLUMN = "bar-column";
	public static final String BAR_ROW = "bar-row";
	public static final String BIND_VARIABLE = "bind-variable";
	public static final String BOOLEAN = "boolean";
	public static final String CHECK_OPTION = "check-option";
	public static final String CLUSTERED = "clustered";
	public static final String CODE = "code";
	public static final String COLUMN = "column";
	public static final String COLUMN_DEFINITION = "column-definition";
	public static final String COLUMN_ORDER = "column-order";
	public static final String COLUMNS = "columns";
	public static final String COLUMNS_ORDER = "columns-order";
	public static final String COLUMN_TYPE = "column-type";
	public static final String COMMON = "common";
	public static final String CONNECTION_POOL = "connection-pool";
	public static final String DATA = "data";
	public static final String DATA_LENGTH = "data-length";
	public static final String DATA_SCALE = "data-scale";
	public static final String DATA_TYPE = "data-type";
	public static final String DEFAULT = "default";
	public static final String DEFAULT_BASELINE = "default-baseline";
	public static final String DEFINITION = "definition";
	public static final String DEFINITIONS = "definitions";
	public static final String DESCRIPTION = "description";
	/**
	 * ERROR, CODE, DESCRIPTION, EXTERNAL_CODE and EXTERNAL_DESCRIPTION are the names XmlAnswer
	 * reads from an error answer, so renaming any of them changes which error answers it
	 * recognizes.
	 */
	public static final String ERROR = "error";
	public static final String ERROR_LEVEL = "error-level";
	public static final String EXTERNAL_CODE = "external-code";
	public static final String EXTERNAL_DESCRIPTION = "external-description";
	public static final String FALSE = "false";
	public static final String FETCH_ROWS = "fetch-rows";
	public static final String FILE_NAME = "file-name";
	public static final String FILTERABLE = "filterable";
	public static final String FIRST_ARG = "first-arg";
	public static final String FOREIGN_KEY = "foreign-key";
	public static final String FREE_QUERY = "free-query";
	/**
	 * The holes-filling group runs from here through IS_FILLED, and several of its values drop
	 * their name's prefix, so FILL_BEFORE is just before and IS_FILLED is just filled.
	 */
	public static final String HOLES_FILLING = "holes-filling";
	public static final String FROM_VALUE = "from-value";
	public static final String TO_VALUE = "to-value";
	public static final String AXIS_COLUMN = "axis-column";
	public static final String FILL_VALUE = "fill-value";
	public static final String FILL_BEFORE = "before";
	public static final String FILL_AFTER = "after";
	public static final String FILL_AVG = "avg";
	public static final String IS_FILLED = "filled";
	public static final String FUNCTION = "function";
	public static final String GRAPH = "graph";
	public static final String GRAPHS = "graphs";
	public static final String GROUPBY = "groupby";
	public static final String HASH = "hash";
	public static final String HAVING = "having";
	public static final String HIGH_VAL = "high-val";
	/**
	 * ID and IDENTIFIER are distinct values, id and identifier, and each matches only its own
	 * element.
	 */
	public static final String ID = "id";
	public static final String IDENTIFIER = "identifier";
	public static final String INDEX_DEFINITION = "index-definition";
	public static final String LOW_VAL = "low-val";
	public static final String META_DATA = "meta-data";
	public static final String MORE_ROWS = "more-rows";
	/**
	 * NAME shares its value with ROWSET_NAME in the rowset group, so either constant matches the
	 * same element.
	 */
	public static final String NAME = "name";
	public static final String NEXT_CONDITION = "next-condition";
	public static final String NULL = "null";
	public static final String OBJECT = "object";
	public static final String ON_DELETE = "on-delete";
	public static final String OPERATOR = "operator";
	public static final String ORDERBY = "orderby";
	public static final String ORDER_TYPE = "order-type";
	/**
	 * PARAMETER and PARAMETERS are read by XmlAnswer: the plural wraps an error's parameters, and
	 * each singular child supplies one name and value.
	 */
	public static final String PARAMETER = "parameter";
	public static final String PARAMETERS = "parameters";
	public static final String PREDEFINED_QUERY = "predefined-query";
	public static final String PREDEFINED_REQUEST = "predefined-request";
	public static final String PREDICATE = "predicate";
	public static final String PRIMARY = "primary";
	/**
	 * These two use underscores, not hyphens, in their values, so proxy_id and proxy_alias must be
	 * matched exactly as written.
	 */
	public static final String PROXY_ID = "proxy_id";
	public static final String PROXY_ALIAS = "proxy_alias";
	public static final String QUERIES = "queries";
	public static final String QUERY_TEXT = "query-text";
	public static final String PRE_QUERY_TEXT = "pre-query-text";
	public static final String REF_COLUMNS = "ref-columns";
	public static final String REF_TABLE = "ref-table";
	public static final String RELATIVE = "relative";
	public static final String ROWNUM = "rownum";
	public static final String ROWSET_INFO = "rowset-info";
	public static final String RULE = "rule";
	public static final String SECOND_ARG = "second-arg";
	public static final String SECTION = "section";
	public static final String SELECT = "select";
	public static final String SINGLE_CONNECTION = "single-connection";
	public static final String SKIP_ROWS = "skip-rows";
	public static final String SOURCE = "source";
	public static final String SQL_QUERY = "sql-query";
	public static final String SUMMARY_DAY ="summary-day";
	public static final String SUMMARY_MONTH ="summary-month";
	public static final String SUMMARY_WEEK ="summary-week";
	public static final String SUMMARY_LEVEL ="summary-level";
	public static final String TABLE_DEFINITION = "table-definition";
	public static final String TABLES_DEFINITION = "tables-definition";
	public static final String TABLE_TYPE = "table-type";
	public static final String TIMEOUT = "timeout";
	public static final String TRUE = "true";
	public static final String TYPE = "type";
	public static final String UNIQUE = "unique";
	public static final String VALIDATION = "validation";
	public static final String VALIDATIONS = "validations";
	public static final String VALUE = "value";
	public static final String VALUE1 = "value1";
	public static final String VALUE2 = "value2";
	public static final String VERSION = "version";
	public static final String VIEW_COLUMNS = "view-columns";
	public static final String VIEW_DEFINITION = "view-definition";
	public static final String WHERE = "where";
	/**
	 * NO_VALUE is not a hyphenated tag name but the literal N/A.
	 */
	public static final String NO_VALUE = "N/A";

	/**
	 * Referenced by its name exactly as spelled here; its value is sort-order, and ASCENDING and
	 * DESCENDING follow it as a group.
	 */
	public static final String SORT_ORDER_ATTIRBUTE = "sort-order";
	public static final String ASCENDING = "ascending";
	public static final String DESCENDING = "descending";

	public static final String TOTAL_ROWS = "total-rows";
	
	public static final String COMMIT = "commit";
	public static final String BATCH = "batch";
	public static final String TRUNCATE = "truncate";
	public static final String DELETE = "delete";
	public static final String STATEMENT = "statement";
	
	public static final String SINGLE_INSERTS = "single-inserts";
	/**
	 * IGNORE_DUPS is abbreviated only in its name; its value is spelled out as ignore-duplicates.
	 */
	public static final String IGNORE_DUPS = "ignore-duplicates";
	public static final String IGNORE_FOREIGN = "ignore-foreign";
	public static final String SINGLE_COMMIT = "single-commit";
	public static final String NO_COMMIT = "no-commit";
	public static final String CONTINUE_ON_ERROR = "continue-on-error";
	public static final String RETRY_TIME = "retry-time";
	
	public static final String SET_TIMESTAMP = "set-timestamp";
	
	public static final String INSTANCE_ID = "instance-id";
	public static final String UPGRADE = "upgrade";
	
	// xml tags for rowsets
	public static final String ROWSET_NAME = "name";
	public static final String ROWSETS = "rowsets";
	/**
	 * ROWSET is the child that XmlAnswer.checkNoErrorAllRowsets visits under a root, checking each
	 * one for an error.
	 */
	public static final String ROWSET = "rowset";
	public static final String ROWS = "rows";
	public static final String ROW = "row";

}
