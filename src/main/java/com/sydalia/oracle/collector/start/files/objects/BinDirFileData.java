/*
 * FileData subclass for files in the shared bin directory under Start.oracleRoot; instanceId is
 * ignored, so every instance gets the same path.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class BinDirFileData extends FileData {
    public BinDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public BinDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // File name tool gives <oracleRoot>/bin/tool whatever the instance.
        return Start.oracleRoot + File.separator + "bin" + File.separator + this.getFileName();
    }
}
