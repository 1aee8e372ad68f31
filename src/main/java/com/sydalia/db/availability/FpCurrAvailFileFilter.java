/*
 * Finds the current availability file among stamped files in a directory. accept keeps regular
 * files whose names start with "currAvail" and end with "_ok". getLatestCurrAvail takes such a
 * list, keeps the name with the greatest time stamp, deletes every other stamped file together
 * with its unstamped partner, and returns the kept name without its "_ok" suffix.
 */
package com.sydalia.db.availability;

import java.io.File;
import java.io.FilenameFilter;

public class FpCurrAvailFileFilter implements FilenameFilter 
{
  private static final String CURR_AVAIL_PREFIX = "currAvail";
  private static final String CURR_AVAIL_SUFFIX = "_ok";
  private static final String CURR_AVAIL_FILENAME = "currAvail.prepared";
  private static final String CURR_AVAIL_STAMPED_FILENAME = "currAvail.prepared_ok";

  public boolean accept(File dirObject, String fileName) 
  {
    File fileObject = new File(dirObject, fileName);

    if ( fileObject.isFile() &&
         fileName.startsWith(CURR_AVAIL_PREFIX) &&
         fileName.endsWith(CURR_AVAIL_SUFFIX) )
    {
      return true;
    }

    return false;
  }


  static public String getLatestCurrAvail(String filesDirectory, String[] fileNames)
  {
    String latest = "";
    String latestFileName = null;
    String currName;
    String currTimeStamp;
    String fileNameToDelete = null;
    File   fileToDelete;



    if (fileNames == null || fileNames.length == 0)
    {
      return null;
    }

    // A single name is returned without checks or deletion, minus its three-character suffix:
    // "currAvail_5.prepared_ok" gives "currAvail_5.prepared".
    if (fileNames.length == 1)
    {
      return fileNames[0].substring(0, fileNames[0].length() - 3);
    }


    for (int namesCounter = 0; namesCounter < fileNames.length; namesCounter++)
    {
      if (!fileNames[namesCounter].equals(CURR_AVAIL_STAMPED_FILENAME) )
      {
        // keep the file with the latest time stamp and delete the other one
        currName = fileNames[namesCounter];
        // The stamp lies between the prefix plus one separator character and the twelve characters
        // of ".prepared_ok": for "currAvail_123.prepared_ok" it is "123". Stamps compare as
        // strings, so "9" ranks above "10" unless both have the same width.
        currTimeStamp = currName.substring(CURR_AVAIL_PREFIX.length()+1, currName.length() - 12);
        if (currTimeStamp.compareTo(latest) > 0)
        {
          fileNameToDelete = latestFileName;
          latestFileName = fileNames[namesCounter];
          latest = currTimeStamp;
        }
        else
        {
          fileNameToDelete  = fileNames[namesCounter];
        }
        if (fileNameToDelete != null)
        {
          // filesDirectory is joined by plain concatenation, so it must end with a separator; the
          // result of each delete is ignored.
          fileToDelete = new File(filesDirectory + fileNameToDelete);
          fileToDelete.delete();
          fileToDelete = new File(filesDirectory + fileNameToDelete.substring(0, fileNameToDelete.length() - 3) );
          fileToDelete.delete();
        }
      }
      else 
      {
        // delete the stamped file and the file without the stamp
        fileNameToDelete = fileNames[namesCounter];
        fileToDelete = new File(filesDirectory + fileNameToDelete);
        fileToDelete.delete();
        fileToDelete = new File(filesDirectory + fileNameToDelete.substring(0, fileNameToDelete.length() - 3) );
        fileToDelete.delete();
      }
    }
    return latestFileName.substring(0, latestFileName.length() - 3); 

  }

  public static void main(String[] args)
  { 
     String dir = "c:/Tests/files/"; 

     File dirObj = new File(dir);

     String[] names = dirObj.list(new FpCurrAvailFileFilter());
  
     System.out.println(getLatestCurrAvail(dir, names));
  } 

}  // public class FpCurrAvailFileFilter implements FilenameFilter
