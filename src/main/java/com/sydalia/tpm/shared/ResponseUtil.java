/*
 * Builds response documents shaped as rowsets, then a rowset whose id is copied from the request,
 * then rows of column elements. The init methods replace the document's root, so they must run
 * before any row is added. The add helpers then attach row and column elements under the rowset
 * element, which the caller takes from the root. buildSingleColumnResposeFromList runs these steps
 * in order for a list of strings.
 */
package com.sydalia.tpm.shared;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ResponseUtil {

    public static void initResponseDocument(Element requestElement, Document responseDoc) {
        // Setting a new root throws away whatever the document held before.
        responseDoc.setRootElement(new Element(XMLTags.ROWSETS));
        Element rowsetElement = new Element(XMLTags.ROWSET);
        rowsetElement.setAttribute(new Attribute(XMLTags.ID, requestElement.getAttributeValue(XMLTags.ID)));
        responseDoc.getRootElement().addContent(rowsetElement);
    }

    public static void initResponseDocumentWithError(Element requestElement, Document responseDoc, String errorCode) {
        responseDoc.setRootElement(new Element(XMLTags.ROWSETS));
        Element rowsetElement = new Element(XMLTags.ROWSET);
        rowsetElement.setAttribute(new Attribute(XMLTags.ID, requestElement.getAttributeValue(XMLTags.ID)));
        rowsetElement.addContent(createErrorElement(errorCode));
        responseDoc.getRootElement().addContent(rowsetElement);
    }

    /**
     * columnsElement becomes the row's child, and a JDOM element that already has a parent can't
     * be added again, so each call needs a fresh columns element.
     */
    public static void addRowElementWithAttr(Element rowsetElement, Element columnsElement, String attrName, String attrValue) {
        Element rowElement = new Element(XMLTags.ROW);
        rowElement.setAttribute(attrName, attrValue);
        rowElement.addContent(columnsElement);
        rowsetElement.addContent(rowElement);
    }

    public static void addColumnElement(Element columnsElement, String name, String value) {
        Element columnElement = new Element(name);
        columnElement.setText(value);
        columnsElement.addContent(columnElement);
    }

    public static void addRowElement(Element rowsetElement, Element columnsElement) {
        Element rowElement = new Element(XMLTags.ROW);
        rowElement.addContent(columnsElement);
        rowsetElement.addContent(rowElement);
    }

    public static Element createErrorElement(String errorCode) {
        // Only a code child is added, without the description child that RequestParser's error
        // builders include.
        return new Element(XMLTags.ERROR).addContent(new Element(XMLTags.CODE).setText(errorCode));
    }

    /**
     * <pre>
     * 	This method adds a list of values to the XML, each one in its own row
     *  under an element named columnName
     *  
     *  Example: 
     *  ---------------
     *  <rowsets>
     *  <rowset id="31">
     *  	<row><columnName>value</columnName></row>
     *  	<row><columnName>value</columnName></row>
     *  	<row><columnName>value</columnName></row>
     *  	...
     *  </rowset>
     * </rowsets>
     * </pre>
     */
    public static void buildSingleColumnResposeFromList(List<String> valuesList, Document responseDoc, Element requestElement, String columnName) {
        // Resets the document first, so the rowset fetched below is the one just created.
        ResponseUtil.initResponseDocument(requestElement, responseDoc);

        Iterator<String> valIter = valuesList.iterator();

        Element rowsetElement = responseDoc.getRootElement().getChild(XMLTags.ROWSET);

        while (valIter.hasNext()) {
            // Each value gets its own row; for example, [a, b] gives two rows, each holding one
            // columnName element. An empty list leaves the rowset with no rows.
            Element singleColumnElem = new Element(columnName).setText(valIter.next());
            ResponseUtil.addRowElement(rowsetElement, singleColumnElem);
        }

    }

}
