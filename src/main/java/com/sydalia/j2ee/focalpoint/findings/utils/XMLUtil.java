/*
 * Static helpers that read a named child of a JDOM element and convert its text. The plain getters
 * log a warning and return the caller's default when the child is absent. The WithException
 * variants instead throw a generic Exception that names the element. In both families, text that
 * is present but not numeric still throws NumberFormatException from the parse calls.
 */
package com.sydalia.j2ee.focalpoint.findings.utils;

import com.sydalia.j2ee.focalpoint.FpLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class XMLUtil {

	private static final String ELEMENT_NOT_FOUND_MSG = "Cannot find element: ";

	
	public static long getLong(Element parentElem, String elementName, long defaultVal) {
		
		// getChildText is null only when the child is absent; an empty child yields an empty
		// string, which then fails Long.parseLong.
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			FpLogger.getLogger().
				warning("7020000", "XML element" + elementName + 
							" not found. Returning default value.", 
							new String[] {elementName});
			return defaultVal;
		}
		else {
			return Long.parseLong(valStr);
		}
	}
	
	/**
	 * The default is declared long and widened to double on return, so a fractional default cannot
	 * be passed.
	 */
	public static double getDouble(Element parentElem, String elementName, long defaultVal) {
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			FpLogger.getLogger().
				warning("7020000", "XML element" + elementName + 
							" not found. Returning default value.", 
							new String[] {elementName});
			return defaultVal;
		}
		else {
			return Double.parseDouble(valStr);
		}
	}
	
	public static int getInt(Element parentElem, String elementName, int defaultVal) {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			FpLogger.getLogger().
				warning("7020000", "XML element" + elementName + 
							" not found. Returning default value.", 
							new String[] {elementName});
			return defaultVal;
		}
		else {
			return Integer.parseInt(valStr);
		}
	}
	
	public static  boolean getBool(Element parentElem, String elementName, boolean defaultVal) {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			FpLogger.getLogger().
				warning("7020000", "XML element" + elementName + 
							" not found. Returning default value.", 
							new String[] {elementName});
			return defaultVal;
		}
		else {
			// Never fails on bad text: anything other than true, ignoring case, gives false, so
			// only a missing element selects the default.
			return Boolean.parseBoolean(valStr);
		}
	}
	
	
	public static  boolean getBoolWithException(Element parentElem, String elementName) throws Exception {
	
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		else {
			// Same rule as getBool: only a missing element throws, and unparsable text becomes
			// false.
			return Boolean.parseBoolean(valStr);
		}
	}
	

	public static long getLongWithException(Element parentElem, String elementName) throws Exception {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		else {
			return Long.parseLong(valStr);
		}
	}
	
	/**
	 * The threshold classes use this to read their numeric cut-offs.
	 */
	public static double getDoubleWithException(Element parentElem, String elementName) throws Exception {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		else {
			return Double.parseDouble(valStr);
		}
	}
	
	public static int getIntWithException(Element parentElem, String elementName) throws Exception {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		else {
			return Integer.parseInt(valStr);
		}
	}
	
	public static String getStringWithException(Element parentElem, String elementName) throws Exception {
		
		String valStr = parentElem.getChildText(elementName);
		if(valStr == null) {
            // Unlike the other WithException methods, the message also carries the parent section
            // as text, to help locate the missing element.
            throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName + "in the following section: \n" + com.sydalia.api.sharedutil.utilities.XMLUtil.XMLStructureToString(parentElem)) ;
		}
		else {
			// Text that is present but empty is returned as an empty string, not rejected.
			return valStr;
		}
	}
	
	
	public static Element getChildWithException(Element parentElem, String elementName) throws Exception {
		
		Element child = parentElem.getChild(elementName);
		if(child == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		return child;
	}
	
	@SuppressWarnings("unchecked")
	public static List<Element> getChildrenWithException(Element parentElem, String elementName) throws Exception {
		
		// Collects only direct children with this name, in document order.
		List<Element> children = parentElem.getChildren(elementName);
		if(children == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		return children;
	}
	
	/**
	 * Returns the value of each matching direct child in document order; getValue joins the text
	 * of all descendants, so nested markup is flattened.
	 */
	public static LinkedList<String> getChildrenStrValues(Element parentElem, String elementName) {
 		
		List<Element> children = parentElem.getChildren(elementName);
		if(children == null) {
			return null;
		}
		
		Iterator<Element> childrenIter = children.iterator();
		LinkedList<String> valuesList = new LinkedList<String>();
		
		while(childrenIter.hasNext()) {
			valuesList.add(childrenIter.next().getValue());
		}
		return valuesList;
	}
}
