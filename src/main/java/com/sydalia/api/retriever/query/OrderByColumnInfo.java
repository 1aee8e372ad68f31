package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;

import org.jdom.Attribute;
import org.jdom.Element;

/*******************************************************************************************
 * Class extends the <code>ColumnInfo </code> with specific 'order by info'<br>
 * e.g. Order direction (<code>ASC or DESC </code>)
 *******************************************************************************************/
public class OrderByColumnInfo extends ColumnInfo {

    private boolean m_ascOrder = true;

    public OrderByColumnInfo() {

    }


    public InfoObject createCopy() {
        
        OrderByColumnInfo cloned = new OrderByColumnInfo();
        super.copyInto(cloned);
        cloned.m_ascOrder = this.m_ascOrder;
        return cloned;
    }
    
    /****************************************************************************************
     * Process the XML instruction for the 'ORDER BY' indicated by the <code>orderedColumnElement </code>
     * parameter
     * 
     * @param orderedColumnElement - Contain the <code>element </code> info and query
     *            detail
     ****************************************************************************************/
    public void parseFromXML(Element orderedColumnElement) throws FocalPointException {

        // The base class parse rules still apply here, so an element carrying only a direction is
        // rejected.
        super.parseFromXML(orderedColumnElement);
        Attribute attr = orderedColumnElement.getAttribute("direction");
        if (attr != null && attr.getValue().length() > 0 && attr.getValue().equalsIgnoreCase("DESC"))
            m_ascOrder = false;

        // A non-empty key always marks the column as used, which can override an always-used value
        // of false.
        attr = orderedColumnElement.getAttribute("key");
        if (attr != null && attr.getValue().length() > 0)
            setIsUsed(true);
    }

    public boolean isAscOrder() {
        return m_ascOrder;
    }

    public String getOrderString() {
        return m_ascOrder ? "ASC" : "DESC";
    }

    public String dump(int indent) {
        // The dump adds three extra spaces of indentation and does not include the sort direction.
        return super.dump(indent+3);
    }
}
