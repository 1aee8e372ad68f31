/*
 * Produces a single text record describing an array's unit configuration under the "STUC" prefix.
 * getString reads getCfgUnit once and writes its fields as key=value lines, ending with the
 * end-of-row marker. The STP value is taken from the array configuration rather than the unit
 * object. writeString writes nothing and returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageUnitConfiguration;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;

//STUC
public class ConfigurationUnitWriterRequest extends ConfigurationWriterRequest {


    public ConfigurationUnitWriterRequest(StorageArrayConfiguration conf) {
        super(conf.getArrayId(), "STUC",conf);
        appand = true;
        writeBytes = false;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();

        // Only SID, MDL and MCV pass through getValOrNA. The count and size fields are appended
        // directly as numbers.
        StorageUnitConfiguration conf = getConfiguration().getCfgUnit();

        builder.append("SID=");
        builder.append(Util.getValOrNA(conf.getArrayid()));
        builder.append("\nMDL=");
        builder.append(Util.getValOrNA(conf.getModel()));
        builder.append("\nMCV=");
        builder.append(Util.getValOrNA(conf.getMc_version()));
        builder.append("\nCCH=");
        builder.append(conf.getCache_size());
        builder.append("\nPDK=");
        builder.append(conf.getNum_disks());
        builder.append("\nSDV=");
        builder.append(conf.getNum_symdevs());
        builder.append("\nPDV=");
        builder.append(conf.getNum_pdevs());
        builder.append("\nWPS=");
        builder.append(conf.getMax_wr_pend_slots());
        builder.append("\nDAS=");
        builder.append(conf.getMax_da_wr_pend_slots());
        builder.append("\nDVS=");
        builder.append(conf.getMax_dev_wr_pend_slots());
        builder.append("\nSAV=");
        builder.append(conf.getSymapi_version());
        // STP comes from getUnitType on the outer array configuration, not from the unit
        // configuration read above.
        builder.append("\nSTP=");
        builder.append(getConfiguration().getUnitType());
        builder.append("\n");
        builder.append("~~~END-OF-ROW~~~");
        builder.append("\n");

        return builder.toString();
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {
        return 0;
    }
}
