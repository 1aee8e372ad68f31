/*
 * File-state wrapper that resets a CacheFileRecordProcessor before each file is handled, so every
 * cache file gets its own header read and record count. createNew builds a wrapper with the same
 * extensions, directories, limits and deletion flags, and passes the same processor instance, so
 * copies share it.
 */
package com.sydalia.sap.dataloader.parsers;

import com.sydalia.api.dataloader.inputmanagement.AbstractFileStateWrapper;
import com.sydalia.api.dataloader.inputmanagement.RecordProcessor;
import com.sydalia.api.dataloader.inputmanagement.StreamFileStateWrapper;

import java.io.File;
import java.util.Date;

public class CacheStreamFileStateWrapper extends StreamFileStateWrapper
{
  public CacheStreamFileStateWrapper()
  {
  }

  public CacheStreamFileStateWrapper(String dataFileExt,
      String signatureFileExt, String stateFileExt, String errorFileExt,
      String oldFileExt, String inputEncoding, boolean deleteFiles,
      boolean deleteErrorFiles, String fileDirPath,
      RecordProcessor recordProcessor, long outputMaxFiles,
      long outputMaxDirSize, String errorFilesDir, String debugFilesDir, String debugFileExt,
      boolean deleteDebugFiles)
  {
    super(dataFileExt, signatureFileExt, stateFileExt, errorFileExt,
        oldFileExt, inputEncoding, deleteFiles, deleteErrorFiles, fileDirPath,
        recordProcessor, outputMaxFiles, outputMaxDirSize, errorFilesDir, debugFilesDir, debugFileExt, deleteDebugFiles);
  }

  public AbstractFileStateWrapper createNew()
  {
    return new CacheStreamFileStateWrapper(dataFileExt, signatureFileExt,
        stateFileExt, errorFileExt, oldFileExt, inputEncoding, deleteFiles,
        deleteErrorFiles, fileDirPath, recordProcessor, outputMaxFiles,
        outputMaxDirSize, errorFilesDir, debugFilesDir, debugFileExt, deleteDebugFiles);
  }

  public void manage(File a_file) throws java.lang.Exception
  {
    // Other processor types skip the reset and logging and go straight to the inherited handling.
    if (recordProcessor instanceof CacheFileRecordProcessor)
    {
      // Logs the file name with the current time, then flags the processor so its next hasNext or
      // process call reads a fresh header from this file.
      System.out.println((new Date()).toString() + " : Working On : "
          + a_file.getName());
      ((CacheFileRecordProcessor) recordProcessor).reStartFile();
    }

    super.manage(a_file);
  }
}
