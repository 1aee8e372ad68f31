package com.sydalia.oracle.shared;

import com.sydalia.shared.util.communication.CommunicationConsts;

import java.util.Locale;
import java.util.TimeZone;

/** contains constants definitions, used in multiple classes. */
public final class InspectConstants
{

    /** used for PSE product. */
    public static final String ORACLE_LISTENER_PRODUCT = "oracle.listener";
    /**
     * Logger or product names used as keys elsewhere; changing a value changes which configuration
     * it refers to.
     */
    public static final String ORACLE_FOCAL_LOG = "oracle.focal";
    public static final String ORACLE_HDS_PRODUCT = "oracle.hds";
    public static final String ORACLE_REGISTRY_PRODUCT = "oracle.registry";
    
    /** fundamental constants. */
    public static final int  MAX_SQL_TEXT_LEN = 65536;
    /**
     *  PssMonitorPO.
     *  SQL text truncated to 1000 characters when retrieved from
     * Database. Also StringBuffer in the XMLPersistentObject is
     * set to 1000.
     */
    public static final int MAX_STRING_BUFFER_LEN = 1000;      
    /**
     * Multiply seconds by this value to get milliseconds, for example 5 seconds gives 5000.
     */
    public static final long MSEC_IN_SEC = 1000;

    /**
     * Defined in PssDBResultEvent for marking SQL text status.
     */
    public static final int DR_SQL_TEXT_READ_LATER = 0x00000101;
    /**
     * These status values are matched by value, so each must stay distinct from the others.
     */
    public static final int DR_SQL_TEXT_READ_MARKER = 0x00000202;
    /**
     * Negative, so it can never equal either of the positive status values above.
     */
    public static final int DR_SQL_TEXT_FIRST_TIME = -1;

    /** lengths of various string values in SGA and SHV tables. */
    public static final int PROFILE_LEN           = 320;
    /**
     * Column widths in characters; values longer than these are expected to be truncated before
     * storage.
     */
    public static final int OSUSER_LEN            = 15;
    public static final int MACHINE_LEN           = 64;
    public static final int PROCESS_LEN           = 9; 
    public static final int ORA_USER_LEN          = 30;
    public static final int MODULE_LEN            = 48; 
    public static final int ACTION_LEN            = 32; 
    public static final int TERMINAL_LEN          = 16;
    /**
     * SGA and SHV widths are separate constants, so one can change without the other.
     */
    public static final int ORA_PROGRAM_LEN       = 64;  /* length in SGA */
    public static final int PROGRAM_LEN           = 64;  /* length in SHV */
    public static final int TRACE_LIST_LEN        = 64;
    public static final int STMT_NAME_LEN         = 50;
    public static final int ORA_EVENT_NAME_LEN    = 80;
    public static final int BIT_VECTOR_LEN        = 113;
    
    /** Observe ID, Symmetrix and File Systems */
    public final static int SYMM_UNIT_COUNTERS      = 1;
    public final static int SYMM_DIR_COUNTERS       = 2;
    public final static int SYMM_DEV_COUNTERS     =   3;
    public final static int SYMM_HYPER_COUNTERS     = 4;
    public final static int SYMM_PORT_COUNTERS      = 5;
    public final static int SYMM_RAID_GRP_COUNTERS  = 6;
    /**
     * The number of 512-byte blocks in one megabyte: 1048576 / 512 = 2048.
     */
    public final static int BLKS2MB                 = (1024 * 1024) / 512;
    /**
     * Director type codes start at 3; they are compared by value, so keep them distinct.
     */
    public final static int DIR_TYPE_SA            = 3;
    public final static int DIR_TYPE_DA            = 4;  
    public final static int DIR_TYPE_RA            = 5;
    public final static String DIR_TYPE_FRONT_END  = "Front-End";
    public final static String DIR_TYPE_BACK_END   = "Back-End";
    public final static String DIR_TYPE_REMOTE     = "Remote";
    /**
     * The SID name used for Symmetrix data.
     */
    public final static String symmetrixSid = "symmetrx";
    

    /** lengths of various string values in SGA and SHV tables. */
    public static final int FILE_NAME_LEN         = 128;
    public static final int FILE_ABS_PATHNAME_LEN = 128;
    public static final int FILE_OS_FILE_TYPE_LEN = 50;
    public static final int FILE_LV_MANAGER_LEN   = 50;
    public static final int FILE_FS_MOUNT_POINT_LEN = 128;
    public static final int FILE_VG_NAME_LEN        = 128;
    public static final int FILE_LV_NAME_LEN        = 128;
    public static final int FILE_LV_CONFIG_LEN      = 30;
    public static final int FILE_FS_NAME_LEN        = 128;
    public static final int FILE_FS_TYPE_LEN        = 16;

    /**
     * Symmetrix column widths in characters.
     */
    public static final int SYMM_UNIT_LEN           = 13;
    public static final int SYMM_DEV_LEN            = 5;
    public static final int SYMM_DIR_LEN            = 8;
    public static final int SYMM_DIR_TYPE_LEN       = 20;
    public static final int SYMM_DIR_STATUS_LEN     = 8;
    public static final int SYMM_DEV_STATUS_LEN     = 15;
    public static final int SYMM_DEV_CONFIG_LEN     = 20;
    public static final int SYMM_DEV_GROUP_NAME_LEN = 20;
    public static final int SYMM_DEV_LOGICAL_NAME_LEN = 20;
    public static final int SYMM_UNIT_MODEL_LEN     = 13;
    public static final int SYMM_UNIT_MCODE_LEN     = 13;
    public static final int SYMM_RAID_GROUP_LEN     = 12;
    public static final int SYMM_DA_INTERFACE_LEN   = 2;
    public static final int SYMM_SCSI_WIDTH_LEN     = 7;


    /**
     * XP array column widths in characters.
     */
    public static final int XP_ARRAY_ID_LEN = 5;
    public static final int XP_CU_LEN               = 3;
    public static final int XP_LDEV_ID_LEN          = 4;
    public static final int XP_RAID_GROUP_LEN       = 5;
    public static final int XP_CHP_ID_LEN           = 4;
    public static final int XP_ACP_PAIR_ID_LEN      = 3;
    public static final int XP_PA_URL_LEN           = 100;

    public static final int PHYSICAL_DEVICE_LEN = 64;

    /**
     * ESS column widths in characters.
     */
    public static final int ESS_LUN_SN_LEN = 8;
    public static final int ESS_DISK_LOCATION_LEN = 15;
    public static final int ESS_DISK_TYPE_LEN = 20;
    public static final int ESS_LSS_LEN             = 5;
    public static final int ESS_VOLUME_LEN          = 3;
    public static final int ESS_RAID_RANK_LEN       = 4;
    public static final int ESS_CA_LEN              = 3;
    public static final int ESS_SHARED_LEN          = 3;
    public static final int ESS_CONNECTION_LEN      = 12;


    /** device unique ID len in SHV product.   
        INSERT INTO VST_DEVICE
             (DEV_UNIQUE, DEV_NAME, DEV_TYPE, DEV_INFO, VALUE, CAPACITY) */
    public static final int DEV_UNIQUE_LEN =
    java.lang.Math.max(19,
                       10);

    /** collection name and the logical operator used between two
        NOT ALL_OF_PRED conditions in alert definitions */
    public static final int COLLECTION_NAME_LEN   = 80;
    public static final int LOGICAL_OPERATOR_LEN  = 3;

    /** Collection cycle size - day, week or month
        ---------------------------------------------------------- */
    public static final int COLLECTION_CYCLE_SIZE_LEN  = 10;
    /**
     * Cycle sizes are coded 0xCA to 0xCD, which is 202 to 205, and follow each other in day, week
     * and month order.
     */
    public static final int COLLECTION_CYCLE_SIZE_NONE  = 0xCA;
    public static final int COLLECTION_CYCLE_SIZE_DAY   = 0xCB;
    public static final int COLLECTION_CYCLE_SIZE_WEEK  = 0xCC;
    public static final int COLLECTION_CYCLE_SIZE_MONTH = 0xCD;


    /** -------------------------------------------------------------------
     *  SQLs Wait States
     */
    public static final int NOF_STATES            = 24;
    /**
     * The state indices run from 0 to NOF_STATES - 1, that is 0 to 23, and can be used to index
     * arrays of that length.
     */
    public static final int KRNL_USING_CPU        = 0;
    public static final int KRNL_WAIT_CPU         = 1;
    public static final int KRNL_WAIT_IO          = 2;
    public static final int KRNL_WAIT_MEM         = 3;
    public static final int KRNL_OTHER            = 4;
    public static final int SQL_WAIT_TAB_LOCK     = 5;
    public static final int SQL_WAIT_ROW_LOCK     = 6;
    public static final int SQL_WAIT_SHARE        = 7;
    public static final int SQL_WAIT_BUFF         = 8;
    public static final int SQL_WAIT_UNDO_SEG     = 9;
    public static final int SQL_WAIT_LOG          = 10;
    public static final int SQL_WAIT_LOG_SWITCH   = 11;
    public static final int SQL_WAIT_OTHER_LOCK   = 12;
    public static final int SQL_WAIT_BG           = 13;
    public static final int SQL_WAIT_INCOMP_PQ    = 14;
    public static final int SQL_WAIT_PQ_SERVER    = 15;
    public static final int SQL_WAIT_OTHER        = 16;
    public static final int SQL_WAIT_CLIENT       = 17;
    public static final int SQL_WAIT_ORA_ORA_COMM = 18;
    public static final int SQL_WAIT_SHARED_SERVER= 19;
    public static final int SQL_WAIT_PQ_DEQUE     = 20;
    public static final int SQL_WAIT_ORA_CLIENT_COMM = 21;
    public static final int SQL_WAIT_RAC_OPS      = 22;
    public static final int SQL_WAIT_RESOURCE_MGR = 23;
    /**
     * Filler values lie at or above NOF_STATES, so arrays sized by NOF_STATES have no slot for
     * them.
     */
    public static final int FILLER_3              = 24;
    public static final int FILLER_4              = 25;
    public static final int FILLER_5              = 26;
    /** Aliases of other wait states */
    public static final int SQL_WAIT_ENQUE        = SQL_WAIT_OTHER_LOCK;
    public static final int SQL_WAIT_DBLINK       = SQL_WAIT_ORA_ORA_COMM; 

    /**
     * Group indices run from 0 to NOF_GROUP_STATES - 1, that is 0 to 6.
     */
    public static final int NOF_GROUP_STATES        = 7;
    public static final int GROUP_APPL_LOCK_WAIT    = 0;
    public static final int GROUP_CMT_AND_CHKPNT_WAIT = 1;
    public static final int GROUP_COMM_WAIT         =2;
    public static final int GROUP_INTRNL_LOCK_WAIT=  3;
    public static final int GROUP_ORCL_SRVR_WAIT_WAIT=4;
    public static final int GROUP_OS_WAIT_WAIT      =5;
    public static final int GROUP_RAC_OPS_OTHER_WAIT = 6;

    /**
     * File system status codes.
     */
    public static final int FS_AVAIL  = 0;
    public static final int FS_FULL   = 1;
    public static final int FS_LOAD   = 2;

    /* PW DX statistics.
     */
    public static final int VST_NAME_LEN         = 120;
    /**
     * 0xFF is 255, used here as the value meaning all statistics.
     */
    public static final int VST_ALL_STATS        = 0xFF; /* or 255 */
    public static final int VST_MAX_STAT_NUM     = 339;

    /**
     * The SQL and session summary and statistics counts share the value 16.
     */
    public static final int VST_SQL_SUM          = 16;
    public static final int VST_SQL_STATS        = 16;

    public static final int VST_SESN_SUM         = 16;
    public static final int VST_SESN_MAX         = 1;
    public static final int VST_SESN_STATS       = 16;

    /**
     * Statistic indices start at 0 and follow one another through 12.
     */
    public static final int VST_CONSISTENT_GETS  = 0;
    public static final int VST_DB_BLOCK_GETS    = 1;
    public static final int VST_ENQUEUE_WAITS    = 2;
    public static final int VST_EXECUTE_COUNT    = 3;
    public static final int VST_PARSE_COUNT_TOTAL= 4;
    public static final int VST_PARSE_COUNT_HARD = 5;
    public static final int VST_PARSE_TIME_CPU   = 6;
    public static final int VST_RECURSIVE_CALLS  = 7;
    public static final int VST_SORT_MEMORY      = 8;
    public static final int VST_SORT_DISK        = 9;
    public static final int VST_TABLE_SCAN_LONG  = 10;
    public static final int VST_USER_CALLS       = 11;
    public static final int VST_PHYSICAL_READS   = 12;


    /** default user's name of Oracle database */
    public static final String ANALYZE_DFLT_USER  = "sys";


    /** default Parent Name when no parent is available. */
    public static final String NA_PARENT_NAME = "N/A"; 


    /** the IS, SHV and Symmetrix PW query files names */
    public static final String IS_HSQL_QUERIES_XML_FILE  = "psor_is_queries.xml";
    public static final String HIST_PW_QUERIES_XML_FILE  = "psor_pw_queries.xml";
    public static final String SYMM_PW_QUERIES_XML_FILE  = "psst_pw_queries.xml";
    
    /**
     * The product code passed to PreciseServer by Listener and ListenerShutter; both must use the
     * same one to reach the same listeners.
     */
    public static final String ORACLE_PRODUCT_CODE  = CommunicationConsts.PRODUCTCODE_INDEPTH_ORACLE;
    public static final String ORACLE_TECHNOLOGY  = "OR";
    public static final String ORACLE_COLLECTOR = "ORCOL";
    public static final String INSTALLATION_FP  = "FP";
    /**
     * Joined with a slash, this gives "OR/FP".
     */
    public static final String ORACLE_FP  = ORACLE_TECHNOLOGY+"/"+INSTALLATION_FP;
    public static final String STORAGE_TECHNOLOGY  = "ST";
    public static final String OR_PRODUCT  = "OR";
    public static final String OR_PRODUCT_FOLDER  = "oracle";
    public static final String WW_TECH  = "ww";
    public static final String WC_TECH  = "wc";
    public static final String WS_TECH  = "ws";
    public static final String TAC_CORRELATION_TYPE  = "TAC";
    public static final String SMARTUNE_CORRELATION_TYPE  = "SMT";
    public static final int DEFAULT_CRITERIA_NUMBER  = 5;

    /**
     * The column width for the process type names below; "Dedicated", the longest, has 9
     * characters.
     */
    public static final int ORACLE_PROCESS_TYPE_LEN = 10;
    public static final String ORACLE_PROCESS_TYPE_DEDICATED = "Dedicated";
    public static final String ORACLE_PROCESS_TYPE_SHARED = "Shared";
    /** Parallel server process.
     */
    public final static String ORACLE_PROCESS_TYPE_PARALLEL = "Parallel";


    /** SHORA7_TRACE column lengths. */
    public static final int LOCK_MODE_LEN        = 30;
    public static final int LOCK_TYPE_LEN        = 2;
    public static final int LOCK_OBJECT_NAME_LEN = 128;


    /** Locale and date formats
     */
    public final static Locale     currentLocale = Locale.getDefault();
    /**
     * Both the locale and the time zone are read once, when the class is loaded.
     */
    public final static TimeZone   gmtTimeZone   = TimeZone.getTimeZone("GMT");
    /**
     * The Oracle date format and the Java pattern below describe the same layout, so one must
     * change with the other.
     */
    public final static String sqlDateFormat            = "YYYY-MM-DD HH24:MI:SS";
    public final static String sqlSimpleDateFormatString= "yyyy-MM-dd HH:mm:ss";


    /**
     * The empty string is used as the value of an element that holds null.
     */
    public final static String ELEMENT_NULL_VALUE = "";

    /** process errors code *************************/

    /** ERROR CODES to be carried by PssDBErrorPO object.
        Corresponding messages are contained in the properties file
        associated with this server product.
        To add a new error code and message, add new 5+7 digits
        code with message in a new line in this property file.
        Errors in the range 0-99 are reserved to be used in multiple
        products in shared PSS packages (like connection pool etc.) */
    public static final int ERR_INTERNAL_ERROR           = 100;
    /**
     * Error codes are 100 and above, because 0 to 99 are kept for shared packages.
     */
    public static final int ERR_NO_DATA_FOUND            = 110;
    public static final int ERR_COLLECTOR_AGNET_IS_DOWN  = 120;
    public static final int ERR_SESSION_NOT_ACTIVE       = 130;
    public static final int ERR_DATA_NOT_AVAILABLE       = 140;
    public static final int ERR_INSTANCE_MUST_BE_SELECTED= 150;
    public static final int ERR_UNSUPPORTED_GUI_REQUEST  = 155;
    public static final int ERR_NOT_COORDINATOR_SESSION  = 160;
    public static final int ERR_NOT_LOCKED_SESSION       = 170;
    public static final int ERR_NO_SESSION_INFORMATION   = 180;
    public static final int ERR_INVALID_TRACE_DEFINITION = 190;
    public static final int ERR_INVALID_SHV_TRACE_VERSION= 191;
    public static final int ERR_CANNOT_STOP_COLLECTION   = 192;
    public static final int ERR_CANNOT_CRONTAB_TRACE     = 193;
    public static final int ERR_I3_COMM_ERR              = 195;
    public static final int ERR_UNSUPPORTED_PW_LINK      = 210;
    public static final int ERR_PW_DBMS_CONNECTION       = 211;
    public static final int ERR_TUNER_BATCH_FAILED       = 300;
    public static final int ERR_TUNER_BATCH_PARAMS       = 310;
    
    /**
     * 752 lies outside the grouped ranges above.
     */
    public static final int ERR_UPGRADE_IN_PROCESS       = 752;

    
    
    /**
     * The placeholder hash and name used for statements not started from PL/SQL.
     */
    public static final String DUMMY_PLSQL_HASH  = "00000.00000.00000.00000";
    public static final String DUMMY_PLSQL_ORAH  = "0";
    public static final String DUMMY_PLSQL_NAME  = "All statements that were not originated by PL/SQL";
    public static final String DUMMY_PLSQL_USER  = "Precise";


    /**
     * Flag values are compared as these exact uppercase strings.
     */
    public static final String YES = "YES";
    public static final String NO = "NO";

    
    /** Insight Oper Advisor default parameters */

    /** "insight_oa_keep_last_timeslices" : value for sample saving for each instance **/ 
    public static final int  DEFAULT_INSIGHT_OA_KEEP_LAST_TIMESLICES = 4;
    /** "insight_oa_work_type_filter"     : DEFAULT work type for recommendations **/ 
    public static final int  DEFAULT_INSIGHT_OA_WORK_TYPE_FILTER = 30;
    
    
    
    /** 
     * alerts configurable parameters
     * "alerts_keep_last_timeslices" - value for real time alerts saving for each instance
     * "alerts_max_rows" - maximum number of rows for real time alerts
     **/ 
    public static final int  DEFAULT_ALERTS_KEEP_LAST_TIMESLICES = 4;
    /**
     * An upper bound on the number of real-time alert rows kept.
     */
    public static final int  DEFAULT_ALERTS_MAX_ROWS = 100;
    
    
    /** 
     * Symmetrix configurable parameters
     * performance timeout for PsseORPuQueryHsOnlineSymPerf query
     * take charge timeout for TakeCharge query
     **/ 
    public static final int  DEFAULT_SYMMETRIX_PERF_TIMEOUT = 4;
    /**
     * Timeouts for the Symmetrix perf query and the TakeCharge query.
     */
    public static final int  DEFAULT_SYMMETRIX_TAKE_CHARGE_TIMEOUT = 2;
    
    
    
    
    /** Pre-Defined Query name for resampling history by demand */
    public static final String RESAMPLE_BY_DEMAND = "pu-resample-by-demand";
    
    
    /** Paths to Oracle-Product metadata files 
     ---------------------------------------------------------- */
    public static final String GLOBAL_PARAMS_META_DATA      = "products/oracle/conf/global_params.xml";


    /** Here the number of Oracle Load Processes is defined.
     */
    public static final int PW_ORACLE_LOAD_PROCESS_NUMBER = 1;

    /** Symmetrix Integrator parameter names.
     */
    public static final String  NUMBER_OF_BITS_PARM = "number-bits";
    public static final String  CPU_ARCHITECTURE = "cpu-architecture";

    /** Getting Error Messages from Oracle-Prouct property file.
     */
    public static final String ILLEGAL_PARM_VALUE_MSG =                "5004116";
    public static final String FAIL_GET_SERV_VER_MSG =                "5004118";

  

/**
 * Read once when the class is loaded, so it is the separator of the platform the JVM runs on.
 */
public static final String PATH_SEPARATOR =
    System.getProperty("file.separator");



}
