/*
 * Writes per-pool device usage for one unit to a .prepared file under the STPA prefix, as
 * key=value rows. It extends WriterRequest directly rather than the performance statistics base,
 * so it has its own path and text logic and sets only the writeBytes flag, leaving appand as
 * WriterRequest sets it.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.tasks.objects.StorageDevicePoolStatistics;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class StatisticsDevicePoolWriterRequest extends WriterRequest {

    private List<StorageDevicePoolStatistics> storDevicePools;
    private String arrayId;

    public StatisticsDevicePoolWriterRequest(String arrayId, List<StorageDevicePoolStatistics> poolList) {
        this.storDevicePools = poolList;
        this.arrayId = arrayId;
        this.writeBytes = false;
    }

    @Override
    public String getFile() {
        // Built on each call; for unit 42 it is the statistics folder, then UNIT_42, then
        // STPA_<slice>.prepared, with the slice taken from FileUtil.getStartOfTimeSlice at that
        // moment.
        return Util.STORAGE_STATISTICS_DATA_FOLDER + File.separator + "UNIT_" + arrayId + File.separator +
                "STPA" + "_" +
                FileUtil.getStartOfTimeSlice() + ".prepared";
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Each pool becomes five lines, SID, DNM, PUL, TTP and USD, then ~~~END-OF-ROW~~~; values
        // are printed as returned, without any scaling, and an empty list gives an empty string.
        for (StorageDevicePoolStatistics devicePool : storDevicePools) {

            builder.append("SID=");
            builder.append(devicePool.getUnitId());
            builder.append("\n");
            builder.append("DNM=");
            builder.append(devicePool.getDeviceName());
            builder.append("\n");
            builder.append("PUL=");
            builder.append(devicePool.getPoolName());
            builder.append("\n");
            builder.append("TTP=");
            builder.append(devicePool.getTechType());
            builder.append("\n");
            builder.append("USD=");
            builder.append(devicePool.getUsedMB());
            builder.append("\n~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream, LogServices logger) throws IOException {
        return 0;
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {
        return 0;
    }
}
