/*
 * Holds string constants for XML tag and attribute names and fixed XML fragments, added to those
 * inherited from the shared Tags class this one extends. Values are plain literals, so callers
 * match them by string content. Several constants share one value, which makes them
 * interchangeable wherever only the text is checked.
 */
package com.sydalia.db.shared;

/** Tags constants definitions */
public class Tags extends com.sydalia.shared.util.xml.Tags {
    /**
     * UTF_8 is a charset name Java recognises, so it also works with String.getBytes or
     * Charset.forName, not only inside XML_HEADER.
     */
    public static final String UTF_8 = "UTF-8";
    /**
     * Built from UTF_8 so the declared encoding follows that constant; the result is <?xml
     * version="1.0" encoding="UTF-8"?>.
     */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding="+
        "\""+UTF_8+"\"?>";
    /**
     * These four pieces wrap an element name into tags; for example "<" + SORT + ">" gives <sort>
     * and "</" + SORT + ">" gives </sort>.
     */
    public final static String XML_ELEMENT_START_PREFIX = "<";
    public final static String XML_ELEMENT_START_SUFFIX = ">";
    public final static String XML_ELEMENT_END_PREFIX = "</";
    public final static String XML_ELEMENT_END_SUFFIX = ">";

    //Attributes, general
    public final static String HOST = "host";
    public final static String SID = "sid";
    public final static String ENTITY = "entity";
    public final static String REFERRAL = "referral";
    public final static String SPHERE = "sphere";
    public final static String METHOD = "method";
    public final static String CONTEXT = "context";

    public final static String DISPLAY = "display";
    public final static String TUNER = "tuner";
    public final static String KEY = "key";
    public final static String FORMAT = "format";
    public final static String HAVING = "having";
    public final static String INSTANCE = "instance";
    public final static String TIME_FRAME = "time-frame";
    public final static String REQUEST = "request";
    public final static String USER = "user";
    public final static String NUMBER_OF_REQUESTS = "number-of-requests";
    /**
     * ASC and DESC are the same words SortColumnEntity.toString prints for its order flag.
     */
    public final static String ASC = "asc";
    public final static String DESC = "desc";
    public final static String PRODUCT = "product";

    public final static String ROOT = "root";
    public final static String FILTER = "filter";
    public final static String NAVIGATION = "navigation";
    public final static String CURRENT_ENTITY = "current-entity";
    /**
     * APP_TIER_ID ("app-tier-id") is distinct from APPTIER_ID ("apptier-id") further down, so the
     * two values do not match each other.
     */
    public final static String APP_TIER_ID = "app-tier-id";
    public final static String EXCLUDE_FILTER = "exclude-filter";
    public final static String FIND = "find";

    public final static String NO_DATA_ERROR = "no-data-error";
    public final static String PREDICATES = "predicates";
    public final static String SORT = "sort";
    public final static String MAX_ROWS = "max-rows";
    public final static String GRID_TAB = "grid-tab";
    public final static String MAX_TEXT_LEN = "max-text-len";
    public final static String DIRECTION = "direction";
    public final static String SEQ = "seq";
    public final static String OMIT_ZERO = "omit-zero";

    public final static String FROM = "from";
    public final static String TO = "to";
    public final static String LONG_TERM = "long-term";
    public final static String TIME_FRAME_PARAMETERS = "time-frame-parameters";
    public final static String LOGIN_USER_ID = "login-user-id";

    /**
     * The constant name and its value differ: REQUEST_ID holds "db-request-id", not "request-id".
     */
    public final static String REQUEST_ID = "db-request-id";
    public final static String TUNER_REQUEST_NUM = "request-num";
    public final static String TUNER_PARSING_TYPE = "parsing-type";
    //Attributes for predicates:
    public final static String OP = "op";
    /**
     * Operators come in long and short spellings with different values, for example NE "ne" and
     * NEQ "neq", NOT_IN and NIN, LIKE and LK, NOT_LIKE and NLK; code reading predicates has to
     * accept each spelling it supports separately.
     */
    public final static String EQ = "eq";
    public final static String GT = "gt";
    public final static String LT = "lt";
    public final static String NE = "ne";
    public final static String NEQ = "neq";
    public final static String LE = "le";
    public final static String GE = "ge";
    public final static String IN = "in";
    public final static String NOT_IN = "not-in";
    public final static String NIN = "nin";
    public final static String LIKE = "like";
    public final static String LK = "lk";
    public final static String NOT_LIKE = "not-like";
    public final static String NLK = "nlk";
    public final static String BETWEEN = "between";
    public static final String LIST = "list";
    public static final String AND = "and";
    public static final String OR = "or";
    public final static String SINGLE = "single";


    /**
     * STEP_PARAMS and STEP_QUERY carry the same values as the registry tags PARAMS and QUERY
     * below, so a string comparison cannot tell the two groups apart.
     */
    public static final String STEP_PARAMS = "params";
    public static final String STEP_QUERY = "query";
    public static final String STEP_METADATA = "metadata";
    public static final String STEP_UPDATE = "update";
    public static final String STEP_PROPERTIES = "properties";
    public static final String STEP_PROPERTY_NAME = "name";

    public static final String TREE_CONTEXT = "tree-context";
    public static final String ADD_COLUMNS = "add-columns";
    /**
     * RENAME_COLUMNS holds "rename" and DEFAULT_CASE below holds "default"; here the values differ
     * from the constant names.
     */
    public static final String RENAME_COLUMNS = "rename";
    public static final String EXPAND = "expand";
    public static final String NODE = "node";
    public static final String SETTINGS = "settings";
    public final static String ASSOCIATE = "associate";
    public final static String SELECT = "select";
    public final static String CASE = "case";
    public final static String DEFAULT_CASE = "default";
    public final static String UNDEFINED = "undefined";
    public static final String ADD_CDATA ="add-cdata";
    /**
     * YES and NO are lowercase literals, and an equals check against them is case-sensitive.
     */
    public static final String YES ="yes";
    public static final String NO ="no";

    public static final String TIMESTAMP = "timestamp";
    public static final String DETAILS = "details" ;
    public static final String OVERTIME = "overtime" ;

    //Tags specific
    public final static String HOUR_GROUP = "hour-group";
    /**
     * CLUSTER_ID holds "incl-id"; its value does not follow the constant name.
     */
    public final static String CLUSTER_ID = "incl-id";

    //registry tags
    public static final String POOL = "pool";
    public static final String FILE = "file";
    /**
     * PARAMS and PARAM differ only by the plural: "params" versus "param".
     */
    public static final String PARAMS = "params";
    public static final String GLOBAL = "global";
    public static final String SERVER = "server";
    public static final String QUERY = "query";
    public static final String PARAM = "param";

    //catalog tags
    public static final String SERVER_ID = "server-id";
    public static final String INSTANCE_ID = "instance-id";

    public static final String PATH = "path";
    public static final String REMOVE_PREFIX = "remove-prefix";

    //Registrar Spcific
    public static final String APPTIER_ID = "apptier-id";
    public static final String INSTALL_DETAILS = "install-details";
    public static final String OVERRIDES = "overrides";
    public static final String REGISTRY = "registry";
    public static final String ON_DEMAND ="on-demand";
    public static final String SET_REGISTRY = "set-registry";
    public static final String PROGRAM = "program";
    public static final String ACTION = "action";
    public static final String NAME_TYPE = "name-type";
    public static final String INSTALLATION_TYPE = "installation-type";
    public static final String INSTANCE_NAME = "instance-name";
    public static final String INSTANCE_SERVER = "instance-server";
	/**
	 * METRIC_ID and COMMIT close the registrar-specific group that begins at APPTIER_ID.
	 */
	public static final String METRIC_ID = "metric-id";
	public static final String COMMIT = "commit";
}
