/*
 * FileData subclass that puts each file in the prepare directory of its instance under
 * Start.oracleRoot; both constructors only forward to FileData.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class PrepareDirFileData extends FileData {
    public PrepareDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public PrepareDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name p.sql give <oracleRoot>/db1/prepare/p.sql.
        return Start.oracleRoot + File.separator + instanceId + File.separator + "prepare" + File.separator + this.getFileName();
    }
}
