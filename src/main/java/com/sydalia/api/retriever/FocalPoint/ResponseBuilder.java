package com.sydalia.api.retriever.FocalPoint;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * Utility class to generate the response object compatible with the InsightSys
 * GUI format. This class would use the XMLUtility for retriving and updating
 * the different response values.
 * 
 * The response format looks as follows: <rowset id="[id]"> <error>
 * <code>[error_code]</code> <description>[description]</description>
 * </error> <row rownum="0"><field1>[field1_data]</field1></row> <row
 * rownum="1"><field1>[field1_data]</field1></row> ...
 * <row rownum="n"><field1>[field1_data]</field1></row> </rowset>
 */

public class ResponseBuilder {

    protected static final String GENERAL_RETRIEVER_FAILURE_MSG_CODE   = "90000";

    public static Element createResponse() {
        // An empty id and error code 0 form a successful empty response.
        return createErroneousResponse("");
    }

    public static Element createErroneousResponse(String rowsetId) {
        // Create the response object as a jdom Element.
        Element root = new Element("rowset");
        // Mark as new response.
        root.setAttribute("id",rowsetId);

        // Add the standard information for the response.
        Element error = new Element("error"); // Create the error Element.
        error.addContent(new Element("code").setText("0"));
        error.addContent(new Element("description").setText(""));
        root.addContent(error); // Add the error information to the root.
        return root;
    }

    public static Element setResponseError(String requestId, Element response){
        return setResponseError(requestId, response, GENERAL_RETRIEVER_FAILURE_MSG_CODE);
    }

    public static Element setResponseError(String requestId, Element response, String guiErrorCode){

        // If it is an already built response, then we already have the Error
        // section. Thus we only need to replace the error_code of the existing
        // error message section.
        if (response != null && (response.getChildren("row") != null)) { 
            // Clearing rows keeps the rowset id and the error element, so only the code below
            // changes.
            response.getChildren("row").clear();
        } else {
            response = createErroneousResponse(requestId);
        }

        // Set the error code; the description is left unchanged.
        response.getChild("error").getChild("code").setText(guiErrorCode);
        return response;
    }

    /**
     * Legacy variant; the given error code is not used, the general failure code is set.
     */
    @Deprecated
    public static Element setResponseError(Element response, int errorcode){
        return setResponseError(response, Integer.toString(errorcode));
    }

    /**
     * Legacy variant; the given error code is not used, the general failure code is set.
     */
    @Deprecated
    public static Element setResponseError(Element response, String errorcode){
        return setResponseError("", response);
    }

    public static void addRowSetValue(Element response, int rowindex,
            String colname, String value) {
        List<Element> allchildren = XmlUtility.getChildren(response, "row");

        // Get the row iterator.
        ListIterator<Element> liter = allchildren.listIterator();
        Element rowelement = null;
        while (liter.hasNext()) {
            rowelement = liter.next();
            String attribute = rowelement.getAttributeValue("rownum");
            if (attribute == null) {
                rowelement = null;
                continue;
            } else if (attribute.equalsIgnoreCase((new Integer(rowindex)).toString())) {
                break;
            }
            rowelement = null;
        }

        // If the row is not present, then add the new row.
        if (rowelement == null) {
            // Add the new row element.
            rowelement = new Element("row");
            // A new row gets rownum equal to the current row count, not rowindex. For example,
            // rowindex 5 on two rows creates rownum 2.
            rowelement.setAttribute("rownum",
                    (new Integer(allchildren.size())).toString());
            rowelement.addContent(new Element(colname).setText(value));
            // Add the rowelement to the list of row elements.
            allchildren.add(rowelement);
        } else {
            // Complete the addition of the value to the specified row.
            addFieldToRow(response, rowindex, colname, value);
        }
        // Note: the response element has already been updated since the list was
        // directly obtained from the response element, there is thus no need to
        // re-update the current response.
    }

    public static void addRowSetValue(Element response, int rowindex,
            String colname, String value, String attrib, String attrib_val) {
        // Get the row element.
        List<Element> allchildren = XmlUtility.getChildren(response, "row");

        // Get the row iterator.
        ListIterator<Element> liter = allchildren.listIterator();
        Element rowelement = null;
        while (liter.hasNext()) {
            rowelement = liter.next();
            String attribute = rowelement.getAttributeValue("rownum");
            if (attribute == null) {
                rowelement = null;
                continue;
            } else if (attribute.equalsIgnoreCase((new Integer(rowindex)).toString())) {
                break;
            }
            rowelement = null;
        }

        // If the row is not present, then add the new row.
        if (rowelement == null) {
            // Add the new row element.
            rowelement = new Element("row");
            rowelement.setAttribute("rownum",
                    (new Integer(allchildren.size())).toString());
            rowelement.addContent(new Element(colname)
                    .setText(value).setAttribute(attrib, attrib_val));
            // Add the rowelement to the list of row elements.
            allchildren.add(rowelement);
        } else {
            // Complete the addition of the value to the specified row.
            addFieldToRow(response, rowindex, colname, value, attrib, attrib_val);
        }
        // Note: the response element has already been updated since the list was
        // directly obtained from the response element, there is thus no need to
        // re-update the current response.
    }

    private static void addFieldToRow(Element response, int rowindex,
            String colname, String value) {
        List<Element> children = XmlUtility.getChildren(response, "row");
        for (int i=0; children.size() > i; i++) {
            Element elem = children.get(i);
            // Throws NullPointerException on a row without rownum, although addRowSetValue only
            // calls this method after a match exists.
            if (elem.getAttributeValue("rownum").equalsIgnoreCase((new Integer(rowindex)).toString())){
                // Add the current value.
                elem.addContent(new Element(colname).setText(value));
                // Update the current value in the list.
                children.set(i, elem);
                break;
            }
        }
    }

    private static void addFieldToRow(Element response, int rowindex,
            String colname, String value, String attrib, String attrib_val) {
        List<Element> children = XmlUtility.getChildren(response, "row");
        for (int i=0; children.size() > i; i++) {
            Element elem = children.get(i);
            if (elem.getAttributeValue("rownum").equalsIgnoreCase(
                    (new Integer(rowindex)).toString())){
                // Create the column with the attribute
                // and the value.
                Element el = new Element(colname);
                el = el.setAttribute(attrib, attrib_val);
                elem.addContent(el.setText(value));
                // Update the current value in the list.
                children.set(i, elem);
                break;
            }
        }
    }
}
