/*
 * Holds a parsed query group read from XML: one or more single queries, the relation operator
 * joining them and the ordering columns. parseFromXML takes either a relation element or a single
 * query element. For a relation, its query children and optional ordering children are parsed in
 * document order; for a single query, the relation stays empty. createCopy builds a separate group
 * through the Utils copy helpers, and dump renders the whole group as indented text.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class SingleQueryGroup implements Dumpable, InfoObject
{
    private ArrayList m_SingleQueryItems;
    private ArrayList m_OrderByItems;
    private String m_Relation;
    
    public SingleQueryGroup()
    {
        m_SingleQueryItems = new ArrayList();
        m_OrderByItems = new ArrayList();
        // Starts empty, so a group built from a lone query element reports an empty relation.
        m_Relation = new String("");
    }
    
    public InfoObject createCopy()
    {
        SingleQueryGroup Cloned = new SingleQueryGroup();
        Utils.createCopyArrayList(m_SingleQueryItems, Cloned.m_SingleQueryItems);
        Utils.createCopyArrayList(m_OrderByItems, Cloned.m_OrderByItems);
        Cloned.m_Relation = Utils.createCopyString(m_Relation);
        return Cloned;
    }
    
    public String getRelation()
    {
        return m_Relation;
    }
    
    public Iterator getSingleQueryItemsIterator()
    {
        return m_SingleQueryItems.iterator();
    }
    
    public Iterator getOrderByItemsIterator()
    {
        return m_OrderByItems.iterator();
    }
    
    /**
     * Returns the internal list itself, so callers that add or remove items change this group.
     */
    public ArrayList getOrderByItemsList()
    {
    	return m_OrderByItems;
    }
    
    public String getName()
    {
        // The group takes its name from its first single query; an empty group is named with an
        // empty string.
        if(m_SingleQueryItems.size() > 0)
        {
            return ((SingleQueryInfo)m_SingleQueryItems.get(0)).getName();
        }
        return "";
    }
    
    
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~XML Related Functions~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public void parseFromXML(Element XMLSingleQueries) throws FocalPointException // May Throw FocalPointException
    {
        ISLogger.writeLogStart();
        // <relation>
        if(XMLSingleQueries.getName().equalsIgnoreCase("relation"))
        {
            // A relation element without an op attribute is rejected with error 25123 before any
            // query is parsed.
            m_Relation = XMLSingleQueries.getAttributeValue("op");
            if(m_Relation == null)
            {
            	ISLogger.writeLogString(Level.SEVERE,ISLogger.getLogString(25123L));
                throw new FocalPointException(25123,ISLogger.getLogString(25123L));
            }
            
            Iterator currItr = XMLSingleQueries.getChildren("query").iterator();

            // Ordering is read only when the relation has at least one query child; a relation
            // with none leaves both lists empty.
            if(currItr.hasNext())
            {
				parseSingleFormXML((Element) currItr.next());
				while (currItr.hasNext())
	            {
	                parseSingleFormXML((Element)currItr.next());
	            }	
            
            Element currElement = XMLSingleQueries.getChild("ordering");
            int i=0;
	            if (currElement != null )
	            {
	            	// Every child of ordering is parsed as an order-by column, whatever its tag
	            	// name, and appended in document order.
	            	currItr=currElement.getChildren().iterator();
      	            while (currItr.hasNext())
      	            {	
      	            	OrderByColumnInfo Ordercol=new OrderByColumnInfo();
      	            	Ordercol.parseFromXML((Element) currItr.next());
      	            	addColToOrderBy(Ordercol);
      	            	i++;
      	            }
	            }  

         }
            
        }
        else
        {
            // Any element whose name is not relation, in any letter case, is parsed directly as
            // one single query.
            parseSingleFormXML(XMLSingleQueries);
        }
        ISLogger.writeLogEnd();
    }
    
    public void addColToOrderBy(OrderByColumnInfo col){
    	    	
    	m_OrderByItems.add(col);
    }
    
    private void parseSingleFormXML(Element XMLSingle) throws FocalPointException // May Throw FocalPointException
    {
        SingleQueryInfo currQuery = new SingleQueryInfo();
        currQuery.parseFromXML(XMLSingle);
        // The query is added only after it parses; a parse failure throws and leaves the list
        // unchanged.
        m_SingleQueryItems.add(currQuery);
    }
//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~Dumper~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    
    public String dump(int Indent)
    {
        String tmp = Dump.getIndentStr(Indent);
        
        String out = new String();
        out = tmp + "Single Query Group: "
            + "(relation)=" + Dump.str(m_Relation)
            + "\n";
        
        if(m_SingleQueryItems != null && m_SingleQueryItems.size() > 0)
        {
            for(int i = 0; i < m_SingleQueryItems.size(); i++)
            {
                // Single queries are indented INDENTATION beyond the header, while order-by items
                // use a fixed offset of 6 and each is followed by a newline.
                out += ((SingleQueryInfo) m_SingleQueryItems.get(i)).dump(Indent + INDENTATION);
            }
        }
        
        out += tmp + "   Order By Items:\n";
        if(m_OrderByItems != null && m_OrderByItems.size() > 0)
        {
            for(int i = 0; i < m_OrderByItems.size(); i++)
            {
                out += ((OrderByColumnInfo) m_OrderByItems.get(i)).dump(Indent + 6) + "\n";
            }
        }
        
        return out;
    }
}
