package com.sydalia.api.dataloader.inputmanagement.xml;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypesManager;
import com.sydalia.api.dataloader.infra.record.recordTypes.XmlRecordTypeSettings;
import com.sydalia.api.dataloader.infra.record.recordTypes.XmlRecordTypesManager;
import com.sydalia.api.dataloader.inputmanagement.AbstractRecordProcessor;
import com.sydalia.api.dataloader.inputmanagement.InputManagementException;
import com.sydalia.api.dataloader.parser.ParserInterface;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Process Record from a XML file and creates/updates the corresponding model objects
 */
public class XmlRecordProcessor extends AbstractRecordProcessor implements Configurable {

	protected XmlRecordTypeSettings recordTypeSettings;
	protected Record newRecord;
	
	protected String nextRecordType = null;
	protected String openedElementName;
	protected XmlHierarchyRecordIdsHandler m_hierarchyHandler;
	protected boolean isRecordTag;
	protected boolean endDocument;
	protected boolean processStarted;
	protected boolean finished;
	
	protected String openedRecordType;

	protected boolean endTag;

	/**
	 * checks if tag represents a record
	 * @param tagName the tag
	 * @return true if record
	 */
	public boolean isOpenRecordTag(String tagName) {
		
		// The root tag can also be a record type, so it is rejected before the generic record
		// check.
		if (((XmlRecordTypesManager)recordTypesManager).isRootTag(tagName))
			return false;
		
		return recordTypesManager.isRecord(tagName);
	}


	/**
	 * return true if the event is of the root tag
	 * @param tagName
	 * @return true if root tag
	 */
	public boolean isRootTag(String tagName) {
		return ((XmlRecordTypesManager)recordTypesManager).isRootTag(tagName);
	}



	/**
	 * Creates the parser for field and parse the field
	 * @param name Name of field
	 * @param value Value of field
	 */
	protected void parseField(XMLStreamReader reader, String name, Object value) throws Exception{

		ParserInterface pi = null;
		// A field with no registered parser is only logged at fine level and skipped, never
		// treated as an error.
		pi = recordTypeSettings.getParserManager().getParser(name);

		try
		{
			if (pi != null)
				pi.parse(newRecord, value);
			else
				Logger.fine("9010046", new Object[]{name});
		}
		catch (Exception e){
			// Any parser failure is rethrown with the field name and value, and the original
			// exception is not chained.
			throw new InputManagementException("record processing error - input field: " + name + "value: " + value);
		}
	}

	/**
	 * Initialize before INPUT stage
	 */
	public void initBeforeFileProcess(){
		recordTypesManager.initBeforeFileProcess();
		XmlRecordTypesManager xmlRecordTypesManager = (XmlRecordTypesManager)recordTypesManager;
		XmlHierarchyRecordIdsHandler hierarchyHandler = xmlRecordTypesManager.getIdHandler();
		// The hierarchy id handler is reset per file, and nextRecordType is cleared, so the first
		// record of the new file takes its type from its own start tag.
		hierarchyHandler.openFile();
		nextRecordType = null;
	}

	/**
	 * Move to next event
	 * @param reader Input stream from which the events are taken
	 */
	protected void moveNext(XMLStreamReader reader) throws Exception{

		reader.next();
	}

	protected void createRecord(){
		// The settings are looked up by the element name, not by openedRecordType.
		recordTypeSettings = (XmlRecordTypeSettings) recordTypesManager.getRecordTypeSetting(openedElementName);
		
		newRecord = recordTypeSettings.getRecord();
		
		// For the root tag m_hierarchyHandler keeps whatever value it had before, which may be
		// null on the first record.
		if (!isRootTag(openedElementName))
		   m_hierarchyHandler = ((XmlRecordTypesManager)recordTypesManager).getIdHandler();
	}

	/**
	 * Move the XML stream to next record
	 * @param reader Input stream from which the events are taken
	 */
	protected void moveToNextRecord(XMLStreamReader reader) throws Exception{
		// On return the reader sits on the START_ELEMENT of the next record or on END_DOCUMENT;
		// non-record start tags are logged and skipped.
		while (reader.hasNext()) {
			if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getName().toString();

				if (recordTypesManager.isRecord(name)) {
					nextRecordType = name;
					return;
				}
				
				Logger.config("9010165", name);
			}
			
			if (reader.getEventType() == XMLStreamConstants.END_DOCUMENT)
				return;

            if (reader.getEventType() == XMLEvent.END_ELEMENT) {
	            if (recordTypesManager.isRecord(reader.getName().toString())) {
            	   	// Closing record tags passed while skipping still have to reach the hierarchy
            	   	// handler, otherwise its depth tracking drifts.
            	   	closeElement();
	            }
            }

            moveNext(reader);
		}
	}

	/**
	 * Process a single record event
	 * @param reader the stream
	 */
	protected boolean processSingleRecordEvent(XMLStreamReader reader) throws Exception {
		processStarted = true;
		switch(reader.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				// CHARACTERS events that follow an end tag are whitespace or text between
				// children, and the endTag flag stops them from being parsed into the field.
				endTag = false;
				for (int i = 0; i < reader.getAttributeCount(); i++){
					String attributeName = reader.getAttributeName(i).toString();
					Object attributeValue = reader.getAttributeValue(i);

					parseField(reader, attributeName, attributeValue);
				}
				break;

			case XMLStreamConstants.CHARACTERS:
				if (!endTag) {
					// Text is parsed under the innermost opened element's name; a text split over
					// several CHARACTERS events calls the parser once per chunk.
					parseField(reader, openedElementName, reader.getText());
				}
				break;

			case XMLStreamConstants.COMMENT:
				if (Logger.isLoggerLevelEnabled(Logger.FINEST)){
					Logger.warning("9010160", new Object[]{"COMMENT", reader.getText()});
				}

				break;

			case XMLStreamConstants.SPACE:
				if (Logger.isLoggerLevelEnabled(Logger.FINEST)){
					Logger.warning("9010160", new Object[]{"SPACE", reader.getText()});
				}

				break;

			case XMLStreamConstants.START_DOCUMENT:
				throw new InputManagementException("unexcpected event while processing record - got START_DOCUMENT event");

			case XMLStreamConstants.END_DOCUMENT:
				return true;

			case XMLStreamConstants.END_ELEMENT:
				endTag = true;

				if (isRecordTag){
					finishRecord(openedRecordType);
					// Setting finished stops process() from calling finishRecord a second time for
					// the same record.
					finished = true;
					//
					// Got to next record - if next tag is same as open record tag
					// consider it as a different record
					//
					moveToNextRecord(reader);
					return true;
				}

				break;

			case XMLStreamConstants.ENTITY_REFERENCE:

				if (Logger.isLoggerLevelEnabled(Logger.FINEST)){
					Logger.warning("9010160", new Object[]{"ENTITY_REFERENCE", reader.getText()});
				}

				break;

			case XMLStreamConstants.ATTRIBUTE:
				Logger.warning("9010161");
				break;

			case XMLStreamConstants.DTD:
				if (Logger.isLoggerLevelEnabled(Logger.FINEST)){
					Logger.warning("9010160", new Object[]{"DTD", reader.getText()});
				}

				break;

			case XMLStreamConstants.PROCESSING_INSTRUCTION:
				if (Logger.isLoggerLevelEnabled(Logger.FINEST)){
					Logger.warning("9010160", new Object[]{"PROCESSING_INSTRUCTION", reader.getPIData()});
				}
				break;


			case XMLStreamConstants.CDATA:
				// Unlike CHARACTERS, CDATA is parsed even after an end tag.
				parseField(reader, openedElementName, reader.getText());
				break;

			default:
				throw new InputManagementException("unexcpected event while processing record - got " + reader.getEventType() +  " event");
		}

		return false;
	}

	protected boolean rootOpened() {
		return isRootTag(openedRecordType);
	}

	/**
	 * Close tag
	 */
	protected void closeElement(){

		// The root element takes no part in hierarchy tracking.
		if (rootOpened())
			return;
			
		if (m_hierarchyHandler != null && m_hierarchyHandler.elementsProccesed())
			m_hierarchyHandler.closeElement(openedElementName);
	}

	/**
	 * Start the processing of the first record in the stream
	 */
	protected void startRecordProcess(XMLStreamReader reader) throws Exception{

		openedElementName = reader.getName().toString();
		isRecordTag = recordTypesManager.isRecord(openedElementName);
		
		// The check passes unless the event is a non-start event and also not a record tag, so an
		// END_ELEMENT of a record tag passes.
		if (reader.getEventType() != XMLEvent.START_ELEMENT && !isRecordTag){
			throw new InputManagementException("record processing error - got event " + reader.getEventType() +  " with tag " + openedElementName  +  " when assuming XMLEvent.START_ELEMENT with a record open tag");
		}

		// nextRecordType is set by moveToNextRecord or isStartRecord; it is null only for the
		// first record in a file.
		if (nextRecordType == null)
			nextRecordType = openedElementName;
		
		openedRecordType = nextRecordType;
		
		createRecord();
	}
	
	public boolean isStartRecord(XMLStreamReader reader){
		// Events without a name cannot start a record, and getName() would throw on them.
		if (!reader.hasName())
			return false;
		
		openedElementName = reader.getName().toString();
		isRecordTag = recordTypesManager.isRecord(openedElementName);
		
		// The first record's own start tag must not count as the start of the next record, so this
		// only matches after at least one event of the current record has been processed.
		if (processStarted){
			if (reader.getEventType() == XMLEvent.START_ELEMENT && isRecordTag){
				nextRecordType = openedElementName;
				processStarted = true;
				
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Process a single record. Process and parse all the record fields based
	 * on the meta data. When done - returns a Processed record
	 * @param reader used for reading the xml stream
	 * @return Record that was processed
	 */
	public Record process(XMLStreamReader reader) throws Exception {
				
		processStarted = false;
		endTag = false;
		finished = false;
		
		startRecordProcess(reader); 
		
		while (!isStartRecord(reader)){
			if (processSingleRecordEvent(reader))
				break;
						
			if (reader.hasNext())
				moveNext(reader);
		}
		
		// Covers a record cut off by a nested record start or by the end of the stream.
		if (!finished){
			finishRecord(openedRecordType);
			finished = true;
		}
		
		return newRecord;
	}

	protected void finishRecord(String recordType){
		if (rootOpened())
			return;
		
		if (m_hierarchyHandler != null)
			m_hierarchyHandler.setDepth(recordType, newRecord, recordTypeSettings.getIdHandler());
	}


	@Override
	public Record process(Object obj) throws Exception{

		return process((XMLStreamReader) obj );
	}

	@Override
	public boolean hasNext(Object obj) throws Exception{

		// A null source counts as exhausted.
		if (obj == null)
			return false;

		return hasNext((XMLStreamReader) obj);
	}
	
	public boolean hasNext(XMLStreamReader reader) throws Exception{

		return reader.hasNext();
	}


	protected void startRecordJumping(String method) {
		m_hierarchyHandler.startRecordJumping(method);
	}
	
	/**
	 * Jump forward in the stream to the next record at record depth.
	 * @param reader the stream
	 * @param method the jumping method
	 */
	public void jumpToRecord(XMLStreamReader reader, String method) {

		try {
			//
			// finish to mare sure the opened record is finished
			//
			finishRecord(openedRecordType);
			
			startRecordJumping(method);
			
			boolean keepJumping = true;
			
			while (keepJumping && reader.hasNext()){
				if (reader.getEventType() == XMLEvent.START_ELEMENT){
				   if (isStartRecord(reader)) {
				      // found an event with a start record
				      if (m_hierarchyHandler.isRecordDepth()) {
    				     keepJumping = false;
					     return;
				      }
				   }
				}
				else {
					if (reader.getEventType() == XMLEvent.END_ELEMENT) {
					  if (recordTypesManager.isRecord(reader.getName().toString())){
						// Keeps the handler's depth in step while record bodies are skipped.
						m_hierarchyHandler.endRecordDuringJump();
					  }    
					}  
				}
				
				moveNext(reader);
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("record jumping failed", e);
		}
	}

	@Override
	public RecordTypesManager getRecordTypesManager() {
		return recordTypesManager;
	}
}
