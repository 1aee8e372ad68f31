package com.sydalia.api.dataloader.inputmanagement.xml;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.AbstractFileStateWrapper;
import com.sydalia.api.dataloader.inputmanagement.GlobalDataManager;
import com.sydalia.api.dataloader.inputmanagement.RecordProcessor;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This class manages a single XML input file and its related files
 * 
 * 
 */
public class XmlFileStateWrapper extends AbstractFileStateWrapper {
  
  //file processing fields
  private XMLStreamReader reader;
  private boolean isOK = true; 
  //skip record method
  private String skipRecordMethod;
  // The root record of the file
  private Record rootRecord;
  private boolean skipRootRecordStepManager;

  /**
   * C'tor - uses AbstractFileStateWrapper C'tor for initialization
   * 
   */
  public XmlFileStateWrapper() {
      super();
  }
  
  /**
   * C'tor - uses AbstractFileStateWrapper C'tor for initialization
   * 
   *  
   */
  public XmlFileStateWrapper(String dataFileExtIn, String signatureFileExtIn,
          String stateFileExtIn, String errorFileExtIn, String oldFileExtIn,
          String inputEncodingIn, boolean deleteFilesIn,
          boolean deleteErrorFilesIn, String fileDirPathIn, RecordProcessor recordProcessorIn,
          long outputMaxFilesIn, long outputMaxDirSizeIn, String errorFilesDirIn,
          String skipMethod, boolean skipRootRecordStepMgr, String debugFilesDirIn,
          String debugFileExtIn, boolean deleteDebugFilesIn) {
        super(dataFileExtIn, signatureFileExtIn, stateFileExtIn, errorFileExtIn, oldFileExtIn,
                inputEncodingIn, deleteFilesIn, deleteErrorFilesIn, fileDirPathIn, recordProcessorIn,
                outputMaxFilesIn, outputMaxDirSizeIn, errorFilesDirIn, debugFilesDirIn,
                debugFileExtIn, deleteDebugFilesIn);
        this.skipRecordMethod = skipMethod;
        skipRootRecordStepManager = skipRootRecordStepMgr;
   }

  /**
   * Creates a file state wrapper clone
   * 
   * @return - the new file state wrapper
   */
  public AbstractFileStateWrapper createNew(){
      return new XmlFileStateWrapper(dataFileExt, signatureFileExt, stateFileExt,
              errorFileExt, oldFileExt, inputEncoding, deleteFiles, deleteErrorFiles,
              fileDirPath, recordProcessor, outputMaxFiles, outputMaxDirSize, errorFilesDir,
              skipRecordMethod, skipRootRecordStepManager, debugFilesDir, debugFileExt, deleteDebugFiles);
  }
  
  public void init(Conf configuration) {
    super.init(configuration);

    //reading the jump to method
    skipRecordMethod = configuration.getString("skip-record-method", "");
    skipRootRecordStepManager = configuration.getBoolean("skip-root-record-step-manager", true);
  } 

  /**
   * Sets the managed file, initializes internal reader field and steps to the first record
   * 
   * @param f - The new managed file
   * @throws Exception
   */
  public void manage(File f) throws Exception {
    // super's manage() method called for standard fields initialization
    super.manage(f);
    //call the getReader() method only if managed file exists
    if (managedFile != null) {
        reader = getReader();
        //jump to the records section
        if (this.fileOK()) {
            // The reader is stepped on to the first record only when opening worked.
            stepToRecord();
        }
    }
  }
  

  /**
   * Determining whether there is another record in the input XML file
   * 
   * @return - Indicates whether there is another record in the input XML file
   * @throws Exception
   */
  public boolean hasNext() throws Exception {
    return recordProcessor.hasNext(reader);
  }

  /**
   * Iteration - when called moves to next record tag, creates a record from
   * the tag data
   * 
   * @return - Next record
   * @throws Exception
   */
  public Record process() throws Exception {
    try {
        this.recordNumber++;
        XmlRecordProcessor xmlRecordProcessor = (XmlRecordProcessor)recordProcessor;
        Record rec = xmlRecordProcessor.process(reader);
        // A root record found during processing replaces the shared global data.
        if (xmlRecordProcessor.isRootTag(rec.getRecordType())){
            this.rootRecord = rec;
            GlobalDataManager.setGlobalData(this.rootRecord);
        }
        return rec;
    } catch (XMLStreamException e){
        Logger.severe("9010166", null, new Object[] {e});
        throw e;
    } catch (Exception e) {
    	//jump to skip-record-method in xml profile
    	if(!"".equals(skipRecordMethod)){
    		((XmlRecordProcessor)recordProcessor).jumpToRecord(reader, skipRecordMethod);
    	}
    	Logger.severe("9010163", new Object[] {skipRecordMethod}, new Object[] {e});
        throw e;
    }
  }

  public Record getRootRecord()
  {
      return this.rootRecord;
  }
  
/**
   * Creates XMLStreamReader for the current input data file or returns null if not successfull 
   * 
   */
  public XMLStreamReader getReader() {
      //new file for the data file
      File datafFile = getFileFromTok(managedFile, signatureFileExt, dataFileExt);
      try {          
          if (datafFile.exists()) {
              //set the file input stream by the data file (may contain more than one record) and sets the streams reader
              FileInputStream fileInputStream = new FileInputStream(datafFile);
              // Unlike rowset files, XML input is decoded with the configured inputEncoding.
              InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, inputEncoding);
              //external entities are not resolved
              XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
              xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
              XMLStreamReader localReader = xmlInputFactory.createXMLStreamReader(inputStreamReader);
              ((XmlRecordProcessor)this.recordProcessor).initBeforeFileProcess();

              //advance the reader until the first record tag comes up
              int eventType;
              boolean foundRecord = false;
              while(localReader.hasNext() && !foundRecord){
            	eventType = localReader.next();
            	if (eventType == XMLStreamConstants.START_ELEMENT) {
            		String tagName = localReader.getName().toString();
            		XmlRecordProcessor xmlRecordProcessor = (XmlRecordProcessor)this.recordProcessor;
            		if (xmlRecordProcessor.isRootTag(tagName)){
            			//root tag was found
            			if (skipRootRecordStepManager){  
            				try {
            					// process the root record and publish it as global data
                			  	rootRecord = xmlRecordProcessor.process(localReader);
            					GlobalDataManager.setGlobalData(rootRecord);
            					if(localReader.hasNext()){
            						// Once the root is processed the reader is on its next event,
            						// and its name is read for the open-record check below.
            						// getName throws if that event is not an element, and this
            						// catch only prints it.
            						tagName = localReader.getName().toString();
            					}
            				}
            				catch(Exception e){
            					// A failed root record is only printed; scanning goes on without
            					// global data.
            					e.printStackTrace();
            				}
            			}
            			else {
                              foundRecord = true;
            			}
            		}
            		// Scanning stops on the first open-record tag, leaving the reader on that
            		// start tag.
            		if (xmlRecordProcessor.isOpenRecordTag(tagName)){
                           foundRecord = true;
            		}
                    	
                	}
          		}
              return localReader;
          }
          else {
              isOK = false;
          }
      }
      
      catch (IOException ioe) {
          isOK = false;
          Logger.severe("9010021", 
                  datafFile.getAbsolutePath(), ioe);
      }
      catch (XMLStreamException xse) {
          isOK = false;
          Logger.severe("9010021", 
                  datafFile.getAbsolutePath(), xse);
      }
      return null;
  }

  /**
   * Method called to release resources when file processing has completed
   * 
   */
  public void close(){
      super.close();
      try {
          if (reader != null)
          reader.close();
          // The reader is cleared whether or not close succeeds.
          reader = null;
      } catch (Exception e) {
          reader = null;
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
}
