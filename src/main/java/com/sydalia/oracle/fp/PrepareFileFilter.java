package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class filters files that hold prepared matrix data
 * from the file system.
 * picks only files that start with a given prefix and end with a given suffix,
 * and for which a matching ".prepared_ok" stamp file exists.
 * Index files are skipped unless requested.
 * <br>
 * Example for a file that will pass the filter: run-waits.prepared
 * Example for a file that will not pass the filter: run-waits.prepared_ok or run-waits.csv
 *
 */
public class PrepareFileFilter implements FilenameFilter
{
  private final String filePref;
  private final String fileSuffix;
  private final boolean includeIndexFiles;

  /**
   * Constructor
   *
   * @param filePref starting string for the file name
   * @param fileSuffix ending string for the file name
   * @param includeIndexFiles whether ".index" files are accepted as well
   */
  public PrepareFileFilter(String filePref, String fileSuffix, boolean includeIndexFiles)
  {
    this.filePref = filePref;
    this.fileSuffix = fileSuffix;
    this.includeIndexFiles = includeIndexFiles;
  }

  /**
   * for each file name, check if it matches the prefix and suffix
   * and has a ".prepared_ok" stamp file; only if it does we will add it to the list
   * example for a file that will pass: run-waits.prepared
   * example for a file that will not pass: run-waits.prepared_ok or run-waits.csv
   *
   * @param dir directory of the file
   * @param fileName name of the file
   * @return true if the file is accepted
   */
  @Override
  public boolean accept(File dir,String fileName)
  {
    boolean out = false;
    PssOracleFpLoggers.mainLogger.finer("dir=" + dir + "," + "fileName=" + fileName);
    // Index files are names ending in ".index" followed by the suffix; they are excluded unless
    // includeIndexFiles is true.
    if (fileName.startsWith(filePref) && fileName.endsWith(fileSuffix) &&
        (!fileName.endsWith(".index" + fileSuffix) || includeIndexFiles))
    {
      //check if a file name prepared_ok exists with the prepared file name prefix
      String nameWithoutSuffix = fileName.substring(0, fileName.length() - ".prepared".length());
      String prepareStampFileName = nameWithoutSuffix + ".prepared_ok";
      File stampFile = new File(dir, prepareStampFileName);
      // The stamp file is only checked for existence; it is never read.
      if (stampFile.exists())
      {
        out = true;
      }
    }
    return out;
  }

}
