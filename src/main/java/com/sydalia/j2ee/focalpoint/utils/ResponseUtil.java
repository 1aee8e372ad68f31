/*
 * Fills a response Document with the rowsets, rowset and row layout. It copies the request's id
 * attribute onto the rowset so a reply can be matched to its request. The init methods replace the
 * whole root, so they must run before any rows are added. The add methods then append rows under
 * the rowset in call order.
 */
package com.sydalia.j2ee.focalpoint.utils;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ResponseUtil {

    public static void initResponseDocument(Element requestElement, Document responseDoc) {
        responseDoc.setRootElement(new Element(XMLTags.ROWSETS));
        Element rowsetElement = new Element(XMLTags.ROWSET);

        // Example: a request with id="q7" gives a root rowsets holding rowset id="q7".
        rowsetElement.setAttribute(new Attribute(XMLTags.ID, requestElement.getAttributeValue(XMLTags.ID)));
        responseDoc.getRootElement().addContent(rowsetElement);
    }


    public static void initResponseDocumentWithError(Element requestElement, Document responseDoc, String errorCode) {
        responseDoc.setRootElement(new Element(XMLTags.ROWSETS));
        Element rowsetElement = new Element(XMLTags.ROWSET);

        rowsetElement.setAttribute(new Attribute(XMLTags.ID, requestElement.getAttributeValue(XMLTags.ID)));
        // This error element carries only a code, without the description child that
        // RequestParser's builders add.
        rowsetElement.addContent(createErrorElement(errorCode));
        responseDoc.getRootElement().addContent(rowsetElement);
    }


    public static void addRowElementWithAttr(Element rowsetElement, Element columnsElement, String attrName, String attrValue) {
        Element rowElement = new Element(XMLTags.ROW);
        rowElement.setAttribute(attrName, attrValue);
        // The caller's columns element becomes this row's child, so it cannot be attached to
        // another row.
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
        // setText returns the element itself, so the code element nests inside error in one
        // expression.
        return new Element(XMLTags.ERROR).addContent(new Element(XMLTags.CODE).setText(errorCode));
    }


    /**
     * builds a simple document looking like this:
     * 
     * <rowsets>
     * <rowset id="@...">
     * <row>
     * <column_name>column_value_1</column_name>
     * </row>
     * ...
     * <row>
     * <column_name>column_value_N</column_name>
     * </row>
     * </rowset>
     * </rowsets>
     * 
     * @param valuesList
     * @param responseDoc
     * @param requestElement
     * @param columnName
     */
    public static void buildSingleColumnResposeFromList(List<String> valuesList, Document responseDoc, Element requestElement, String columnName) {
        // Initialising first discards any earlier content of responseDoc.
        ResponseUtil.initResponseDocument(requestElement, responseDoc);
        Iterator<String> valIter = valuesList.iterator();

        Element rowsetElement = responseDoc.getRootElement().getChild(XMLTags.ROWSET);

        while (valIter.hasNext()) {
            // Example: values ["a","b"] with column "host" give two rows, holding host a and host
            // b. An empty list leaves the rowset with no rows.
            Element singleColumnElem = new Element(columnName).setText(valIter.next());

            ResponseUtil.addRowElement(rowsetElement, singleColumnElem);
        }
    }
}
