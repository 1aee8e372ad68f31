/*
 * Trims a folder ahead of a write of a given size, in three passes. First it deletes each file
 * whose slice time is past the expiration; the slice time is parsed from the file name, or taken
 * from the last-modified time if parsing fails. Then, if the remaining size plus twice the
 * incoming size reaches the size cap, it deletes files from the head of the sorted list until at
 * least half the remaining size is freed. Finally, it deletes more head files until the count is
 * within the file-number cap. All deleted names are logged at FINEST.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.collector.backup.BackupFile;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsLogger;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

/**
 * this class is responsible for cleaning folder when it contains too many files
 */
public class FolderCleaner
{
  private String m_folderName;
  private long m_historyExpiration;
  private long m_maxTotalFilesSize;
  private int m_maxTotalFilesNumber;
  
  /**
   * the constructor
   * @param historyExpiration time to expire
   * @param maxTotalFilesSize max total file size
   * @param maxTotalFilesNumber  max total number of files
   * @param folderName failures folder
   */
  public FolderCleaner(long historyExpiration, long maxTotalFilesSize, int maxTotalFilesNumber, String folderName)
  {
    m_historyExpiration = historyExpiration;
    m_maxTotalFilesSize = maxTotalFilesSize;
    m_maxTotalFilesNumber = maxTotalFilesNumber;
    m_folderName = folderName;
  }

  /**
   * start folder cleaning
   * @param requiredSize requested size for writing
   * @throws PssInternalException
   */
  public void doClean(long requiredSize) throws PssInternalException
  {
    LinkedList<String> deletedFiles = new LinkedList<String>();
    LinkedList<BackupFile> files = new LinkedList<BackupFile>();
    
    File folder = new File(m_folderName);
    
    long currentTime = System.currentTimeMillis();
    long totalSize = 0;

    File[] existingFiles = folder.listFiles();
    // listFiles returns null when the path is not a readable directory; in that case there is
    // nothing to clean.
    if (existingFiles == null)
    {
      return;
    }
    
    for (File file : existingFiles)
    {
      if (file.isDirectory())
      {
        continue;
      }
      
      Long sliceTime;
      try
      {
        sliceTime = BackupFile.parseSlice(file.getName()); 
      }
      catch (Exception e)
      {
        StsLogger.getQueue().warning("1000044", "ignoring file name parse error", new Object[]{file.getName()}, e);
        // Files whose names do not parse still take part, using their last-modified time as the
        // slice time.
        sliceTime = file.lastModified();
      }
      
      // Example: at current time 10,000 with an expiration of 3,000, a file with slice time 6,000
      // is deleted because 10,000 > 9,000.
      if (currentTime > sliceTime + m_historyExpiration)
      {
        deletedFiles.add(file.getName());
        file.delete();
      }
      else
      {
        // totalSize counts only the files that survive expiration, and it drives the size check
        // that follows.
        totalSize += file.length();
        files.add(new BackupFile(file));
      }
    }

    Collections.sort(files);
    
    // The size pass runs before the count pass, so the count pass sees only the files left after
    // size trimming.
    handleFilesTotalSizeExceed(files, deletedFiles, requiredSize, totalSize);
    
    handleFilesNumberExceed(files, deletedFiles);
    
    if (StsLogger.getCollector().isLoggerLevelEnabled( Level.FINEST))
    {
      StsLogger.getCollector().finest("The following files were deleted: " + new EnhancedList(deletedFiles).toNiceString());
    }
  }

  private void handleFilesNumberExceed(LinkedList<BackupFile> files, LinkedList<String> deletedFiles)
  {
    // Example: with 12 files and a cap of 10, the two files at the head of the list are deleted.
    int deleteAmount = files.size() - m_maxTotalFilesNumber;

    if (deleteAmount <= 0)
    {
      //we are ok
      return;
    }
    
    for (int i = 0; i < deleteAmount; i++)
    {
      deleteFile(files, deletedFiles);
    }
  }

  private void handleFilesTotalSizeExceed(LinkedList<BackupFile> files, LinkedList<String> deletedFiles, long requiredSize, long totalSize)
  {
    // Example: with a total of 600, a required size of 100 and a cap of 1000, 800 < 1000, so
    // nothing is deleted. With a total of 900, 1100 reaches the cap, so files are deleted until
    // 450 bytes are freed.
    if ((totalSize + (2 * requiredSize)) < m_maxTotalFilesSize)
    {
      return; //we still got room
    }
    
    long deleteRequired = totalSize / 2;
      
    long deletedLength = 0;
    
    // The loop ends when the freed amount reaches half, or when no files remain.
    while ((!files.isEmpty()) && (deletedLength < deleteRequired))
    {
      deletedLength += deleteFile(files, deletedFiles);     
    }
  }

  private long deleteFile(LinkedList<BackupFile> files, LinkedList<String> deletedFiles)
  {
    BackupFile backupFile = files.pollFirst();
    File file = backupFile.getFile();
    
    // The length is read before deleting, because File.length reports 0 once the file is gone.
    long deletedLength = file.length();
    deletedFiles.add(file.getName());
    
    file.delete(); //delete the oldest file
    
    return deletedLength;
  }  
}
