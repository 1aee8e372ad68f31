/*
 * Shared row layout for front-end and remote director statistics; the prefix comes from the
 * caller, so both subclasses reuse this getString and differ only in the file name.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

import java.util.List;

public class StatisticsFrontRemoteWriterRequest extends PerformanceStatisticsWriterRequest {

    /**
     * Unlike the other writers, the prefix is a constructor argument and passes straight through
     * to the base.
     */
    public StatisticsFrontRemoteWriterRequest(String arrayId, String filePrefix,
                                              List<PerformanceStatisticsData> performanceStatisticsList) {
        super(arrayId, filePrefix, performanceStatisticsList);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Each director gives nine lines, SID, DID, MNT, SEC, RDS, WRS, HIT, RMS and DFW, then
        // ~~~END-OF-ROW~~~; an empty list gives an empty string.
        for (PerformanceStatisticsData director : PerformanceStatisticsDataList) {

            builder.append("SID=");
            builder.append(director.getArray_id());
            builder.append("\n");
            builder.append("DID=");
            builder.append(director.getName());
            builder.append("\n");
            builder.append("MNT=");
            // Minutes are the interval divided by 60, so 600 gives 10 when the interval is
            // integral.
            builder.append(director.getTime_interval() / 60);
            builder.append("\n");
            builder.append("SEC=");
            builder.append(director.getTime_interval());
            builder.append("\n");
            builder.append("RDS=");
            builder.append(director.getReads());
            builder.append("\n");
            builder.append("WRS=");
            builder.append(director.getWrites());
            builder.append("\n");
            builder.append("HIT=");
            builder.append(director.getRwhits());
            builder.append("\n");
            builder.append("RMS=");
            builder.append(director.getRmisses());
            builder.append("\n");
            builder.append("DFW=");
            builder.append(director.getDefrd_writes());
            builder.append("\n~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }
}
