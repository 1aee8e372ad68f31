/*
 * Renders an array's remote (RA) directors as text records under the "STRC" prefix. getString
 * walks getDir_tbl_ra_dir in list order and emits one key=value block per director. Each block
 * ends with the end-of-row marker line. writeString writes nothing and returns 0, so all output
 * comes through getString.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDirector;
import com.sydalia.storage.agent.tasks.objects.StorageDirectorConfiguration;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.util.List;

//STRC
public class ConfigurationRemoteDirectorWriterRequest extends ConfigurationWriterRequest {


    public ConfigurationRemoteDirectorWriterRequest(StorageArrayConfiguration conf) {
        super(conf.getArrayId(), "STRC",conf);
        appand = true;
        writeBytes = false;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        // Every field of a record comes from the director's getCfgDir object. An empty list yields
        // an empty string.
        List<StorageDirector> raDirList = getConfiguration().getDir_tbl_ra_dir();
        for (StorageDirector raDir : raDirList) {
            StorageDirectorConfiguration raConf = raDir.getCfgDir();
            builder.append("SID=");
            builder.append(Util.getValOrNA(raConf.getSymid()));
            builder.append("\nDID=");
            builder.append(Util.getValOrNA(raConf.getIdent()));
            builder.append("\nRSI=");
            builder.append(Util.getValOrNA(raConf.getRemote_symid()));
            builder.append("\nRDI=");
            builder.append(Util.getValOrNA(raConf.getRemote_director_ident()));
            // TYP and SCS append getLong() of their values. Only the four string fields (SID, DID,
            // RSI, RDI) go through getValOrNA, and the numeric fields are appended as they are.
            builder.append("\nTYP=");
            builder.append(raConf.getType().getLong());
            builder.append("\nDRN=");
            builder.append(raConf.getDirector_num());
            builder.append("\nSLN=");
            builder.append(raConf.getSlot_num());
            builder.append("\nSCS=");
            builder.append(raConf.getScsi_capability().getLong());
            builder.append("\nPRT=");
            builder.append(raConf.getNum_ports());
            builder.append("\nRGN=");
            builder.append(raConf.getRa_group_num());
            builder.append("\nRDN=");
            builder.append(raConf.getRemote_ra_director_num());
            builder.append("\n");
            // The marker line separates records, so a consumer reading several directors splits on
            // it.
            builder.append("~~~END-OF-ROW~~~");
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    public long writeString(BufferedWriter bufferedWriter) throws Exception {
        return 0;
    }
}
