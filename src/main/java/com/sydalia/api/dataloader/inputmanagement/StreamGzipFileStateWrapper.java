/*
 * Streams a gzip-compressed data file to the RecordProcessor as decompressed bytes. Only getStream
 * differs from the plain stream wrapper, so manage, hasNext, process and close keep the inherited
 * flow. createNew copies the settings into a new wrapper of this same type, so each managed file
 * gets its own stream.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class StreamGzipFileStateWrapper extends StreamFileStateWrapper {


  public StreamGzipFileStateWrapper() {
    super();
  }

  public StreamGzipFileStateWrapper(final String dataFileExtIn,final String signatureFileExtIn,final String stateFileExtIn
                           ,final String errorFileExtIn,final String oldFileExtIn,
                           final String inputEncodingIn,
                           final boolean deleteFilesIn, final boolean deleteErrorFilesIn,
                           final String fileDirPathIn,final RecordProcessor recordProcessorIn,
                           final long outputMaxFilesIn, final long outputMaxDirSizeIn, final String errorFilesDirIn,
                           final String debugFileExtIn, final String debugFilesDirIn, final boolean deleteDebugFilesIn) {
    super(dataFileExtIn,signatureFileExtIn,stateFileExtIn,
        errorFileExtIn,oldFileExtIn,inputEncodingIn,
        deleteFilesIn,deleteErrorFilesIn,fileDirPathIn,recordProcessorIn,
        outputMaxFilesIn,outputMaxDirSizeIn, errorFilesDirIn, debugFilesDirIn, debugFileExtIn, deleteDebugFilesIn);
  }

  public AbstractFileStateWrapper createNew() {
    return new StreamGzipFileStateWrapper(dataFileExt,signatureFileExt,stateFileExt
                                     ,errorFileExt,oldFileExt,inputEncoding,
                                     deleteFiles,deleteErrorFiles,
                                     fileDirPath,recordProcessor,
                                     outputMaxFiles, outputMaxDirSize, errorFilesDir,
                                     debugFileExt, debugFilesDir, deleteDebugFiles);
  }



  protected InputStream getStream() {
    final File datafFile = getFileFromTok(managedFile,signatureFileExt,dataFileExt);
    try {
      if (!datafFile.exists()) { return null; }
      // GZIPInputStream reads the gzip header while it is being constructed, so a file that is not
      // gzip fails here with an IOException rather than later during parsing.
      return new GZIPInputStream(new FileInputStream(datafFile));
    }catch(IOException ioe) {
    	Logger.severe("9010029", datafFile.getAbsolutePath(), ioe);
      return null;
    }
  }
}
