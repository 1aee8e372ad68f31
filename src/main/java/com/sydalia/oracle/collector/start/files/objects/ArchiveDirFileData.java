/*
 * FileData subclass that puts each file in the archive directory of its instance under
 * Start.oracleRoot; both constructors only forward to FileData.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class ArchiveDirFileData extends FileData {
    public ArchiveDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public ArchiveDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name a.dat give <oracleRoot>/db1/archive/a.dat.
        return Start.oracleRoot + File.separator + instanceId + File.separator + "archive" + File.separator + this.getFileName();
    }
}
