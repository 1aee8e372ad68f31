/*
 * Builds and edits a jdom reply tree: a "rowset" root holding one "error" block with "code" and
 * "description" children, followed by "row" elements told apart by a "rownum" attribute.
 * createResponse makes the empty success form with code 0, setResponseError turns a reply into a
 * failure with no rows, and addRowSetValue adds a column element to the row whose rownum matches,
 * creating that row when none does. The private addFieldToRow overloads do the append once the
 * search has found the row.
 */
package com.sydalia.sap.FocalPoint;

import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

public class ResponseBuilder {

    public static Element createResponse()
    {
        Element root = new Element("rowset");
        Element error = new Element("error");
		error.addContent(new Element("code").setText("0"));
        error.addContent(new Element("description").setText(""));
        root.addContent(error);
        return root;
    }
    /**
     * Reuses the given reply after dropping its rows, or builds a fresh one when it is null;
     * either way the error code and the logger's text for that code overwrite the error block,
     * which must already exist in a reply that is passed in.
     */
    public static Element setResponseError(Element response, int errorcode)
    {
        if (response != null && response.getChildren("row") != null)
        	response.getChildren("row").clear();
        else
        	response = createResponse();
        
		response.getChild("error").getChild("code").setText(new Integer(errorcode).toString());
		response.getChild("error").getChild("description").setText(ISLogger.getLogString(errorcode));
        return response;
    }
    public static void addRowSetValue(Element response, int rowindex, String colname, String value)
    {
        List allchildren = response.getChildren("row");
        ListIterator liter = allchildren.listIterator();
        int rowidx = 0;
        Element rowelement = null;
        // Leaves rowelement set only on a match; rows without rownum and rows with a different
        // number reset it to null, so after the loop null means no row matched.
        while(liter.hasNext())
        {
            rowelement = (Element)liter.next();
        	String attribute = rowelement.getAttributeValue("rownum");
            if(attribute == null)
            {
                rowelement = null;
                continue;
            }
            if(attribute.equalsIgnoreCase(new Integer(rowindex).toString()))
                break;
            rowelement = null;
        }
        if(rowelement == null)
        {
            rowelement = new Element("row");
            // The new row is numbered by how many rows exist, not by rowindex: on an empty rowset
            // rowindex 5 gives rownum "0", so callers that add rows in order 0, 1, 2 get matching
            // numbers.
            rowelement.setAttribute("rownum", new Integer(allchildren.size()).toString());
            rowelement.addContent(new Element(colname).setText(value));
            allchildren.add(rowelement);
            return;
        }
        else
        {
        	// Searches the rows again by rownum and appends the column to the first match.
        	addFieldToRow(response, rowindex, colname, value);
        }
    }
    public static void addRowSetValue(Element response, int rowindex, String colname, String value, String attrib, String attrib_val)
    {
        List allchildren = response.getChildren("row");
        ListIterator liter = allchildren.listIterator();
        int rowidx = 0;
        Element rowelement = null;
        while(liter.hasNext())
        {
            rowelement = (Element)liter.next();
        	String attribute = rowelement.getAttributeValue("rownum");
            if(attribute == null)
            {
                rowelement = null;
                continue;
            }
            if(attribute.equalsIgnoreCase(new Integer(rowindex).toString()))
                break;
            rowelement = null;
        }
        if(rowelement == null)
        {
            rowelement = new Element("row");
            rowelement.setAttribute("rownum", new Integer(allchildren.size()).toString());
            // Same as the plain overload, except the column element also carries the attribute
            // attrib set to attrib_val.
            rowelement.addContent(new Element(colname).setText(value).setAttribute(attrib, attrib_val));
            allchildren.add(rowelement);
            return;
        }
        else
        {
        	addFieldToRow(response, rowindex, colname, value, attrib, attrib_val);
         }
    }
    private static void addFieldToRow(Element response, int rowindex, String colname, String value)
    {
        List children = response.getChildren("row");
        for(int i=0; children.size()>i; i++)
        {
        	Element elem = (Element)children.get(i);
            if(((Element)children.get(i)).getAttributeValue("rownum").equalsIgnoreCase(new Integer(rowindex).toString()))
            {
            	elem.addContent(new Element(colname).setText(value));
                children.set(i, elem);
                break;
            }
        }
    }
    private static void addFieldToRow(Element response, int rowindex, String colname, String value, String attrib, String attrib_val)
    {
        List children = response.getChildren("row");
        for(int i=0; children.size()>i; i++)
        {
        	Element elem = (Element)children.get(i);
            if(((Element)children.get(i)).getAttributeValue("rownum").equalsIgnoreCase(new Integer(rowindex).toString()))
            {
            	Element el = new Element(colname);
            	el = el.setAttribute(attrib, attrib_val);
            	elem.addContent(el.setText(value));
                children.set(i, elem);
                break;
            }
        }
    }
}
