/*
 * FileData subclass for files in the shared mapping directory under Start.oracleRoot; the instance
 * id only selects which version string from FileVariables goes into the name.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.Start;
import com.sydalia.oracle.collector.start.files.FileVariables;

import java.io.File;

public class MappingDirFileData extends FileData {

    public MappingDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public MappingDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        String fileName = this.getFileName();

        if (fileName.contains("VERSION")) {
            // Every VERSION in the name is replaced, so map_VERSION.txt with version 11 becomes
            // map_11.txt; setOracleVersion must have run for this instance first, because a null
            // version makes replaceAll throw.
            fileName = fileName.replaceAll("VERSION", FileVariables.getOracleVersion(instanceId));
        }
        return Start.oracleRoot + File.separator + "mapping" + File.separator + fileName;
    }
}
