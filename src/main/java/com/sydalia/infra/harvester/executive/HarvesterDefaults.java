package com.sydalia.infra.harvester.executive;

/**
 * Class that holds the default configuration parameters.
 * 
 */
public final class HarvesterDefaults {

	
   // Holds the time that harvester wait between loops. (5 minutes)
   public static final long scheduledNextRun = 300000;

    // Holds the amount of time in ms that should be added to last scheduled run time.
    public static final long addToScheduledNextRun = 0;

   // Holds the amount of time in ms that harvester process wait before retries.
   public static final long waitBetweenRetries = 120000;

   // Holds the amount of time in ms that harvester wait before start first run (default is one minute).
   public static final long scheduledFirstRun = 60000;
   
   // Holds the buffer size to use for MTS transfer communication.
   public static final int commBufferSize = 32768;
   
   // Holds the time Out in milliseconds that the MTS PMM client expect to get server response for each message transfer.
   public static final int commTimeOut = 120000;
   
   // Holds the Multithreaded MTS PMM client, the number of working threads that reads messages from the reading queue. 
   public static final int MTSThreadsNum = 4;
   
   // Holds the time in ms to check if the destination paths are full.
   public static final long scheduledFolderCheckRun = 3600000;
   
   // Holds the default name of the harvester thread. Used when can NOt get it from the registry.
   public final static String harvesterThreadName = "harvesterDefault";
   
   // Holds the default minimum allowed disk space before transferring files stops. 
   // (At each harvester runs, if the space is below that amount nothing happen.)
   public static final long minDiskSpaceForWork = 16384;
	
   // If true, the routing of harvester to focal path is by i3 communication, 
   // otherwise all the communication is directly by TCP with the MTS appn name.
   public static final boolean i3RoutingCommunication = false;
   
   //Holds the default number of bulks harvest before giving time to the timer loop. 
   //0 is always for no return to the timer.
   public static final int retriesPerIntervalNum = 0;

   // This is the default amount Kbytes harvester can transfer from each Server
   // Keeps on transfer file till this max amount is reached (100M).
   public static final long maxKbToHarvestPerInterval = 102400;

   // This is the default amount of files that can be harvested from 1 server.
   public static final int maxFilesToHarvestPerInterval = 5000;  

   // Whether files are harvested from the oldest to the newest.
   public static final boolean harvestFilesFromOldToNew = false;

    // Whether ZIP compression favours speed over compression ratio.
	public static final boolean zipCompressFaster= true;

	
	// First hand shake sent message
	public static final String GET_FILES_LIST_MSG = "in-file-list";
		
	// Hand shake sent message when processing errors had occurred
	public static final String GET_RESTRICT_FILES_LIST_MSG = "in-restrict-file-list";
	
	// Delete files sent message
	public static final String DEL_FILES_MSG = "in-delete-files";
    
    //Harvester logger name
    public static final String LOGGER_NAME = "com.sydalia.insight.harvester";
    
    //Folder check discriminator
    public static final String FOLDER_CHECK = "folder-check";
    
    // Holds the time that harvester wait before retry after comm error or failed in ZIP extraction.
    public static final int SLEEP_ON_SRV_ERR = 300000;

     // Holds the time that harvester waits after update exception.
    public static final int SLEEP_ON_UPDATE_EXP = 5000;

    // Holds value describes that unlimited amount of retries.
    public static final int NONE_RETRIES_NUM = -1;

    // Estimated ratio between unzipped and zipped file size.
    public static final int ZIP_RATIO = 5;
    
    // Harvester fail file postfix.
	public static final String HARVESTER_FAIL_FILE_POSTFIX = "harvester_failure"; 
}
