/*
 * FileData subclass for files in the per-instance temporary directory held in FileVariables; the
 * instance id is prefixed to the file name.
 */
package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.files.FileVariables;

import java.io.File;

public class TmpDirFileData extends FileData {

    public TmpDirFileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super(fileName, timestampSuffix, recSize, flags, size, used, vname);
    }

    public TmpDirFileData() {
        super();
    }

    @Override
    public String getFilePath(String instanceId) {
        // Temp dir /var/tmp, instance db1 and name x.lst give /var/tmp/db1.x.lst; an unset temp
        // dir makes the path start with "null".
        return FileVariables.getTmpDir(instanceId) + File.separator + instanceId + "." + this.getFileName();
    }
}
