package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.FileListFilter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * Deletes files older than 24 hours from ssa, sts_previous_run and sts load folders
 */
public class StsOldFilesCleaner extends ValidityCheck
{
  public StsOldFilesCleaner()
  {
  }

  public StsOldFilesCleaner(Element checkElm)
  {
    super(checkElm);
  }

  public boolean isRelevant()
  {
    return true;
  }

  private List<File> getListOfOldFiles(String fld)
  {
    File folder = new File(fld);
    // get list of old files more than 24 hours in the path. last modified argument is 86400000 = 86400 sec = 24 hours
    if (!folder.isDirectory()) return null;

    // Keeps files modified more than 86,400,000 ms, or 24 hours, before now.
    FileListFilter filter = new FileListFilter("", "", System.currentTimeMillis() - 86400000, 0);
    folder.listFiles(filter);

    return Arrays.asList(folder.listFiles(filter));
  }

  /**
   * Results of delete are ignored; a file that cannot be deleted is skipped without notice.
   */
  private void deleteFiles(List<File> filesToDelete)
  {
    // a missing folder has no files to delete
    if (filesToDelete == null) return;

    for (File file : filesToDelete)
    {
      file.delete();
    }
  }

  /**
   * Folders are cleaned in turn, and the check always reports success.
   */
  public void runCheck()
  {
    deleteFiles(getListOfOldFiles("products/insight/FocalPoint/data_files/sts/processor_files/sts_previous_run/"));
    // The listing is not recursive, so sts_previous_run is handled by its own call above.
    deleteFiles(getListOfOldFiles("products/insight/FocalPoint/data_files/sts/processor_files/"));
    deleteFiles(getListOfOldFiles("products/insight/FocalPoint/data_files/sts/load"));
    setSuccessStatus();
  }

  public static void main(String args[])
  {
    StsOldFilesCleaner sof = new StsOldFilesCleaner();
    sof.runCheck();
  }
}
