/*
 * Base for per-array configuration writers. It holds the array configuration, array id and file
 * prefix, and builds the output path from them. The constructor sets appand and writeBytes to
 * false; the subclasses shown set appand to true after calling it. writeBytes writes nothing and
 * returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;

public   abstract class ConfigurationWriterRequest extends WriterRequest {
    private StorageArrayConfiguration configuration;
    private String arrayId;
    private String filePrefix;

    public ConfigurationWriterRequest(String array, String prefix, StorageArrayConfiguration configuration) {
        this.configuration = configuration;
        this.arrayId = array;
        this.filePrefix = prefix;
        appand = false;
        writeBytes = false;
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream, LogServices logger) {
        return 0;
    }

    @Override
    public String getFile() {
        // For array id "A1" and prefix "STRC" this gives <config folder>/UNIT_A1/STRC_<time slice
        // start>.prepared. The array id is used without removeSpecialChars here.
        return Util.STORAGE_CONFIGURATION_DATA_FOLDER + File.separator + "UNIT_"+getArrayId() + File.separator + filePrefix + "_" + FileUtil.getStartOfTimeSlice() +  ".prepared";
           }

    public StorageArrayConfiguration getConfiguration() {
        return configuration;
    }

    public String getArrayId() {
        return arrayId;
    }
}
