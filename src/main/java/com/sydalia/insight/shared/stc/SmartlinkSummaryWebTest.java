/*
 * Command-line driver that builds an online summary for one fixed technology, instance and slice.
 * It reads the matching .dsa file line by line into WebLine records and passes each one to
 * addRecord. It then finishes the slice, and the file name follows the pattern
 * tech_instance_ts.dsa under the given directory.
 */
package com.sydalia.insight.shared.stc;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Test case for SummaryWeb.
 * <p>
 * 
 */
public class SmartlinkSummaryWebTest {
    SmartlinkSummaryOnline smartlinkSummary;

    long ts;

    String instanceId;

    String techId;

    public boolean isDebugMode = false;

    String stcPath;

    double filterThreshold;

    String summaryFileName;

    int fileType;

    SmartlinkSummaryWebTest(String techId, String instanceId, long ts,
            String path) {
        this.techId = techId;
        this.instanceId = instanceId;
        this.ts = ts;
        this.stcPath = path;
        this.summaryFileName = stcPath + techId + "_" + instanceId + "_"
                + String.valueOf(ts) + ".ssa";

        // A css value of 30 is passed, matching the 30-second slot size used for client records.
        smartlinkSummary = new SmartlinkSummaryOnline(techId, instanceId, ts,
                path, new SmartlinkLoggerTest(), 30);
    }

    public static void main(String[] args) {
        SmartlinkSummaryWebTest summary = new SmartlinkSummaryWebTest("WW",
                "1044", 1202117400, "c:\\tmp\\");

        summary.WebLoadFile();
        summary.smartlinkSummary.FinishTS();
    }

    void WebLoadFile() {
        BufferedReader in;

        try {
            in = new BufferedReader(new FileReader(stcPath + techId + '_'
                    + instanceId + "_" + String.valueOf(ts) + ".dsa"));

            String line;
            WebLine webLine;

            // Reads until end of file; lines whose parsed current coloring is null are skipped
            // rather than summarized.
            while ((line = in.readLine()) != null) {
                webLine = new WebLine(line);
                if (webLine.currentFullColor == null) {
                    continue;
                }
                smartlinkSummary.addRecord(webLine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
