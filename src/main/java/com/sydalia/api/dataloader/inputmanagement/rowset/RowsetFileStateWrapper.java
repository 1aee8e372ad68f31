package com.sydalia.api.dataloader.inputmanagement.rowset;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.AbstractFileStateWrapper;
import com.sydalia.api.dataloader.inputmanagement.RecordProcessor;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This class manages a single rowset input file and its related files.<br>
 * <br>
 * Extends the class <code>AbstractFileStateWrapper</code><br>
 * 
 * 
 */
public class RowsetFileStateWrapper extends AbstractFileStateWrapper {
   
	protected XMLStreamReader reader;
  protected boolean isGzip;
  private boolean isOK = true;
    InputStream finalInputStream = null;
    FileInputStream initialInputStream = null;
  
    /**
   * C'tor - uses AbstractFileStateWrapper C'tor for initialization
   * 
   */
  public RowsetFileStateWrapper() {
      super();
  }

  /**
   * C'tor - uses AbstractFileStateWrapper C'tor for initialization
   * 
   * 
   */
  public RowsetFileStateWrapper(String dataFileExtIn, String signatureFileExtIn,
      String stateFileExtIn, String errorFileExtIn, String oldFileExtIn,
      String inputEncodingIn, boolean deleteFilesIn,
      boolean deleteErrorFilesIn, String fileDirPathIn, RecordProcessor recordProcessorIn,
      long outputMaxFilesIn, long outputMaxDirSizeIn, String errorFilesDirIn, boolean isGzipIn, String debugFilesDirIn,
      String debugFileExtIn, boolean deleteDebugFilesIn) {
    super(dataFileExtIn, signatureFileExtIn, stateFileExtIn, errorFileExtIn,
        oldFileExtIn, inputEncodingIn, deleteFilesIn, 
      deleteErrorFilesIn, fileDirPathIn, recordProcessorIn,
      outputMaxFilesIn, outputMaxDirSizeIn, errorFilesDirIn, debugFilesDirIn,
      debugFileExtIn, deleteDebugFilesIn);
    isGzip = isGzipIn;
  }

  /**
   * Configuration method - called for initialization
   * 
   */
  public void init(Conf conf) {
      super.init(conf);
      // The config default is gzip on, so init overrides whatever the constructor set.
      isGzip = conf.getBoolean("is-gzip", true);
  }
  
  /**
   * Creates a rowset file state wrapper clone
   * 
   * @return - the new rowset file state wrapper
   */
  public AbstractFileStateWrapper createNew(){
      return new RowsetFileStateWrapper(dataFileExt, signatureFileExt,
              stateFileExt, errorFileExt, oldFileExt, inputEncoding, deleteFiles,
              deleteErrorFiles, fileDirPath, recordProcessor, outputMaxFiles,
              outputMaxDirSize, errorFilesDir, isGzip, debugFilesDir, debugFileExt, deleteDebugFiles);
  }
  
  /**
   * Determining whether there is another row in the input rowset file
   * 
   * @return - indicates whether there is another row in the input rowset file
   * @throws Exception
   */
  public boolean hasNext() throws Exception {    
    return this.recordProcessor.hasNext(reader);
  }

  /**
   * Iteration - when called moves to next rowset node, creates a record from
   * the node data
   * 
   * @return - next record
   * @throws Exception
   */
  public Record process() throws Exception {
      try {
          // The counter goes up before processing, so a failed record still counts.
          this.recordNumber++;
          return this.recordProcessor.process(this.reader);
      } catch (XMLStreamException e){
          Logger.severe("9010166", null, new Object[] {e});
          throw e;
      }
  }
  

  /**
   * Sets the managed file and its related files 
   * 
   * @param f - The new managed file 
   * @throws Exception
   */
  public void manage(File f) throws Exception {
    // super's manage() method called for initialization
    super.manage(f);
    //call the getReader method only if managed file exists 
    if (managedFile != null) {
        reader = getReader();
    }
  }
  
  /**
   * Determining if the input file and its related files are ok
   * 
   */
  public boolean fileOK()
  {
      return isOK;
  }
  /**
   * Close errors are ignored and the field is cleared anyway, so close() can be called more than
   * once.
   */
  protected void closeReader() {
      try {
          if (this.reader != null)
              this.reader.close();
      } catch (Exception e) {
      }
      finally {
          this.reader = null;
      }
  }

  /**
   * Only the local parameter is set to null here; the stream fields keep their values.
   */
  protected void closeStream(InputStream is) {
      try {
          if (is != null)
              is.close();
      } catch (Exception e) { }
      finally {
          is = null;
      }
  }

  /**
   * The reader is closed before its streams, ending with the raw file stream.
   */
  public void close() {
      super.close();
      closeReader();
      closeStream(this.finalInputStream);
      closeStream(this.initialInputStream);
  }
  /**
   * Creates the XML stream reader of the rowset data file
   * 
   */
  public XMLStreamReader getReader() {
      String readerCreationErrorCode = "9010021";
      
      //new file for the data file
      File dataFile = getFileFromTok(managedFile, signatureFileExt, dataFileExt);


      try {     
          if (dataFile.exists()) {
              //set the file input stream by the data file (may contain more than one record)
        	  this.initialInputStream = new FileInputStream(dataFile);
              if (isGzip) {
                  this.finalInputStream = new GZIPInputStream(this.initialInputStream);
              } else { //No gzip
                  this.finalInputStream = this.initialInputStream;
              }
              // The configured inputEncoding is used when set; otherwise the platform default applies.
              InputStreamReader isReader = (inputEncoding != null)
                      ? new InputStreamReader(this.finalInputStream, inputEncoding)
                      : new InputStreamReader(this.finalInputStream);
              
              //create stream reader, external entities are not resolved
              XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
              // External entities are switched off before the reader is made, so the setting
              // covers the whole file.
              xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
              XMLStreamReader xmlStreamReader
              = xmlInputFactory.createXMLStreamReader(isReader);
              ((RowsetRecordProcessor)recordProcessor).initColumnsOrder(xmlStreamReader);
              return xmlStreamReader;
          }
          else {
              // A missing data file gives a null reader and marks the file as not OK, with nothing
              // logged.
              isOK = false;
          }

      }
      catch (Exception e) {
          // Any failure while opening, unzipping or reading the header marks the file as not OK
          // and returns null instead of throwing.
          isOK = false;
          Logger.severe(readerCreationErrorCode, 
                  dataFile.getAbsolutePath(), e);
      }
      return null;

  }
}
