/*
 * Reads a managed file's data file as text through a BufferedReader and hands that reader to the
 * RecordProcessor for each record. manage lets the base class take the file, then opens the
 * reader, and steps to the first record only when the open succeeded. hasNext and process pass
 * that same reader to the processor. close releases the reader after the base class closes.
 * createNew builds a fresh wrapper with the same settings.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReaderFileStateWrapper extends AbstractFileStateWrapper {




  protected BufferedReader   reader;
  /**
   * Starts true. getReader clears it when the data file is missing or cannot be opened, and fileOK
   * reports it.
   */
  protected boolean isOK = true;

  public ReaderFileStateWrapper() {
  }

  public ReaderFileStateWrapper(final String dataFileExtIn,final String signatureFileExtIn,final String stateFileExtIn
                           ,final String errorFileExtIn,final String oldFileExtIn,
                           final String inputEncodingIn,
                           final boolean deleteFilesIn, final boolean deleteErrorFilesIn,
                           final String fileDirPathIn,final RecordProcessor recordProcessorIn,
                           final long outputMaxFilesIn, final long outputMaxDirSizeIn, final String errorFilesDirIn,
                           final String debugFileExtIn, final String debugFilesDirIn, final boolean deleteDebugFilesIn) {
    super(dataFileExtIn,signatureFileExtIn,stateFileExtIn,errorFileExtIn,oldFileExtIn,
          inputEncodingIn,deleteFilesIn,deleteErrorFilesIn,fileDirPathIn,recordProcessorIn,
          outputMaxFilesIn, outputMaxDirSizeIn, errorFilesDirIn,debugFileExtIn,
          debugFilesDirIn, deleteDebugFilesIn);
  }

  public AbstractFileStateWrapper createNew() {
    return new ReaderFileStateWrapper(dataFileExt,signatureFileExt,stateFileExt
                                     ,errorFileExt,oldFileExt,inputEncoding,
                                     deleteFiles, deleteErrorFiles,
                                     fileDirPath,recordProcessor,outputMaxFiles,
                                     outputMaxDirSize,errorFilesDir,debugFileExt,
                                     debugFilesDir,deleteDebugFiles);
  }

  public void init(final Conf conf) {
    super.init(conf);
  }

  public void manage(final File f) throws  Exception{
    super.manage(f);
    // With no managed file, no reader is opened and no record is stepped to.
    if(managedFile != null){
      reader = getReader();
      if (fileOK()) { stepToRecord(); }
    }
  }

  public boolean hasNext() throws  Exception {
    return recordProcessor.hasNext(reader);
  }

  public Record process() throws  Exception {
    // The count goes up before parsing, so a record whose parse throws is still counted.
    ++recordNumber;
    return recordProcessor.process(reader);
  }

  protected BufferedReader   getReader() {
    final File datafFile = getFileFromTok(managedFile,signatureFileExt,dataFileExt);
    try {
      if(datafFile.exists()){
        // An unknown inputEncoding name throws UnsupportedEncodingException, which is an
        // IOException, so it lands in the catch below like an unreadable file.
        return new BufferedReader(new InputStreamReader(new FileInputStream(datafFile),inputEncoding));
      }
      else{
        isOK = false;
      }
    }
    catch (IOException ioe) {
    	isOK = false;
      Logger.severe("9010021", datafFile.getAbsolutePath(), ioe);
    }
    return null;
  }


  public void close(){
    super.close();
    try{
      if(reader!= null)  { reader.close(); }
      // reader is set to null even when close fails, so a second close does nothing.
      reader = null;
    }catch(Exception e){ reader = null; }
  }

  public boolean fileOK() {
    return isOK;
  }
}
