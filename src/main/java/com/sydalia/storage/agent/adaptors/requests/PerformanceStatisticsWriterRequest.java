/*
 * Base writer request for performance statistics that holds a unit id, a file prefix and a list of
 * samples, builds a per-unit target path from them and renders the list as text through getString.
 * Subclasses fix the prefix in their constructors and override getString with their own row
 * layout, reading the protected list and unit id directly.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class PerformanceStatisticsWriterRequest extends WriterRequest {

    protected List<PerformanceStatisticsData> PerformanceStatisticsDataList;
    protected String arrayId;
    private String filePrefix;

    public PerformanceStatisticsWriterRequest(String arrayId, String filePrefix,
                                              List<PerformanceStatisticsData> PerformanceStatisticsDataList) {

        this.PerformanceStatisticsDataList = PerformanceStatisticsDataList;
        this.arrayId = arrayId;
        this.filePrefix = filePrefix;
        // Both inherited flags are set false for this class and for every subclass that calls this
        // constructor.
        this.appand = false;
        this.writeBytes = false;
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream, LogServices logger) throws IOException {
        return 0;
    }

    @Override
    public String getFile() {
        // Computed on each call, so the slice part follows whatever FileUtil.getStartOfTimeSlice
        // returns at that moment; for unit 42 and prefix STSU the path is the statistics folder,
        // then UNIT_42, then STSU_<slice>.prepared.
        return Util.STORAGE_STATISTICS_DATA_FOLDER + File.separator + "UNIT_" + arrayId + File.separator + filePrefix + "_" +
                FileUtil.getStartOfTimeSlice() + ".prepared";
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Appends each element's toString with no separator between them; an empty list yields an
        // empty string.
        for (PerformanceStatisticsData PerformanceStatisticsData : PerformanceStatisticsDataList) {
            builder.append(PerformanceStatisticsData.toString());
        }
        return builder.toString();
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {
        return 0;
    }
}
