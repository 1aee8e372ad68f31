/*
 * Handles the older package format, where the payload is one string of records separated by
 * "rrr@rrr". Each record is passed unparsed to a file output manager, which is created on the
 * first record that is added. After each package, the manager is flushed. The settings match
 * WebConsumer's.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.OutputManager.WebFileOutputManager;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;
import com.sydalia.shared.util.thin.InterfaceThinPackageOld;

public class WebConsumerOld implements InterfaceConsumerWorkerOld {

    private AppLogger logger;

    WebFileOutputManager outputManager;

    static {
        try {
            AppLogger.setLoggerDefinitions("WW", "FP", "ww", true, true, false, "web.collector.comp.", "web.collector.all");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void handle(InterfaceThinPackageOld data) throws Exception {
        setLogger();

        String records = data.getDataAsString();

        // Records are separated by "rrr@rrr"
        int index, previousIndex = 0;
        // Only text that is followed by a separator becomes a record. "ArrrrrrB" is not split,
        // while "Arrr@rrrBrrr@rrr" yields "A" and "B".
        while( (index = records.indexOf("rrr@rrr",previousIndex)) != -1 ) {
            addRecord(data, records.substring(previousIndex, index));
            // Skips past the seven-character separator to start the next search.
            previousIndex = index + "rrr@rrr".length();
        }
        flush();
    }

    private void initOutputManagerOnce(InterfaceThinPackageOld data) throws Exception {
        if( outputManager != null )
            return;

        FileOutputManagerSettings outputSettings = new FileOutputManagerSettings(Constants.DEFAULT_STATS_FILES_DIR,
                2000,
                10000,
                1000000,
                0,
                0,
                "ST_(instance-id)_(time)_(host)",
                "idat",
                "idok",
                null,
                5);
        outputSettings.setCharsetName("UTF-8");
        outputManager = new WebFileOutputManager(
                outputSettings,
                data.getInstanceServerName(),
                data.getInstanceName(),
                data.getInstanceId(),
                "STATISTICS");
    }


    private void addRecord(InterfaceThinPackageOld data, String recordStr) throws Exception {
        // Pieces of exactly one character are dropped. Empty pieces from two adjacent separators
        // still reach the output manager.
        if( recordStr.length() == 1 )
            return;

        // Created lazily here, so a package with no records leaves the manager null and the flush
        // does nothing.
        initOutputManagerOnce(data);
        if( outputManager != null )
            outputManager.addRecordString(recordStr,data.getInstanceId());
    }

    private void flush() throws Exception {
        if (outputManager != null) {
            outputManager.flushAll();
        }
    }


    public void setLogger() throws Exception {
        if( logger == null ) {
            logger = new AppLogger("consumer");
        }
    }
}
