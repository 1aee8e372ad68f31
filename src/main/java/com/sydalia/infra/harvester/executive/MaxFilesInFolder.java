/*
 * Holds a folder path with its maximum file count and its data and stamp extensions.
 */
package com.sydalia.infra.harvester.executive;

public class MaxFilesInFolder {

    private String m_filePath;
    private int m_maxFiles;
    private String m_dataExtension;
    private String m_stampExtension;

    public MaxFilesInFolder(String filePath, int maxFiles, String dataExtension, String stampExtension) {
        this.m_filePath = filePath;
        this.m_maxFiles = maxFiles;
        this.m_dataExtension = dataExtension;
        this.m_stampExtension = stampExtension;
    }

    public String getFilePath() {
        return m_filePath;
    }

    public int getMaxFiles() {
        return m_maxFiles;
    }

    public String getDataExtension() {
        return m_dataExtension;
    }

    public String getStampExtension() {
        return m_stampExtension;
    }

    /**
     * Matches on the path alone, ignoring the limit and extensions; an argument of another type
     * throws ClassCastException.
     */
    @Override
    public boolean equals(Object comp) {
        MaxFilesInFolder mfif = (MaxFilesInFolder) comp;
        return m_filePath.equals(mfif.getFilePath());
    }

    /**
     * Always throws, so instances cannot be kept in hash-based sets or maps; list lookups by
     * equals still work.
     */
    @Override
    public int hashCode() {
        throw new RuntimeException("not supported");
    }
}
