/*
 * Starts the smartlink summary thread on the "smartlink" subfolder of the directory given as the
 * only argument, then blocks the main thread on it.
 */
package com.sydalia.dotnet.collector.smt;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;

public class DotnetSmartlinkSummary {
    static Logger logger = LogService.loadLogger("com.sydalia.dotnet.collector", null, "DN", "DNCOL", null, null, false);
    private static final String SMARTLINK_DIR = "/smartlink/";

    public DotnetSmartlinkSummary() {
        super();
    }

    public static void main(String[] args) {
       
       // Exactly one argument is accepted; any other count only logs usage at fine level and
       // returns.
       if (args.length != 1) {
            usage();
            return;
        }
        
        String dotnetHomeDir = args[0];
        String smartlinkFolder = dotnetHomeDir + SMARTLINK_DIR;

        File file = new File(smartlinkFolder);
        // A missing folder is only logged; the thread is still started against that path.
        if (!file.exists()) {
           logger.fine("Smartlink output directory "+smartlinkFolder+" not exists.");
        }
        
        int aggInterval = 30;

        SmartlinkSummaryThread smartlinkSummaryThread = new SmartlinkSummaryThread(smartlinkFolder, aggInterval);
        try {
            // run loops forever, so this join keeps main waiting; an interrupt ends the wait
            // silently.
            smartlinkSummaryThread.join();
        } catch (InterruptedException e) {
        }
    }

    private static void usage() {
       logger.fine("java com.sydalia.dotnet.collector.smartlink.DotnetSmartlinkSummary [dotnetHomeDir] [aggInterval]");
       logger.fine(" [dotnetHomeDir] = the local directory where .Net collector installed.");
    }
}
