/*
 * Holds the element, attribute and value strings shared by the request parsing, response building
 * and query code in this package, so that each XML name is written in one place. The shown code
 * uses rowsets, rowset, row, error, code, description, id, context, navigation, predicate, value
 * and the time-frame names. A few entries are not tag names: the pool name pw, the no-error pair
 * "0" and "No Error", and two numeric codes.
 */
package com.sydalia.tpm.shared;

public class XMLTags {

    public static final String PARAMETERS = "parameters";

    public static final String FILE                     = "file";
    public static final String MESSAGE_REQUEST          = "message-request";
    public static final String MESSAGE_RESPONSE         = "message-response";
    public static final String COMMAND_GET              = "get-file";
    public static final String COMMAND_SET              = "set-file";
    public static final String ROOT                     = "root";
    public static final String GUI                      = "gui";
    /**
     * Same string as the private pool constant in QueryUtilities; the two must stay equal to reach
     * the same pool.
     */
    public static final String PW_POOL_NAME             = "pw";
    public static final String REQUEST                  = "request";
    public static final String COMMAND                  = "command";
    public static final String PATH                     = "path";
    public static final String NAME                     = "name";
    public static final String ALIAS                    = "alias";
    public static final String COLUMNS                  = "columns";
    public static final String COLUMN                   = "column";
    public static final String BODY                     = "body";
    /**
     * The error block read by getErrorCode and getErrorDetails has this name, with a code child
     * and a description child.
     */
    public static final String ERROR                    = "error";
    public static final String CODE                     = "code";
    public static final String ENTITES                  = "entities";
    public static final String ENTITY                   = "entity";
    public static final String ROWSETS                  = "rowsets";
    /**
     * QueryUtilities looks up the rowset through this constant but reads rows with the literal
     * "row", which must stay equal to ROW.
     */
    public static final String ROWSET                   = "rowset";
    public static final String ROW                      = "row";
    public static final String SERVERS                  = "servers";
    public static final String SERVER                   = "server";
    public static final String INSTANCES                = "instances";
    public static final String INSTANCE                 = "instance";
    public static final String CLUSTER                  = "cluster";
    public static final String DESCRIPTION              = "description";
    public static final String TEXT_VALUE               = "textValue";
    public static final String DEFAULT_VALUE            = "default";
    public static final String INSTRUMENTATION          = "instrumentation.xml";
    public static final String PARAM                    = "param";
    public static final String GLOBAL_INSTANCE          = "global";
    /**
     * The only int constant here; all the others are Strings.
     */
    public static final int    FILE_NOT_FOUND           = 36620;
    public static final String COMMAND_SET_SMARTUNE     = "set-smt-ignored";
    /**
     * Copied from the request onto the response rowset, and read by checkForQueriesErrors as the
     * query name for its error text.
     */
    public static final String ID                               = "id";
    public static final String REFERRAL                         = "referral";
    public static final String SPHERE                           = "sphere";
    public static final String METHOD                           = "method";
    public static final String ROWNUM                           = "rownum";
    /**
     * RequestParser.noError parses this with Integer.parseInt, so it must stay a decimal integer;
     * the error checks treat 0 as success.
     */
    public static final String NO_ERROR_CODE                    = "0";
    /**
     * buildEmptyResponse and buildErrorResponseForUI write this same text as a literal for a null
     * description.
     */
    public static final String NO_ERROR_DESC                    = "No Error";
    /**
     * Kept as a String, like NO_ERROR_CODE.
     */
    public static final String ALERTS_AVAILABILITY_ERROR_CODE   = "4144";
    //queries
    public static final String ALERTS_QUERIES                   = "queries";
    public static final String ALERTS_HEADER                    = "header";
    public static final String ALERTS_INSTANCE_ID               = "instance-id";
    /**
     * parseRequestParameters and parseTimeFrameParameters both start from this child of the
     * parameters element.
     */
    public static final String CONTEXT                          = "context";
    public static final String NAVIGATION                       = "navigation";
    /**
     * Each navigation predicate carries its name in a key attribute and its text in a value child.
     */
    public static final String PREDICATE                        = "predicate";
    public static final String PREDICATES                       = "predicates";
    public static final String DISPLAY                          = "display";
    public static final String SORT                             = "sort";
    public static final String MAX_ROWS                         = "max-rows";
    public static final String SKIP_ROWS                        = "skip-rows";
    public static final String TIME_FRAME                       = "time-frame";
    public static final String TIME_FRAME_PARAMETERS            = "time-frame-parameters";
    /**
     * parseTimeFrameParameters uses the literal strings "from" and "to", equal to these, both as
     * child names and as map keys.
     */
    public static final String TIME_FRAME_FROM                  = "from";
    public static final String TIME_FRAME_TO                    = "to";
    /**
     * Used both as the child name inside time-frame and as the map key for the summary level.
     */
    public static final String TIME_FRAME_SUMMARY_LEVEL         = "summary-level";
    public static final String TIME_FRAME_SUMMARY_LEVEL_ORIG    = "summaryLevelOrig";
    /**
     * parseRequestParameters reads the key attribute through the literal "key" rather than this
     * constant.
     */
    public static final String KEY                              = "key";
    public static final String VALUE                            = "value";
    //instances
    public static final String STATUSES                         = "statuses";
    public static final String SERVER_NAME                      = "serverName";
    public static final String STATUS                           = "status";
    public static final String JVM_ID                           = "jvmId";
    public static final String INSTANCE_ID                      = "instanceID";
    public static final String LOGIN_USER_ID                    = "login-user-id";
    public static final String DIRECTION                        = "direction";

}
