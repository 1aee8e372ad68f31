package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.backup.BackupFolderWriter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * This class writes a file to the failures folder with all given parameters. If no disk space exists only
 * logging will be applied
 * 
 *
 */
public class FailureFolderWriter extends BackupFolderWriter
{
  //holds a list of folders per last check of disk space  
  private static volatile HashMap<String, Long> m_lastDiskStatusCheck = new HashMap<String, Long>();
  
  /**
   * the constructor
   * @param folderName failures folder
   * @throws PssInternalException
   */
  public FailureFolderWriter(String folderName) throws PssInternalException
  {
    super(folderName);
  }
  
  /**
   * this method writes data to the failures folder with the specified file name
   * @param data
   * @param fileName
   * @return returns the path of the created file, or null if it was not written
   */
  @Override
  public String writeData(byte[] data, String fileName) throws PssInternalException
  {
    try
    {
      long failuresHistoryExpiration = StsRegistrySettings.getInstance().getSettingLong("failures-history-expiration");
      long failuresMaxTotalFilesSize = StsRegistrySettings.getInstance().getSettingLong("failures-max-total-files-size");
      int failuresMaxTotalFilesNumber = StsRegistrySettings.getInstance().getSettingInt("failures-max-total-files-number");
      int waitBetweenDiskCheck = StsRegistrySettings.getInstance().getSettingInt("wait-between-disk-check");
      // Cleaning runs at most once per wait interval for each folder; the time is recorded per
      // folder in a shared map.
      if (System.currentTimeMillis() > (getLastDiskStatusCheck() + waitBetweenDiskCheck))
      {
        FolderCleaner folderCleaner = new FolderCleaner(failuresHistoryExpiration, failuresMaxTotalFilesSize, failuresMaxTotalFilesNumber, getFolder());
        folderCleaner.doClean(data.length);
        m_lastDiskStatusCheck.put(getFolder(), System.currentTimeMillis());
      }
      
      if (isEnoughDiskSpace())
      {
        // The file name is appended as given, so a name that already exists overwrites the older
        // file.
        String path = getFolder() + "/" + fileName;
        try (FileOutputStream fo = new FileOutputStream (path))
        {
          fo.write(data);
        }
        // On success the path is returned; every failure path returns null and only logs.
        return path;
      }

      StsLogger.getCollector().warning("1001323", "Unable to write file to " + getFolder() + " , Not enough disk space.", new String[] { getFolder(), DiskSpace.getRequiredDiskSpaceDescription(), DiskSpace.getFreeDiskSpaceDescription()});
    }
    catch(Exception e)
    {
      StsLogger.getCollector().warning("1001324", ("Unable to write file " + fileName + " to " + getFolder()), new String[] {fileName, getFolder()}, e);
    }
    // An exception from any step, including the settings reads and the cleaner, is caught and
    // logged; nothing is thrown to the caller.
    return null;
  }
  
  /**
   * finds and sets the last disk check of creating a folder cleaner
   * @return the last disk check of creating a folder cleaner
   */
  private long getLastDiskStatusCheck()
  {
    if (m_lastDiskStatusCheck.containsKey(getFolder()))
    {
      return m_lastDiskStatusCheck.get(getFolder());
    }
    else
    {
      // The first call for a folder records zero, so the first write always runs the cleaner.
      m_lastDiskStatusCheck.put(getFolder(), (long) 0);
      return 0L;
    }
  }
  
}
