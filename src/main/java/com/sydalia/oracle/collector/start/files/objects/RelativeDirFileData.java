/*
 * FileData subclass that puts each file directly in its instance's directory under
 * Start.oracleRoot, with no subdirectory; constructors only forward to FileData.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class RelativeDirFileData extends FileData {
    public RelativeDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public RelativeDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name a.dat give <oracleRoot>/db1/a.dat.
        return Start.oracleRoot + File.separator + instanceId + File.separator + this.getFileName();
    }
}
