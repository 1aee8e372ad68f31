/*
 * Holds a whole request: its QueryInfo list, a numeric id and a map of request parameters keyed by
 * upper-cased element name. parseRequestParameters fills the map from a parameters element, and
 * QueryInfo.translateExplicitParameters reads it through getParameters. RequestExecuter walks the
 * queries through GetAllQueries.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class holds the full Request including all queries inside
 *
 */
public class ReqInfo implements Dumpable , InfoObject
{
    /** ArrayList holds all the "query" elements inside the request element*/
    private ArrayList m_Queries;//<QueryInfo>
    /** Holds the ID of the request*/
    private int m_ReqId;
    /** Holds the request parameters*/
    private HashMap m_Parmas; //<String,String>
    
    public StringBuffer m_performanceStr;
    
    public ReqInfo()
    {
        m_Queries = new ArrayList();
        m_Parmas = new HashMap();
    }

    /**
     * Copies the query list and id only; the copy starts with an empty parameter map and no
     * m_performanceStr.
     */
    public InfoObject createCopy()
    {
        ReqInfo Cloned = new ReqInfo();
        //clone the array list
        Utils.createCopyArrayList(m_Queries,Cloned.m_Queries);
        Cloned.m_ReqId = m_ReqId;

        return Cloned;
    }

    public void addQuery(QueryInfo Query)
    {
        m_Queries.add(Query) ;
    }

    public int Size()
    {
        return m_Queries.size();
    }

    public Iterator GetAllQueries()
    {
        return m_Queries.iterator();
    }

    int getReqId()
    {
        return m_ReqId;
    }
    void setReqId(int id)
    {
        m_ReqId = id;
    }

    public HashMap getParameters()
    {
        return m_Parmas;
    }

    public void parseRequestParameters(Element params)
    {
        if (params != null)
        {
            List lst = params.getChildren();
            Iterator iter = lst.iterator();
            while (iter.hasNext())
            {
                Element param = (Element)iter.next();
                // Upper-casing makes lookups independent of the element's case, e.g. <Region> is
                // stored under REGION.
                String name = param.getName().trim().toUpperCase();
                String val = param.getText();
                String attr = param.getAttributeValue("attr");
                addParameter(name,val,attr);
            }
        }
    }

    /**
     * An attr of "d" in either case sends the value through Utils.adjustDateValue first; a
     * repeated name replaces the earlier value.
     */
    public void addParameter(String name , String val,String attr)
    {
        if ((attr != null) && (attr.equalsIgnoreCase("d")))
            val = Utils.adjustDateValue(val);

        m_Parmas.put(name,val);
    }

    public String dump(int Indent)
    {
        String tmp = Dump.getIndentStr(Indent);
        String out = new String();

        out = out + tmp + "Request Info Data: " + "(id)" + "=" + Dump.num(m_ReqId) + "\n";

        if (m_Queries != null)
        {
            for (int i=0 ; i<m_Queries.size() ; i++)
            {
                // Each query is nested one INDENTATION step deeper than the request line.
                out = out + ((QueryInfo)m_Queries.get(i)).dump(Indent+INDENTATION);
            }
        }

        return out;
    }
}
