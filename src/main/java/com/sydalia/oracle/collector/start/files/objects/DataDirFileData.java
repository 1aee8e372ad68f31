/*
 * FileData subclass for files in an instance's data directory under Start.oracleRoot;
 * FileDataFactory also uses it when no flag names a class.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;

import java.io.File;

public class DataDirFileData extends FileData {

    public DataDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public DataDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Instance db1 and file name a.dat give <oracleRoot>/db1/data/a.dat.
        return Start.oracleRoot + File.separator + instanceId + File.separator + "data" + File.separator + this.getFileName();
    }
}
