/*
 * Writes unit-level performance statistics under the STSU prefix, one row per sample with no
 * device or director name line.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.util.Util;

import java.util.List;

public class StatisticsUnitWriterRequest extends PerformanceStatisticsWriterRequest {

    public StatisticsUnitWriterRequest(String arrayId, List<PerformanceStatisticsData> PerformanceStatisticsListData) {
        super(arrayId, "STSU", PerformanceStatisticsListData);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Each sample gives ten lines, SID, MNT, SEC, RDS, WRS, HIT, RDM, WRM, RDH and SQR, then
        // ~~~END-OF-ROW~~~; an empty list gives an empty string.
        for (PerformanceStatisticsData unit : PerformanceStatisticsDataList) {

            builder.append("SID=");
            builder.append(unit.getArray_id());
            builder.append("\n");
            builder.append("MNT=");
            // MNT divides the interval by 60; an integral interval of 120 prints 2.
            builder.append(unit.getTime_interval() / 60);
            builder.append("\n");
            builder.append("SEC=");
            builder.append(unit.getTime_interval());
            builder.append("\n");
            builder.append("RDS=");
            builder.append(unit.getReads());
            builder.append("\n");
            builder.append("WRS=");
            builder.append(unit.getWrites());
            builder.append("\n");
            builder.append("HIT=");
            builder.append(unit.getRwhits());
            builder.append("\n");
            builder.append("RDM=");
            // Read and write blocks are scaled by Util.getBlocks2MbRatio(); with a ratio of 2048,
            // 6144 blocks print 3.
            builder.append(unit.getRblocks() / Util.getBlocks2MbRatio());
            builder.append("\n");
            builder.append("WRM=");
            builder.append(unit.getWblocks() / Util.getBlocks2MbRatio());
            builder.append("\n");
            // Only read hits and sequential read requests are written here, unlike the device
            // layout, which also carries write hits and sequential write counts.
            builder.append("RDH=");
            builder.append(unit.getRhits());
            builder.append("\n");
            builder.append("SQR=");
            builder.append(unit.getSeq_read_reqs());
            builder.append("\n~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }
}
