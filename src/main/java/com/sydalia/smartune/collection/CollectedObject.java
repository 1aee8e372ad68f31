/*
 * Pairs one collected row, held as a JDOM element, with the key it is stored under, and reads its
 * fields as the text of the element's children. The manager and the collectors store these objects
 * in nested Hashtables and read individual fields back through getFieldValue.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.XMLManager;

import org.jdom.Element;

public class CollectedObject {
	

	private static String _logger_name = "com.sydalia.smartune.collection";
	/**
	 * Row element whose child elements are the fields. It is null after the no-argument
	 * constructor until setObjectXML is called.
	 */
	private Element _object_xml;
	/**
	 * Key chosen by the collector that built the object, such as the event name in
	 * EventsCollector.
	 */
	private String _collected_object_key;
	
	public CollectedObject() {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new CollectedObject object without parameters", null);

	}
	
	public CollectedObject(String collectedObjectKey,Element objectXML) {
		
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
		        "Creating new CollectedObject object with parameters. Collected Object Key is: %s. Object xml is: %s ",
		        new Object[] { collectedObjectKey, XMLManager.getInstance().getXML(objectXML) });

		_object_xml = objectXML;
		_collected_object_key = collectedObjectKey;
		
	}


	public void setObjectXML(Element objectXML) {
		
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
		        "Setting CollectedObject xml. XML is: %s ",
		        new Object[] { objectXML});

		_object_xml = objectXML;
		
	}
	
	
	public void setCollectedObjectKey(String collectedObjectKey) {
		
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
		        "Setting CollectedObject key. Key is: "+
		        " with parameters. Collected Object Key is: %s ",
		        new Object[] { collectedObjectKey });

		_collected_object_key = collectedObjectKey;
		
	}
	
	
	/**
	 * Returns the text of the first child element named fieldName through JDOM getChildText, or
	 * null when no such child exists. The XML must be set before this is called.
	 */
	public String getFieldValue(String fieldName) {
		
		String retVal = new String(); 
		
		retVal = _object_xml.getChildText(fieldName);
		return retVal;
	}
	
	public String getCollectedObjectKey() {
		return _collected_object_key;
	}
	
	public Element getObjectXml() {
		return _object_xml ;
	}
		
}
