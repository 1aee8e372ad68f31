/*
 * Holds the element and attribute names used to read the sync configuration, plus the sync_type
 * values that select a sync mode.
 */
package com.sydalia.shared.util.sync.Config;

public class Tags {
    private Tags(){}
    
    public static final String TABLE = "table";
    public static final String SYNC_TYPE = "sync_type";
    /**
     * These are the values the sync_type attribute may take, as returned by
     * TableConfig.getSyncType.
     */
    public static final String FULL_SYNC = "full";
    public static final String FULL_UPDATE_SYNC = "full_update";
    public static final String FULL_UPDATE_SYNC_WITHOUT_TIMES = "full_update_without_time";
    public static final String DIFF_SYNC = "diff";
    public static final String DIFF_KEEP_DELETED_SYNC = "diff_keep_deleted";
    public static final String DIFF_UPDATE_SYNC = "diff_update";

    public static final String SYNC_COMMIT_ROWS_LIMIT = "commit_rows_limit";
    public static final String GROUP = "group";
    
    /**
     * These are the child element names under a table element for its source and destination
     * endpoints. TableConfig reads them into SyncNode objects.
     */
    public static final String SRC_NODE = "src";
    public static final String DST_NODE = "dst";
    public static final String SERVER = "server";
    public static final String CONNRCTION_POOL = "connection_pool";
    public static final String ALIAS = "alias";
    public static final String HANDLER_TYPE = "handler_type";
    public static final String HANDLER_NAME = "handler_name";
    public static final String PRODUCT_CODE = "product_code";
    public static final String SYNC_FIELDS = "sync_fields";
    public static final String UPDATE_TIME = "update_time";
    public static final String CREATE_TIME = "create_time";
    public static final String DELETED = "deleted";

    public static final String PK = "pk";
    public static final String COLUMNS = "columns";
    public static final String COLUMN_PAIR = "column_pair";
    /**
     * These are attribute names on each column pair element. They share their values with SRC_NODE
     * and DST_NODE, but PairsIterator reads them as attributes rather than as child elements.
     */
    public static final String COLUMN_DST = "dst";
    public static final String COLUMN_SRC = "src";
    public static final String WHERE = "where";

    public static final String DEPENDENCIES = "dependencies";

}
