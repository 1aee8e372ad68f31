/*
 * Builds the XML documents the configuration dialogs return: a rowsets root with one rowset
 * carrying the request id, which then receives rows of column elements or an error element.
 * initResponseDocument or initResponseDocumentWithError must run first, because the row helpers
 * are handed the rowset that those calls create. It also formats apptier/environment sets and
 * instance labels as display strings.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ConfigDialogUtils{

	/**
	 * Replaces any existing root with a new rowsets element. The request id is copied onto the
	 * rowset so the client can match the response to its request.
	 */
	public static void initResponseDocument(Element requestElement, Document responseDoc) {
		responseDoc.setRootElement(new Element(ConfigDialogConsts.ROWSETS_TAG));
		Element rowsetElement = new Element(ConfigDialogConsts.ROWSET_TAG);
		rowsetElement.setAttribute(new Attribute(ConfigDialogConsts.ID_ATTR, requestElement.getAttributeValue(ConfigDialogConsts.ID_ATTR)));
		responseDoc.getRootElement().addContent(rowsetElement);	
	}
	
	/**
	 * Builds the same shape as initResponseDocument and adds an error block. For example, code
	 * "3351" gives rowsets/rowset[id]/error/code with the text 3351.
	 */
	public static void initResponseDocumentWithError(Element requestElement, Document responseDoc, String errorCode) {
		responseDoc.setRootElement(new Element(ConfigDialogConsts.ROWSETS_TAG));
		Element rowsetElement = new Element(ConfigDialogConsts.ROWSET_TAG);
		rowsetElement.setAttribute(new Attribute(ConfigDialogConsts.ID_ATTR, requestElement.getAttributeValue(ConfigDialogConsts.ID_ATTR)));
		rowsetElement.addContent(createErrorElement(errorCode));
		responseDoc.getRootElement().addContent(rowsetElement);
	}
	
	/**
	 * The row takes columnsElement as its child. JDOM allows an element only one parent, so
	 * columnsElement must not already be attached elsewhere.
	 */
	public static void addRowElementWithAttr(Element rowsetElement, Element columnsElement, String attrName, String attrValue) {
		Element rowElement = new Element(ConfigDialogConsts.ROW_TAG);
		rowElement.setAttribute(attrName, attrValue);
		rowElement.addContent(columnsElement);
		rowsetElement.addContent(rowElement);
	}
	
	/**
	 * Attributes are set in the map's iteration order. The map's unique keys mean no attribute is
	 * set twice.
	 */
	public static void addRowElementWithMultiAttrs(Element rowsetElement, Element columnsElement, Map<String, String> attrMap) {
		Element rowElement = new Element(ConfigDialogConsts.ROW_TAG);
		for (Map.Entry<String, String> entry : attrMap.entrySet()) {
			rowElement.setAttribute(entry.getKey(), entry.getValue());
		}
		rowElement.addContent(columnsElement);
		rowsetElement.addContent(rowElement);
	}
	
	/**
	 * The name becomes the element name, so it must be a legal XML name. For example,
	 * ("INSTANCE_ID", "7") adds <INSTANCE_ID>7</INSTANCE_ID>.
	 */
	public static void addColumnElement(Element columnsElement, String name, String value) {
		Element columnElement = new Element(name);
		columnElement.setText(value);
		columnsElement.addContent(columnElement);
	}
	
	public static void addRowElement(Element rowsetElement, Element columnsElement) {
		Element rowElement = new Element(ConfigDialogConsts.ROW_TAG);
		rowElement.addContent(columnsElement);
		rowsetElement.addContent(rowElement);
	}
	
	/**
	 * The chain works because JDOM addContent returns the element it was called on. The result is
	 * <error><code>errorCode</code></error>.
	 */
	public static Element createErrorElement(String errorCode) {
		return new Element(ConfigDialogConsts.ERROR_TAG).addContent(new Element(ConfigDialogConsts.CODE_TAG).setText(errorCode));
	}
	
	/**
	 * Each value becomes its own row holding one element named columnName. For example, ["a", "b"]
	 * gives two rows, and an empty list leaves a rowset with no rows.
	 */
	public static void buildSingleColumnResposeFromList(List<String> valuesList, Document responseDoc, Element requestElement, String columnName) {		
		initResponseDocument(requestElement, responseDoc);
		
		Iterator<String> valIter = valuesList.iterator();		
		// Finds the rowset that initResponseDocument has just created.
		Element rowsetElement = responseDoc.getRootElement().getChild(ConfigDialogConsts.ROWSET_TAG);
		
		while(valIter.hasNext()) {
			Element singleColumnElem = new Element(columnName).setText(valIter.next());
			addRowElement(rowsetElement, singleColumnElem);
		}		
	}
	
	/**
	 * Joins each pair's toString in the TreeSet's sorted order. For example, pairs that print as
	 * "A" and "B" give "A, B", and an empty set gives "".
	 */
	public static String getApptierEnvString(TreeSet<ApptierEnvPair> apptierEnvSet) {
		StringBuilder sb = new StringBuilder("");
		
		Iterator<ApptierEnvPair> appEnvIter = apptierEnvSet.iterator();
		// The flag puts the separator only between items, never before the first.
		boolean firstItem = true;
		while(appEnvIter.hasNext()) {
			if (!firstItem) {
				sb.append(", ");
			}
			
			sb.append(appEnvIter.next().toString());
			firstItem = false;
		}
		
		return sb.toString();
	}

	/**
	 * For example, ("inst1", "srv") gives "inst1(srv)". String concatenation turns a null argument
	 * into the text "null".
	 */
	public static String getInstanceServerStr(String instanceName, String serverName) {
		return instanceName + "(" +  serverName + ")";
	}
}
