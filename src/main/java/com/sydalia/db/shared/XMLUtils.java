package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility CLass for XML Manipulation and validation
 * 
 */
public class XMLUtils {
	private static final XMLOutputter prettyOutput = new XMLOutputter(Format
			.getPrettyFormat());
	private static final XMLOutputter output = new XMLOutputter();

	/**
	 * Returns properties from the XML, used to prepare client responses
	 * 
	 * @param xmlElement
	 * @return Properties
	 */
	public static Properties getPropertiesResponse(Element xmlElement) {
		Properties ht = new Properties();

		buildProperties("", xmlElement.getChildren(), ht);

		return ht;
	}

	/**
	 * Flattens nested elements into dotted keys: <a><b>1</b></a> gives "a.b" = "1". Only leaf
	 * elements become entries, and a repeated path overwrites the earlier value.
	 */
	private static void buildProperties(String initial, List elementList,
			Properties ht) {
		List eList = null;
		String value = null;

		// If list is empty - return
		if (elementList.size() == 0)
			return;

		// Otherwise - loop in list
		for (int listCounter = 0; listCounter < elementList.size(); listCounter++) {
			eList = ((Element) elementList.get(listCounter)).getChildren();

			// An element that has children never stores its own text; only its descendants produce
			// keys.
			if (eList.size() > 0)
				buildProperties(initial
						+ ((Element) elementList.get(listCounter)).getName()
						+ ".", eList, ht);
			else if ((value = ((Element) elementList.get(listCounter))
					.getTextTrim()) != null)
				ht.put(initial
						+ ((Element) elementList.get(listCounter)).getName(),
						value);
		}
	}

	/**
	 * 
	 * @param doc
	 * @return well formatted String representation of XML Document
	 */
	public static String getFormattedDocString(Document doc) {
		return prettyOutput.outputString(doc);
	}

	/**
	 * 
	 * @param element
	 * @return well formatted String representation of XML Element
	 */
	public static String getFormattedElementString(Element element) {
		return prettyOutput.outputString(element);
	}

	/**
	 * Outputs the XML end element for streaming response
	 * 
	 * @param printStream
	 * @param elementName
	 */
	public static void outputXmlStreamEndElement(PrintStream printStream,
			String elementName) {
		printStream.print("</" + elementName + ">");
	}

	/**
	 * Outputs the XML start element for streaming response
	 * 
	 * @param printStream
	 * @param elementName
	 */
	public static void outputXmlStreamStartElement(PrintStream printStream,
			String elementName) {
		printStream.print("<" + elementName + ">");
	}

	/**
	 * Outputs the XML element to print stream
	 * 
	 * @param printStream
	 * @param element
	 * @throws IOException
	 */
	public static void outputXmlStreamElement(PrintStream printStream,
			Element element) throws IOException {
		output.output(element, printStream);
	}

	/**
	 * Outputs the XML start element for streaming response
	 * 
	 * @param printStream
	 * @param elementName
	 * @param attrsArray
	 */
	public static void outputXmlStreamStartElement(PrintStream printStream,
			String elementName, Attribute[] attrsArray) {
		// The name is followed by a space and each attribute adds another, so two spaces come
		// before the first attribute. Names and values are written without XML escaping, and null
		// entries are skipped.
		printStream.print("<" + elementName + " ");

		for (int i = 0; i < attrsArray.length; i++) {
			if (attrsArray[i] != null)
				printStream.print(" " + attrsArray[i].getName() + "="
						+ "\"" + attrsArray[i].getValue() + "\"");
		}

		printStream.print(">");
	}

	/**
	 * Checks if the root element of an XML Document is as expected
	 * @param doc
	 * @param rootElementName
	 * @return Element
	 */
	public static Element checkRootElement(Document doc, String rootElementName) {
		Element rootElement = doc.getRootElement();
		if (!rootElement.getName().equals(rootElementName))
			throw new IllegalArgumentException(
					"checkRootElement Root element is not " + rootElementName);
		return rootElement;
	}

	/**
	 * 
	 * @param mandatoryAttributeNames
	 * @param attributes
	 */
	public static void validateAttributes(Set mandatoryAttributeNames,
			List attributes) {
		validateContent(mandatoryAttributeNames, null, attributes, true);
	}

	/**
	 * 
	 * @param mandatoryElementNames
	 * @param elements
	 */
	public static void validateElements(Set mandatoryElementNames, List elements) {
		validateContent(mandatoryElementNames, null, elements, false);
	}

	/**
	 * 
	 * @param mandatoryAttributeNames
	 * @param optionalAttributeNames
	 * @param attributes
	 */
	public static void validateAttributes(Set mandatoryAttributeNames,
			Set optionalAttributeNames, List attributes) {
		validateContent(mandatoryAttributeNames, optionalAttributeNames,
				attributes, true);
	}

	/**
	 * 
	 * @param mandatoryElementNames
	 * @param optionalElementNames
	 * @param elements
	 */
	public static void validateElements(Set mandatoryElementNames,
			Set optionalElementNames, List elements) {
		validateContent(mandatoryElementNames, optionalElementNames, elements,
				false);
	}

	/**
	 * Names must be unique in the list, and every mandatory name must be present. When
	 * optionalNames is null, any extra name is allowed; otherwise names outside both sets are
	 * rejected.
	 */
	private static void validateContent(Set mandatoryNames,
			Set optionalNames, List contentList, boolean isAttribute) {
		Iterator childItr = null;
		String contentName;
		Set checkList = new HashSet();
		int mandatoryCount = 0;

		childItr = contentList.iterator();

		while (childItr.hasNext()) {
			if (isAttribute)
				contentName = ((Attribute) childItr.next()).getName();
			else
				contentName = ((Element) childItr.next()).getName();

			// check if the content name was set before
			if (checkList.contains(contentName))
				throw new IllegalArgumentException(
						"validate XML - Repeated contents " + contentName);
			checkList.add(contentName);

			// check if mandatory content is not unexpected content
			if (mandatoryNames.contains(contentName))
				mandatoryCount++;
			else if (optionalNames != null && !optionalNames.contains(contentName))
				throw new IllegalArgumentException(
						"validate XML - Unexpected contents " + contentName);
		}

		// Make sure all contents that supposed to exists do exist
		if (mandatoryCount < mandatoryNames.size())
			throw new IllegalArgumentException(
					"validate XML - Mandatory contents does not exists");
	}

	/**
	 * Used for sorting rowset rows
	 * 
	 */
	private static class RowElementComparator implements Comparator {
		private final String sortName;
		private final char sortType;

		public RowElementComparator(String sortName, char sortType) {
			this.sortName = sortName;
			this.sortType = sortType;
		}

		/**
		 * Compares first object to second object
		 */
		public int compare(Object o1, Object o2) {
			// Each row must have a sortName child, or this throws NullPointerException.
			String s1 = ((Element) o1).getChild(sortName).getText();
			String s2 = ((Element) o2).getChild(sortName).getText();
			int compareResult = 0;

			switch (sortType) {
			case 'I':
			case 'L':
				// An empty text sorts as 0; any other non-numeric text throws
				// NumberFormatException.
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
				throw new IllegalArgumentException(
						"XmlUtilities:RowElementComparator:compare - Unsupported sort type "
								+ sortType);
			}
			return compareResult;
		}
	}

	/**
	 * Transposes the rows returned from the query, i.e., convert the rows in
	 * the rowset into name/value pairs. The rows are then sorted, so the
	 * performance hit for large result sets may be significant
	 * 
	 * @param orgRowsetElement
	 * @param conversionTable
	 * @param rowNumTable
	 * @param breakdownTable
	 * @param decodeTable
	 * @param sortField
	 * @param sortType
	 * @param sortDesc
	 * @param maxRows
	 * @param omitZero
	 * @param log
	 * @return
	 */
	public static synchronized Element convertSingleRowToTable(
			Element orgRowsetElement, Hashtable conversionTable,
			Hashtable rowNumTable, Hashtable breakdownTable,
			Hashtable decodeTable, String sortField, char sortType,
			boolean sortDesc, int maxRows, boolean omitZero, Logger log) {
		final String defaultRowElementName = "row";
		final String rownumAtt = "rownum";
		boolean isLogFine = log.isLoggerLevelEnabled(Level.FINE);

		if (isLogFine)
			log.finer("Starting, conversionTable=" + conversionTable
					+ ", breakdownTable=" + breakdownTable + ", rowNumTable="
					+ rowNumTable + ", decodeTable=" + decodeTable);
		Element newRowsetElement = new Element("rowset");
		Element newRowElement = null;
		Element newRowsetInfoElement = null;
		Element newErrorElement = null;
		Element newColumnNameElement = null;
		Element newColumnValueElement = null;
		Element rowsetInfoElement = null;

		// build the counters names array
		Element singleRow = orgRowsetElement
				.getChild(defaultRowElementName);
		Hashtable newRowTable = new Hashtable();
		// Sized to all columns, but only columns with a non-empty decode value are recorded, in
		// column order, and counterCnt holds how many.
		String[] countersNames = new String[singleRow.getChildren().size()];
		int counterCnt = 0;
		Iterator rowColumnsItr = singleRow.getChildren().iterator();
		Element columnElement = null;
		String rowColumnName = null;

		String decodeValue = null;
		while (rowColumnsItr.hasNext()) {
			columnElement = (Element) rowColumnsItr.next();
			rowColumnName = columnElement.getName();

			// The first pass must collect every counter name first, because each counter column
			// below writes elements for all counters.
			if (decodeTable.containsKey(rowColumnName)) {
				decodeValue = (String) decodeTable.get(rowColumnName);

				if (!decodeValue.equals("")) {
					countersNames[counterCnt] = new String(rowColumnName);
					counterCnt++;
				}
			}
		}

		int preSortRowsCount = 0;
		rowColumnsItr = singleRow.getChildren().iterator();
		while (rowColumnsItr.hasNext()) {
			columnElement = (Element) rowColumnsItr.next();
			rowColumnName = columnElement.getName();
			String rowColumnValue = columnElement.getText();

			if (isLogFine)
				log.finer("rowColumnName=" + rowColumnName
						+ ", rowColumnValue=" + rowColumnValue);
			if (conversionTable.containsKey(rowColumnName)) {
				String newColumnNameTag = (String) conversionTable.get(rowColumnName);
				// breakdownTable is keyed by the converted name, not the original column name; a
				// missing entry gives a null tag for the value element.
				String newColumnValueTag = (String) breakdownTable.get(newColumnNameTag);
				Integer rowNumInt = (Integer) rowNumTable.get(rowColumnName);

				newColumnNameElement = new Element(newColumnNameTag);

				// Set the column name , either as the default translation ,or
				// from
				// decode table
				String colNameValue = rowColumnName;
				if (decodeTable.containsKey(rowColumnName)) {
					decodeValue = (String) decodeTable.get(rowColumnName);

					if (!decodeValue.equals(""))
						colNameValue = decodeValue;
				}
				newColumnNameElement.setText(colNameValue);

				newColumnValueElement = new Element(newColumnValueTag);
				newColumnValueElement.setText(rowColumnValue);

				// check if this is a coulmn with the same row number or a new
				// one,
				// and if we already created a new row element (<row/>)
				if (newRowTable.containsKey(rowNumInt)) {
					newRowElement = (Element) newRowTable.get(rowNumInt);
					if (isLogFine)
						log.finer("Adding to unique row id " + rowNumInt);
				} else {
					preSortRowsCount++;
					newRowElement = new Element(defaultRowElementName);

					if (isLogFine)
						log.finer("Creating unique row id " + rowNumInt);
					newRowsetElement.addContent(newRowElement);
					newRowTable.put(rowNumInt, newRowElement);
				}

				// add the column to the row
				newRowElement.addContent(newColumnNameElement);
				newRowElement.addContent(newColumnValueElement);

				// Create the counters entry for this specific column
				if (decodeTable.containsKey(rowColumnName)) {
					decodeValue = (String) decodeTable.get(rowColumnName);

					if (!decodeValue.equals("")) {

						// Writes one element per counter: the column's own value goes under its
						// own name and every other counter gets "N/A". For counters A and B,
						// column A's row gets A=value and B="N/A".
						for (int i = 0; i < counterCnt; i++) {
							Element newElement = new Element(
									countersNames[i]);
							if (rowColumnName.equals(countersNames[i]))
								newElement
										.setText(rowColumnValue);
							else
								newElement.setText("N/A");
							newRowElement.addContent(newElement);
						}
					}
				}
			}
		}

		if (isLogFine)
			log.finer("Before sort / filter, newRowsetElement="
					+ getFormattedElementString(newRowsetElement));

		// Now sort
		RowElementComparator rowsComparator = new RowElementComparator(
				sortField, sortType);
		ArrayList tempRowsList = new ArrayList(newRowsetElement
				.getChildren(defaultRowElementName));
		if (isLogFine)
			log.finer("tempRowsList before sort=" + tempRowsList);
		Collections.sort(tempRowsList, rowsComparator);
		// The unsorted rows are dropped and the sorted list is installed as the rowset's content.
		newRowsetElement.removeChildren(defaultRowElementName);
		newRowsetElement.setContent(tempRowsList);

		List rowsList = tempRowsList;
		if (isLogFine)
			log.finer("rowsList after sort=" + rowsList);

		// Check if sorting should be in descending order
		if (sortDesc) {
			Object[] elements = rowsList.toArray();

			// Reverses the same list in place, so the rowset content follows the new order.
			rowsList.removeAll(rowsList);
			for (int i = elements.length - 1; i >= 0; i--) {
				rowsList.add(elements[i]);
			}
		}
		if (isLogFine) {
			log.finer("After sorting, rowsList=" + rowsList);
		}

		// Now process the result elements to apply the omit-zero filter
		// and to set the correct row numbers, since some of them could
		// have been filtered out
		boolean includeRow = true;
		int afterSortRowsCount = 0;
		for (int i = 0; i < rowsList.size(); i++) {

			// Remove the element from the original list to make it eligible for
			// inclusion
			Element rowElement = (Element) rowsList.get(i);
			// Each row is detached before its checks; only rows that pass are added back, so
			// filtered rows and rows past maxRows leave the result.
			newRowsetElement.removeContent(rowElement);
			rowElement.detach();

			// If the omitZero flag is on , then check that the sort value is
			// not zero
			if (omitZero) {
				String sortVal = rowElement.getChild(sortField).getText();
				// An empty value excludes the row; other values are parsed by type.
				if (sortVal.equals(""))
					includeRow = false;
				else {
					// Get the value as the right type
					switch (sortType) {
					case 'I':
					case 'L':
						long lVal = Long.parseLong(sortVal);
						includeRow = (lVal != 0);
						break;
					case 'F':
						float fVal = Float.parseFloat(sortVal);
						includeRow = (fVal != 0);
						break;
					case 'S':
						includeRow = true;
						break;
					default:
						throw new IllegalArgumentException(
								"XmlUtilities:RowElementComparator:compare - Unsupported sort type "
										+ sortType);
					}
				}
			} else
				includeRow = true;

			// The row may have been filtered out
			if (includeRow) {
				// Counts post sort rows
				afterSortRowsCount++;

				// Add it only if the max rows param is ok
				if ((maxRows == -1) || (afterSortRowsCount <= maxRows)) {
					rowElement.setAttribute(rownumAtt, Integer
							.toString(afterSortRowsCount));
					newRowsetElement.addContent(rowElement);
				}
			}
		}

		if (isLogFine)
			log.finer("After sort / filter, newRowsetElement="
					+ getFormattedElementString(newRowsetElement));

		// Set the rowset attributes and error if any
		if (orgRowsetElement.getChild("rowset-info") != null) {
			newRowsetInfoElement = orgRowsetElement.getChild("rowset-info");
			newRowsetInfoElement.detach();

			rowsetInfoElement = newRowsetInfoElement.getChild("affected-rows");

			// Set the number of rows that were matched after the filtering
			rowsetInfoElement
					.setText(Integer.toString(afterSortRowsCount));

			newRowsetElement.addContent(newRowsetInfoElement);
		}
		if (orgRowsetElement.getChild("error") != null) {
			newErrorElement = orgRowsetElement.getChild("error");
			// The original error element is moved into the new rowset rather than copied.
			newErrorElement.detach();

			newRowsetElement.addContent(newErrorElement);
		}

		return newRowsetElement;
	}
}
