/*
 * Remote director statistics writer with the same row layout as the front-end writer and the file
 * prefix fixed to STRD.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

import java.util.List;

public class StatisticsRemoteDirectorWriterRequest extends StatisticsFrontRemoteWriterRequest {

    public StatisticsRemoteDirectorWriterRequest(String arrayId, List<PerformanceStatisticsData> performanceStatisticsDataList) {
        super(arrayId, "STRD", performanceStatisticsDataList);
    }
}
