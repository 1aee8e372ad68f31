/*
 * Reads typed values from named child elements of a JDOM element. Each plain getter returns its
 * caller's default when the child is absent. Each "WithException" getter throws instead, and
 * getChildrenStrValues collects the text of repeated children. A child that is present but has
 * unparsable text makes the number parsers throw NumberFormatException in both styles.
 */
package com.sydalia.tpm.findings.utils;

import com.sydalia.tpm.shared.FpLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * This Util wraps the conversion of XML to value type.
 * The regular get() function will return a default value if the
 * XML element is missing. The "WithException" functions will
 * raise an exception in case the element is missing.
 *
 */
public class XMLUtil {

	private static final String ELEMENT_NOT_FOUND_MSG = "Cannot find element: ";

	public static long getLong(Element parentElem, String elementName, long defaultVal) {
		// getChildText gives null only when no such child exists; an empty element yields "",
		// which Long.parseLong rejects.
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			FpLogger.getLogger().config("7020000", "XML element" + elementName + " not found. Returning default value.", new String[]{elementName});
			return defaultVal;
		}

		// Surrounding whitespace is not stripped, so " 5 " throws NumberFormatException.
		return Long.parseLong(valStr);
	}
	
	/**
	 * The long default is widened to double on return, so a default of 3 comes back as 3.0.
	 */
	public static double getDouble(Element parentElem, String elementName, long defaultVal) {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {	
			FpLogger.getLogger().config("7020000", "XML element" + elementName + " not found. Returning default value.", new String[]{elementName});
			return defaultVal;
		}
		
		// Double.parseDouble strips surrounding whitespace, unlike the integer parsers.
		return Double.parseDouble(valStr);		
	}
	
	public static int getInt(Element parentElem, String elementName, int defaultVal) {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			// Unlike getLong and getDouble, a missing element is not logged here.
			return defaultVal;
		}
			
		return Integer.parseInt(valStr);
	}
	
	public static boolean getBool(Element parentElem, String elementName, boolean defaultVal) {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			return defaultVal;
		}
		
		// Any text other than "true" in any case, including "" or "yes", yields false.
		return Boolean.parseBoolean(valStr);
	}
	
	public static boolean getBoolWithException(Element parentElem, String elementName) throws Exception {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		
		return Boolean.parseBoolean(valStr);
	}
	
	
	public static long getLongWithException(Element parentElem, String elementName) throws Exception {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
			
		return Long.parseLong(valStr);
	}
		
	public static double getDoubleWithException(Element parentElem, String elementName) throws Exception {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {	
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		
		return Double.parseDouble(valStr);		
	}
	
	public static int getIntWithException(Element parentElem, String elementName) throws Exception {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
			
		return Integer.parseInt(valStr);
	}
	
	public static String getStringWithException(Element parentElem, String elementName) throws Exception {
		String valStr = parentElem.getChildText(elementName);
		if (valStr == null) {
			// This message also carries the parent section rendered as text, so the location of
			// the missing element can be found.
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName + "in the following section: \n" + com.sydalia.api.sharedutil.utilities.XMLUtil.XMLStructureToString(parentElem));
		}
			
		return valStr;
	}
	
	public static Element getChildWithException(Element parentElem, String elementName) throws Exception {
		Element child = parentElem.getChild(elementName);
		if (child == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		
		return child;
	}
	
	public static List<Element> getChildrenWithException(Element parentElem, String elementName) throws Exception {
		List<Element> children = parentElem.getChildren(elementName);
		if (children == null) {
			throw new Exception(ELEMENT_NOT_FOUND_MSG + elementName);
		}
		
		return children;
	}
	
	/**
	 * Returns one string per matching child, in document order; getValue joins the text of all of
	 * a child's descendants.
	 */
	public static LinkedList<String> getChildrenStrValues(Element parentElem, String elementName) {
		List<Element> children = parentElem.getChildren(elementName);
		if (children == null) {
			return null;
		}
		
		Iterator<Element> childrenIter = children.iterator();
		LinkedList<String> valuesList = new LinkedList<String>();
		while (childrenIter.hasNext()) {
			valuesList.add(childrenIter.next().getValue());
		}
		
		return valuesList;
	}
}
