/*
 * Holds the tag names, attribute names, literal values and clause ids through which the retriever
 * reads its XML resources and requests, so the parsing classes agree on spelling. SkeletonsManager
 * reads resources-map.xml and walks each request through these names, ResourceLogic reads each
 * target's attributes through them, and ResourceLogicItem turns the clause names into the ids 1 to
 * 3. Several constants share one value, so a value alone does not tell which constant a caller
 * meant.
 */
package com.sydalia.api.retriever.resources;

public class ResourcesTags
{
    public static final String CONSTANT = "constant";
    /**
     * ResourceLogic parses this target attribute with Boolean.valueOf, so only the text true in
     * any letter case turns it on; an absent attribute or any other text gives false.
     */
    public static final String FULL_NAME_INDICATION = "use-full-name";

    public static final String PAD_ALIAS = "pad-alias";
    
    public static final String SOURCE = "source";
    
    //for join clauses in templates, this is source in parent table used for the join 
    public static final String JOIN_LEFT_SOURCE = "join-left-source";
    
    //for join clauses in templates, this is source in child table used for the join
    public static final String JOIN_RIGHT_SOURCE = "join-right-source";

    /**
     * SkeletonsManager matches the key attribute of request columns and predicates by prefix
     * against a special column name; ResourceLogic spells its element key attribute as a literal
     * with the same value.
     */
    public static final String KEY = "key";
    public static final String VALUE = "value";
    
    /**
     * Target attribute whose text ResourceLogicItem.setClause compares, ignoring case, with the
     * three RESLOGIC clause names below.
     */
    public static final String CLAUSE = "clause";

    //operand tags
    public static final String PREDICATE_OPERATION = "op";
    /**
     * Children of a filter or navigation element: checkIfSpecialInPredicates scans a group's
     * predicate children first and then recurses into each nested predicates group.
     */
    public static final String PREDICATES = "predicates";
    public static final String PREDICATE = "predicate";
    public static final String RIGHT_OPERAND = "right";
    public static final String LEFT_OPERAND = "left";
    
    public static final String JOKER_VALUE = "all";
    public static final String WORK_TYPE_VALUE = "26";
    public static final String WORK_TYPE_LOG_NAME = "WORK_TYPE";

    public static final String SIMPLE_TABLE = "fact-type";
    
    public static final String SAP_FUNCTION = "sap-function";

    
    //query tags
    public static final String QUERY = "query";
    public static final String QUERY_RELATION = "relation";
    public static final String QUERY_RELATION_OPERATION = "op";
    public static final String ORDER_DIRECTION = "direction";
    public static final String QUERY_LOGIC = "query-logic";
    public static final String DATA_SOURCE = "data-source";
    public static final String PW_DATA_SOURCE_VALUE = "PW";
    public static final String SAP_DATA_SOURCE_VALUE = "SAP";
    //resource logic sub-query tags
    public static final String RESOURCE_LOGIC = "resource-logic";
    public static final String ALWAYS_USED = "always-used";

    //formaters section tags
    public static final String FORMATTERS = "formatters";
    public static final String FORMATTER = "formatter";
    public static final String FORMATER_TYPE = "type";
    public static final String FORMATER_TYPE_HOLES = "holes"; //holes - used for replacing refer to empty columns - allow to reuseLastValue
    public static final String FORMATER_TYPE_TOPN = "topN";
    public static final String FORMATER_TYPE_SORT = "sort"; //sort - used for in-memory sorting
    public static final String FORMATER_TYPE_FILTER = "filter"; //filter - used for in-memory filtering
    //holes formatter specific tags
    public static final String FORMATER_HOLES_COLUMN = "column";
    public static final String FORMATER_HOLES_DUP = "duplicates";
    public static final String FORMATER_HOLES_DUP_VALUE = "fill-value";
    public static final String NO_DATA_FOUND_ERROR_CODE = "NO_DATA_FOUND_ERROR_CODE";
    public static final String FORMATER_HOLES_UNIT_TYPE = "unit-datatype";

    //tags for sections in the query template. note the sub-query name will equal one of these.
    public static final String QUERY_SELECT_SECTION = "select";
    public static final String QUERY_SELECT_TYPE = "type";
    public static final String QUERY_FILTER_SECTION = "filter";
    public static final String QUERY_ORDERING_SECTION = "ordering";
    public static final String QUERY_GROUPING_SECTION = "grouping";
    public static final String QUERY_HAVING_SECTION = "having"; //having section is equivalent to where clause with different format 
    public static final String QUERY_JOIN_SECTION = "joins";
    
    //resource logic clause sub options
    public static final String RESLOGIC_WHERE_CLAUSE = "where";
    /**
     * ResourceLogicItem tests these with equalsIgnoreCase, so WHERE or On also match; any other
     * text leaves the item's clause at -1.
     */
    public static final String RESLOGIC_HAVING_CLAUSE = "having";
    public static final String RESLOGIC_ON_CLAUSE = "on";
    
    //resource logic clause sub option ids
    public static final int RESLOGIC_WHERE_ID = 1;
    /**
     * Ids stored by ResourceLogicItem.setClause, where mapping to 1, having to 2 and on to 3; only
     * the on id also keeps the join left and right sources. They must differ from each other and
     * from -1, the item's unset value.
     */
    public static final int RESLOGIC_HAVING_ID = 2;
    public static final int RESLOGIC_ON_ID = 3;
    
    //group operand types
    public static final String QUERY_OPER_AND = "and";
    public static final String QUERY_OPER_SINGLE = "single";

    //end of query tags
    
    //request parameters tags
    public static final String ID = "id";
    public static final String PRODUCT_ID = "product";
    public static final String DESCRIPTION = "desc";
    public static final String USER = "user";
    public static final String SPHERE = "sphere";
    /**
     * Names both a resources-map.xml attribute and the child of the request's referral element
     * whose text checkIfSpecial matches by prefix.
     */
    public static final String ENTITY = "entity";
    public static final String METHOD = "method";
    /**
     * When no resources-map entry fits the requested entity, getQueryInfo retries with the entity
     * set to this value, so a map entry using it serves every entity of its sphere and method.
     */
    public static final String ENTITY_WILDCARD = "*";
    /**
     * Resources-map attribute giving a template file name relative to the product's resources
     * folder, read for both normal and special entries.
     */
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
    public static final String SUMMARY_LEVEL_SLICE = "T";
    public static final String SUMMARY_LEVEL_HOUR = "H";
    public static final String SUMMARY_LEVEL_DAY = "D";
    public static final String SUMMARY_LEVEL_MONTH = "M";

    public static final String FORMATERS_PARAMS = "format-parameters";
    public static final String DISPLAY = "display";
    public static final String MAX_ROWS = "max-rows";

    /**
     * Operators come in pairs: the _STR constant is the short token and the _VAL constant the SQL
     * operator text, e.g. neq pairs with <>; the two null tests have only the SQL form.
     */
    public static final String OP_EQ_STR = "eq";
    public static final String OP_EQ_VAL = "=";
    public static final String OP_NEQ_STR = "neq";
    public static final String OP_NEQ_VAL = "<>"; // for SQL 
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
    public static final String OP_IN_STR = "in";
    public static final String OP_IN_VAL = "in";
    public static final String OP_NIN_STR = "nin";
    public static final String OP_NIN_VAL = "not in";
    public static final String OP_IS_NULL = "is null";
    public static final String OP_IS_NOT_NULL = "is not null";
    
    public static final String INCLUDE_EQUALS = "include-equals";
    
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String DBSERVER = "SERVER_NAME";
    public static final String SAP_SID = "INSTANCE_NAME";
}
