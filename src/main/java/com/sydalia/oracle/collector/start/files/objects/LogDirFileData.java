/*
 * FileData subclass that puts each file in the log directory of its instance under
 * Start.oracleRoot; both constructors only forward to FileData.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class LogDirFileData extends FileData {
    public LogDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public LogDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name run.log give <oracleRoot>/db1/log/run.log.
        return Start.oracleRoot + File.separator + instanceId + File.separator + "log" + File.separator + this.getFileName();
    }
}
