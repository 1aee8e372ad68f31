package com.sydalia.oracle.shared;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogFine;
import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Contains general XML utility functions such as parameters validity check, xml stream output, time holes
 * filling, data sorting and filtering.
 *
 */
public final class XmlUtilities {

	// Timestamp increment in milliseconds per summary level
	private static final Object[][] timestampIncArray = {
		{"T", new Long(900000L)}, {"H", new Long(3600000L)},
		{"D", new Long(86400000L)}, {"W", new Long(604800000L)}, {"M", new Long(0)}};

	/**
	 * Keys are the summary levels and values are step sizes in milliseconds: "T" is 15 minutes
	 * (900000), "H" one hour, "D" one day, "W" one week. "M" maps to 0, so any caller of
	 * incrementLongTimestamp decides how that level advances.
	 */
	private static final Hashtable timestampIncTable = 
		SharedUtilities.getFixedHashTable(timestampIncArray);
																								
	public static final Attribute argTypeColumnAttr[] = {new Attribute ("arg-type", "column")};
	
	public static final Attribute argTypevValueAttr[] = {new Attribute ("arg-type", "value")};

	private static final String xmlCdataPrefix = "<![CDATA[";
	
	private static final String xmlCdataSuffix = "]]>";
	
	private static final String xmlElementNameStartPrefix = "<";
	
	private static final String xmlElementNameStartSuffix = ">";

	private static final String xmlElementNameEndPrefix = "</";
	
	private static final String xmlElementNameEndSuffix = ">";

	/**
	 * Checks that the root element of the document has the given name,
	 * otherwise throws an exception. The namespace is not checked.
	 * 
	 * @param doc XML document.
	 * @param rootElementName required name of the root element.
	 */
	public static synchronized void checkRootElement(Document doc, String rootElementName) {
		// The comparison uses the local name only, so a prefixed root such as p:name matches
		// "name".
		Element rootElement = doc.getRootElement();
		if (! rootElement.getName().equals(rootElementName)) {
			throw new PssInspectRunTimeException("XmlUtilities:checkRootElement " + 
				"Root element is not " + rootElementName);
		}
	}
	
	/**
	 * Perform various checks on one or several (both optional and mandatory) elements.
	 * The function checks whether provided elements that requiring mandatory appearance
	 * in the child elements list are really there. In addition, the function validates 
	 * that no supported element appears more than once; unsupported elements are ignored.
	 * @param validElementsTags array containing all supported child tags.
	 * @param validElementsMandatoryFlag boolean flag for each child element, mandatory
	 * elements set to true.
	 * @param childElements a List which is the output of the jdom library <code>getChildren()</code>
	 */
	public static synchronized void validateElements(String[] validElementsTags, 
		boolean[] validElementsMandatoryFlag, List childElements) {
		Iterator childItr;
		HashSet elementsTagsHash;
		HashSet mandatoryElementsTagsHash;
		HashSet elementsTagsCheckHash;
	
		// Both arrays are indexed together; the flags array must be at least as long as the tags
		// array.
		elementsTagsHash = new HashSet(Arrays.asList(validElementsTags));
		mandatoryElementsTagsHash = new HashSet();
		elementsTagsCheckHash = new HashSet();

		for (int i = 0; i < validElementsTags.length; i++) {
			if (validElementsMandatoryFlag[i]) {
				mandatoryElementsTagsHash.add(validElementsTags[i]);
			}
		}
		
		childItr = childElements.iterator();
		while (childItr.hasNext()) {
			String childElementName;
			Element childElement;
			
			childElement = (Element)childItr.next();
			childElementName = childElement.getName();
			if (mainLogFine) {
				mainLogger.finer("Found child element " + childElementName);
			}
			// Names not in the supported list are ignored. A supported name found a second time
			// throws on that second occurrence.
			if (elementsTagsHash.contains(childElementName)) {
				if (! elementsTagsCheckHash.contains(childElementName)) {
					if (mainLogFine) {
						mainLogger.finer("Found " + childElementName + " element");
					}
					elementsTagsCheckHash.add(childElementName);
				} else {
					throw new PssInspectRunTimeException("XmlUtilities:validateElements - " +
						"Repeated element " + childElementName);
				}
			}
		}
		
		// Runs only after all children are scanned, so a repeated element is reported ahead of a
		// missing one.
		Iterator manElementItr = mandatoryElementsTagsHash.iterator();
		while (manElementItr.hasNext()) {
			String manElement = (String)manElementItr.next();
			if (! elementsTagsCheckHash.contains(manElement)) {
				throw new PssInspectRunTimeException("XmlUtilities:validateElements - " +
					"Mandatory element " + manElement + " does not exists!");
			}
		}
	
		if (mainLogFine) {
			mainLogger.finer("All mandatory elements found");
		}
	}

	/**
	 * Same as <code>validateElements</code>, with all given elements mandatory.
	 * @param validElementsTags array containing all supported child tags.
	 * @param childElements a List which is the output of the jdom library <code>getChildren()</code>
	 */
	public static synchronized void validateAllElements(String[] validElementsTags, List childElements) {
		// Every flag is true, so every listed tag must be present exactly once.
		boolean[] validElementsMandatoryFlag = new boolean[validElementsTags.length];
		
		Arrays.fill(validElementsMandatoryFlag, true);
		
		validateElements(validElementsTags, validElementsMandatoryFlag, childElements);
	}

	/**
	 * Perform various checks on one or several (both optional and mandatory) attributes.
	 * The function validates that no supported attribute appears more than once;
	 * unsupported attributes are ignored.
	 * @param validAttributeNames array containing all supported attributes names.
	 * @param validAttributesNameFlags boolean flag for each attribute name, mandatory
	 * attributes name set to true.
	 * @param attributes a List which is the output of the jdom library <code>getAttributes()</code>
	 */
	public static synchronized void validateAttributes(String[] validAttributeNames, 
		boolean[] validAttributesNameFlags, List attributes) {
		Iterator childItr;
		HashSet attributesTagsHash;
		HashSet mandatoryAttributesNamesHash;
		HashSet attributesNamesCheckHash;
	
		attributesTagsHash = new HashSet(Arrays.asList(validAttributeNames));
		mandatoryAttributesNamesHash = new HashSet();
		attributesNamesCheckHash = new HashSet();

		for (int i = 0; i < validAttributeNames.length; i++) {
			if (validAttributesNameFlags[i]) {
				mandatoryAttributesNamesHash.add(validAttributeNames[i]);
			}
		}
		
		childItr = attributes.iterator();
		while (childItr.hasNext()) {
			String attributeName;
			Attribute attrib;
			
			attrib = (Attribute)childItr.next();
			attributeName = attrib.getName();
			if (mainLogFine) {
				mainLogger.finer("Found attribute " + attributeName);
			}
			// Unsupported attribute names are ignored; a supported name seen twice throws.
			if (attributesTagsHash.contains(attributeName)) {
				if (! attributesNamesCheckHash.contains(attributeName)) {
					if (mainLogFine) {
						mainLogger.finer("Found " + attributeName + " attribute");
					}
					attributesNamesCheckHash.add(attributeName);
				} else {
					throw new PssInspectRunTimeException("XmlUtilities:validateAttributes - " +
						"Repeated attribute " + attributeName);
				}
			}
		}
		
		Iterator manAttributeItr = mandatoryAttributesNamesHash.iterator();
		while (manAttributeItr.hasNext()) {
			String manAttribute = (String)manAttributeItr.next();
			if (! attributesNamesCheckHash.contains(manAttribute)) {
				throw new PssInspectRunTimeException("XmlUtilities:validateAttributes - " +
					"Mandatory attribute " + manAttribute + " does not exists!");
			}
		}
	
		if (mainLogFine) {
			mainLogger.finer("All mandatory attributes found");
		}
	}

	/**
	 * Same as <code>validateAttributes</code>, with all given attributes mandatory.
	 * @param validAttributeNames array containing all supported attributes names.
	 * @param attributes a List which is the output of the jdom library <code>getAttributes()</code>
	 */
	public static synchronized void validateAllAttributes(String[] validAttributeNames, List attributes) {
		// Every flag is true, so every listed name is marked mandatory.
		boolean[] validAttributesNameFlags = new boolean[validAttributeNames.length];
		
		Arrays.fill(validAttributesNameFlags, true);
		
		validateAttributes(validAttributeNames, validAttributesNameFlags, attributes);
	}

	/**
	 * If a value is not negative, it is set as the element text, otherwise an empty
	 * text is set.
	 * @param modifiedElement an XML element such as row for which we want to add the text
	 * field.
	 * @param value value to set.
	 */
	public static void setTextIfNotNegative(Element modifiedElement, long value) {
		if (value >= 0) {
			modifiedElement.setText(Long.toString(value));
		} else {
			modifiedElement.setText("");
		}
	}

	/**
	 * If a value is not negative, it is divided by the divisor and set as the element
	 * text, otherwise an empty text is set.
	 * @param modifiedElement an XML element such as row for which we want to add the text
	 * field.
	 * @param value value to set.
	 */
	public static void setTextIfNotNegative(Element modifiedElement, long value, long divisor) {
		if (value >= 0) {
			// Integer division truncates toward zero, so 1999 with divisor 1000 gives "1". A
			// divisor of 0 throws ArithmeticException for non-negative values.
			modifiedElement.setText(Long.toString(value/divisor));
		} else {
			modifiedElement.setText("");
		}
	}

	/**
	 * If a value is not negative, it is set as the element text, otherwise an empty
	 * text is set.
	 * @param modifiedElement an XML element such as row for which we want to add the text
	 * field.
	 * @param value float value to set.
	 */
	public static void setTextIfNotNegative(Element modifiedElement, float value) {
		// NaN fails this test, so it produces empty text.
		if (value >= 0) {
			modifiedElement.setText(Float.toString(value));
		} else {
			modifiedElement.setText("");
		}
	}

	/**
	 * Given a boolean parameter, "yes" is set for "true" and 
	 * "no" for "false" values.
	 * @param modifiedElement an XML element such as row for which we want to add the text
	 * field.
	 * @param value boolean value to output.
	 */
	public static void setBooleanYesNo(Element modifiedElement, boolean value) {
		if (value) {
			modifiedElement.setText("yes");
		} else {
			modifiedElement.setText("no");
		}
	}

	/**
	 * Returns a XML element content described as a string.
	 * @param element XML element to describe
	 */
	public static String getElementString(Element element) {
		// Recursive: each child is rendered in full, with only one extra tab in front of its first
		// line.
		StringBuffer result = new StringBuffer("");
		
		result.append("Element ");
		result.append(element.toString());
		result.append(" :\n");
		
		String directText = element.getText();
		// getText returns the direct text only, not the text of descendants.
		if (! directText.equals("")) {
			result.append("\tText:" + directText + "\n");
		}
		
		List elementAttributes = element.getAttributes();
		if (elementAttributes.size() != 0) {
			result.append("\tAttributes:\n");
			for (Iterator attrItr = elementAttributes.iterator(); attrItr.hasNext(); ) {
				Attribute elementAttribute = (Attribute)attrItr.next();
				result.append("\t" + elementAttribute.getName() + "=" + 
					elementAttribute.getValue() + "\n");
			}
		}
		
		List elementChildren = element.getChildren();
		if (elementChildren.size() != 0) {
			result.append("\tChildren:\n");
			for (Iterator elementItr = elementChildren.iterator(); elementItr.hasNext(); ) {
				Element childElement = (Element)elementItr.next();
				result.append("\t" + getElementString(childElement) + "\n");
			}
		}

		return result.toString();
	}

	/**
	 * Prints an element to a given stream. For example, if the text is "Prod", the item is 
	 * printed to the XML output as "<Product Name><![CDATA[Prod]]></Product Name>".
	 * The value is written as UTF-8 bytes.
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value field text to print.
	 * @param encode unused.
	 */
	public static void outputXmlStreamElement(PrintStream printStream, 
		String elementName, String value, boolean encode) {

		printStream.print(xmlElementNameStartPrefix + elementName + xmlElementNameStartSuffix
			+ xmlCdataPrefix);

		byte[] utf8Bytes;
		
		try {
			// The bytes are written raw, bypassing the PrintStream's own charset, so the stream
			// always receives UTF-8 for the value. The surrounding markup is still printed with
			// the stream's charset.
			utf8Bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new PssInspectRunTimeException("XmlUtilities:outputXmlStreamElement - " +
				"UTF 8 encoding not supported!!", uee);
		}

		// The value is not escaped. Text containing the CDATA end marker would close the section
		// early.
		printStream.write(utf8Bytes, 0, utf8Bytes.length);

		printStream.print(xmlCdataSuffix + xmlElementNameEndPrefix 
			+ elementName + xmlElementNameEndSuffix);
	}

	/**
	 * Prints an element to a given stream. For example, if the text is "100", the item is 
	 * printed to the XML output as "<Product Name>100</Product Name>".
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value value to output.
	 */
	public static void outputXmlStreamElement(PrintStream printStream, 
		String elementName, String value) {
		// Neither the name nor the value is escaped, so the value must already be valid XML
		// character data.
		printStream.print(xmlElementNameStartPrefix + elementName + xmlElementNameStartSuffix
			+ value + xmlElementNameEndPrefix + elementName + xmlElementNameEndSuffix);
	}

	/**
	 * Returns an XML document as a string
	 * (with formatting using an Xml Outputter)
	 * @param doc document to format.
	 */
	public static String getFormattedDocString(Document doc) {
		XMLOutputter xmlOutputter = new XMLOutputter();
		// Pretty format re-indents and trims whitespace-only text, so the output is meant for
		// display and logging, not exact round-tripping.
		xmlOutputter.setFormat(Format.getPrettyFormat());
		return xmlOutputter.outputString(doc);
		
	}

	/**
	 * Returns an XML element as a string
	 * (with formatting using an Xml Outputter)
	 * @param element XML element to format.
	 */
	public static String getFormattedElementString(Element element) {
		XMLOutputter xmlOutputter = new XMLOutputter();
		xmlOutputter.setFormat(Format.getPrettyFormat());
		return xmlOutputter.outputString(element);
		
	}

	/**
	 * Prints an XML element (and all its children) to a given stream
	 * using an Xml Outputter.
	 * @param printStream stream to which to print
	 * @param element XML element to output.
	 */
	public static void outputXmlStreamElement(PrintStream printStream, Element element) {
		// Uses the default format, so unlike the getFormatted methods the element is printed
		// compactly.
		XMLOutputter xmlOutputter = new XMLOutputter();
		try {
			xmlOutputter.output(element, printStream);
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException("XmlUtilities:outputXmlStreamElement - " +
				"Cant write to output", ioe);
		}
	}

	/**
	 * Outputs an XML start element to the given print stream.
	 * For example, if <code>Row</code> is given, then the output will be <code><Row></code>.
	 * @param elementName XML element name to output.
	 */
	public static void outputXmlStreamStartElement(PrintStream printStream, String elementName) {
		printStream.print(xmlElementNameStartPrefix + elementName + xmlElementNameStartSuffix);
	}

	/**
	 * Outputs an XML start element to the given print stream.
	 * @param printStream stream to which to print
	 * For example, if <code>Row</code> and <code>type="column"</code> are given, then 
	 * the output will be <code><Row  type="column"></code>.
	 */
	public static void outputXmlStreamStartElement(PrintStream printStream, 
												   String elementName,
												   Attribute attrArray[]) {
		// The extra space here, plus the one before each attribute, produces two spaces after the
		// name. Attribute values are printed without escaping.
		printStream.print(xmlElementNameStartPrefix + elementName + " ");
		
		for (int i = 0; i < attrArray.length; i++) {
			// Null entries in the array are skipped, so callers can leave slots empty.
			if (attrArray[i] != null) {
				printStream.print (" " + attrArray[i].getName() + "=" + "\"" + attrArray[i].getValue() + "\"");
			}
		}

		printStream.print(xmlElementNameStartSuffix);
	}


	/**
	 * Outputs an XML end element to the given print stream.
	 * @param printStream stream to which to print
	 * For example, if <code>Row</code> is given, then the output will be <code></Row></code>.
	 * @param elementName XML element name to output.
	 */
	public static void outputXmlStreamEndElement(PrintStream printStream, String elementName) {
		printStream.print(xmlElementNameEndPrefix + elementName + xmlElementNameEndSuffix);
	}

	/**
	 * If a value is not negative, it is printed to the given stream, otherwise an empty
	 * element is printed 
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value value to print to print stream.
	 */
	public static void outputXmlStreamElementNotNegative(PrintStream printStream, 
		String elementName, long value) {
		
		if (value >= 0) {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, Long.toString(value));
		} else {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, "");
		}
	}

	/**
	 * If a value is not negative, it is divided by the divisor and printed to the given
	 * stream, otherwise an empty element is printed 
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value value to print to print stream.
	 */
	public static void outputXmlStreamElementNotNegative(PrintStream printStream, 
		String elementName, long value, long divisor) {
		
		if (value >= 0) {
			// Same truncation as above: 2500 with divisor 1000 prints "2".
			XmlUtilities.outputXmlStreamElement(printStream, elementName, 
				Long.toString(value/divisor));
		} else {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, "");
		}
	}

	/**
	 * If a value is not negative, it is printed to the given stream, otherwise an empty
	 * element is printed 
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value float value to print to print stream.
	 */
	public static void outputXmlStreamElementNotNegative(PrintStream printStream, 
		String elementName, float value) {
		
		if (value >= 0) {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, Float.toString(value));
		} else {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, "");
		}
	}

	/**
	 * Prints an element with "yes" for a "true" value and "no" for a "false" value
	 * to the given stream.
	 * @param printStream stream to which to print
	 * @param elementName XML element name.
	 * @param value boolean value to output.
	 */
	public static void outputXmlStreamElementBoolean(PrintStream printStream, 
		String elementName, boolean value) {
		
		if (value) {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, "yes");
		} else {
			XmlUtilities.outputXmlStreamElement(printStream, elementName, "no");
		}
	}

	/**
	 * If a value is not negative, it is stored in the given Hashtable, otherwise an empty
	 * string is stored.
	 * @param rowHashtable a Hashtable in which the results is to be stored.
	 * @param elementName XML element name.
	 * @param value value to store.
	 */
	public static void outputXmlPwElementNotNegative(Hashtable rowHashtable, 
		String elementName, long value) {
		
		if (value >= 0) {
			rowHashtable.put(elementName, Long.toString(value));
		} else {
			rowHashtable.put(elementName, "");
		}
	}

	/**
	 * Stores "yes" for a "true" value and "no" for a "false" value
	 * in the given Hashtable.
	 * @param rowHashtable a Hashtable in which the results is to be stored.
	 * @param elementName XML element name.
	 * @param value boolean value to store.
	 */
	public static void outputXmlPwElementBoolean(Hashtable rowHashtable, 
		String elementName, boolean value) {
		
		if (value) {
			rowHashtable.put(elementName, "yes");
		} else {
			rowHashtable.put(elementName, "no");
		}
	}

	/**
	 * If a value is not negative, it is divided by the divisor and stored in the given
	 * Hashtable, otherwise an empty string is stored.
	 * @param rowHashtable a Hashtable in which the results is to be stored.
	 * @param elementName XML element name.
	 * @param value value to store.
	 */
	public static void outputXmlPwElementNotNegative(Hashtable rowHashtable, 
		String elementName, long value, long divisor) {
		
		if (value >= 0) {
			// Truncating division: 999 with divisor 1000 stores "0", not an empty string.
			rowHashtable.put(elementName, Long.toString(value/divisor));
		} else {
			rowHashtable.put(elementName, "");
		}
	}

	/**
	 * If a value is not negative, it is stored in the given Hashtable, otherwise an empty
	 * string is stored.
	 * @param rowHashtable a Hashtable in which the results is to be stored.
	 * @param elementName XML element name.
	 * @param value float value to store.
	 */
	public static void outputXmlPwElementNotNegative(Hashtable rowHashtable, 
		String elementName, float value) {
		
		if (value >= 0) {
			rowHashtable.put(elementName, Float.toString(value));
		} else {
			rowHashtable.put(elementName, "");
		}
	}

	/**
	 * Given an XML element of the form 
	 * <code>
	 * <rowset> 
	 *		<row> .. </row> 
	 * 		<row> .. </row> 
	 *		...
	 * 		<row> .. </row> 
	 * 		<rowset-info> 
	 * 			<fetched-rows> 
	 * 			<affected-rows> 
	 * 		</rowset-info> 
	 * </rowset>
	 * </code>
	 * the function scans through all rows and checks whether
	 * there are "holes" in the time element, i.e. the time increment
	 * from the previous row does not equal the given consistent
	 * time increment.
	 * If a hole exists, then one or more new rows are inserted
	 * with empty fields except the time field.
	 *
	 * @param summaryLevel summary level, a key of the timestamp increment table
	 *        ('T', 'H', 'D', 'W' or 'M').
	 * @param maxRows maximal number of rows to return (after fill time holes).
	 * @return an XML element representing the new table.
	 */
	public static Element fillOvertimeHoles(Element orgRowsetElement,
											String summaryLevel, 
											Timestamp fromTime,
											int maxRows) {
		Element rowElement, insertedRowElement;
		Element newRowsetElement, newRowsetInfoElement,  newErrorElement;
		Element emptyRow;
		int newRowsCount;
		Iterator rowsItr, rowColumnsItr;
		long timestampInc;
		Timestamp prevTime, currRowTime;

		if (mainLogFine) {
			mainLogger.finer("Starting...");
		}

		newRowsetElement = new Element("rowset");

		emptyRow = new Element("row");
		
		// The first row serves as a template for the column names of the filler rows. Without at
		// least one row, getChild returns null and the next line throws.
		Element sampleRow = orgRowsetElement.getChild("row");
	
		rowColumnsItr = sampleRow.getChildren().iterator();
		while (rowColumnsItr.hasNext()) {
			String rowColumnName;
			Element newColumn;
			
			newColumn = (Element)rowColumnsItr.next();
			rowColumnName = newColumn.getName();
			
			// A fresh element is built for each column, because the sample's own children are
			// still attached to their row. Every filler column starts empty; only timestamp is
			// filled in later.
			newColumn = new Element(rowColumnName);
			newColumn.setText("");
			emptyRow.addContent(newColumn);
		}

		if (mainLogFine) {
			mainLogger.finer("emptyRow=" + getElementString(emptyRow));
		}

		// An unknown summary level gives null here, and unboxing it throws a NullPointerException.
		timestampInc = 
			((Long)timestampIncTable.get(summaryLevel)).longValue();

		prevTime = fromTime;
			
		newRowsCount = 0;
		// Rows are detached from the original rowset while it is iterated. The result is therefore
		// built from moved elements, and the input rowset is left without its rows.
		rowsItr = new ArrayList(orgRowsetElement.getChildren("row")).iterator();
		ROW_LOOP:		
		while (rowsItr.hasNext()) {
			rowElement = (Element)rowsItr.next();

			// take out the row from the original dom to avoid parenting error
			rowElement.detach(); 
				
			// All "row" elements must have a "timestamp" field
			Element timestampElement = rowElement.getChild("timestamp");
			if (timestampElement == null) {
				throw new PssInspectRunTimeException("XmlUtilities:fillOvertimeHoles - " +
					"<row> element does not contain <timestamp> " + 
					getElementString(rowElement));
			}
			// The timestamp text must be parseable by parseGMT; rows are assumed to be in
			// ascending time order.
			currRowTime = SharedUtilities.parseGMT(timestampElement.getText());
			
			// Inserts one empty row per step from prevTime up to, but not including, the current
			// row's time. For example, with fromTime 10:00, level "T" and a row at 10:30, rows for
			// 10:00 and 10:15 are inserted before it. A row at or before prevTime gets no filler.
			while (prevTime.before(currRowTime)) {
					insertedRowElement = (Element)emptyRow.clone();
			
					insertedRowElement.getChild("timestamp")
						.setText(PsDateFormat.formatGMT(prevTime));

				// A row is added only while newRowsCount+1 < maxRows, so with maxRows 3 at most
				// two rows are emitted. A maxRows of 0 or less means no limit. Filler rows and
				// original rows share this count.
				if ((maxRows <= 0) || (newRowsCount+1 < maxRows)) {
					newRowsCount++;
					insertedRowElement.setAttribute("rownum", Integer.toString(newRowsCount)); 

					newRowsetElement.addContent(insertedRowElement);
					// prevTime advances only after a filler row is added; when the limit is hit,
					// the labelled break ends the whole outer loop, not just this one.
					prevTime = SharedUtilities.incrementLongTimestamp(prevTime, timestampInc);

					if (mainLogFine) {
						mainLogger.finer("newRowsCount=" + newRowsCount + ","
							+ " inserted date=" +
							insertedRowElement.getChild("timestamp").getText());
					}
				} else {
					if (mainLogFine) {
						mainLogger.finer("new number of rows after time holes " +
							"filling exceeds maximum set by request " +
							maxRows + "!");
					}
					// Leaves both loops, so the current original row and all later ones are
					// dropped from the result.
					break ROW_LOOP;
				}
			}

			if ((maxRows <= 0) || (newRowsCount + 1 < maxRows)) {
				newRowsCount++;
				rowElement.setAttribute("rownum", Integer.toString(newRowsCount));
				
				if (mainLogFine) {
					mainLogger.finer("newRowsCount=" + newRowsCount + ","
						+ " original date=" + 
						rowElement.getChild("timestamp").getText());
				}
			
				// The next expected time is taken from the row's own timestamp, not from prevTime.
				// A row that is off the step grid therefore restarts the grid at its own time.
				prevTime = SharedUtilities.incrementLongTimestamp(currRowTime, timestampInc);

				// if the iterator "next()" was made against the original 
				// data rows rather then the DOM rows, the row element would
				// have to be deleted from the original DOM as appending it as a child
				// to the new DOM changes its parent so the original DOM can't find it 
				newRowsetElement.addContent(rowElement);
			} else {
				if (mainLogFine) {
					mainLogger.finer("new number of rows after time holes " +
						"filling exceeds maximum set by request " +
						maxRows + "!");
				}
				break ROW_LOOP;
			}
		}

		// <rowset-info> may not appear in all cases
		if (orgRowsetElement.getChild("rowset-info") != null) {
			
			newRowsetInfoElement = orgRowsetElement.getChild("rowset-info");
			
			// take out the rowset-info from the original dom to avoid parenting error
			newRowsetInfoElement.detach();

			// When rowset-info is present it must contain affected-rows. It is overwritten with
			// the count of emitted rows, fillers included.
			newRowsetInfoElement.getChild("affected-rows")
				.setText(Integer.toString(newRowsCount));
			// if the iterator "next()" was made against the original 
			// data rows rather then the DOM rows, the row element would
			// have to be deleted from the original DOM as appending it as a child
			// to the new DOM changes its parent so the original DOM can't find it 
			newRowsetElement.addContent(newRowsetInfoElement);
		}

		// The error element, if any, is moved after rows and rowset-info, so it is always the last
		// child.
		if (orgRowsetElement.getChild("error") != null) {
			
			newErrorElement = orgRowsetElement.getChild("error");

			// take out the error from the original dom to avoid parenting error
			newErrorElement.detach();
			newRowsetElement.addContent(newErrorElement);
		}

		return newRowsetElement;
	}

	/**
	 * Returns the shared static table itself, so a change made by a caller is seen by every later
	 * call to fillOvertimeHoles.
	 */
	public static Hashtable getTimestampIncTable() {
		return timestampIncTable;
	}

	/**
	 * Compares two rows by the text of one named child, interpreted by the type code. Any other
	 * type code throws when the first comparison is made.
	 */
	private static class RowElementComparator implements Comparator {

		private final String sortName;
		private final char sortType;
		
		public RowElementComparator(String sortName, char sortType) {
			this.sortName = sortName;
			this.sortType = sortType;
		}
		
		public int compare(Object o1, Object o2) {
			// Both rows must have the sortName child, or getChild returns null and getText throws.
			String s1 = ((Element)o1).getChild(sortName).getText();
			String s2 = ((Element)o2).getChild(sortName).getText();
			int compareResult;
			
			switch(sortType) {
				case 'L':
				case 'I':
					// Empty text sorts as 0; non-numeric text throws NumberFormatException during
					// the sort.
					Long l1 = new Long(s1.equals("") ? "0" : s1);
					Long l2 = new Long(s2.equals("") ? "0" : s2);
					compareResult = l1.compareTo(l2);
					break;
				case 'F':
					Float f1 = new Float(s1.equals("") ? "0" : s1);
					Float f2 = new Float(s2.equals("") ? "0" : s2);
					compareResult = f1.compareTo(f2);
					break;
				case 'S':
					compareResult = s1.compareTo(s2);
					break;
				default:
					throw new PssInspectRunTimeException("XmlUtilities:RowElementComparator:compare" +
						" - Unsupported sort type " + sortType);
			}
			
			return compareResult;
		}
	}

	/**
	 * Given an XML element with the following structure: 
	 * <code>
	 * <rowset>
	 * 	<row> 
	 * 		<Col1>col1value</Col1>
	 * 		<Col2>col2value</Col2>
	 * 		...
	 * 	</row> 
	 * 	<rowset-info> 
	 * 		<fetched-rows>  
	 * 		<affected-rows>  
	 * 	</rowset-info> 
	 * </rowset>
	 * </code>
	 * return a new table in the form of:
	 * <code>
	 * <rowset>
	 * 	<row> 
	 *      <NameTag>col1name</NameTag><ValueTag>col1value</ValueTag>
	 *      ... 
	 *      optional counter columns
	 *  </row> 
	 *  ...
	 *  <row>
	 *  ...
	 *  </row>  
	 * </rowset>
	 *  headers names are specified in the conversionTable where the key is the
	 *  name of the column (specified in the original XML row) and the value is
	 *  the header name for the new XML files.
	 *  value names are specified in the breakdownTable for each header name.
	 *  new rows ids are specified in the rowNumTable for each column name.
	 * </code>
	 * @param orgRowsetElement the original rowset containing a single row.
	 * @param conversionTable Hashtable - mapping between a column name 
	 * (indicated with the column name element) and the column new header name 
	 * @param rowNumTable Hashtable - mapping between a column name and the new row id
	 * @param breakdownTable Hashtable - for each new header name, specify
	 * the values name
	 * @param decodeTable Hashtable - For each column name (key) get the decoded
	 * name; an empty value means the name is not decoded.
	 * @param sortField String - specify the name of the column to sort by,
	 * should refer to the new column name (under the parameter conversionTable). 
	 * @param sortType Character - 'F' for Float, 'L' or 'I' for long integer, 'S' for String.
	 * @param sortDesc boolean - true if the data is to be sorted in descending 
	 * order, false if the data is to be sorted in ascending order.
	 * @param maxRows int - maximal number of data table rows; specify -1 for
	 * all rows.
	 * @param omitZero boolean - set to true if the zero rows are to be excluded
	 * @return an XML element representing the new table.
	 */
	public static synchronized Element convertSingleRowToTable(Element orgRowsetElement, 
		Hashtable conversionTable,
		Hashtable rowNumTable,
		Hashtable breakdownTable,
		Hashtable decodeTable,
		String sortField,
		char sortType,
		boolean sortDesc,
		int maxRows,
		boolean omitZero) {
		int preSortRowsCount;
		Element newRowsetElement, rowElement, newColumnValueElement, 
			newColumnNameElement, newElement, newErrorElement;
		Iterator rowColumnsItr;
		Hashtable newRowTable;
		
		if (mainLogFine) {
			mainLogger.finer("Starting, conversionTable=" + conversionTable +
				", breakdownTable=" + breakdownTable +
				", rowNumTable=" + rowNumTable +
				", decodeTable=" + decodeTable);
		}


		newRowsetElement = new Element("rowset");

		Element singleRow = orgRowsetElement.getChild("row");

		newRowTable = new Hashtable();

		String countersNames[];
		int counterCnt;
		
		// Compute the trivial counter names
		countersNames = new String[singleRow.getChildren().size()];
		counterCnt = 0;

		String decodeValue = null;
		
		rowColumnsItr = singleRow.getChildren().iterator();
		while (rowColumnsItr.hasNext()) {
			Element columnElement;
			
			columnElement = (Element)rowColumnsItr.next();
			String rowColumnName = columnElement.getName();

			// Only columns with a non-empty decoded name become counter columns. An empty value
			// means the name is kept as is.
			if (decodeTable.containsKey(rowColumnName)) {
				decodeValue = (String)decodeTable.get(rowColumnName);
				if (! decodeValue.equals("")) {
					countersNames[counterCnt] = new String(rowColumnName);
					counterCnt++;
				}
			}
		}
		
		// First, we create unsorted list containing all the rows
		preSortRowsCount = 0;
		
		rowColumnsItr = singleRow.getChildren().iterator();
		while (rowColumnsItr.hasNext()) {
			Element columnElement;
			
			columnElement = (Element)rowColumnsItr.next();
			String rowColumnName = columnElement.getName();
			String rowColumnValue = columnElement.getText();

			if (mainLogFine) {
				mainLogger.finer("rowColumnName=" + rowColumnName +
					", rowColumnValue=" + rowColumnValue);
			}
			// Create new table elements out of the original row
			if (conversionTable.containsKey(rowColumnName)) {

				String newColumnNameTag = 
					(String)conversionTable.get(rowColumnName);

				// Every new header name must have an entry in breakdownTable, or the Element
				// constructor receives a null name.
				String newColumnValueTag = 
					(String)breakdownTable.get(newColumnNameTag);

				Integer rowNumInt = 
				   (Integer)rowNumTable.get(rowColumnName);

				newColumnNameElement = new Element(newColumnNameTag);
				
				String colNameValue = rowColumnName;
				
				// Check if the column name needs to be replaced by the 
				// column decoded value
				if (decodeTable.containsKey(rowColumnName)) {
					decodeValue = (String)decodeTable.get(rowColumnName);
					if (! decodeValue.equals("")) {
						colNameValue = decodeValue;
					}
				}
					
				newColumnNameElement.setText(colNameValue);
				
				newColumnValueElement = new Element(newColumnValueTag);
				newColumnValueElement.setText(rowColumnValue);
							
				// Columns that map to the same row id are merged into one output row, in column
				// order. A column missing from rowNumTable gives a null key, which Hashtable
				// rejects with a NullPointerException.
				if (newRowTable.containsKey(rowNumInt)) {
					// get the existing new row element
					rowElement = (Element)newRowTable.get(rowNumInt);
					if (mainLogFine) {
						mainLogger.finer("Adding to " +
							"unique row id " + rowNumInt);
					}
				} else {
					preSortRowsCount++;

					// Create a new row element, add it to the new row hash table
					// and also to the final rowset result
					rowElement = new Element("row");
					if (mainLogFine) {
						mainLogger.finer("Creating " +
							"unique row id " + rowNumInt);
					}
					newRowsetElement.addContent(rowElement);
					newRowTable.put(rowNumInt, rowElement);
				}
				
				// Add the name and value to the row element
				rowElement.addContent(newColumnNameElement);
				rowElement.addContent(newColumnValueElement);

				// Add the counter columns
				if (decodeTable.containsKey(rowColumnName)) {
					decodeValue = (String)decodeTable.get(rowColumnName);
					if (! decodeValue.equals("")) {
						// Each decoded row gets one column per counter: its own value under its
						// own name, and "N/A" under every other counter. For example, with
						// counters A and B, row A holds A=value and B=N/A.
						for (int i=0; i < counterCnt; i++) {
						
							newElement = new Element(countersNames[i]);
							
							if (rowColumnName.equals(countersNames[i])) {
								newElement.setText(rowColumnValue);
							} else {
								newElement.setText("N/A");
							}
						
							rowElement.addContent(newElement);
						}
					}
				}	
			} // if containsKey	
		} // for each value in row
		

		if (mainLogFine) {
			mainLogger.finer("Before sort / filter, " 
				+ "newRowsetElement=" + getFormattedElementString(newRowsetElement));
		}
		
		// this table contains the rows before the sorting and filtering
		// it will be used as the input to the sorting algorithm 
		RowElementComparator rowsComparator = new RowElementComparator(sortField, sortType);
				
		ArrayList tempRowsList = new ArrayList(newRowsetElement.getChildren("row"));
		
		if (mainLogFine) {
			mainLogger.finer("tempRowsList before sort=" + tempRowsList);
		}

		// Collections.sort is stable, so rows with equal keys keep their insertion order. The
		// descending pass below reverses the whole list, so ties come out reversed as well.
		Collections.sort(tempRowsList, rowsComparator);
		
		// remove the rows from table, after saving them in the ArrayList
		newRowsetElement.removeChildren("row");
		// At this point the rowset holds only rows, so replacing its content reattaches them in
		// sorted order.
		newRowsetElement.setContent(tempRowsList);
		
		List rowsList;
		rowsList = tempRowsList;

		
		if (mainLogFine) {
			mainLogger.finer("rowsList after sort=" + rowsList);
		}

		if (sortDesc) {
			Object[] elements = rowsList.toArray();
			// Removing a list's elements from itself empties it; the saved array is then copied
			// back in reverse.
			rowsList.removeAll(rowsList);
			for (int i = elements.length - 1; i >= 0; i --) {
				rowsList.add(elements[i]);
			}
		}
		
		if (mainLogFine) {
			mainLogger.finer("After sorting, rowsList=" + rowsList);
		}
		
		int afterSortRowsCount = 0;
		
		for (int i = 0; i < rowsList.size(); i++) {
			boolean includeRow;
		
			rowElement = (Element)rowsList.get(i);
			// Each row is taken out and re-added only if it passes the filter, so filtered and
			// over-limit rows vanish from the result.
			newRowsetElement.removeContent(rowElement);
			
			rowElement.detach();
			
			if (omitZero) {
				// With omitZero, an empty sort value or a numeric zero drops the row; for 'S', any
				// non-empty string is kept.
				String sortVal = rowElement.getChild(sortField).getText();
		
				if (! sortVal.equals("")) {
					switch(sortType) {
						case 'L':
						case 'I':
							long lVal;
							lVal = Long.parseLong(sortVal);
							includeRow = (lVal != 0);
							break;
						case 'F':
							float fVal;
							fVal = Float.parseFloat(sortVal);
							includeRow = (fVal != 0);
							break;
						case 'S':
							includeRow = true;
							break;
						default:
							throw new PssInspectRunTimeException("XmlUtilities:RowElementComparator:compare" +
								" - Unsupported sort type " + sortType);
					}
				} else {
					includeRow = false;
				}
			} else {
				includeRow = true;
			}
			
			if (includeRow) {
				// The count covers every included row, even those beyond maxRows. affected-rows
				// therefore reports the total before truncation: with 5 included rows and maxRows
				// 2, two rows are emitted and affected-rows is 5.
				afterSortRowsCount++;
				
				// Only -1 means unlimited; maxRows 0 or any other negative value emits no rows.
				if ((maxRows == -1) || (afterSortRowsCount <= maxRows)) {
					rowElement.setAttribute("rownum", 
						Integer.toString(afterSortRowsCount));
					newRowsetElement.addContent(rowElement);
				}
			}
		}
		
		
		if (mainLogFine) {
			mainLogger.finer("After sort / filter, " 
				+ "newRowsetElement=" + getFormattedElementString(newRowsetElement));
		}
				
		// <rowset-info> may not appear in all cases
		if (orgRowsetElement.getChild("rowset-info") != null) {
			Element newRowsetInfoElement = orgRowsetElement.getChild("rowset-info");
			newRowsetInfoElement.detach();
			// affected-rows must exist inside rowset-info, otherwise this throws.
			newRowsetInfoElement.getChild("affected-rows")
				.setText(Integer.toString(afterSortRowsCount));
			// if the iterator "next()" was made against the original 
			// data rows rather then the DOM rows, the row element would
			// have to be deleted from the original DOM as appending it as a child
			// to the new DOM changes its parent so the original DOM can't find it 
			newRowsetElement.addContent(newRowsetInfoElement);
		}
		
		if (orgRowsetElement.getChild("error") != null) {
			
			newErrorElement = orgRowsetElement.getChild("error");

			// take out the child from the original dom to avoid parenting error
			newErrorElement.detach();

			newRowsetElement.addContent(newErrorElement);
		}
		
		return newRowsetElement;
	}

	public static Properties getPropertiesResponse(Element xmlElement){
		Properties ht = new Properties();
		buildProperties("",xmlElement.getChildren(),ht);
		return ht;
	}
	
	/**
	 * Keys are dotted paths of element names below the given element. For example, a/b with text x
	 * becomes "a.b"=x. Only leaf elements are stored; a later leaf with the same path overwrites
	 * an earlier one.
	 */
	private static void buildProperties(String initial,List elementList, Properties ht){
		
		List eList = null;
		String value = null;
		
		// An empty list ends the recursion; leaves never recurse because their child list is
		// empty.
		if (elementList.size()==0){ return; }
		for(int listCounter=0; listCounter<elementList.size();listCounter++){
			
			eList = ((Element)elementList.get(listCounter)).getChildren();
			if (eList.size()>0){
				buildProperties(initial+((Element)elementList.get(listCounter)).getName()+".", eList, ht);
			}else{
			// Text is trimmed, so surrounding whitespace is not kept in the stored value.
			if ( (value = ((Element)elementList.get(listCounter)).getTextTrim()) != null ) {
				ht.put(initial+((Element)elementList.get(listCounter)).getName(),value);
			}
			}
			
		}
	}

}
