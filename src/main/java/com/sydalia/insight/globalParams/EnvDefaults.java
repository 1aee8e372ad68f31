package com.sydalia.insight.globalParams;

/*
    This class will hold the default values to use in case of not being able to get the values from any resource.
 */
public class EnvDefaults
{
    /**
     * These paths are relative and have a trailing slash, so a file name can be appended to them
     * directly.
     */
    public static final String ERROR_FILES_PATH = "products/insight/FocalPoint/data_files/error/";
    public static final String TAC_PREVIOUS_FILES_PATH = "products/insight/FocalPoint/data_files/tac/previous_run/";

    //this is the path where all debug files are placed.
    public static final String DEBUG_FILES_PATH = "products/insight/FocalPoint/data_files/temp/";

    public static final String FIVE_MIN_SUMMARY_LEVEL_TECH = "SP";

    public static final int PW_TIME_OUT = 55;

    public static final String DATA_SOURCE = "dbms";

    public static final String TIME_RANGE = "bindvar";

    // old data in data_files folder will be deleted after this time
    public static final int OLD_DATA_TO_DELETE_TIME = 864000000; // 10 days

    // information about old data in data_files folder will be deleted after this time
    public static final long OLD_ERROR_DATA_TO_DELETE_TIME = 2592000000L; // 30 days

    /**
     * 900000 ms = 15 × 60 × 1000.
     */
    public static final int FWR2_BASE_TIME = 900000; // 15 min base time to process JMS/DB messages
    /**
     * 165000 ms = 2.75 × 60000.
     */
    public static final int FWR2_DELTA_TIME = 165000; // 2.75 min delta time to process JMS/DB messages (to avoid timing shift)
    public static final int FWR2_RETRIES_NUM = 1; // number of retry, if FWR server failed to process all the messages
    /**
     * 120000 ms = 2 minutes.
     */
    public static final int FWR2_TIME_BETWEEB_RETRIES = 120000; // time between each retry
    public static final int FWR2_THREADS = 4;

    public static final String MQ_FILES_PATH = "products/insight/FocalPoint/data_files/mq/";

    public static final boolean SUMMARIZE_LOAD_DATA = true;

    public static final String FWR2_INPUT_FILES_PATH = "products/insight/FocalPoint/data_files/fwr/";
    public static final String FWR2_ROOT_SDK_FILES_PATH = "products/insight/FocalPoint/data_files/sdk/";
    /**
     * Holds a "~tech~" placeholder rather than a finished path. It has to be substituted before
     * use.
     */
    public static final String FWR2_SDK_FILES_PATH = "products/insight/FocalPoint/data_files/sdk/~tech~/";

    public static final String LOAD_FILES_PATH = "products/insight/FocalPoint/data_files/load/";

    public static final String IN_LOAD_FILES_PATH = "products/insight/FocalPoint/data_files/inLoad/";

    /**
     * 15000000 bytes, counted in decimal megabytes.
     */
    public static final long MAX_FILE_SIZE = 15000000; // 15 MB

    public static final String TAC_INPUT_FILES_PATH = "products/insight/FocalPoint/data_files/tac/";
    public static final boolean TAC_KEEP_INPUT_FILES = false;
    public static final boolean TAC_PREVIOUS_ENABLE = true;
    public static final int TAC_MIN_FREE_DISK_SPACE_MG = 100;  //MB
    public static final int TAC_TIME_TO_SLEEP_WHEN_DISK_FULL_SEC = 60;  // in seconds
    public static final int TAC_TOLERANCE_WINDOW_SIZE_SEC = 2;          // in seconds
    public static final int TAC_TIME_TO_SLEEP_BETWEEN_TS_SEC = 60;      // in seconds
    /**
     * Integer.MAX_VALUE seconds is roughly 68 years, so in practice loading has no time limit.
     * Adding to this value in int arithmetic would overflow.
     */
    public static final int TAC_TIME_TO_LOAD_FILES_SEC = Integer.MAX_VALUE;        // in seconds
    public static final int TAC_TIME_TO_WAIT_FOR_FILES_SEC = 1500;      // in seconds
    /**
     * 2400 s = 40 minutes.
     */
    public static final int TAC_TIME_TO_KEEP_RECORDS_IN_MEMORY_SEC = 2400;    //in seconds
    public static final int TAC_INSTANCE_NUMBER = 1014;

    public static final int TAC_TUX_TIME_TO_WAIT_FOR_FILES_SEC = 0;
    /**
     * 900000 ms = 15 minutes and 420000 ms = 7 minutes. Both are in milliseconds, unlike the _SEC
     * values above.
     */
    public static final int TAC_BASE_TIME = 900000; // 15 minutes
    public static final int TAC_DELTA_TIME = 420000; // 7 minutes
    public static final int TAC_RETRIES_NUM = 0;
    public static final int TAC_TIME_BETWEEB_RETRIES = 0;

    /**
     * 240000 ms = 4 minutes.
     */
    public static final int TAC_TUX_DELTA_TIME = 240000;

    public static final String TAC_DB_ENCODING = "UTF-8";
    public static final boolean TAC_COLLAPSE_SQL = true;

    // Number of Entries to keep in memory (applies for each one of the hash maps used by TAC)
    public static final int TAC_HASH_MEMORY_ENTRIES = 10000;       // number of hashes to hold in memory
    public static final int TAC_HASH_DIR_SIZE = 10000000;           // number of hashes to hold on hd

    /**
     * Prefix and postfix wrap a technology code to form a key. For example, "TU" gives
     * "TAC_TU_SAMPLING_RATE".
     */
    public static final String TAC_SAMPLING_RATE_PREFIX = "TAC_";
    public static final String TAC_SAMPLING_RATE_POSTFIX = "_SAMPLING_RATE";

    /**
     * Sampling rates range from 0 to 1. A value of 0 samples nothing, 0.1 takes about one in ten,
     * and 1 takes all.
     */
    public static final double TAC_WC_SAMPLING_RATE = 0;           // 0-1 (1=get all)
    public static final double TAC_WS_SAMPLING_RATE = 0;           // 0-1 (1=get all)
    public static final double TAC_JE_SAMPLING_RATE = 0;           // 0-1 (1=get all)
    public static final double TAC_JDBC_SAMPLING_RATE = 0;           // 0-1 (1=get all)
    public static final double TAC_TU_SAMPLING_RATE = 0.1;           // 0-1 (1=get all)
    public static final double TAC_OR_SAMPLING_RATE = 1;           // 0-1 (1=get all)


    public static final boolean WORK_IN_SIMULATOR_MODE = false;
    public static final boolean USE_ENV_AND_TAC_XML_FILES = false;
    public static final String STC_ENV_XML_PATH = "products/insight/FocalPoint/etc/";

    public static final String STC_INPUT_FILES_PATH = "products/insight/FocalPoint/data_files/stc/";
    public static final String STC_PREVIOUS_FILES_PATH = "products/insight/FocalPoint/data_files/stc/previous_run/";
    public static final String STC_CONTINUOUS_FILES_PATH = "products/insight/FocalPoint/data_files/stc/continuous/";
    public static final int STC_PREVIOUS_FILES_DELETE_TS = 2;
    public static final boolean STC_KEEP_INPUT_FILES = false;

    public static final int STC_TIME_TO_WAIT_FOR_FILES_SEC = 600;
    public static final int STC_TIME_TO_WAIT_FOR_FILES_RETRY_SEC = 120;

    // STC AGENT START ============================//
    public static final int ACTIVITY_PERCENTAGE_THRESHOLD = 10;//%
    public static final boolean STC_TREE_FILTER_CONVERT_WS_SUBTREE_TO_TREE = true;
    public static final boolean STC_TREE_FILTER_ORPHAN_WS = true;
    public static final boolean STC_TREE_FILTER_WW_COLOR_TO_DIMID = true;
    public static final boolean STC_TREE_GROUP_DB_ADDITIONAL_INVOC = true;
    /**
     * 10000 ms = 10 seconds.
     */
    public static final long STC_NRT_DEFAULT_DELAY = 10000;    // 10 second wait
    public static final int ACTIVITY_TEXT_MAX_LENGTH = 70;

    public static final boolean STC_HIDE_ADDITIONAL_INVOCATION_TRANS = true;
    public static final boolean STC_WEB_NETWORK_TIME_ENABLED = false;
    public static final boolean STC_UN_MONITORED_ENABLED = false;

    // STC AGENT END ============================//

    // STS AGENT Start ============================//
    public static final int STS_LOAD_FILE_DELETE_TS_COUNT = 4;
    public static final int STS_PRECORRELATION_FILE_DELETE_TS_COUNT = 4;
    public static final int STS_SSA_FILE_DELETE_TS_COUNT = 4;
    /**
     * 20000 ms and 90000 ms.
     */
    public static final long STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_30 = 20000;    // 20 second wait
    public static final long STS_LONG_DELAY_PERIOD_IN_MILIS_FOR_30 = 90000;     // 90 second wait
    /**
     * 120000 ms and 240000 ms.
     */
    public static final long STS_SHORT_DELAY_PERIOD_IN_MILIS_FOR_300 = 120000;     // 2 minute wait
    public static final long STS_LONG_DELAY_PERIOD_IN_MILIS_FOR_300 = 240000;      // 4 minute wait
    public static final long STS_SLEEP_TIME_IN_MILIS = 10000;               // 10 second wait

    public static final String STS_INPUT_FILES_PATH = "products/insight/FocalPoint/data_files/sts/processor_files/";

    public static final String STS_PREVIOUS_FILES_PATH = "products/insight/FocalPoint/data_files/sts/processor_files/sts_previous_run/";

    public static final String STS_LOAD_FILE_PATH = "products/insight/FocalPoint/data_files/sts/load";

    /**
     * This threshold is negative, so it sits below any accuracy from 0 upward.
     */
    public static final float STS_DATA_ACCURACY_THRESHOLD = -1;
    public static final int STS_MAX_FILES_IN_PROCESSOR_FILES_FOLDER = 2000;
    public static final long STS_MIN_FREE_MEMORY_IN_BYTES = 20000;
    public static final int STS_MAX_ALREADY_PROCESSED_LIST_SIZE = 5000;
    public static final int STS_MAX_NUMBER_THREADS_FOR_CORRELATION = 0;
    public static final int STS_NUMBER_OF_PREVIOUS_SLICES_TO_USE_IN_AVG_FIX = 5;

    public static final int STS_BLACK_LIST_COUNTER_THRESHOLD = 10;
    public static final boolean STS_BLACK_LIST_USE = true;
    public static final long STS_BLACK_LIST_DELTA_TIME_FOR_WHITE_IN_MILIS = 0;

    // Recovery constants
    public static final long STS_MAX_TIME_TO_RECOVER_IN_MILIS = 86400000L; //1 day
    /**
     * 60 slices × 5 minutes = 300 minutes, or 5 hours.
     */
    public static final int STS_MAX_NUM_TS_IN_RECOVERY = 60;  //TS are 5 minutes  - 5 hours
    /**
     * 5 slices × 5 minutes = 25 minutes.
     */
    public static final int STS_RECOVERY_DEFINITION_THRESHOLD_IN_TS_COUNT = 5; // 25 minutes
    public static final long STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_30 = 60000;     // 60 second wait
    public static final long STS_RECOVERY_DELAY_PERIOD_IN_MILIS_FOR_300 = 120000;      // 2 minute wait


    public static final String STS_PROCESSOR_FILES_FOLDER = "products/insight/FocalPoint/data_files/sts/processor_files";

    public static final int STS_TOPN_EXEC_VS_TIME_WEIGHT = 2;
    public static final int STS_TOPN_PER_ENV_AND_SLICE = 500;
    public static final int STS_TOPN_PER_INSTANCE_IN_ENV = 50;
    //STS AGENT END ============================//

    //==========  General ============//
    public static final long REFRESH_ENV_THRESHOLD_IN_MILIS = 90000;

    //==========  Config Parameters File ============//

    public static final int MAX_AMOUNT_COMPLETE_RECORDS_SAVED_IN_MB = 100;

    public static final boolean IS_SAVE_ORPHAN_NODES_IN_BETEN = true;

    //============Transaction  Analizer============//

    public final static String AGENTS_INPUT_LOAD_PATH = "products/insight/load/";


    //==========  Aged Files Group Configuration ============//
    //The file's time diff between current time

    public final static int WARNING_AGED_FILES_TIME = 3600000;//1 hour - One or more agents didn't send data in the last hour.
    /**
     * 172800000 ms = 2 × 86400000, which is 2 days.
     */
    public final static int SEVERE_AGED_FILES_TIME = 172800000;//2 days - One or more agents didn't send data in the last 2 days.
    /**
     * 604800000 ms = 7 × 86400000, which is 7 days. It is still below Integer.MAX_VALUE.
     */
    public final static int SEVERE_TAC_AGED_FILES_TIME = 604800000;//7days - TAC didn't send data in the last 7 days.
    public final static int SEVERE_TAC_MIN_FILES = 10; //If TAC didn't send more than 10 files.

    //==========  Logger ============//

    public final static String RESOURCE_FILE = "infra/logger/resources/include/insight/psis_msg_resource.ini";

    //==========  Algo  ============//

    public final static int ALGO_BASE_TIME = 3600000; // 60 min base time to process agents load messages
    /**
     * 600000 ms = 10 minutes, added to the 60-minute base of 3600000 ms.
     */
    public final static int ALGO_DELTA_TIME = 600000; // 10 min delta time to process agents load messages (to avoid timing shift)

   //When the machine run for few days discard files older then 3 days
    public final static int MAX_DAYS_TO_RUN_ON = 3;


}
