/*
 * Reads a gzip-compressed data file as text. Only getReader differs from the plain reader wrapper:
 * it wraps the file stream in a GZIPInputStream before decoding, so manage, hasNext, process and
 * close keep their inherited order of use. createNew copies the settings into a new wrapper of
 * this same type, so each managed file gets its own reader.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class ReaderGzipFileStateWrapper extends ReaderFileStateWrapper {


  public ReaderGzipFileStateWrapper() {
    super();
  }

  public ReaderGzipFileStateWrapper(final String dataFileExtIn,final String signatureFileExtIn,final String stateFileExtIn
                           ,final String errorFileExtIn,final String oldFileExtIn,
                           final String inputEncodingIn,
                           final boolean deleteFilesIn, final boolean deleteErrorFilesIn,
                           final String fileDirPathIn,final RecordProcessor recordProcessorIn,
                           final long outputMaxFilesIn, final long outputMaxDirSizeIn, final String errorFilesDirIn,
                           final String debugFileExtIn, final String debugFilesDirIn, final boolean deleteDebugFilesIn) {
    super(dataFileExtIn,signatureFileExtIn,stateFileExtIn,
        errorFileExtIn,oldFileExtIn,inputEncodingIn,
        deleteFilesIn,deleteErrorFilesIn,fileDirPathIn,recordProcessorIn,
        outputMaxFilesIn,outputMaxDirSizeIn, errorFilesDirIn, debugFileExtIn, debugFilesDirIn, deleteDebugFilesIn);
  }

  /**
   * Returning this subtype matters, because a plain ReaderFileStateWrapper copy would read the
   * compressed bytes as text.
   */
  public AbstractFileStateWrapper createNew() {
    return new ReaderGzipFileStateWrapper(dataFileExt,signatureFileExt,stateFileExt
                                     ,errorFileExt,oldFileExt,inputEncoding,
                                     deleteFiles,deleteErrorFiles,
                                     fileDirPath,recordProcessor,
                                     outputMaxFiles, outputMaxDirSize, errorFilesDir,
                                     debugFileExt, debugFilesDir, deleteDebugFiles);
  }



  protected BufferedReader   getReader() {
    // The data file is located from the managed file with the signature and data extensions, as in
    // the plain reader.
    final File datafFile = getFileFromTok(managedFile,signatureFileExt,dataFileExt);
    try {
      // As in the plain reader, a missing or unreadable file clears isOK, so the file is not read.
      if (!datafFile.exists()) { isOK = false; return null; }
      // The configured input encoding decodes the data, or the platform default when none is set.
      // A file that is not gzip fails here with an IOException.
      final GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(datafFile));
      return new BufferedReader(inputEncoding == null ? new InputStreamReader(gzipIn)
                                                      : new InputStreamReader(gzipIn, inputEncoding));
    }catch(IOException ioe) {
    	// A failed open, a bad gzip header or an unknown encoding all end here. isOK is cleared so
    	// manage skips stepping, and the error is logged with the path.
    	isOK = false;
    	Logger.severe("9010029", datafFile.getAbsolutePath(), ioe);
      return null;
    }
  }
}
