package com.sydalia.api.dataloader.inputmanagement.rowset;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypeSettings;
import com.sydalia.api.dataloader.inputmanagement.InputManagementException;
import com.sydalia.api.dataloader.inputmanagement.OrderedRecordProcessor;
import com.sydalia.api.dataloader.parser.ParserInterface;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This class is responsible for the creation of a record from an input rowset.<br>
 * <br>
 * Extends the class <code>OrderedRecordProcessor</code><br>
 * 
 */
public class RowsetRecordProcessor extends OrderedRecordProcessor {

    public static final String PW_ROW_FIELDS_SEPARATOR = "^";
    
    protected static final String COLUMNS_ELEMENT = "columns";
    protected static final String COLUMN_ELEMENT = "column";
    protected static final String ROW_ELEMENT = "row";

    protected String fieldSeparator;
    
    protected StringTokenizer tokenizer;

    /**
     * Configuration method - called for initialization
     * 
     * @param conf - an XML configuration file holding configuration data 
     * @throws Exception
     */
    public void init(Conf conf) throws Exception {
      super.init(conf); 
      // The configured field order may be overwritten in place by initColumnsOrder with the order
      // in the file header.
      m_columnOrder = conf.getStringArray("fields-order", "field");
      fieldSeparator = conf.getString("field-separator", PW_ROW_FIELDS_SEPARATOR);
    }
    
  public boolean hasNext(Object obj) throws Exception {
      XMLStreamReader xmlStreamReader = (XMLStreamReader)obj;
      return this.hasNext(xmlStreamReader);
  }
  /**
   * Determining whether there is another row in the input rowset file
   * 
   * @param xmlStreamReader - the input rowset xml stream reader
   * @return - indicates whether there is another row in the input rowset file
   * @throws Exception
   */
  public boolean hasNext(XMLStreamReader xmlStreamReader) throws Exception {
      //return true only if the next tag is a row tag
      return xmlStreamReader.getEventType() == XMLStreamConstants.START_ELEMENT
        && xmlStreamReader.getName().toString().equals(ROW_ELEMENT);
  }

  public Record process(Object obj) throws Exception {
      return this.process((XMLStreamReader)obj);
  }
  /**
   * Iteration - when called moves to next rowset node, creates a record from
   * the node data
   * 
   * @param xmlStreamReader - The rowset xml stream reader
   * @return - The new created record
   * @throws Exception
   */
  public Record process(XMLStreamReader xmlStreamReader) throws Exception {
      //get the record from the record manager object, this object holds the selected record prototype
      RecordTypeSettings recordTypeSettings = getRecordTypesManager()
        .getRecordTypeSetting();
      Record newRecord = recordTypeSettings.getRecord();
      //get the parser manager that related to the selected record type
      m_parserManager = recordTypeSettings.getParserManager();
      
      //get all the fields data of the row, put it in one string separated by the field separator
      String rowFieldsStr = getRowFieldsString(xmlStreamReader);
      //declare a tokenizer that will separate the string by the field separator
      tokenizer = new StringTokenizer(rowFieldsStr, fieldSeparator);
      ParserInterface pi = null;
      String rowFieldValueToken;
      int columnIndex = 0;
      //scan the field tokens in column order
      while (tokenizer.hasMoreTokens()) {
          rowFieldValueToken = tokenizer.nextToken();
          try {
              // More tokens than columns throws ArrayIndexOutOfBounds here, which closes the
              // stream and becomes an InputManagementException.
              pi = m_parserManager.getParser(m_columnOrder[columnIndex]); //get the parser by the field name of the column
              // A column with no parser is skipped, but its index still moves on so later columns
              // stay aligned.
              if (pi != null) {
                  //once having the field's parser, parse the pure field value without the token's length prefix
                  String fieldValue = getFieldPureValueFromToken(rowFieldValueToken);
                  pi.parse(newRecord, fieldValue);
              }
          } catch (Exception e) {
              boolean streamClosed = true;
              try {
                  xmlStreamReader.close(); //try closing the stream in order to free up resources
              } catch (XMLStreamException xse) {
                  streamClosed = false;
              }
              // Only the local variable is cleared; the caller still holds the closed reader.
              xmlStreamReader = null; //release resources
              String exceptionMsg = "record processing error - input field: " + m_columnOrder[columnIndex];
              if (!streamClosed) {
                  exceptionMsg += ". XML stream was not closed.";
              }
              throw new InputManagementException(exceptionMsg);
              
          }
          columnIndex++;
      }
      // getElementText already leaves the reader on the row end tag, so this steps to the next
      // tag, ready for the next hasNext check.
      finishReadingElement(xmlStreamReader);
      return newRecord;
  }

    /**
     * Reads the text of the current row element
     * 
     * @param xmlStreamReader - The rowset xml stream reader
     * @return - the text of the row element
     * @throws InputManagementException - if the reader is not on a row start tag or reading fails
     */
    protected String getRowFieldsString(XMLStreamReader xmlStreamReader)
            throws InputManagementException {
        try {
            if (xmlStreamReader.getEventType() == XMLStreamConstants.START_ELEMENT
                && xmlStreamReader.getName().toString().equals(ROW_ELEMENT))
                return xmlStreamReader.getElementText();
        } catch (XMLStreamException xse) {
            throw new InputManagementException(xse.getMessage());
        }
        throw new InputManagementException("Rowset processing error - illegal nodes structure found");
    }

    /**
     * Each field token starts with a single digit telling how many digits the value length has,
     * followed by the value length itself and then by the pure field value:
     *     '<length_of_length><length><field_value>'
     * 
     * @param rowFieldValueToken
     * @return - the pure field value
     */
    protected String getFieldPureValueFromToken(String rowFieldValueToken) {
        // For example, token "2" "12" "abcdefghijkl": the first digit 2 means the length takes two
        // characters, so the value starts at index 3. The length itself is not checked.
        int lengthOfLength = Character.digit(rowFieldValueToken.charAt(0), 10); //the length of the field value length (up to 9)
        return rowFieldValueToken.substring(lengthOfLength + 1);
    }

    /**
     * Skip past the end tag of the current element
     * @param xmlStreamReader
     * @throws InputManagementException
     */
    protected void finishReadingElement(XMLStreamReader xmlStreamReader) throws InputManagementException {
        int xmlEventType = xmlStreamReader.getEventType();
        try {
            // Move on to the end tag if the reader is not already on it.
            while (xmlStreamReader.hasNext() && xmlEventType != XMLStreamConstants.END_ELEMENT) {
                xmlEventType = xmlStreamReader.next();
            }
            if (xmlEventType == XMLStreamConstants.END_ELEMENT) {
                xmlEventType = xmlStreamReader.next();
            }
            // Skip whitespace, comments and the like up to the next tag.
            while (xmlStreamReader.hasNext() && xmlEventType != XMLStreamConstants.START_ELEMENT
                    && xmlEventType != XMLStreamConstants.END_ELEMENT) {
                xmlEventType = xmlStreamReader.next();
            }
        } catch (XMLStreamException xse) {
            throw new InputManagementException(xse);
        }
    }

    /**
     * Fills the column order defining the rowset extraction order, that is order in which fields 
     * should be extracted from the input rowset
     * 
     * @param xmlStreamReader - The rowset xml stream reader
     * @throws InputManagementException
     */
    public void initColumnsOrder(XMLStreamReader xmlStreamReader) throws Exception {
        /*SAMPLE PATTERN: 
         
         <columns>
        <column>LASTNAME</column>
        <column>SERVICETYPE</column>
        <column>NUMBER1</column>
        <column>STREET</column>
        <column>CITY</column>
        </columns>

         */
        //advancing the reader to the 'columns' node start tag
        while (!(xmlStreamReader.getEventType() == XMLStreamConstants.START_ELEMENT
                && xmlStreamReader.getName().toString().equals(COLUMNS_ELEMENT))) {
            if (xmlStreamReader.hasNext()) { //and we haven't reached the end of the input file
                xmlStreamReader.next();
            }
            else { //if we have reached the end of the input file and still haven't found the 'columns' node 
                // throw an 'cannot find <columns> node' exception
                throw new InputManagementException("Cannot find <columns> node");
            }
        }
        //the reader's current node is the '<columns>' node
        int eventType;
        int columnIndex = 0;
        String elementName;
        //advancing the reader to the next sibling node
        while (xmlStreamReader.hasNext()) {
            // nextTag skips whitespace and comments but throws on text that is not whitespace.
            xmlStreamReader.nextTag();
            eventType = xmlStreamReader.getEventType();
            if (eventType == XMLStreamConstants.START_ELEMENT) {
                elementName = xmlStreamReader.getName().toString();
                if (elementName.equals(COLUMN_ELEMENT)) {
                    // Names are written into the existing array, so it must already hold at least
                    // as many slots as the header has columns; the array is never cut to the count
                    // read.
                    m_columnOrder[columnIndex] = xmlStreamReader.getElementText();
                    columnIndex++;
                }
                else if (elementName.equals(ROW_ELEMENT)) {//The 'row' node starts
                    // If a row appears before </columns>, the reader stays on the row start tag,
                    // ready for hasNext.
                    break;
                }
                else {
                    throw new InputManagementException("Illegal rowset file structure");
                }
            }
            else if (eventType == XMLStreamConstants.END_ELEMENT) {
                elementName = xmlStreamReader.getName().toString();
                if (elementName.equals(COLUMNS_ELEMENT)) {
                    // After </columns> the reader moves on to the first row start tag, skipping
                    // whitespace and any wrapper element.
                    while (xmlStreamReader.hasNext()
                            && !(xmlStreamReader.getEventType() == XMLStreamConstants.START_ELEMENT
                            && xmlStreamReader.getName().toString().equals(ROW_ELEMENT))) {
                        xmlStreamReader.next();
                    }
                    //the reader is now pointing to the first '<row>' node, if any
                    break; 
                }
                else {
                    throw new InputManagementException("Illegal rowset file structure");
                }
            }
            else {
                throw new InputManagementException("Illegal rowset file structure");
            }
        }
    }
    
    String[] getColumnsOrder() {
        return this.m_columnOrder;
    }
    
    void setColumnsOrder(String[] columnOrder) {
        this.m_columnOrder = columnOrder;
    }

    /**
     * Returns null for a missing array or an index out of range instead of throwing.
     */
    public String getColumnName(int i) {
        if (this.m_columnOrder == null ||
            i < 0 || i >= this.m_columnOrder.length) {
            return null;
        }
        return this.m_columnOrder[i];
    }

}
