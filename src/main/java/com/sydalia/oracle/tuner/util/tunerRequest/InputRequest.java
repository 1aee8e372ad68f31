/*
 * Base request view shared by the tuner request types, giving a type code plus server and instance
 * names. It also holds string constants naming the request types, XML element and attribute names,
 * and the allowed index and partition type values.
 */
package com.sydalia.oracle.tuner.util.tunerRequest;

public interface InputRequest { 
    
    /**
     * Request type codes, compared against what getType returns; Reader takes that value from the
     * type attribute of the tuner element.
     */
    public static final String REQUEST_EXPPLAIN_SINGLE                  = "S";
    public static final String REQUEST_EXPLAIN_USE_NOSEGMENT_INDEXES    = "S_USE_NOSEGMENT_INDEXES";
    public static final String REQUEST_EXPLAIN_BATCH                    = "BATCH";
    public static final String REQUEST_BIND_SETS_ESTIMATE               = "BIND_SETS";
    public static final String REQUEST_BIND_SET_GET_TEXT                = "BIND_TEXT";
    public static final String REQUEST_EXPLAIN_NON_EXPLAINED            = "NON_EXPLAIN";
    public static final String REQUEST_WHAT_IF                          = "WHAT_IF";
    public static final String OK_AND_STOP                              = "ok_and_stop";

    /**
     * Element and attribute names used in request XML; Reader keeps its own copy of
     * ELEMENT_SERVER_PARAMS with the same text, so changing only one makes them disagree.
     */
    public static final String TIME_FRAME_PARAM                         = "time-frame";
    public static final String ELEMENT_SERVER_PARAMS                    = "statement-server-parms";
    public static final String OBJECTS_PARAMS                           = "objects";
    public static final String MVIEW_OBJECTS_PARAMS                     = "mview-objects";
    public static final String SIMULATION_PARAMS                        = "simulation";
    public static final String SIMULATIONS_PARAMS                       = "simulations";
    public static final String SIMULATE_PARAMS                          = "simulate";
    public static final String INDEX_COLUMNS_PARAMS                     = "index-columns";
    public static final String INCLUDE_COLUMNS_PARAMS                   = "include-columns";
    public static final String COLUMN_PARAMS                            = "column";
    public static final String INDEX_OBJECTS_PARAMS                     = "index-objects";
    public static final String INDEX_SCHEMA_NAME_PARAM                  = "owner";
    public static final String INDEX_TABLE_NAME_PARAM                   = "table-name";
    public static final String INDEX_NAME_PARAM                         = "index-name";
    public static final String VIRTUAL_INDEX_NAME_PARAM                 = "virtual-index-name";
    public static final String INDEX_TYPE_PARAM                         = "index-type";
    public static final String PARTITION_TYPE_PARAM                     = "partition-type";
    public static final String INDEX_SIMULATE_TYPE_PARAM                = "simulate-type";
    public static final String INDEX_NUMBER_PARAM                       = "number";

    /**
     * Allowed values for the index-type parameter.
     */
    public static final String INDEX_TYPE_NORMAL                        = "NORMAL";
    public static final String INDEX_TYPE_UNIQUE                        = "UNIQUE";
    public static final String INDEX_TYPE_BITMAP                        = "BITMAP";

    /**
     * Allowed values for the partition-type parameter.
     */
    public static final String PARTITION_TYPE_NONE                      = "NONE";
    public static final String PARTITION_TYPE_LOCAL                     = "LOCAL";
    public static final String PARTITION_TYPE_GLOBAL                    = "GLOBAL";
	
    /**
     * Reader returns the raw attribute text, so this is null when the attribute is absent and is
     * not checked against the codes above.
     */
    public String getType();
    public String getServerName();
    public String getInstanceName();
}
