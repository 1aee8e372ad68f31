/*
 * Writes per-device performance statistics under the STSD prefix, expanding each sample into a row
 * of key=value lines that mixes counts printed as is with block counts scaled by a ratio, an
 * interval in minutes and time values divided by 1000.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.util.Util;

import java.util.List;

public class StatisticsDeviceWriterRequest extends PerformanceStatisticsWriterRequest {

    public StatisticsDeviceWriterRequest(String arrayId,
                                         List<PerformanceStatisticsData> performanceStatisticsList) {
        super(arrayId, "STSD", performanceStatisticsList);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Each device gives 22 key=value lines then an ~~~END-OF-ROW~~~ line; an empty list gives
        // an empty string.
        for (PerformanceStatisticsData device : PerformanceStatisticsDataList) {
            builder.append("SID=");
            builder.append(device.getArray_id());
            builder.append("\n");
            builder.append("DNM=");
            builder.append(device.getName());
            builder.append("\n");
            builder.append("MNT=");
            // MNT is the interval divided by 60, so an integral interval of 300 prints 5.
            builder.append(device.getTime_interval() / 60);
            builder.append("\n");
            builder.append("SEC=");
            builder.append(device.getTime_interval());
            builder.append("\n");
            builder.append("RDS=");
            builder.append(device.getReads());
            builder.append("\n");
            builder.append("WRS=");
            builder.append(device.getWrites());
            builder.append("\n");
            builder.append("HIT=");
            builder.append(device.getRwhits());
            builder.append("\n");
            builder.append("RDM=");
            // Block counts are divided by Util.getBlocks2MbRatio(); with a ratio of 2048, 4096
            // read blocks print RDM=2, and if both values are integral any remainder is dropped.
            builder.append(device.getRblocks() / Util.getBlocks2MbRatio());
            builder.append("\n");
            builder.append("WRM=");
            builder.append(device.getWblocks() / Util.getBlocks2MbRatio());
            builder.append("\n");
            builder.append("RDH=");
            builder.append(device.getRhits());
            builder.append("\n");
            builder.append("WRH=");
            builder.append(device.getWhits());
            builder.append("\n");
            // Sequential request and hit counts are printed unscaled.
            builder.append("SQR=");
            builder.append(device.getSeq_read_reqs());
            builder.append("\n");
            builder.append("SRH=");
            builder.append(device.getNum_seq_read_hits());
            builder.append("\n");
            builder.append("SWR=");
            builder.append(device.getNum_seq_write_reqs());
            builder.append("\n");
            builder.append("SWH=");
            builder.append(device.getNum_seq_write_hits());
            builder.append("\n");
            builder.append("TRD=");
            // The four time fields are each divided by 1000 before printing; a value of 2500
            // prints 2 with integral types or 2.5 with floating ones.
            builder.append(device.getTime_for_reads() / 1000);
            builder.append("\n");
            builder.append("TWR=");
            builder.append(device.getTime_for_writes() / 1000);
            builder.append("\n");
            builder.append("TDR=");
            builder.append(device.getTime_for_dev_read() / 1000);
            builder.append("\n");
            builder.append("TDW=");
            builder.append(device.getTime_for_dev_write() / 1000);
            builder.append("\n");
            // DWW comes before DRW here, writes before reads, unlike the order of the time fields
            // above.
            builder.append("DWW=");
            builder.append(device.getDev_write_waits());
            builder.append("\n");
            builder.append("DRW=");
            builder.append(device.getDev_read_waits());
            builder.append("\n");
            builder.append("PFT=");
            builder.append(device.getNumPrefetchedTracks());
            builder.append("\n~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }
}
