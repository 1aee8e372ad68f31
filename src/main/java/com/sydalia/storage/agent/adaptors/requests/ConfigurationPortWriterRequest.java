/*
 * Streams the storage ports of one array from a temporary serialized file into a text writer as
 * key=value records under the "STPC" prefix. Each record ends with an end-of-row marker line.
 * getString returns an empty string, so port records come only from writeString. writeString reads
 * as many objects as the configuration's port count says, writes each record, deletes the temp
 * file and returns the number of characters written.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StoragePort;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.ObjectInputStream;

//STPC
public class ConfigurationPortWriterRequest extends ConfigurationWriterRequest {


    public ConfigurationPortWriterRequest(StorageArrayConfiguration conf) {
        super(conf.getArrayId(), "STPC",conf);
        appand = true;
        writeBytes = false;
    }


    @Override
    public String getString() {

        StringBuilder builder = new StringBuilder();

        return builder.toString();
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {

        long total = 0;

        ObjectInputStream portsInput = null;
        try{
            // The configured count alone decides how many objects are read. If the file holds
            // fewer, readUnshared throws and control goes to the catch block below.
            long numOfPorts = getConfiguration().getNumOfPorts();
            // With zero ports no stream is opened, but the delete step after this block still
            // runs.
            if (numOfPorts != 0) {
                // The name is built from the sanitized array id and must match the name used in
                // the delete step below.
                portsInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, FileUtil.removeSpecialChars(getArrayId())+".storage.port" + ".ser");
                while (numOfPorts > 0) {
                    StringBuilder builder = new StringBuilder();

                    StoragePort port = (StoragePort) (portsInput.readUnshared());
                    builder.append("SID=");
                    builder.append(Util.getValOrNA(port.getArrayId()));
                    builder.append("\nDNM=");
                    builder.append(Util.getValOrNA(port.getDevName()));
                    builder.append("\nDID=");
                    builder.append(Util.getValOrNA(port.getDirectorId()));
                    builder.append("\nPNM=");
                    builder.append(Util.getValOrNA(port.getPhysicalName()));
                    builder.append("\nDRN=");
                    builder.append(port.getDirectorNum());
                    builder.append("\nPRT=");
                    builder.append(port.getPortNum());
                    builder.append("\nSTI=");
                    builder.append(port.getScsiTargetId());
                    builder.append("\nSCS=");
                    builder.append(port.getScsiLuNum());
                    builder.append("\nWID=");
                    builder.append(port.getScsiWidth());
                    builder.append("\n");
                    builder.append("~~~END-OF-ROW~~~");
                    builder.append("\n");

                    String response = builder.toString();
                    // total adds String.length() of each record, so it counts characters, not
                    // encoded bytes.
                    total = total + response.length();
                    bufferedWriter.write(response);

                    // The check runs before the decrement, on the count of ports still to write.
                    // For example, with 2000 ports it flushes when 1600 and 800 remain.
                    if (numOfPorts % 800 == 0)
                        bufferedWriter.flush();
                    numOfPorts--;
                }
                portsInput.close();
            }
            // This is reached only when every read succeeded. On an exception the catch closes the
            // stream and rethrows, and the temp file stays on disk.
            File deleteFile = new File(Util.STORAGE_TEMP_FOLDER + File.separator + FileUtil.removeSpecialChars(getArrayId())+".storage.port"+".ser");
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
            return  total;
        }
        catch(Exception e){
            // portsInput is still null if the failure happened before or during opening, so the
            // null check avoids a second exception.
            if (portsInput != null){
                portsInput.close();
            }
            throw  e;
        }

    }
}
