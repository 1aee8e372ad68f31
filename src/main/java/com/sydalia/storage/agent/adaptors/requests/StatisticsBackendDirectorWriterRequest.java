/*
 * Writes back-end director statistics under the STDD prefix, rendering each sample as key=value
 * lines for unit id, name, interval in minutes and seconds, reads, writes and the two
 * prefetched-track counts.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

import java.util.List;

public class StatisticsBackendDirectorWriterRequest extends PerformanceStatisticsWriterRequest {

    public StatisticsBackendDirectorWriterRequest(String arrayId,
                                                  List<PerformanceStatisticsData> performanceStatisticsList) {
        super(arrayId, "STDD", performanceStatisticsList);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Each sample becomes eight key=value lines followed by an ~~~END-OF-ROW~~~ line; an empty
        // list gives an empty string and a null list throws NullPointerException.
        for (PerformanceStatisticsData director : PerformanceStatisticsDataList) {

            builder.append("SID=");
            builder.append(director.getArray_id());
            builder.append("\n");
            builder.append("DID=");
            builder.append(director.getName());
            builder.append("\n");
            builder.append("MNT=");
            // Minutes are the interval divided by 60; with an integral interval, 300 gives 5 and
            // 90 gives 1, while SEC keeps the full value.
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
            builder.append("PTS=");
            builder.append(director.getNumPrefetchedTracks());
            builder.append("\n");
            builder.append("PTU=");
            builder.append(director.getNumPrefetchedTracksUsed());
            builder.append("\n~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }
}
