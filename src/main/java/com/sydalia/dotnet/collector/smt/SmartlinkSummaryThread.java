/*
 * Runs a background loop that wakes at each multiple of the aggregation interval. On each wake it
 * calls finish for the prefixes of the DN_*.dok files in the data directory, then has DataLoader
 * load pending hash files for the same time. The constructor stores the interval and directory,
 * builds the offline collector, names the thread and starts it, so callers must not call start
 * again. Each pass of run computes the next boundary, sleeps until it, clamps the time, runs
 * runSummary then insertHashRows, and records that time as lastAggInterval.
 */
package com.sydalia.dotnet.collector.smt;

import com.sydalia.dotnet.collector.sts.DataLoader;
import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartlinkSummaryThread extends Thread{
    static Logger logger = LogService.loadLogger("com.sydalia.dotnet.collector", null, "DN", "DNCOL", null, null, false);

    private static final int AGG_INTERVAL = 30000;
    private int aggInterval = AGG_INTERVAL;
    private static final String BASE_FILE_NAME = "DN_";
    private static final String SIGNATURE_FILE_EXTENSION = ".dok";

    private SmartlinkCollector smartlinkSummaryOffline;
    private String dataDir;
    private DataLoader dataLoader;
    
    public SmartlinkSummaryThread(String dataDir, int aggInterval) {
        try {
			
			this.aggInterval=aggInterval;
			this.dataDir = dataDir;
			dataLoader = new DataLoader(dataDir);
			
			logger.fine("smartlink agg interval: " + aggInterval);
		} catch (Throwable t) {
			aggInterval = AGG_INTERVAL;
			logger.config("Cannot get smartlink agg interval "
					+ "using default", t);
		}

		try {
			SmartlinkLoggerInterface smartlinkLogger = new SmartlinkLogger();
			// If creation throws, the field stays null; runSummary then fails inside run's catch,
			// which logs it and skips that pass's hash load.
			smartlinkSummaryOffline = SmartlinkCollectors
					.newOfflineCollector("DN", dataDir, smartlinkLogger);
		} catch (Throwable t) {
			logger.config("Smartlink summary instance not initialized", t); 
		}
        this.setName("SmartlinkThread");
        // Starting here means the thread is already running when the constructor returns.
        start();
    }
    
    private String[] getFileNames(final String dataHome, final String dataFileBaseName, 
            final String dataFileExtension) {
        File  dataDir = new File(dataHome);
        // File.list returns null when the path is not a readable directory; runSummary then does
        // nothing.
        String[] dataFiles = null;
        
        if (dataDir != null) {
            dataFiles = dataDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    boolean flag = false;
                    if (name.startsWith(dataFileBaseName) && name.endsWith(dataFileExtension)){
                        flag = true;
                    }
                    return flag;
                }
            });
        }
        return dataFiles;
    }
    
    
    private void runSummary(long wakeupTime) {
        int i;
        String[] filesOnDisk = getFileNames(dataDir,BASE_FILE_NAME, SIGNATURE_FILE_EXTENSION);
        // Group 1 is "DN_" plus three underscore-separated digit runs, e.g. "DN_12_34_56_a.dok"
        // gives prefix "DN_12_34_56"; each run may be empty.
        Pattern pattern = Pattern.compile("(^DN_(\\d*)_(\\d*)_(\\d*)).*");
        

    	if (filesOnDisk != null) {
    		// After sorting, the check below calls finish once for each run of consecutive files
    		// sharing a prefix.
    		Arrays.sort(filesOnDisk);
    		String prevFilePrefix = "";
    		String filePrefix = "";
    		for (i = 0; i < filesOnDisk.length; i++) {
    			
    				logger.fine("Processing : " + filesOnDisk[i]);
    				Matcher match = pattern.matcher(filesOnDisk[i]);
    				if (match.find()) {
    					logger.fine("Found smartlink file : " + filesOnDisk[i]);
    					filePrefix = match.group(1);

    					logger.fine("Smartlink file : " + filePrefix);
    					
    					if(!filePrefix.equals(prevFilePrefix))
    					{
    						smartlinkSummaryOffline.finish(dataDir, filePrefix);
    						prevFilePrefix = filePrefix;
    					}
    					
    				}
    		
    		}
    		
    	}
    }
    
    public void run() {
        long preSleepTime;
        long sleepInterval;
        long expectedWakeupTime;
        long wakeupTime = -1;
        long lastAggInterval = 0;

        for (;;) {
            preSleepTime = I3Time.getTime();
            // Time left to the next multiple of aggInterval: with aggInterval 30000 and
            // preSleepTime 1000012345 the remainder is 22345, so sleepInterval is 7655 and
            // expectedWakeupTime is 1000020000.
            sleepInterval = aggInterval - (preSleepTime % aggInterval);
            expectedWakeupTime = preSleepTime + sleepInterval;
            wakeupTime = -1;

            // Detect if we've "lost time" (clock has moved backwards)
            if (preSleepTime <= lastAggInterval) {
                // If this is a huge jump, just forget about it
                if (lastAggInterval - preSleepTime > aggInterval) {
                    // Prevent future issues by adjusting last agg interval
                    lastAggInterval = preSleepTime;
                }
                // Each retry waits a tenth of the interval, e.g. 3000 ms for 30000, until the
                // clock passes lastAggInterval again.
                logger.fine("Detected time offset drift... " + "sleeping to catch up");
                try {
                    Thread.sleep(aggInterval / 10);
                } catch (Exception e) {
                    continue;
                }
                continue;
            }

            // Sleep until the next agg interval
            while (wakeupTime < expectedWakeupTime) {
                try {
                    logger.fine("AggIntervalThread sleeping for " + sleepInterval
                            + " ms");
                    logger.fine("Before sleep" + System.currentTimeMillis());
                    Thread.sleep(sleepInterval);
                    logger.fine("After sleep" + System.currentTimeMillis());
                } catch (InterruptedException ie) {
                }

                // An interrupt ends the sleep early and is ignored, so the clock is reread and any
                // remaining gap is slept again.
                wakeupTime = I3Time.getTime();
                if (wakeupTime < expectedWakeupTime) {
                    sleepInterval = expectedWakeupTime - wakeupTime;
                    // A gap larger than one interval means the clock went backwards during the
                    // sleep; the wait is capped at one interval and the target moved to match.
                    if (sleepInterval > aggInterval) {
                        sleepInterval = aggInterval;
                        expectedWakeupTime = wakeupTime + sleepInterval;
                    }
                    logger.fine("Woke up too early; going back to sleep for "
                            + sleepInterval + " ms");
                }
            }

            if (wakeupTime > expectedWakeupTime) {
                long timeLapse = wakeupTime - expectedWakeupTime;
                // Late wake-ups are logged only past 2000 ms; the time is then clamped to the
                // target, e.g. waking at 1000020700 still passes 1000020000 on.
                if (timeLapse > 2000) {
                    logger.fine("Thread woke up > 2s past agg "
                            + "interval. Time lapse was " + timeLapse + " ms.");
                }
                wakeupTime = expectedWakeupTime;
            }

            // Fire the agg interval
            logger.fine("Firing agg interval at " + wakeupTime);
            try {         
                // Waits half a second past the boundary before scanning the directory.
                Thread.sleep(500);
                logger.fine("sleep before summery"+ String.valueOf(System.currentTimeMillis()));
                runSummary(wakeupTime);
                logger.fine("after smartlink Summery" + String.valueOf(System.currentTimeMillis()));
                // Hash loading runs only if runSummary returned without throwing, since both share
                // one try block.
                dataLoader.insertHashRows(wakeupTime);
            } catch (Throwable t) {
				logger.severe("8030023", t);
			}

            // Recording the fired time lets the next pass detect a clock that reads at or before
            // it.
            lastAggInterval = wakeupTime;
        }   
    }
}
