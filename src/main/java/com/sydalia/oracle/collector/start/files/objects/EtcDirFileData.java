/*
 * FileData subclass that puts each file in the etc directory of its instance under
 * Start.oracleRoot; both constructors only forward to FileData.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class EtcDirFileData extends FileData {
    public EtcDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public EtcDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name x.cfg give <oracleRoot>/db1/etc/x.cfg.
        return Start.oracleRoot + File.separator + instanceId + File.separator + "etc" + File.separator + this.getFileName();
    }
}
