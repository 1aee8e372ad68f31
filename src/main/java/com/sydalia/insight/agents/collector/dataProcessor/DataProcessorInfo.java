/*
 * Holds the four values one InsightDataProcessor is built from: its logger, tech code, output file
 * prefix and instance ID. The processor compares tech with "OS_P" and the prefix with "OS" to
 * choose its behavior.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.shared.AppLogger;

public class DataProcessorInfo{
    public AppLogger logger;
    public String tech;
    public String prefixFileName;
    public long instanceID;
 
    public DataProcessorInfo(AppLogger logger, String tech, String prefixFileName, long instanceID) {
        this.logger = logger;
        this.tech = tech;
        this.prefixFileName = prefixFileName;
        this.instanceID = instanceID;
    }
}
