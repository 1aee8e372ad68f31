package com.sydalia.insight.commonutils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**	 <p>Title: XmlUtil.java </p>
 *	 <p>Description: This class contains a set of utilities for
 *			 XML parsing and creating.
 *	 </p>
 *
 */
public class XmlUtil {

	private XmlUtil(){}

	/** This routine is used to build an XML document on memory taking an File as an argument.
	 * @param xmlFile [File] File object of the xml file.
	 * @return Document [org.jdom.Document] 
	 * @throws InsightException 
	 */
	public static Document buildDoc(File xmlFile) throws InsightException {
		SAXBuilder xmlBuilder = new SAXBuilder();
		Document xmlDocument = null;

		// A missing file is reported with its own message rather than as a parse failure. Both
		// cases throw, so this method never returns null.
		if (xmlFile.exists()) {
			try {
				xmlDocument = xmlBuilder.build(xmlFile);
				PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, xmlDocument, false);
			} catch (Exception e1) {
				// Any parse or read failure is wrapped with the file path as parameter, and the
				// cause is kept.
				throw new InsightXMLException(StringUtils.replaceParam("3010022", new String[]{xmlFile.getPath()}),e1);
			}
		} else {
			throw new InsightXMLException(StringUtils.replaceParam("3010010", new String[]{xmlFile.getPath()}));
		}
		return xmlDocument;
	}

	/** This routine is used to build a Document object including a header
	 * of an XML file.
	 * Header of this document is the <code>rowsets</code> element.
	 *	 @param connPool [String]: String corresponding to a
	 * value for the <code>connection-pool</code> attribute of the rowsets
	 * element.
	 *	 @param tableName [String]: String corresponding to a
	 * value for the <code>object</code> attribute of the rowset
	 * element. It will point to a table on the Meta Repository.
	 *	 @return xmlDocument [Document] contains a Document object with
	 * a built header.
	 * @throws InsightException 
	 */
	public static Document buildLoadFileHeader(String connPool, String tableName) throws InsightException {
		Document xmlDocument=null;
		try {
			Element status = new Element("code");
			// A fresh header always starts with an error code of "0".
			status.setText("0");
			Element error = new Element("error");
			error.addContent(status);
			Element rowset = new Element("rowset");
			rowset.setAttribute("object", tableName);
			Element rowsets = new Element("rowsets");

			rowsets.setAttribute("connection-pool", connPool);
			rowsets.addContent(error);
			rowsets.addContent(rowset);
			xmlDocument = new Document(rowsets);
		} catch(Exception e) {
			throw new InsightException(new PsiLogMsg("3010021"),e);
		}
		return xmlDocument;
	}

	/** This routine is used to build a Document object with header
	 * and list containing column names.
	 * Header of this document is the <code>rowsets</code> element.
	 *	 @param connPool [String]: String corresponding to a
	 * value for the <code>connection-pool</code> attribute of the rowsets element.
	 *	 @param tableName [String]: String corresponding to a
	 * value for the <code>object</code> attribute of the rowset
	 * element. It will point to a table on the Meta Repository.
	 *	 @param columnNames List containing column names for the table referenced
	 * by <code>tableName</code> argument.
	 *	 @return xmlDocument [Document] contains a Document object with a build header.
	 * @throws InsightException 
	 */
	public static Document buildLoadFileHeader(String connPool, String tableName, List columnNames) throws InsightException {
		Document xmlDocument = null;
		try {
			Element columns = new Element("columns");
			Iterator iterator = columnNames.iterator();
			while (iterator.hasNext()) {
				Element column = new Element("column");
				column.setText((String)iterator.next());
				columns.addContent(column);
			}
			xmlDocument = buildLoadFileHeader(connPool, tableName);
			// The columns element goes under the rowset child built by the two-argument overload.
			// This lets newRow later find it with rowset.getChild("columns").
			xmlDocument.getRootElement().getChild("rowset").addContent(columns);
		} catch(Exception e) {
			throw new InsightException(new PsiLogMsg("3010021"),e);
		}
		return xmlDocument;
	}

	/** This routine is used to build a <code>row</code> element attached
	 * to a <code>rowset</code> element. The <code>row</code> element gets one
	 * empty child element per <code>column</code> of the rowset's <code>columns</code>
	 * element, named by letters (A, B, C, ...).
	 *	 @param rowset [Element] element header which we will attach the row to.
	 *	 @param rownum [int] attribute that identifies the order of the row.
	 *	 @return row [Element] element row which was newly built. After
	 * this operation, it will be attached to <code>rowset</code> element passed
	 * as an argument.
	 * @throws InsightException 
	 */
	public static Element newRow(Element rowset, int rownum) throws InsightException {
		Element row = null;
		Element columns = rowset.getChild("columns");
		// newRow needs a rowset that carries a columns element, as the overload of
		// buildLoadFileHeader that takes column names produces. Without one, no row is built.
		if (columns == null) {
			throw new InsightException(StringUtils.replaceParam("3010023", "columns"));
		}
		List columnList = columns.getChildren("column");
		if (columnList == null) {
			throw new InsightException(StringUtils.replaceParam("3010023", "column"));
		}

		try {
			int nColumns = 0;

			row = new Element("row");
			row.setAttribute("rownum", String.valueOf(rownum));

			Iterator iterator = columnList.iterator();
			while (iterator.hasNext()) {
				// Child names follow column position, not the column text. With three column
				// elements the row gets A, B and C, and the overload that fills values looks them
				// up by these same names.
				Element letter = new Element(letter(nColumns));
				row.addContent(letter);
				// The iterator only counts the columns. It must still be advanced on every pass,
				// or hasNext stays true and the loop never ends.
				iterator.next();		
				nColumns++;
			}
		} catch(Exception e) {
			throw new InsightException(new PsiLogMsg("3010021"),e);
		}

		// The row is attached only after every lettered child has been built, so a failure inside
		// the loop leaves the rowset unchanged.
		rowset.addContent(row);

		return row;
	}

	/** This routine is used to build a <code>row</code> element attached
	 * to a <code>rowset</code> element, as <code>newRow(Element, int)</code> does,
	 * and fill its lettered child elements with the given values in order.
	 *	 @param rowset [Element] element header which we will attach the row to.
	 *	 @param rownum [int] attribute that identifies the order of the row.
	 *	 @param headerLine [List] values used as text of the row's child elements.
	 *	 @return row [Element] element row which was newly built. After
	 * this operation, it will be attached to <code>rowset</code> element passed
	 * as an argument.
	 * @throws InsightException 
	 */
	public static Element newRow(Element rowset, int rownum, List headerLine) throws InsightException {
		Element row = null;
		try {
			// Builds and attaches the empty lettered row first, so that the values below can be
			// written into its existing children.
			row = newRow(rowset, rownum);
			int nColumns = 0;
			Iterator iterator = headerLine.iterator();
			while (iterator.hasNext()) {
				// If headerLine holds more values than the rowset has columns, getChild returns
				// null and setText throws. That is wrapped as an InsightException, and the row
				// stays attached to the rowset by the call above.
				Element letterElement = row.getChild(letter(nColumns));
				String columnValue = (String)iterator.next();
				letterElement.setText(columnValue);
				nColumns++;
			}
		} catch(Exception e) {
			throw new InsightException(new PsiLogMsg("3010021"),e);
		}
		return row;
	}

	/** This routine is used to build a detached <code>row</code> element with
	 * one child element per column name, each with the text "N/A".
	 *	 @param rownum [int] attribute that identifies the order of the row.
	 *	 @param columnNames The column names to use for the row.
	 *	 @return row [Element] element row which was newly built.
	 */
	public static Element emptyRow(int rownum,List columnNames) {
		Element row = new Element("row");
		row.setAttribute("rownum", String.valueOf(rownum));
		Iterator iterator = columnNames.iterator();
		while (iterator.hasNext()) {
			// Each column name is used directly as an element name, so every name must be a valid
			// XML name, or the Element constructor throws. Unlike newRow, this row is not attached
			// to any parent.
			Element col =new Element((String) iterator.next());
			col.setText("N/A");
			row.addContent(col);
		}
		return row;
	}



	/** This routine is used to find an alphabetical character correspondent to
	 * its position in the alphabet.
	 *	 @param num [int] value specifying character's position
	 * in the alphabet.
	 *	 @return letter [String] String specifying the letter.
	 */
	public static String letter(int num) {
		// Only 0 to 25 map to a letter, so 0 gives "A" and 25 gives "Z". A negative value or one
		// of 26 or more makes substring throw, which limits a row to 26 columns.
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(num, num+1);
	}

	/** This routine flattens the children of an element into Properties,
	 * keyed by the dot-separated element names of the leaf elements and
	 * holding their trimmed text.
	 *	 @param e [Element] element to be inspected.
	 *	 @return ht [Properties] properties built from the element's children.
	 */
	
	public static Properties getPropertiesResponse(Element e) throws Exception{
		Properties ht = null;
		ht = new Properties ();
		buildProperties("",e.getChildren(),ht);
		return ht;
	}

	private static void buildProperties(String initial , List elementList, Properties ht){
		List eList=null;
		String value=null;
		if ( 0 == elementList.size() )
			return;
		for(int listCounter=0;listCounter<elementList.size();listCounter++){
			eList = ((Element)elementList.get(listCounter)).getChildren();
			if ( eList.size() > 0 ){
				// Elements with children add no entry of their own. Their name becomes a prefix,
				// so b inside a inside the root is stored under the key "a.b".
				buildProperties(initial +((Element)elementList.get(listCounter)).getName()+".",eList,ht);
			}else{
				// A leaf is stored under its dotted path with trimmed text, so an empty leaf still
				// gives an entry with an empty value. Sibling leaves of the same name keep only
				// the last value.
				if ( null != (value=((Element)elementList.get(listCounter)).getTextTrim()) ){
					ht.put(initial +((Element)elementList.get(listCounter)).getName(), value);
				}
			}
		}
	}
}
