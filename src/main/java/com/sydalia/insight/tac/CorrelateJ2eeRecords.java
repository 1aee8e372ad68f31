/*
 * Reads a J2EE XML rowset file twice with a SAX parser and writes a correlated copy whose name
 * inserts "TAC_" after "JE_". The first pass groups rows whose W field is "Custom" and whose A
 * field holds "TACEvent" by an id cut from that field. The second pass takes HTTP service rows,
 * cuts an id from their A field, and writes only those rows that match a stored group. The
 * phaseNumber field steers endElement, and parse must switch it to 2 between the two parses;
 * afterwards the original .xml and .xok files are deleted and an empty .xok is made for the new
 * file.
 */
package com.sydalia.insight.tac;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CorrelateJ2eeRecords extends DefaultHandler {
	private final String DEFAULT_INPUT_EXCODING = "UTF-8";
	private final String DEFAULT_OUTPUT_EXCODING = "UTF-8";
	
	private String inputEncoding;
	private String outputEncoding;
	private String fileToLoad;
	private String currFieldName,currFieldValue;
	private J2eeRecord currJ2eeRecord;
	/**
	 * Selects the pass run by endElement: 1 fills J2eeRecordsMap, any other value writes matching
	 * HTTP rows.
	 */
	private int phaseNumber = 1;
	private HashMap customRecordsMap = new HashMap();
	/**
	 * Maps an id string to the ArrayList of custom rows that carry it; filled in pass 1 and only
	 * read in pass 2.
	 */
	private HashMap J2eeRecordsMap = new HashMap();
	/**
	 * Opened by parse before the first pass; endElement writes records into it during pass 2.
	 */
	private FileOutputStream newJ2eeFile;
	
	  public CorrelateJ2eeRecords(String fileToLoad) {
			      super();
			      this.fileToLoad = fileToLoad;
	  } 
	  
    // ===========================================================
    // SAX DocumentHandler methods
    // ===========================================================
	  
	  public void startDocument() throws SAXException {
	  }

	  public void endDocument() throws SAXException {
	  }
	  
	  public void characters(char buf[], int offset, int len)
	    throws SAXException
	  {
	  	try {
		  	String currentValue = new String(buf,offset,len);
		  	// SAX may deliver one element's text in several chunks, so they are appended;
		  	// startElement resets the value to "" for each field element.
		  	currFieldValue += currentValue;
	  	}
	  	catch (Exception e) {
	  		throw new SAXException(e);
	  	}
	  }
	  
	  public void startElement(String namespaceURI, String localName,String rawName, Attributes atts)
	  throws SAXException {
		  
		// The rowset root is skipped, a row element starts a new record, and any other element is
		// taken as a field name.
		if (!rawName.equals("rowset")) {
		    if (rawName.equals("row"))
		    	currJ2eeRecord = new J2eeRecord();
			else {
				currFieldName = rawName;
				currFieldValue = "";
			}
	    }
	  }

	  public void endElement(String namespaceURI, String localName,String rawName)
	  throws SAXException {
		  if (!rawName.equals("rowset")) {
		      if (rawName.equals("row")) {
		    	  if (phaseNumber == 1) {
		    		if (currJ2eeRecord.getField("W").equals("Custom")) {
			    		  String actionField = currJ2eeRecord.getField("A");	
			    		  if (actionField.indexOf("TACEvent") != -1 && actionField.indexOf("^null^") == -1) {
			    			  // The id runs from just after the first "?" to the first "^", e.g.
			    			  // "x?123^y" gives "123".
			    			  String recId = actionField.substring(actionField.indexOf("?")+1,actionField.indexOf("^"));
			    			  if (J2eeRecordsMap.containsKey(recId)) {
			    				  ArrayList customRecordsList = (ArrayList) J2eeRecordsMap.get(recId); 
			    				  customRecordsList.add(currJ2eeRecord);
			    			  }
			    			  else {
			    				  ArrayList customRecordsList = new ArrayList();
			    				  customRecordsList.add(currJ2eeRecord);
			    				  J2eeRecordsMap.put(recId,customRecordsList);
			    			  }
		    			  }
		    		}
		    	  }
		    	  else { // Second parsing - if phase = 2
		    		  if (currJ2eeRecord.getField("W").equals("HTTP")) {
		    			  String actionField = currJ2eeRecord.getField("A");
		    			  if (actionField.indexOf("cs.service") != -1 || actionField.indexOf("psp.service") != -1  || actionField.indexOf("psc.service") != -1) {
		    			      // The id is everything after the last "^", e.g. "a/psp.service^b^42"
		    			      // gives "42".
		    			      String recId = actionField.substring(actionField.lastIndexOf("^")+1,actionField.length());
		    			      currJ2eeRecord.updateHttpActionField(); // update the Http record action field
		    			      ArrayList cusomRecordsList = (ArrayList) J2eeRecordsMap.get(recId);
		    			      // HTTP rows with no custom rows under the same id are not written at
		    			      // all.
		    			      if (cusomRecordsList != null) {
		    			    	  currJ2eeRecord.updateCustomActionField(cusomRecordsList);
		    			    	  try {
		    			    		  newJ2eeFile.write(currJ2eeRecord.getRecordInXml().getBytes(DEFAULT_OUTPUT_EXCODING));
		    			    	  }
		    			    	  catch (Exception e) {
		    			    		  throw new SAXException("error writing new xml file",e);
		    			    	  }
		    			      }
		    			  }    			  
		    		  }
		    	  }
		      }
		      else {
		    	  // A closing field element stores the accumulated text under the field name in
		    	  // the current row's record.
		    	  currJ2eeRecord.addField(currFieldName,currFieldValue);
		      }
		  }
	  }
	  
	  /**
	   * Returns the new file name; any exception caught is printed and then rethrown to the caller.
	   */
	  public String parse() throws Exception {
          XMLReader parser = new SAXParser();
          // do not resolve external entities
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          parser.setContentHandler(this);
	      // The name is split at the first "JE_", e.g. "dir/JE_18_1.xml" becomes
	      // "dir/JE_TAC_18_1.xml"; a path without "JE_" makes substring throw.
	      String newJ2eeFileName = fileToLoad.substring(0,fileToLoad.indexOf("JE_")) + "JE_TAC_" + fileToLoad.substring(fileToLoad.indexOf("JE_")+3,fileToLoad.length());
	      
          try {
        	  BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileToLoad),DEFAULT_INPUT_EXCODING));
        	  newJ2eeFile = new FileOutputStream(newJ2eeFileName);
        	  // The root opening tag is written before both passes, and the closing tag only after
        	  // the second pass, so every written row lands inside it.
        	  newJ2eeFile.write("<rowset savvy=\"JE\" type=\"ACTION\">".getBytes(DEFAULT_OUTPUT_EXCODING));
             InputSource is = new InputSource(br);
             parser.parse(is);
             br.close();
             // Must be set before the second parse so that endElement writes rows instead of
             // grouping them.
             phaseNumber = 2;
             BufferedReader br2 = new BufferedReader(new InputStreamReader(new FileInputStream(fileToLoad),DEFAULT_INPUT_EXCODING));
             InputSource is2 = new InputSource(br2);
             parser.parse(is2);
             br2.close();
             newJ2eeFile.write("</rowset>".getBytes(DEFAULT_OUTPUT_EXCODING));
             newJ2eeFile.close();
             File origXmlFile = new File(fileToLoad);
             // The marker name replaces the last three characters of the path, so a three-letter
             // extension such as "xml" becomes "xok".
             File origXokFile = new File(fileToLoad.substring(0,fileToLoad.length()-3) + "xok");
             origXmlFile.delete();
             origXokFile.delete();
       	     FileOutputStream newXokFile = new FileOutputStream(newJ2eeFileName.substring(0,newJ2eeFileName.length()-3) + "xok");
       	     newXokFile.close();
          } catch (SAXParseException e) {
            e.printStackTrace();
            throw e;
          } catch (SAXException e) {
             e.printStackTrace();
             throw e;
          }
          catch (Exception e) {
        	  e.printStackTrace();
        	  throw e;
          }
          return newJ2eeFileName;
      }
	  
	 public static void main(String[] args) {
			try {
				CorrelateJ2eeRecords ut = new CorrelateJ2eeRecords("c:\\temp\\tac\\JE_18_1053526565.xml");
		    	System.out.println(ut.parse());

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

}
