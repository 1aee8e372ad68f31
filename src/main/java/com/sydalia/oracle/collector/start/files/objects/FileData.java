package com.sydalia.oracle.collector.start.files.objects;

import com.sydalia.oracle.collector.start.files.FileDataFactory;

public abstract class FileData {
    /*
     * A class that encapsulates the data related to a file: its name, timestamp suffix, record size, flags and sizes. Subclasses decide where the file is
     * located.
     */
    private String fileName; // The name of the file
    private String timeStampSuffix;
    private String recordSize;
    /**
     * Only bits for flags that were kept by FileDataFactory are set.
     */
    private int flags; // bit n is set for the flag whose ordinal in FileDataFactory.FileDataFlags is n
    private long fileSize;
    private long fileSizeUsed;
    private int vName;

    public FileData(String fileName, String timestampSuffix, String recSize, int flags, long size, long used, int vname) {
        super();
        this.fileName = fileName;
        this.timeStampSuffix = timestampSuffix;
        this.recordSize = recSize;
        this.flags = flags;
        this.fileSize = size;
        this.fileSizeUsed = used;
        this.vName = vname;
    }

    public boolean isTextFile() {
        // This tests bit 4, the FO_TEXT ordinal, which is mask 16. If the enum order changes,
        // flags values stored earlier will be read differently.
        return (this.flags & (int) Math.pow(2, FileDataFactory.FileDataFlags.FO_TEXT.ordinal())) != 0;
    }

    /**
     * FileDataFactory needs this no-argument form to create instances by reflection; the fields
     * are then filled in through the setters.
     */
    public FileData() {}

    public String getFileName() {
        return fileName;
    }

    public String getTimeStampSuffix() {
        return timeStampSuffix;
    }

    public String getRecordSize() {
        return recordSize;
    }

    public int getFlags() {
        return flags;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileSizeUsed() {
        return fileSizeUsed;
    }

    public int getvName() {
        return vName;
    }

    /**
     * Each subclass maps the file name to a directory under Start.oracleRoot or the temp
     * directory.
     */
    public abstract String getFilePath(String instanceId);

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimeStampSuffix(String timeStampSuffix) {
        this.timeStampSuffix = timeStampSuffix;
    }

    public void setRecordSize(String recordSize) {
        this.recordSize = recordSize;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSizeUsed(long fileSizeUsed) {
        this.fileSizeUsed = fileSizeUsed;
    }

    public void setvName(int vName) {
        this.vName = vName;
    }

}
