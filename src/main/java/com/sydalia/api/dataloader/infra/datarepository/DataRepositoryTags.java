/*
 * Names of configuration elements that repository classes look up in their Conf.
 * DbBasicDataRepository reads the created, updated and deleted field names from the
 * data-store-engine section. CheapDataRepository reads its load-record from that same section.
 * BatchDbBasicDataRepository reads batch-size as a long.
 */
package com.sydalia.api.dataloader.infra.datarepository;

public interface DataRepositoryTags {
    /**
     * Same name that App.main0 passes as a literal to getConf.
     */
    public static final String ROOT = "db-data-repository";
    public static final String POOL = "pool";

    public static final String TABLE = "table";
    public static final String RECORD = "record";
    public static final String PK = "pk";
    public static final String CONSTRAINT = "constraint";

    public static final String SEQUENCE = "sequence";
    public static final String HASH_SEQUENCE = "hash-sequence";
    public static final String FIELD_NAME = "name";
    public static final String FIELDS_NAME = "names";
    public static final String HASH_PAIR = "hash-pair";
    public static final String HASH_FIELD_NAME = "hash-name";
    public static final String RECORDS_COMPARATOR = "records-comparator";

    public static final String MAINTAIN_DATA_IN_MEM = "maintain-data-in-memory";

    public static final String TRUNCATE_STRINGS = "truncate-strings";

    // sequence creatation props
    public static final String SEQ_TABLE = "seq-table";
    public static final String NEXT_FREE_SEQ_COL = "next-free-seq-col";
    public static final String RESOURCE_NAME_COL = "resource-name-col";
    public static final String SEQUENCES = "sequences";
    public static final String ALLOCATION_RANGE = "allocation-range";
    public static final String INCREMENT = "increment";
    public static final String INITIAL_VALUE = "initial-value";
    
    public static final String DO_REFRESH = "do-refresh";
    /**
     * Read through getString on the DATA_STORE sub-configuration, not on the repository's
     * top-level configuration.
     */
    public static final String DELETED_FIELD = "deleted-field-name";
    public static final String UPDATE_FIELD = "update-field-name";
    public static final String CREATE_FIELD = "create-field-name";
    
    public static final String MAX_SIZE = "maximum-size";
    public static final String DROP_AMOUNT = "drop-amount";
    
    /**
     * The load-record must contain every pk and constraint field at the same FieldIndex as the
     * full record, or CheapDataRepository init fails.
     */
    public static final String LOAD_RECORD = "load-record";
    public static final String DATA_STORE = "data-store-engine";
    
    /**
     * If this setting is absent, BatchDbBasicDataRepository uses Long.MAX_VALUE.
     */
    public static final String BATCH_SIZE = "batch-size";
    
    public static final String STORED_RECORD = "stored-record";
}
