/*
 * Answers a request for the numeric IDs of strings in one or more tables. For each `table` element
 * in the request it adds a `rowset` to the response, tagged with the table name. Each
 * `string-value` is resolved through that table's `NormalizedCache` and echoed back with its ID in
 * a `row`. Each rowset ends with an `error` element: code 0 on success, or 1 with the exception
 * message if anything in that table failed. A final code-0 `error` closes the `rowsets` element.
 */
package com.sydalia.shared.dbms.normalize;

import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class handle the 'normalization values retriever' request.
 * This handler retrieves the normalization ids of given strings.
 *
 */
public class CommunicationAddNormalizationsValues implements InterfaceRequestXml
{
    /** XML description tag */
    public final static String DESCRIPTION_TAG = "description";
    /** XML code tag */
    public final static String CODE_TAG = "code";
    /** XML error tag */
    public final static String ERROR_TAG = "error";
    /** XML row tag */
    public final static String ROW_TAG = "row";
    /** XML string-value tag */
    public final static String STRING_VALUE_TAG = "string-value";
    /** XML id attribute*/
    public final static String ID_ATTRIBUTE = "id";
    /** XML id tag */
    public final static String ID_TAG = "id";
    /**XML rowset tag*/
    public final static String ROWSET_TAG = "rowset";
    /** XML table-name attribute*/
    public final static String TABLE_NAME_ATTRIBUTE = "table-name";
    /** XML table tag */
    public final static String TABLE_TAG = "table";
    /** XML tables tag */
    public final static String TABLES_TAG = "tables";
    /** XML rowsets tag */
    public final static String ROWSETS_TAG = "rowsets";

    /**
     * The `rowsets` element is attached to the response before the request is checked, so it is
     * already there even when the missing-`tables` exception is thrown.
     */
    public void doWork(Element request, Element response)
            throws Exception {

        Element rowsets = new Element(ROWSETS_TAG);
        response.addContent(rowsets);

        Element tablesElement = request.getChild(TABLES_TAG);

        // A missing `tables` element fails the whole request by exception instead of writing an
        // error code.
        if (tablesElement == null) {
            throw new Exception("missing 'tables' element");
        }

        List tablesElementList = XmlUtility.getChildren(tablesElement, TABLE_TAG);
        Iterator tablesIter = tablesElementList.iterator();

        while (tablesIter.hasNext()) {

            Element tableElement = (Element) tablesIter.next();
            String tableName = tableElement.getAttributeValue(TABLE_NAME_ATTRIBUTE);

            Element rowset = new Element(ROWSET_TAG);
            // The table name is copied into the rowset `id` so the caller can tell which table
            // each set of rows belongs to.
            rowset.setAttribute(ID_ATTRIBUTE, tableName);
            rowsets.addContent(rowset);

            // Failures are caught per table, so one bad table does not stop the others; rows added
            // before the failure stay in that rowset.
            try {
                NormalizedCache nc = NormalizedCache.getCache(tableName);
                List valuesElementList = XmlUtility.getChildren(tableElement, STRING_VALUE_TAG);
                Iterator valuesIter = valuesElementList.iterator();

                while (valuesIter.hasNext()) {

                    Element valueElement = (Element) valuesIter.next();
                    String stringValue = valueElement.getText();
                    // `getSequance` returns the cached or stored ID, or inserts a new one, so the
                    // same string sent twice yields the same ID.
                    Long sequenceVal = nc.getSequance(stringValue);
                    Element row = new Element(ROW_TAG);
                    rowset.addContent(row);

                    Element stringElement = new Element(STRING_VALUE_TAG);
                    Element normalizedElement = new Element(ID_TAG);
                    stringElement.setText(stringValue);
                    normalizedElement.setText(sequenceVal.toString());
                    row.addContent(stringElement);
                    row.addContent(normalizedElement);
                }
                // The success code is appended after the rows, so the `error` element is always
                // the rowset's last child.
                addError(rowset, null, 0);
            } catch (Exception e) {
                addError(rowset, e.getMessage(), 1);
            }
        }
        // This top-level code is 0 whenever the loop finishes; per-table failures are recorded
        // only inside their rowsets.
        addError(rowsets, null, 0);
    }

    /**
     * Builds `error` with a `code` child, plus a `description` only when the message is not null;
     * an exception with no message therefore gives code 1 without a description.
     */
    private void addError(Element parent, String errorMessage, int code) {

        Element errorElement = new Element(ERROR_TAG);
        parent.addContent(errorElement);

        Element codeElement = new Element(CODE_TAG);
        codeElement.setText(Integer.toString(code));
        errorElement.addContent(codeElement);

        if (errorMessage != null) {
            Element descriptionElement = new Element(DESCRIPTION_TAG);
            descriptionElement.setText(errorMessage);
            errorElement.addContent(descriptionElement);
        }
    }

    /**
     * Returns null; results are delivered only through the response element filled by `doWork`.
     */
    public InputStream getReturnedStream() throws java.lang.Throwable{
        return null;
    }
}
