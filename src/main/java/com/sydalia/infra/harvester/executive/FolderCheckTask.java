/*
 * Periodic task that keeps the shared harvester configuration's stop-harvesting flag and
 * per-folder full markers current, and picks its own next run time from them. Each run first
 * honours a stop request from the server producer; otherwise it compares local free disk space
 * with the configured minimum. It then counts stamped data files in each destination folder
 * against that folder's limit. nextScheduleTime reads the flags execute set, so a full folder or a
 * stop shortens the interval to a quarter, and every failure in execute is logged and swallowed.
 */
package com.sydalia.infra.harvester.executive;

import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;

public class FolderCheckTask extends Task {

    private ServersProducerInterface srvProducer;
    private HarvesterConfig taskConfig;
    /**
     * True while the last disk space check succeeded; used so a run of consecutive failures logs
     * only one warning.
     */
    private boolean diskSpaceCheckOk;
    /**
     * Suppresses the next-run log line on the very first scheduling call.
     */
    private boolean isFirstRun;
    /**
     * Remembers that this task set the stop flag because of a producer request, so it can clear
     * the flag once the request ends.
     */
    private boolean stopRequested;

    /**
     * Constructor
     *
     * @param config Configuration file
     * @param producer Harvesting layer producer
     */
    public FolderCheckTask(HarvesterConfig config, ServersProducerInterface producer) {
        taskConfig = config;
        srvProducer = producer;
        diskSpaceCheckOk = true;
        isFirstRun = true;
    } // end of constructor

    public void execute() {
        try {
            HarvesterLogger.logFine("The execution of the validity check task has started.");

            // A producer stop request wins: the disk space check is skipped and the flag stays set
            // until a later run sees no request.
            if (srvProducer.stopHarvestingFromServers()) {
                taskConfig.setStopHarvesting(true);
                stopRequested = true;
                HarvesterLogger.logConfig("1000943", null);
            } else {
                if (stopRequested) {
                    taskConfig.setStopHarvesting(false);
                    stopRequested = false;
                }

                // Get the file system free space
                try {
	                // A minimum of -1 disables the disk check, leaving the stop flag as it is.
	                if (taskConfig.getMinDiskSpaceForWork() != -1) {
                        long freeSpace = getFileSystemFreeSpace();
                        HarvesterLogger.logFiner("The current free space on the disk is: " + freeSpace + "KB");

		                // Free space equal to the minimum already counts as too little; any value
		                // above it resumes harvesting.
		                if (freeSpace <= taskConfig.getMinDiskSpaceForWork()) {
			                taskConfig.setStopHarvesting(true);
			                HarvesterLogger.logWarning("1000942", new String[] {taskConfig.getMinDiskSpaceForWork() + "KB"});
		                } else {
			                taskConfig.setStopHarvesting(false);
		                }
	                }
                    diskSpaceCheckOk = true;
                } catch (Exception e) {
                    if (diskSpaceCheckOk) {
                        HarvesterLogger.logWarning("1000941", null, e);
                    }
	                diskSpaceCheckOk = false;
                }
            }

            // Verify all destination paths
            for (int i=0; i<taskConfig.getDestinationPathList().size(); i++) {

                String path = ((MaxFilesInFolder) taskConfig.getDestinationPathList().get(i)).getFilePath();
                int maxFiles = ((MaxFilesInFolder) taskConfig.getDestinationPathList().get(i)).getMaxFiles();
                String dataExtension = ((MaxFilesInFolder) taskConfig.getDestinationPathList().get(i)).getDataExtension();
                String stampExtension = ((MaxFilesInFolder) taskConfig.getDestinationPathList().get(i)).getStampExtension();

                                                        // Get the destination folder - warning if missing
                File destinationFolder = new File(path);
                // The thrown exception is caught by the outer handler, so folders later in the
                // list are not checked in this run and keep their previous full markers.
                if (!destinationFolder.exists()) {
                    throw new InfraException(null, "The destination folder does not exist: " + destinationFolder.getPath());
                }

                // Trace the current total # of files in the destination folder
                HarvesterLogger.logFiner("There are: " + destinationFolder.list().length + " files in the destination folder: " + path);

                // Retrieve from the destination folder all the files that match the harvesting filename mask
                File[] dataFilesWithStamps = destinationFolder.listFiles(new FolderCheckFilesFilter(dataExtension, stampExtension));

                // Alert in case the destination folder files # exceeds predefined limit
                if (dataFilesWithStamps.length > maxFiles) {
                    // Only more stamped data files than the limit marks the folder full; exactly
                    // maxFiles still counts as not full.
                    taskConfig.markDestPathAsFull(path);
                    HarvesterLogger.logWarning("1000936", new String[] {path});
                } else {
                    taskConfig.markDestPathAsNotFull(path);
                }
            }

            HarvesterLogger.logFine("The execution of the validity check task has finished.");

        } catch (Exception e) {
            HarvesterLogger.logWarning("1000927", null, e);
        }
    }

    public long nextScheduleTime() {
        long i3Time = I3Time.getTime();
        long nextSchedule;
        long localRunTime;

        // Rounds the current time down to a multiple of the period and adds one period, so runs
        // align to fixed boundaries: with a period of 3600000 and time 7200500 the next run is
        // 10800000, while with a folder full or harvesting stopped the quarter period 900000 gives
        // 8100000.
        if (!taskConfig.isAnyDestPathIsFull() && !taskConfig.getStopHarvesting()) {
            // Run in pre-defined hours
            nextSchedule = (i3Time / taskConfig.getScheduledFolderCheckRun()) * taskConfig.getScheduledFolderCheckRun()
                    + taskConfig.getScheduledFolderCheckRun();
        } else {
            // Run every getScheduledFolderCheckRun/4 if there are full folders/no disk space
            nextSchedule = (i3Time / (taskConfig.getScheduledFolderCheckRun() / 4)) * (taskConfig.getScheduledFolderCheckRun() / 4)
                    + taskConfig.getScheduledFolderCheckRun() / 4;
        }

        // The local time is used only for the log line; the returned value stays in the
        // scheduler's time base.
        localRunTime = nextSchedule - I3Time.getOffsetMilliseconds();

        if (isFirstRun) {
            isFirstRun = false;
        } else {
            HarvesterLogger.logFine("The next execution for the validity task will be at local time: " 
                    + localRunTime + " " + PsDateFormat.format(localRunTime));
        }

        return nextSchedule;
    }

    /**
     * Retrieves the free space of the local file system where the file transfer is running
     * @return Returns the Free Disk Space
     * @throws Exception  Occurrence of an error during the file system check procedure.
     */
    public long getFileSystemFreeSpace() throws Exception {

        long freeDiskSpace = 0;
        // Free space is asked of a files handler reached through the local bind address and the
        // infrastructure product's listener port, measured for the current working directory.
        FilesHandler handler = new FilesHandler(SiteConfigParms.getLocalBindAddress(),
                (new ListenerPortsData()).getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()));
        freeDiskSpace = handler.freeSpace(".");

        return freeDiskSpace;
    } // end of getFileSystemFreeSpace
}
