/*
 * Copies serialized ExtentData objects from a temporary file into binary output, then closes and
 * deletes that file. writeBytes reads exactly numOfExtents objects and writes 11 fields of each
 * through write and add. It returns the summed counts. The temp file name uses instanceId, while
 * the output path uses the mapping folder of instanceName. getString and writeString produce
 * nothing.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.tasks.objects.ExtentData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.ObjectInputStream;

public class ExtentsWriterRequest extends WriterRequest {
    private String path;
    private String instanceId;
    private String instanceName;
    /**
     * writeBytes counts this field down to zero, so it does not keep its starting value after a
     * call.
     */
    private long numOfExtents;

    public ExtentsWriterRequest(String instanceName,String path,long numOfExtents,String instanceId) {
        this.path = path;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.numOfExtents = numOfExtents;
    }

    @Override
    public long writeBytes(BufferedOutputStream bufferedOutputStream,LogServices logger) throws Exception {
        long total = 0;
            // The name combines instanceId and the sanitized path, and must match the name used
            // for deletion below.
            ObjectInputStream extentInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, instanceId+"_" + FileUtil.removeSpecialChars(path)+ ".storage.extent" + ".ser");
        // If the file holds fewer objects than the count, readUnshared throws and neither the
        // close nor the delete below runs.
        while (numOfExtents > 0) {
                ExtentData element = (ExtentData) (extentInput.readUnshared());
            total = total + add(bufferedOutputStream, write(element.getFileId()));
            total = total + add(bufferedOutputStream, write(element.getDbId()));
            total = total + add(bufferedOutputStream, write(element.getFileNr()));
            total = total + add(bufferedOutputStream, write(element.isLv()));
            total = total + add(bufferedOutputStream, write(element.getStart()));
            total = total + add(bufferedOutputStream, write(element.getEnd()));
            total = total + add(bufferedOutputStream, write(element.getDevNr()));
            total = total + add(bufferedOutputStream, write(element.getLvNr()));
            total = total + add(bufferedOutputStream, write(element.getFsOff()));
            total = total + add(bufferedOutputStream, write(element.getBytes()));
            total = total + add(bufferedOutputStream, write(element.getCol_num()));
            numOfExtents--;
        }
        extentInput.close();
        File deleteFile = new File(Util.STORAGE_TEMP_FOLDER + File.separator + instanceId+"_"+FileUtil.removeSpecialChars(path)+".storage.extent"+".ser");
        // The return value of delete is ignored, so a file that could not be removed goes
        // unnoticed.
        deleteFile.delete();

        return total;
    }

    @Override
    public String getFile() {
        // Gives <mapping folder of instanceName>/dbf_extents_<sanitized path>.tmp.
        return Util.getMappingDataFolder(instanceName) + File.separator + "dbf_extents" + "_" + FileUtil.removeSpecialChars(path) + ".tmp";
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
