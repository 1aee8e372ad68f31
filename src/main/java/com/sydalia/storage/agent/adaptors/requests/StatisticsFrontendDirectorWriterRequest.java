/*
 * Front-end director statistics writer that reuses the shared front and remote row layout and
 * fixes the file prefix to STFD.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

import java.util.List;

public class StatisticsFrontendDirectorWriterRequest extends StatisticsFrontRemoteWriterRequest {

    public StatisticsFrontendDirectorWriterRequest(String arrayId, List<PerformanceStatisticsData> performanceStatisticsList) {
        super(arrayId, "STFD", performanceStatisticsList);
    }
}
