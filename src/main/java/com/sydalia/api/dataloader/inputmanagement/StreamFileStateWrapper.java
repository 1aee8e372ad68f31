/*
 * Hands the managed file's data file to the RecordProcessor as a raw byte stream rather than as
 * decoded text. manage lets the base class take the file, opens the stream and steps to the first
 * record. hasNext and process pass that same stream to the processor, and close shuts it after the
 * base class closes. The gzip stream subclass changes only how getStream opens the file, so the
 * rest of this flow is shared.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This New AbstractFileStateWrapper introduces streaming capabilities
 * from the input data file to the process.
 */
public class StreamFileStateWrapper extends AbstractFileStateWrapper {




  /**
   * Null before manage, after close, or when the data file is missing or could not be opened.
   */
  protected InputStream inputStream;

  public StreamFileStateWrapper() {
  }

  public StreamFileStateWrapper(final String dataFileExtIn,final String signatureFileExtIn,final String stateFileExtIn
                           ,final String errorFileExtIn,final String oldFileExtIn,
                           final String inputEncodingIn,
                           final boolean deleteFilesIn, final boolean deleteErrorFilesIn,
                           final String fileDirPathIn,final RecordProcessor recordProcessorIn,
                           final long outputMaxFilesIn, final long outputMaxDirSizeIn, final String errorFilesDirIn,
                           final String debugFilesDirIn, final String debugFileExtIn, final boolean deleteDebugFilesIn) {
    super(dataFileExtIn,signatureFileExtIn,stateFileExtIn,errorFileExtIn,oldFileExtIn,
          inputEncodingIn,deleteFilesIn,deleteErrorFilesIn,fileDirPathIn,recordProcessorIn,
          outputMaxFilesIn, outputMaxDirSizeIn, errorFilesDirIn,debugFileExtIn,debugFilesDirIn,deleteDebugFilesIn);
  }

  public AbstractFileStateWrapper createNew() {
    return new StreamFileStateWrapper(dataFileExt,signatureFileExt,stateFileExt
                                     ,errorFileExt,oldFileExt,inputEncoding,
                                     deleteFiles, deleteErrorFiles,
                                     fileDirPath,recordProcessor,outputMaxFiles,
                                     outputMaxDirSize,errorFilesDir,
                                     debugFilesDir,debugFileExt,deleteDebugFiles);
  }

  public void init(final Conf conf) {
    super.init(conf);
  }

  public void manage(final File f) throws Exception{
      super.manage(f);
      if (managedFile != null) {
	      inputStream = getStream();
	      stepToRecord();
      }
  }

  public boolean hasNext() throws  Exception {
    return recordProcessor.hasNext(inputStream);
  }

  public Record process() throws Exception {
    // The count goes up before parsing, so a record whose parse throws is still counted.
    ++recordNumber;
    return recordProcessor.process(inputStream);
  }

  protected InputStream getStream() {
    final File datafFile = getFileFromTok(managedFile,signatureFileExt,dataFileExt);
    try {
      // A missing data file returns null without logging; only a failed open is logged.
      if (!datafFile.exists()) { return null; }
      // inputEncoding plays no part here, so any decoding is left to whatever reads the stream.
      return new FileInputStream(datafFile);
    }catch(IOException ioe) {
    	Logger.severe("9010029", datafFile.getAbsolutePath(), ioe);
      return null;
    }
  }


  public void close(){
    super.close();
    try{
      if(inputStream!= null)  { inputStream.close(); }
      // inputStream is set to null even when close fails, so a second close does nothing.
      inputStream = null;
    }catch(Exception e){ inputStream = null; }
  }
}
