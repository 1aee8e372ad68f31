/*
 * Turns the "statistics" tables of each incoming package into statistics records and writes them
 * through a file output manager. handle makes sure the logger exists and creates the output
 * manager once from the first package's instance details. It then builds one record per statistics
 * table, with one counter per row, adds each record to the manager and flushes after all tables.
 * Tables with any other name are logged as severe and skipped.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.StatisticsCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.OutputManager.WebFileOutputManager;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

public class WebConsumer implements InterfaceConsumerWorkerNew {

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
    public void handle(InterfaceThinPackageNew data) throws Exception {
        setLogger();

        // Runs before any table is read, so the manager's server name, instance name and ID come
        // from the first package handled.
        initOutputManagerOnce(data);

        InterfaceThinTablesManager tables = data.getDataAsTables();
        for( InterfaceThinTable table : tables.getTables()) {
            if( ! table.getName().equals("statistics") ) {
                logger.severe("6551062", "Invalid table name", table.getName());
                continue;
            }
            if( outputManager == null )
                return;
            // Construct the statistics record
            StatisticsCollectorRecord rec = new StatisticsCollectorRecord(data.getInstanceId(), data.getSliceTime(), table.getRows().size());
            // Fill in collected counters
            for( String[] row : table.getRows()) {
                // A row must have at least four columns: group at 1, name at 2, and a numeric
                // value at 3. A short row or a non-numeric value throws out of handle before the
                // flush.
                addCounter(rec, row);
            }
            // Put this statistics record in the output manager
            outputManager.addRecord(rec);
        }
        // Flushes once per package, after all its tables are added.
        flush();
    }

    private void initOutputManagerOnce(InterfaceThinPackageNew data) throws Exception {
        if( outputManager != null )
            return;

        // The settings are the same as in WebConsumerOld, so both write statistics files to the
        // same default directory with the same name pattern.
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


    private void addCounter(StatisticsCollectorRecord rec, String[] columns) {
        rec.addCounter(
                columns[1],         // counter group
                columns[2],         // counter name
                Double.parseDouble(columns[3])  // counter value
        );
    }

    private void flush() throws Exception {
        if (outputManager != null) {
            outputManager.flushAll();
        }
    }


    /**
     * Creates the logger lazily on the first handle call; later calls keep the same logger.
     */
    public void setLogger() throws Exception {
        if( logger == null ) {
            logger = new AppLogger("consumer");
        }
    }
}
