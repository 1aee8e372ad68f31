/*
 * Declares public static final String constants that serve as tag and attribute keys, grouped
 * under short comments by area, and adds them to whatever the parent Tags class already provides.
 * Each field is set from a string literal, and the class declares no methods and no instance
 * state, so there is no call order to keep; code simply reads a value by name. Because every field
 * is a compile-time constant, Java copies its text into each class that reads it, so a changed
 * value only takes effect once those classes are recompiled. Any equals or switch on these values
 * sees the literal text, not the field name, and in several places the two differ.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.Tags;

/**
 * Being final, the class cannot be subclassed, but it extends Tags, so every accessible Tags
 * constant can also be reached as InspectTags.X. A field declared here with the same name as one
 * in Tags would hide the inherited one when read through this class. No constructor is declared,
 * so the compiler supplies a public no-argument one; an instance carries no data of its own.
 */
public final class InspectTags extends Tags {

     //all the tags that is related to all the insigt & plugin tools that is specific
     //to them
     public static final String PV_API = "PVapi";
     /**
      * Unlike most values here, these two carry a space and a slash, so they cannot be used where
      * a hyphen-only token is expected.
      */
     public static final String NO_ERROR_DESCR = "No Error";
     public static final String NA = "N/A";
     /**
      * Uses an underscore rather than the hyphens used by most tags, so a hyphenated spelling of
      * the same words would not compare equal.
      */
     public static final String PSS_TUNER_CMD = "pss_tuner";
     /**
      * WINDOWS_NT_OS begins with this value, so "Windows NT".startsWith(WINDOWS_OS) is true: a
      * prefix test on this constant matches both strings, while an exact equals tells them apart.
      * If both are tested by prefix, the longer one has to be checked first.
      */
     public static final String WINDOWS_OS = "Windows";

     public static final String WINDOWS_NT_OS = "Windows NT";

     //collector management enitites   
     public static final String TIME_STAMP_ENTITY = "time-stamp-entity";
     public static final String CALC_COLLECTOR_ENTITY =  "calc-collector-entity";
     public static final String COLLECTOR_ENTITY =  "collector-entity";
     public static final String TASK_ENTITY =  "task-entity";
     public static final String CURRENT_SESSION_ENTITY = "current-session-entity";
     public static final String HISTORY_FILE_ENTITY =  "history-file-entity";
     public static final String STATEMENT_ENTITY =  "statement-entity";
     public static final String ORA_FILE_ENTITY =   "ora-file-entity";
     public static final String LV_INFO_ENTITY =   "lv-info-entity";

     //inspect tables entities
     public static final String SYMM_COUNTERS_ENTITY=  "symm-counters-entity"; 
     public static final String SYMM_CALC_COUNTERS_ENTITY=  "symm-calc-counters-entity"; 
     public static final String SYMM_UNIT_ENTITY=  "symm-unit-entity"; 
     public static final String SYMM_DIRECTOR_ENTITY=  "symm-director-entity"; 
     /**
      * The value spells its last word as "enitity", unlike the neighbouring entity tags. Anything
      * compared with this constant must carry exactly that spelling, and a suffix test for
      * "-entity" would not match it.
      */
     public static final String SYMM_DEV_ENTITY =  "symm-dev-enitity";
     public static final String SYMM_HYPER_ENTITY =  "symm-hyper-entity";
     public static final String SYMM_PORT_ENTITY =  "symm-port-entity";
     public static final String COLLECTION_ENTITY =  "collection-entity";
     public static final String COLLECTION_CYCLE_ENTITY =  "collection-cycle-entity";
     /**
      * From here to COLLECTOR_AGENT, the values no longer share the "-entity" suffix used just
      * above.
      */
     public static final String SERVER_ENTITY = "server-entity";
     public static final String STATEMENT_GATHER_TEXT =  "statement-gather-text";
     public static final String SAMPLER_STATS =   "sampler-stats";
     public static final String STMTS_EXECUTIONS = "stmts-executions";
     public static final String STMTS_STATS = "stmts-stats";
     public static final String FILES_STATS = "files-stats";
     public static final String STMTS_FILES_STATS = "stmts-files-stats";
     public static final String COLLECTOR_AGENT = "collector-agent";

     public static final String HISTORY =  "history";
     public static final String HISTORY_FILES = "history-files";
     /**
      * From this point, many fields are written "final static" instead of "static final"; Java
      * treats the two modifier orders identically.
      */
     public final static String PW = "pw";
     public final static String SQL_TEXT = "sql-text";
     public final static String COLLECTIONS = "collections";
     public final static String HISTORY_FILE_MAP = "history-file-map";
     public final static String SERVER = "server";
     public final static String COLLECTOR_IO = "collector-io"; 
     public final static String VARIANT = "variant";
     public final static String PARAM = "param";
     public final static String LOCKS =  "locks";
     /**
      * These three session-id tags, together with COORD_SESSION_ID further down, are four distinct
      * strings, so a reader must pick the exact one that matches the data.
      */
     public final static String PQS_COORD_SID =  "pqs-coord-sid";
     public final static String COORDINATOR_SID =  "coordinator-sid";
     public final static String SQLS_SID =  "sqls-sid";
     public final static String FILE  =  "file";
     public final static String SUMMARY =  "summary";
     public final static String COLLECTION_ID = "collection-id";
     public final static String MAX_SQL_TEXT_LEN = "max-sql-text-len";
     public final static String OUTPUT_FORMAT = "output-format";
     public final static String BASELINE =  "baseline";
     public final static String INSIGHT_RETRIEVAL =  "insight-retrieval";
     public final static String IGNORE_PRECISE_USER =  "ignore-precise-user";
     public final static String ENTITY_NUMBER =  "entity-number";
     public final static String SERVER_DATE = "server-date";
     public final static String FILE_ID = "file-id";
     /**
      * START_TIME and END_TIME are the bare pair, and the more specific COLLECTION_, CYCLE_,
      * SAMPLING_ and TIME_SLICE_ times below are separate strings, not derived from these.
      */
     public final static String START_TIME = "start-time";
     public final static String END_TIME = "end-time"; 
     public final static String FIRST_TIME_SLICE = "first-time-slice";
     public final static String LAST_TIME_SLICE = "last-time-slice";
     public final static String SIZE = "size";
     public final static String STATUS = "status";                                   
     public final static String COLLECTION_NAME = "collection-name";
     public final static String SCHEDULED =  "scheduled";
     public final static String CYCLIC =  "cyclic";
     public final static String HAS_DATA = "has-data";
     public final static String COLLECTION_DURATION = "collection-duration";
     public final static String TIME_LEFT = "time-left";             

     /**
      * Collection and cycle times come in parallel triples that differ only in their first word:
      * "collection-start-time" and "cycle-start-time" are distinct keys.
      */
     public static final String COLLECTION_STATUS = "collection-status";
     public static final String COLLECTION_START_TIME = "collection-start-time";
     public static final String COLLECTION_END_TIME = "collection-end-time";
     public static final String CYCLE_SIZE = "cycle-size";
     public static final String CYCLE_START_TIME = "cycle-start-time";
     public static final String CYCLE_END_TIME = "cycle-end-time";

     /**
      * The value continues on the next line. Each COLLECTION_ORIG_ value is the matching
      * COLLECTION_ value with "orig-" inserted after "collection-", for example
      * "collection-start-time" becomes "collection-orig-start-time", and "collection-duration"
      * becomes "collection-orig-duration".
      */
     public static final String COLLECTION_ORIG_START_TIME = 
          "collection-orig-start-time";
     public static final String COLLECTION_ORIG_END_TIME = "collection-orig-end-time";
     public static final String COLLECTION_ORIG_DURATION = "collection-orig-duration";  
     public final static String LOGICAL_OPERATOR = "logical-operator";
     /**
      * Six filter dimensions each get an include and an exclude tag. Each value equals INCLUDE or
      * EXCLUDE, then "-", then the bare name declared later: INCLUDE + "-" + PROGRAM gives
      * "include-program", and EXCLUDE + "-" + OSUSER gives "exclude-osuser". This holds for all
      * twelve tags.
      */
     public final static String INCLUDE_PROGRAM = "include-program";
     public final static String EXCLUDE_PROGRAM = "exclude-program";      
     public final static String INCLUDE_ORAUSER = "include-orauser";
     public final static String EXCLUDE_ORAUSER = "exclude-orauser";
     public final static String INCLUDE_OSUSER = "include-osuser";
     public final static String EXCLUDE_OSUSER = "exclude-osuser";
     public final static String INCLUDE_MACHINE = "include-machine";
     public final static String EXCLUDE_MACHINE = "exclude-machine";
     public final static String INCLUDE_MODULE = "include-module";
     public final static String EXCLUDE_MODULE = "exclude-module";
     public final static String INCLUDE_ACTION = "include-action";
     public final static String EXCLUDE_ACTION = "exclude-action"; 
     public final static String COLLECTION = "collection";
     public final static String COMMAND = "command";
     public final static String PARAMETERS = "parameters";
     public final static String SCHEDULE = "schedule";
     public final static String REPEAT = "repeat";
     public final static String ENTITIES = "entities";
     public final static String FREE_FS_SPACE = "free-fs-space";

     /**
      * The bare "operator" is a different key from LOGICAL_OPERATOR's "logical-operator", and
      * INCLUDE and EXCLUDE are the prefixes of the twelve filter tags above.
      */
     public static final String OPERATOR = "operator";
     public static final String INCLUDE = "include";
     public static final String EXCLUDE = "exclude";

     /**
      * Each of these four values is a verb, then "-", then the value of COLLECTION: "stop" + "-" +
      * "collection" gives "stop-collection".
      */
     public static final String CREATE_COLLECTION = "create-collection";
     public static final String DELETE_COLLECTION = "delete-collection";
     public static final String STOP_COLLECTION = "stop-collection";
     public static final String UPDATE_COLLECTION = "update-collection";

     /**
      * PROGRAM, ORAUSER, OSUSER, ACTION, MODULE and MACHINE are the bare names that appear after
      * "include-" and "exclude-" in the filter tags above. WORKTYPE has no hyphen between its
      * words.
      */
     public static final String STMT_NAME = "stmt-name";
     public static final String PROGRAM = "program";
     public static final String ORAUSER = "orauser"; 
     public static final String OSUSER = "osuser";
     public static final String ACTION = "action";
     public static final String MODULE = "module";
     public static final String MACHINE = "machine";
     public static final String WORKTYPE = "worktype";
     public static final String PROCESS_MODE  = "process-mode";

     /**
      * These five lower-case words name time granularities side by side, and they are matched as
      * exact text.
      */
     public static final String SLICE = "slice";
     public static final String HOUR = "hour";
     public static final String DAY = "day";
     public static final String WEEK = "week";
     public static final String MONTH = "month"; 

     public static final String TIME_SLICE = "time-slice";
     public static final String SESSION_ID = "session-id";
     public static final String FULL_FILE_NAME = "full-file-name";
     /**
      * The field name and its value differ in one letter, so searching by value finds
      * "unique-name" and searching by name finds UNIQUE_MAME.
      */
     public final static String UNIQUE_MAME = "unique-name";
     public final static String PW_UNIT_ID = "pw-unit-id";
     public final static String PW_DEVICE_ID = "pw-device-id";
     /**
      * The three file-system tags share the "fs-" prefix, and FS_MOUNT_POINT further down uses it
      * as well.
      */
     public final static String FS_NAME = "fs-name";
     public final static String FS_TYPE = "fs-type";
     public final static String FS_SIZE = "fs-size";

     //history wait counters    
     public static final String TOTAL_COUNT_STATE = "total-count-state";
     public static final String IN_ORACLE_TIME = "in-oracle-time";
     public static final String REQUEST_WAIT_TIME = "request-wait-time";
     public static final String ORACLE_ORACLE_COMM_WAIT_TIME = 
          "oracle-oracle-comm-wait-time";
     public static final String ORACLE_CLIENT_COMM_WAIT_TIME = 
          "oracle-client-comm-wait-time";
     public static final String MULTI_THREADED_SRVR_WAIT_TIME = 
          "multi-threaded-srvr-wait-time";
     public static final String MISCELLANEOUS_TIME = "miscellaneous-time";
     public static final String USING_CPU_TIME = "using-cpu-time";
     public static final String CPU_WAIT_TIME = "cpu-wait-time";
     public static final String IO_WAIT_TIME = "io-wait-time";
     public static final String MEMORY_WAIT_TIME = "memory-wait-time";
     public static final String OTHER_HOST_WAIT_TIME = "other-host-wait-time";
     public static final String TABLE_LOCK_WAIT_TIME = "table-lock-wait-time";
     public static final String ROW_LOCK_WAIT_TIME = "row-lock-wait-time";
     public static final String SHARED_POOL_WAIT_TIME = "shared-pool-wait-time";
     public static final String BUFFER_WAIT_TIME = "buffer-wait-time";
     public static final String ROLLBACK_SEGMENT_WAIT_TIME = 
          "rollback-segment-wait-time";
     /**
      * The value orders its words as "redo-log-buffer", while the field name reads
      * REDO_BUFFER_LOG, so the two cannot be derived from each other.
      */
     public static final String REDO_BUFFER_LOG_WAIT_TIME = "redo-log-buffer-wait-time";
     public static final String LOG_SWITCH_AND_CLEAR_WAIT_TIME = 
         "log-switch-and-clear-wait-time";
     public static final String OTHER_LOCK_WAIT_TIME = "other-lock-wait-time";
     public static final String BACKGROUND_PROCESS_WAIT_TIME = 
          "background-process-wait-time";
     public static final String PARALLEL_QUERY_SYNC_WAIT_TIME = 
          "parallel-query-sync-wait-time";
     /**
      * The name spells SERVER, but the value uses "srvr", like MULTI_THREADED_SRVR_WAIT_TIME
      * above.
      */
     public static final String PARALLEL_QUERY_SERVER_WAIT_TIME = 
          "parallel-query-srvr-wait-time";
     public static final String OTHER_WAIT_TIME = "other-wait-time";
     public static final String RESOURCE_MGR_WAIT_TIME = "resource-mgr-wait-time";
     public static final String RAC_OPS_WAIT_TIME = "rac-ops-wait-time";
     public static final String APPLICATION_LOCKS_WAIT_TIME = 
          "application-locks-wait-time";
     public static final String COMMIT_AND_CHECKPNT_WAIT_TIME = 
          "commit-and-checkpnt-wait-time"; 
       public static final String COMMUNICATION_WAIT_TIME = "communication-wait-time";
     public static final String INTERNAL_LOCK_WAIT_TIME = "internal-lock-wait-time";
     public static final String ORACLE_SERVER_WAIT_TIME = "oracle-server-wait-time";                     
     public static final String OS_WAIT_TIME = "os-wait-time";
     public static final String RAC_OPS_OTHER_WAIT_TIME = "rac-ops-other-wait-time";
     /**
      * Although the field name contains WAIT, the value ends with "-stat", like every value from
      * CONSISTENT_GETS_STAT through PHYSICAL_READS_STAT below.
      */
     public static final String OTHER_INTERNAL_LOCK_WAIT_STAT = 
          "other-internal-lock-wait-stat";
     public static final String CONSISTENT_GETS_STAT = "consistent-gets-stat";
     public static final String DB_BLOCK_GETS_STAT = "db-block-gets-stat";
     public static final String EXECUTE_COUNT_STAT = "execute-count-stat";
     public static final String PARSE_COUNT_TOTAL_STAT = "parse-count-total-stat";
     public static final String PARSE_COUNT_HARD_STAT = "parse-count-hard-stat";
     public static final String PARSE_TIME_CPU_STAT = "parse-time-cpu-stat";
     public static final String RECURSIVE_CALLS_STAT = "recursive-calls-stat";
     public static final String SORT_MEMORY_STAT = "sort-memory-stat";
     public static final String SORT_DISK_STAT = "sort-disk-stat";     
     public static final String TABLE_SCAN_LONG_STAT = "table-scan-long-stat";
     public static final String USER_CALLS_STAT = "user-calls-stat";
     public static final String PHYSICAL_READS_STAT = "physical-reads-stat";     
     public static final String BIT_VECTOR =  "bit-vector";
                          
     /**
      * "coord-session-id" is a separate key from "coordinator-sid" and "pqs-coord-sid" declared
      * earlier.
      */
     public static final String COORD_SESSION_ID = "coord-session-id"; 
     public static final String SERIAL_NUMBER = "serial-number";    
     /**
      * Sampling, first-sample and time-slice start and end times are each distinct keys, and none
      * is built from START_TIME or END_TIME.
      */
     public static final String SAMPLING_START_TIME = "sampling-start-time";
     public static final String FIRST_SAMPLE_TIME = "first-sample-time";
     public static final String TIME_SLICE_START_TIME = "time-slice-start-time";
     public static final String TIME_SLICE_END_TIME = "time-slice-end-time";
     public static final String SAMPLING_TIME = "sampling-time";
     public static final String CONNECT_TIME = "connect-time";             
     public static final String PROCESS_TYPE = "process-type";
     public static final String ORA_PID = "ora-pid";
     public static final String CLIENT_PID = "client-pid";
     public static final String TERMINAL = "terminal";
     public static final String PARSE_ORAUSER = "parse-orauser";
     public static final String SESSION_COUNT = "session-count";
     public static final String STATE = "state";
     public static final String EVENT = "event";

    //history file content     
    public static final String SYMM_DEV_NAME =  "symm-dev-name";
    public static final String CACHE_SIZE =  "cache-size";
    public static final String CONFIG =  "config";
    public static final String DEV_NR = "dev-nr";
    /**
     * The value continues on the next line. DEV_PEND_WRITE_TRSHOLD and DIR_PEND_WRITE_TRSHOLD are
     * "dev-" and "dir-" put in front of PEND_WRITE_TRSHOLD's value, and all three use the spelling
     * "trshold" in both name and value.
     */
    public static final String DEV_PEND_WRITE_TRSHOLD =  
          "dev-pend-write-trshold";      
    public static final String DIR_INTFACE = "dir-intface";
    public static final String DIR_PEND_WRITE_TRSHOLD =  
          "dir-pend-write-trshold";
    public static final String DIR_TYPE =  "dir-type";
    public static final String DISK_NR =  "disk-nr";
    public static final String DSK_SCSI_ID = "dsk-scsi-id"; 
    public static final String EMC_STORAGE_TYPE =  "emc-storage-type";
    public static final String ABS_PATH_NAME =  "abs-path-name";
    public static final String FILE_TYPE =  "file-type";
    public static final String LV_MANAGER =  "lv-manager";
    public static final String FILE_SIZE =  "file-size";
    public static final String NUM_OF_EXTENTS =  "num-of-extents";
    public static final String FS_MOUNT_POINT =  "fs-mount-point";
    public static final String VG_NAME =  "vg-name";
    public static final String LV_NAME =  "lv-name";
    public static final String LV_SIZE =  "lv-size";
    public static final String LV_CFG =  "lv-cfg";
    public static final String COLS_NR =  "cols-nr";
    public static final String GRP_NAME =  "grp-name";
    public static final String HYPER_NR =  "hyper-nr";
    public static final String IO_RATE =  "io-rate";
    public static final String LOG_NAME =  "log-name";
    public static final String STRIPE_SIZE =  "stripe-size";
    public static final String DEV_SIZE =  "dev-size";
    /**
     * The read and write counters appear in matching forms, such as "num-read-hits" and
     * "num-write-hits", each a separate key.
     */
    public static final String MBS_READ =  "mbs-read";
    public static final String MBS_WRITE =  "mbs-write";
    public static final String NUM_CACHE_HITS =  "num-cache-hits";
    public static final String NUM_DEFR_WRITE =  "num-defr-write";
    public static final String NUM_OF_PORTS =  "num-of-ports";
    public static final String NUM_READ_HITS =  "num-read-hits";
    public static final String NUM_READ_WRITE_HITS =  "num-read-write-hits";
    public static final String NUM_READ_REQ =  "num-read-req";
    public static final String NUM_READ_WRITE_REQ =  "num-read-write-req";
    public static final String NUM_SEQ_READ =  "num-seq-read";
    public static final String NUM_WRITE_HITS =  "num-write-hits";
    public static final String NUM_WRITE_REQ =  "num-write-req";
    public static final String NUM_READ_MISSES =  "num-read-misses";
    public static final String NUM_FP_TRACKS =  "num-fp-tracks";
    public static final String NUM_FP_TRACKS_USED =  "num-fp-tracks-used";
    public static final String PEND_WRITE_TRSHOLD =  "pend-write-trshold";
    public static final String PHYS_DEV_NAME =  "phys-dev-name";
    public static final String PHYS_DEV_NR =  "phys-dev-nr";
    public static final String PHYS_NAME =  "phys-name";
    public static final String PORT_NR =  "port-nr";
    public static final String DEV_RAID_GRP =  "dev-raid-grp";
    public static final String RAID_GRP =  "raid-grp";
    public static final String READ_CACHE_RATIO =  "read-cache-ratio";
    public static final String REMOTE_DIR =  "remote-dir";
    public static final String REMOTE_SYM_ID =  "remote-sym-id";
    public static final String SAMPLES_PER_SECOND =  "samples-per-second";
    public static final String SCSI_LU_NR =  "scsi-lu-nr";
    public static final String PORT_UNIQUE_ID =  "port-unique-id";
    public static final String SCSI_TRGT_ID =  "scsi-trgt-id";
    public static final String SCSI_WIDTH =  "scsi-width";
    public static final String SEQ_READ_PCNT =  "seq-read-pcnt";
    /**
     * SYMM_DIR is a prefix of SYMM_DIR_NAME and the other "symm-dir-" values, so
     * "symm-dir-name".startsWith(SYMM_DIR) is true; an exact comparison is needed to tell them
     * apart.
     */
    public static final String SYMM_DIR =  "symm-dir";
    public static final String SYMM_HYPER_DIR_NAME =  "symm-hyper-dir-name";
    public static final String SYMM_PORT_DIR_NAME =  "symm-port-dir-name";
    public static final String SYMM_PORT_UNIT_NAME =  "symm-port-unit-name";
    public static final String SYMM_DIR_NAME =  "symm-dir-name";
    public static final String SYMM_SA_DIR_NAME =  "symm-sa-dir-name";
    public static final String SYMM_DA_DIR_NAME =  "symm-da-dir-name";
    public static final String SYMM_RA_DIR_NAME =  "symm-ra-dir-name";
    public static final String SYMM_ID =  "symm-id";
    public static final String SYMM_MCODE =  "symm-mcode";
    public static final String SYMM_MODEL =  "symm-model";
    public static final String THROUGHPUT =  "throughput";
    public static final String UNIQUE_DEV_NAME =  "unique-dev-name";
    /**
     * The name and value both use the abbreviated form "usful-prfch"; a spelled-out form would not
     * match.
     */
    public static final String USFUL_PRFCH_RATIO = "usful-prfch-ratio";
    public static final String VOL_NUM =  "vol-num";
    public static final String WRITE_CACHE_RATIO =  "write-cache-ratio";
    /**
     * These two unit-name tags follow the "symm-...-unit-name" pattern of SYMM_PORT_UNIT_NAME
     * above.
     */
    public final static String SYMM_DEV_UNIT_NAME = "symm-dev-unit-name";
    public final static String SYMM_DIR_UNIT_NAME = "symm-dir-unit-name";
    
    // HDS hgas
    public final static String ARRAY_ID = "array-id";
    /**
     * Each id tag in this group ends with "-id", except PA_URL, which ends with "-url".
     */
    public final static String LUN_ID = "lun-id";
    public final static String LDEV_ID = "ldev-id";
    public final static String CHP_PORT_ID = "chp-port-id";
    public final static String ACP_PAIR_ID = "acp-pair-id";
    public final static String PA_URL = "pa-url";
    
    //For ESS hgas
    public final static String ESS_LUN_SN = "ess-lun-sn";
    public final static String ESS_VPATH_NAME = "ess-vpath-name";
    public final static String ESS_DISK_LOCATION = "ess-disk-location";
    public final static String ESS_DISK_TYPE = "ess-disk-type";
    public final static String ESS_LSS = "ess-lss";
    public final static String ESS_VOLUME = "ess-volume";
    public final static String ESS_RAID_RANK = "ess-raid-rank";
    public final static String ESS_CA = "ess-ca";
    public final static String ESS_SHARED = "ess-shared";
    public final static String ESS_CONNECTION = "ess-connection";
    public final static String ESS_DISK_SIZE = "ess-disk-size";
     
    //queries summury counters statistics
    public static final String NUMBER_OF_SAMPLES = "number-of-samples";
    public static final String DURATION = "duration";
    public static final String AVERAGE_DURATION = "average-duration";  
    public static final String NUMBER_OF_SESSIONS = "number-of-sessions";  
    public static final String NUMBER_OF_MODULE_EXECUTIONS = "number-of-module-executions";  
    public static final String NUMBER_OF_ACTION_EXECUTIONS = "number-of-action-executions";  
    public static final String TOTAL_OPEN_FETCHES = "total-open-fetches";  
    
    /**
     * SHV's value is a prefix of none of the others here, while "collapsed-shv", "parent-shv" and
     * "ora-shv" each add a word in front; an exact equals is needed to tell them apart.
     */
    public static final String SHV = "shv";  
    public static final String COLLAPSED_SHV = "collapsed-shv";      
    public static final String PARENT_SHV = "parent-shv";     
    public static final String PARENT_STMT_NAME = "parent-stmt-name";      
    public static final String ORA_SHV = "ora-shv";      
    public static final String STMT_TEXT = "stmt-text";      
    public static final String STMT_TEXT_LEN = "stmt-text-len";   
    /**
     * The field names carry STMT_, but the two values are "min-par-degree" and "max-par-degree"
     * with no "stmt-" prefix.
     */
    public static final String STMT_MIN_PAR_DEGREE = "min-par-degree";   
    public static final String STMT_MAX_PAR_DEGREE = "max-par-degree";   
    public static final String STMT_PARSING_USER = "stmt-parsing-user"; 
    public static final String ORA_PROC_TYPE = "ora-proc-type";       
    public static final String NUM_OF_PARALLEL_SERVERS = "num-of-parallel-servers";  
    
    //locking (V$lock) information
    public static final String LOCK_STATUS = "lock-status"; 
    public static final String LOCK_MODE = "lock-mode"; 
    public static final String LOCK_TYPE = "lock-type";   
    public static final String LOCK_OBJECT_ID = "lock-object-id";                                       
    public static final String LOCK_OBJECT_ID_EXT = "lock-object-id-ext";    
    public static final String LOCK_OBJECT_NAME = "lock-object-name";
    
    //hv statements dir file & hutilities tags 
    public static final String WRAP_SESSION =  "wrap-session";
    public static final String BASE =  "base";
    
    //Inspect server mdd generatrion related tags & attributes   
    public static final String INSPECT_ROW_ID = "inspect-row-id";  
    public static final String FROM_TIME = "from-time";  
    public static final String TO_TIME = "to-time";  
    /**
     * These values are the lower-case SQL sort keywords; SQL itself reads them in any case, but a
     * Java equals against them is case-sensitive.
     */
    public static final String SORT_ASCENDING = "asc";
    public static final String SORT_DESCENDING = "desc";
    public static final String SUMMARY_LEVEL = "summary-level";
    public static final String MODIFIER = "modifier";
    public static final String PV = "PV";
    public static final String GROUP = "group";
    public static final String REGULAR = "regular";
    public static final String OUTPUT_FILE_NAME = "output-file-name";
    /**
     * These two values use an underscore, unlike GROUP and most other tags, so "group-name" would
     * not compare equal to GROUP_NAME.
     */
    public static final String GROUP_NAME =  "group_name";
    public static final String GROUP_ID =  "group_id";
    public static final String PW_LOCAL_TIME = "pw-local-time";
    /**
     * The value equals Boolean.toString(true), and Boolean.parseBoolean(TRUE) returns true;
     * parseBoolean ignores case, but equals against this constant does not.
     */
    public final static String TRUE = "true";
    
    public static final String HELPER = "helper";
    public static final String DEBUG = "debug";
    public static final String LOG_LEVEL = "log-level";
    public static final String IS_OVERRIDES = "is-overrides";
    /**
     * The field name is spelled AGNET, while its value is "symmetrix-agent", which is SYMMETRIX's
     * value plus "-agent".
     */
    public static final String SYMMETRIX_AGNET = "symmetrix-agent";  
    
    //harvester plugins tags   
    public static final String SYMMETRIX = "symmetrix";
    public static final String VXPOINT = "vxpoint";
    public static final String CROSSPOINT = "crosspoint";
    public static final String HDS = "hds";
    public static final String ESS = "ess";
    public static final String PSS_INT_TRACE = "pss-int-trace";
    public static final String SMARTUNE = "smartune"; 
    public static final String INTERPOINT_SAP = "interpoint-sap"; 
    public static final String INTERPOINT_J2EE = "interpoint-j2ee"; 
    public static final String INTERPOINT_OA = "interpoint-oa"; 
    
    //inspect insight properties file tags & attributes
    public static final String INSIGHT_ORACLE_SAVVY =   "insight-oracle-savvy";
    public static final String INSIGHT_OA_SAVVY =   "insight-oa-savvy";
    public static final String INSIGHT_TAC =   "insight-tac";    
    public static final String INSIGHT_SMARTUNE = "insight-smartune";
    public static final String ALERTS =  "alerts";
    
    //harvester properties file tags & attributes
    public static final String USE_ENCRUPTED_FILES =  "use-encrypted-files";
    public static final String USE_QUERIES_INDEX = "use-queries-index";
    public static final String FULL_DATA_CHECKS =  "full-data-checks";
    public static final String INTERPOINT_SIEBEL = "interpoint-siebel"; 
    public static final String PSS_TEMP_DIR = "pss-temp-dir";
    public static final String I3FP = "i3fp";
    public final static String LOCAL_MACHINE = "local-machine";
    public final static String ADDRESS = "address";
    
    //portfolio view queries replaced variables
    public final static String NOT = "not";
    public final static String SUM = "sum";
    public final static String COUNT = "count";

    public final static String STATEMENT_SERVER_PARMS = "statement-server-parms";
    /**
     * "run-stop-after" and "run-is-stop-after" differ only by the inserted "is-" and are separate
     * keys.
     */
    public final static String RUN_STOP_AFTER = "run-stop-after";
    public final static String RUN_IS_STOP_AFTER = "run-is-stop-after";
    public final static String GENERATED = "generated";
    public final static String CONSTANT = "constant";
    public final static String GROUPING = "grouping";
    
    // SLA tags
    public final static String SLA_FILTER_VALUE = "sla-filter-value";
    public final static String SLA_FILTER_COUNTER = "sla-filter-counter";
    public final static String SLA_FILTER_CRITERIA = "sla-filter-criteria";    
    public final static String SLA_RED_VALUE = "sla-red-value";
    public final static String SLA_YELLOW_VALUE = "sla-yellow-value";
    public final static String SLA_GREEN_VALUE = "sla-green-value";
    public final static String FILE_PREFIX = "file-prefix";
    public final static String DELETE_INSTANCE = "delete-instance";
	
    /**
     * This group mixes upper-case values with the lower-case SLA_CODE and SLA_ROW, and a
     * case-sensitive equals treats "code" and "CODE" as different.
     */
    public final static String SLA_DEFINITION = "DEFINITION";
    public final static String SLA_RED = "RED";
    public final static String SLA_YELLOW = "YELLOW";
    public final static String SLA_SOURCE = "SOURCE";
    public final static String SLA_TYPE = "TYPE";
    public final static String SLA_CODE = "code";
    public final static String SLA_ROW = "row";
    
    //SetupSlaEventsTool application tags
    public final static String INSTANCE_NAME_TAG = "INSTANCE_NAME";
    public final static String SERVER_NAME_TAG = "SERVER_NAME";
    public final static String INSTANCE_ID_TAG = "INSTANCE_ID";
    public final static String ENV_NAME_TAG = "ENV_NAME";
    public final static String APP_NAME_TAG = "APP_NAME";
    // For sending the data to TAC
    public final static String ENV_CORRELATION_TAG = "ENV_CORRELATION";   
    public final static String TAC_ORDER_TAG = "TAC_ORDER";   
    public final static String TAC_TYPE_TAG = "TAC_TYPE";
    
    /**
     * FILE_NAMES is FILE_NAME's value plus "s", so "file-names".startsWith(FILE_NAME) is true;
     * only an exact comparison separates the two.
     */
    public final static String FILE_NAMES = "file-names";
    public final static String FILE_NAME = "file-name";
    public final static String PW_FORMAT = "pw-format";
 
    public final static String ERROR_DATA = "error-data";
    
    public final static String INSTANCE_ID = "instance-id";
    public final static String APP_TIER_NAME = "app-tier-name";

    /**
     * Each alerts value is ALERTS's value, then "-", then the alert kind: "alerts" + "-" +
     * "long-io" gives "alerts-long-io". This holds for all five.
     */
    public final static String ALERTS_TOP_ACTIVITY = "alerts-top-activity";
    public final static String ALERTS_FREQ_ACTIVITY = "alerts-freq-activity";
    public final static String ALERTS_TOP_ACTIVATOR = "alerts-top-activator";
    public final static String ALERTS_FREQ_ACTIVATOR = "alerts-freq-activator";
    public final static String ALERTS_LONG_IO = "alerts-long-io";
    
    public final static String MACHINE_NAME = "machine-name";

    public final static String INSTANCE_NAME = "instance-name";
    
    /**
     * HARVESTER and PROPERTIES are single words, while the path, post and limit settings after
     * them are hyphenated.
     */
    public final static String HARVESTER = "harvester";
    public final static String PROPERTIES = "properties";
    public final static String SOURCE_PATH = "source-path";
    public final static String DESTINATION_PATH = "destination-path";
    public final static String DATA_POST = "data-post";
    public final static String STAMP_POST = "stamp-post";
    public final static String MAX_FILES = "max-files";
    public final static String SERVER_PORT = "server-port";
    public final static String HASH_VALUE = "hash-value";
   
    /**
     * The value is mixed-case like PV_API's, and String.equals compares it exactly.
     */
    public final static String HSVAPI = "HSVapi";
    public final static String TEXT = "text";
    public final static String COMMIT = "commit";
    public static final String NAME_TYPE = "name-type";
    public static final String INSTALLATION_TYPE = "installation-type";
    public static final String INSTANCE_SERVER = "instance-server";
    public static final String METRIC_ID = "metric-id";
    /**
     * This value is "shared", which does not echo the field name, and COLLECTOR_VARS's "collector"
     * is a prefix of "collector-io" and "collector-agent", so a startsWith test on it would match
     * those as well.
     */
    public static final String COMMON_VARS = "shared";
    public static final String TUNER_VARS = "tuner";
    public static final String COLLECTOR_VARS = "collector";
    /**
     * The value is the shortened "var", not "variable", and is distinct from VARIANT's "variant"
     * declared earlier, although "variant".startsWith("var") is true.
     */
    public static final String VARIABLE = "var";
    public static final String RENAME = "rename";
}
