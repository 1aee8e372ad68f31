/*
 * Writes every FileData in an integer-keyed map to a "dbf_lvs" temp file for one path. Each record
 * uses the same binary layout as DBFilesWriterRequest, and records are written back to back.
 * writeBytes sums the counts from add over all fields of all records. getString and writeString
 * produce nothing.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class LVFileWriterRequest extends WriterRequest {
    /**
     * The keys are used only to look up values and are not written to the output.
     */
    private HashMap<Integer, FileData> symmLvDataList;
    private String path;
    private String instanceId;

    public LVFileWriterRequest( String instanceId,String path, HashMap<Integer, FileData> fileData) {
        this.symmLvDataList = fileData;
        this.path = path;
        this.instanceId = instanceId;
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream, LogServices logger) throws IOException {
        long total = 0;
        // Records follow HashMap key iteration order, which is not guaranteed to match insertion
        // order.
        Iterator<Integer> iterator = symmLvDataList.keySet().iterator();
        while(iterator.hasNext()){
            Integer val = iterator.next();
            // A null value stored under a key makes the first getter call below throw
            // NullPointerException, ending the write partway.
            FileData element = symmLvDataList.get(val);
            // The string lengths (264, 1024, 64, 136) and field order match DBFilesWriterRequest,
            // so readers can parse both files the same way.
            total = total + add(bufferedOutputStream, write(element.getFileName(), 264, logger));
            total = total + add(bufferedOutputStream, write(element.getFileNr()));
            total = total + add(bufferedOutputStream, write(element.getFileType()));
            total = total + add(bufferedOutputStream, write(element.getFileId()));
            total = total + add(bufferedOutputStream, write(element.getOra_blk_size()));
            total = total + add(bufferedOutputStream, write(element.getStripe_size()));
            total = total + add(bufferedOutputStream, write(element.getColsNr()));
            total = total + add(bufferedOutputStream, write(element.getLvNr()));
            total = total + add(bufferedOutputStream, write(element.getFirstOraBlk()));
            total = total + add(bufferedOutputStream, write(element.getStripeFs()));
            total = total + add(bufferedOutputStream, write(element.getAbs_pathname(), 1024, logger));
            total = total + add(bufferedOutputStream, write(element.getOsFileType()));
            total = total + add(bufferedOutputStream, write(element.getLv_type()));
            total = total + add(bufferedOutputStream, write(element.getVgname(), 64, logger));
            total = total + add(bufferedOutputStream, write(element.getLvname(), 64, logger));
            total = total + add(bufferedOutputStream, write(element.getLv_config()));
            total = total + add(bufferedOutputStream, write(element.getLv_size()));
            total = total + add(bufferedOutputStream, write(element.getLv_stripe_size()));
            total = total + add(bufferedOutputStream, write(element.getNum_stripe_devs()));
            total = total + add(bufferedOutputStream, write(element.getMountDevice(), 264, logger));
            total = total + add(bufferedOutputStream, write(element.getFile_size()));
            total = total + add(bufferedOutputStream, write(element.getNum_extents()));
            total = total + add(bufferedOutputStream, write(element.getDbId()));
            total = total + add(bufferedOutputStream, write(element.getLogicalFileName(), 264, logger));
            total = total + add(bufferedOutputStream, write(element.getDb_name(), 136, logger));
            total = total + add(bufferedOutputStream, write(element.getGroupName(), 136, logger));
            total = total + add(bufferedOutputStream, write(element.getFsNum()));
        }
        // An empty map writes nothing and returns 0.
        return total;
    }

    @Override
    public String getFile() {
        // Gives <mapping folder of instanceId>/dbf_lvs_<sanitized path>.tmp.
        return Util.getMappingDataFolder(instanceId) + File.separator + "dbf_lvs" + "_" + FileUtil.removeSpecialChars(path) + ".tmp";
    }

    @Override
    public String getString() {
        return "";
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {
        return 0;
    }
}
