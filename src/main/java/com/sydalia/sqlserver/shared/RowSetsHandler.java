/*
 * Reads query results from a JDOM document whose root holds "rowset" elements. Each rowset holds
 * "row" elements, or an "error" element when it has no rows. getRows chooses a rowset by
 * zero-based index and turns an empty rowset into either an empty list or an
 * IndepthSqlServerException. getRow then indexes into the rows that getRows returns.
 */
package com.sydalia.sqlserver.shared;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class RowSetsHandler
{
    private Document rowSets;

    public RowSetsHandler(Document xml)
    {
        rowSets = xml;
    }

    /**
     * Looks up the root's "rowset" children again on every call. Nothing is cached.
     */
    public List getRowSets()
    {
        return rowSets.getRootElement().getChildren("rowset");
    }

    public List getRows(int rowSetNum)
    {
        // An index outside the list of rowsets fails here with IndexOutOfBoundsException from
        // List.get.
        Element rowSet = ((Element)getRowSets().get(rowSetNum));
        List rows = rowSet.getChildren("row");
        // An empty rowset must explain itself. An error code of "0" means the rowset has no rows.
        // A missing error element, or any other code, becomes an exception.
        if(rows.size() == 0)
        {
            Element error = rowSet.getChild("error");
            if(error != null && error.getChildText("code").equals("0"))
            {
                return new ArrayList();
            }
            else if (error == null){
                throw new IndepthSqlServerException("Could not find error element");
            }
            else{
                // For example, code 5370 with description D produces the message "Returned error
                // code is 5370 with desc : D".
                throw new IndepthSqlServerException("Returned error code is " + error.getChildText("code") + " with desc : " +
                        error.getChildText("description"));
            }
        }
        return rows;
    }

    /**
     * Every call goes through getRows again, so empty rowsets and rowsets carrying an error code
     * fail here the same way they fail there.
     */
    public Element getRow(int rowSetNum, int rowNum)
    {
        return (Element)getRows(rowSetNum).get(rowNum);
    }
}
