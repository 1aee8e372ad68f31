package com.sydalia.infra.sts.core.collector.backup;

import com.sydalia.infra.sts.core.collector.DiskSpace;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

import java.io.FileOutputStream;

/**
 * Utility for writing the disk queue backup files while keeping track of
 * the disk free space.
 */
public class BackupFolderWriter
{
    private String m_backUpFolder;

    public BackupFolderWriter(String backUpFolder) throws PssInternalException
    {
        m_backUpFolder = backUpFolder;
    }

    public String getFolder()
    {
        return m_backUpFolder;
    }

    /**
     * Check for sufficient disk space and write the given data to disk with the given file name - if there is sufficient
     * space. Pre-condition: parameters must be valid (i.e non null, non empty etc.).
     * @param data the bytes to write.
     * @param fileName The name of the file.
     * @return the path of the file that was written, or null if disk space was not sufficient or the write failed.
     * @throws PssInternalException
     */
    public String writeData(byte[] data, String fileName) throws PssInternalException
    {

        // Returns null when space is short. The caller then keeps no record of the file, but its
        // data has already been taken off the queue.
        if (isEnoughDiskSpace())
        {
            String fullPath = m_backUpFolder + "/" + fileName;
            try
            {
                writeDataToFile(data, fullPath);
            }
            catch (IllegalStateException e)
            {
                return null;
            }
            // The cached free-space figure is decreased only once the write has succeeded.
            updateDiskSpace(data.length);
            return fullPath;
        }

        StsLogger.getCollector().warning("1001323", "Not enough disk space",
            new String[] { m_backUpFolder, DiskSpace.getRequiredDiskSpaceDescription(), DiskSpace.getFreeDiskSpaceDescription() });
        return null;
    }

    private void writeDataToFile(byte[] data, String fileName) throws PssInternalException
    {
        try
        {
            // An error in write leaves the stream open, since close is not reached on that path.
            FileOutputStream out = new FileOutputStream(fileName);
            out.write(data);
            out.close();
        }
        catch (Exception e)
        {
            StsLogger.getCollector().warning("1001324", "Unable to write file " + fileName + " to " + getFolder(),
                new String[] { fileName, getFolder() }, e);
            throw new IllegalStateException(e);
        }
    }

    public boolean isEnoughDiskSpace() throws PssInternalException
    {
        return DiskSpace.isEnoughDiskSpace(m_backUpFolder);
    }

    private void updateDiskSpace(long writtenDataSize)
    {
        DiskSpace.decreaseFreeDiskSpace(writtenDataSize);
    }
}
