/*
 * Writes one FileData record as a fixed sequence of binary fields into a per-path temp file under
 * the instance's mapping folder. writeBytes passes 27 fields in order through the inherited write
 * overloads and add, and sums what add returns. String fields are written with a length argument.
 * getString and writeString produce nothing.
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

public class DBFilesWriterRequest extends WriterRequest {
    private FileData fileData;
    String path;
    private String instanceId;

    public DBFilesWriterRequest(String instanceId, String path, FileData fileData) {
        this.fileData = fileData;
        this.path = path;
        this.instanceId = instanceId;
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream, LogServices logger) throws IOException {
        // The field order and string lengths (264, 1024, 64, 136) define the record layout.
        // LVFileWriterRequest writes the identical sequence, so a change here must be made there
        // too.
        long total = 0;
        // Each add returns a count that is summed into total, giving the method's result.
        total = total + add(bufferedOutputStream, write(fileData.getFileName(), 264, logger));
        total = total + add(bufferedOutputStream, write(fileData.getFileNr()));
        total = total + add(bufferedOutputStream, write(fileData.getFileType()));
        total = total + add(bufferedOutputStream, write(fileData.getFileId()));
        total = total + add(bufferedOutputStream, write(fileData.getOra_blk_size()));
        total = total + add(bufferedOutputStream, write(fileData.getStripe_size()));
        total = total + add(bufferedOutputStream, write(fileData.getColsNr()));
        total = total + add(bufferedOutputStream, write(fileData.getLvNr()));
        total = total + add(bufferedOutputStream, write(fileData.getFirstOraBlk()));
        total = total + add(bufferedOutputStream, write(fileData.getStripeFs()));
        total = total + add(bufferedOutputStream, write(fileData.getAbs_pathname(), 1024, logger));
        total = total + add(bufferedOutputStream, write(fileData.getOsFileType()));
        total = total + add(bufferedOutputStream, write(fileData.getLv_type()));
        total = total + add(bufferedOutputStream, write(fileData.getVgname(), 64, logger));
        total = total + add(bufferedOutputStream, write(fileData.getLvname(), 64, logger));
        total = total + add(bufferedOutputStream, write(fileData.getLv_config()));
        total = total + add(bufferedOutputStream, write(fileData.getLv_size()));
        total = total + add(bufferedOutputStream, write(fileData.getLv_stripe_size()));
        total = total + add(bufferedOutputStream, write(fileData.getNum_stripe_devs()));
        total = total + add(bufferedOutputStream, write(fileData.getMountDevice(), 264, logger));
        total = total + add(bufferedOutputStream, write(fileData.getFile_size()));
        total = total + add(bufferedOutputStream, write(fileData.getNum_extents()));
        total = total + add(bufferedOutputStream, write(fileData.getDbId()));
        total = total + add(bufferedOutputStream, write(fileData.getLogicalFileName(), 264, logger));
        total = total + add(bufferedOutputStream, write(fileData.getDb_name(), 136, logger));
        total = total + add(bufferedOutputStream, write(fileData.getGroupName(), 136, logger));
        total = total + add(bufferedOutputStream, write(fileData.getFsNum()));
        return total;
    }

    @Override
    public String getFile() {
        // Gives <mapping folder of instanceId>/dbfiles_<sanitized path>.tmp. Two requests with the
        // same instance and sanitized path target the same file.
        return Util.getMappingDataFolder(instanceId) + File.separator + "dbfiles" + "_" + FileUtil.removeSpecialChars(path) + ".tmp";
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
