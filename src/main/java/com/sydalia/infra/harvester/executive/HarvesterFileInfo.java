/*
 * Holds one file's name, folder, size, creation time and harvest properties, filled in through
 * plain setters. The class also serves as a Comparator that orders files by creation time, while
 * equality and hashing rest on the file name alone.
 */
package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.harvester.HarvestProperties;

import java.util.Comparator;

/**
 * This class encapsulate the file related to harvest process.
 * 
 */
class HarvesterFileInfo implements Comparator<HarvesterFileInfo>
{
    private String fileName;             // The file name
    private String fileFolder;           // The file physical path
    private long fileSize;               // The file size
    /**
     * The only value compare uses for ordering.
     */
    private long fileCreated;            // The file creation time
    HarvestProperties fileHarvestProp;   // The harvest properties


    /**
     *  Constructor.
     */
    public HarvesterFileInfo()
    {
    }

	public void setFileName(String fname)
	{
        this.fileName = fname;
	}

	public void setFileFolder(String ffolder)
	{
        this.fileFolder = ffolder;
	}

	public void setFileSize(long fsize)
	{
        this.fileSize = fsize;
	}

	public void setFileCreated(long fcrated)
	{
        this.fileCreated = fcrated;
	}

	public void setHarvestProp(HarvestProperties harvestProp)
	{
        this.fileHarvestProp = harvestProp;
	}

	public String getFileName()
	{
        return this.fileName;
	}

	public String getFileFolder()
	{
        return this.fileFolder;
	}

	public long getFileSize()
	{
        return this.fileSize;
	}

	public long getFileCreated()
	{
        return this.fileCreated;
	}

	public HarvestProperties getHarvestProperties()
	{
        return this.fileHarvestProp;
	}

    /**
     * Uses only the two arguments, not this instance; the earlier creation time sorts first, so
     * 100 comes before 200, and equal times give 0.
     */
    @Override
    public int compare(HarvesterFileInfo obj1, HarvesterFileInfo obj2) 
    {
        Long created1 = new Long(obj1.getFileCreated()); 
        Long created2 = new Long(obj2.getFileCreated());

        return created1.compareTo(created2);
    }


    /**
     * Compares file names only, so entries with the same name in different folders count as equal;
     * the argument is cast and must be a HarvesterFileInfo.
     */
    @Override
    public boolean equals(Object fileInfo)
    {
        return this.fileName.equals(((HarvesterFileInfo)fileInfo).fileName);
    }

    /**
     * Hashes the file name to stay consistent with equals, so the name must be set before use in a
     * hash-based collection.
     */
    @Override
    public int hashCode()
    {
        return this.fileName.hashCode();
    }



}
