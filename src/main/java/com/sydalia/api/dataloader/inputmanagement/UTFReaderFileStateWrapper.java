/*
 * Reads a managed file's data file as text through a UTFInputStreamReader, passing it the input
 * encoding and a flag for printing illegal-character errors. Everything except the reader
 * construction is inherited from the plain reader wrapper, so a missing or unreadable file clears
 * isOK and manage skips stepping. The flag comes from the constructor or from init, and createNew
 * carries it into the new wrapper.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.UTFInputStreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UTFReaderFileStateWrapper extends ReaderFileStateWrapper {


  /**
   * Passed to the UTFInputStreamReader that each getReader call opens.
   */
  protected boolean printIllegalCharErr;

  public UTFReaderFileStateWrapper() {
  }

  public UTFReaderFileStateWrapper(final String dataFileExtIn,final String signatureFileExtIn,final String stateFileExtIn
                           ,final String errorFileExtIn,final String oldFileExtIn,
                           final String inputEncodingIn,
                           final boolean deleteFilesIn, final boolean deleteErrorFilesIn,
                           final String fileDirPathIn,final RecordProcessor recordProcessorIn,
                           final boolean printIllegalCharErrIn,
                           final long outputMaxFilesIn, final long outputMaxDirSizeIn, 
                           final String errorFilesDirIn, final String debugFileExtIn, final String debugFilesDirIn,
                           final boolean deleteDebugFilesIn) {
    super(dataFileExtIn,signatureFileExtIn,stateFileExtIn,errorFileExtIn,oldFileExtIn,
          inputEncodingIn,deleteFilesIn,deleteErrorFilesIn,fileDirPathIn,recordProcessorIn,
          outputMaxFilesIn, outputMaxDirSizeIn, errorFilesDirIn,debugFileExtIn,
          debugFilesDirIn, deleteDebugFilesIn);
    printIllegalCharErr = printIllegalCharErrIn;
  }

  public AbstractFileStateWrapper createNew() {
    return new UTFReaderFileStateWrapper(dataFileExt,signatureFileExt,stateFileExt
                                     ,errorFileExt,oldFileExt,inputEncoding,
                                     deleteFiles, deleteErrorFiles,
                                     fileDirPath,recordProcessor, printIllegalCharErr,
                                     outputMaxFiles,
                                     outputMaxDirSize,errorFilesDir,debugFileExt,
                                     debugFilesDir,deleteDebugFiles);
  }

  public void init(final Conf conf) {
    super.init(conf);
    // Read after the base init. When the key is absent it defaults to true, so the flag is on
    // unless it is configured off.
    printIllegalCharErr = conf.getBoolean("print-illegal-char", true);
  }

  protected BufferedReader   getReader() {
    final File datafFile = getFileFromTok(managedFile,signatureFileExt,dataFileExt);
    try {
      if(datafFile.exists()){
        return new BufferedReader(new UTFInputStreamReader(new FileInputStream(datafFile),
                                                        inputEncoding,printIllegalCharErr));
      }
      else{
        // A missing data file returns null without logging, unlike the failed open below.
        isOK = false;
      }
    }
    catch (IOException ioe) {
    	// A failed open is logged with the same code the plain reader wrapper uses for its own
    	// failed opens.
    	isOK = false;
      Logger.severe("9010021", datafFile.getAbsolutePath(), ioe);
    }
    return null;
  }
}
