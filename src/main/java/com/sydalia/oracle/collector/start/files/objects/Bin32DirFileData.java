/*
 * FileData subclass for files in the shared bin32 directory under Start.oracleRoot; instanceId is
 * ignored, so every instance gets the same path.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class Bin32DirFileData extends FileData {
    public Bin32DirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public Bin32DirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // File name x.so gives <oracleRoot>/bin32/x.so whatever the instance.
        return Start.oracleRoot + File.separator + "bin32" + File.separator + this.getFileName();
    }
}
