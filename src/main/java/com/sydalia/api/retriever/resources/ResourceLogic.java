package com.sydalia.api.retriever.resources;

import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.RetrieverConfigurationsCache;
import com.sydalia.api.retriever.query.ConditionGroupInfo;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.InfoObject;
import com.sydalia.api.retriever.query.QueryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * this class represents the resource-logic section of XML templates
 */
public class ResourceLogic implements Dumpable, InfoObject
{
    /**
     * HashMap where the keys are columns in the query template and the contents are HashMaps whose keys
     * are the names of sub-queries and whose contents are List of ResourceLogicItem.  each item describes
     * in which clause (where / having / on) and how to populate the clause of the column.  the List is in
     * case a column is used in more than one clause within a query.
     */
    private HashMap <String, HashMap <String,List <ResourceLogicItem>>> m_rules;

    /**
     * keys for the from and to dates in time_frame_info section within the resource logic.
     */
    private String m_fromDateLogicalName;
    /**
     * Both names start as the product's timeframe field, so when the template gives neither one,
     * from and to share the same key.
     */
    private String m_toDateLogicalName;

    /**
     * c'tor initializes the member objects
     * @param product is the product id
     */
    public ResourceLogic(String product)
    {
        RetrieverConfig config = RetrieverConfigurationsCache.getRetrieverConfig(product);

        // create the main hash map
        m_rules = new HashMap<String, HashMap <String,List <ResourceLogicItem>>> ();

        //default date logical names
        m_fromDateLogicalName = config.getTimeframeField();
        m_toDateLogicalName = config.getTimeframeField();
    }

    /**
     * Callers get this very instance back, so anything that changes it through a copy also changes
     * the cached template it came from.
     */
    public InfoObject createCopy()
    {
        //no copy is made, the same instance is returned
        return this;
    }

    /**
     * parses column rules from xml and puts them in the m_rules member hash map
     * @param rulesInfo is the resource-logic element from the template
     * @param product is the product id
     */
    public void parseFromXML(Element rulesInfo, String product)
    {
        Element timeFrame;
        String tmp;
        // rc is never set to false here, so the target loop always runs over every target of each
        // element.
        boolean rc = true;
        RetrieverConfig config = RetrieverConfigurationsCache.getRetrieverConfig(product);
        timeFrame = rulesInfo.getChild("time_frame_info");

        //get from and to date logical names/keys
        if(timeFrame!=null)
        {
        	tmp = timeFrame.getChildText("from_name");
        	// An empty or absent name keeps the earlier value, which is the configured timeframe
        	// field unless a previous parse set it.
        	if(tmp!=null && tmp.length()>0)
        		m_fromDateLogicalName=tmp;
        	
        	tmp = timeFrame.getChildText("to_name");
        	if(tmp!=null && tmp.length()>0)
        		m_toDateLogicalName=tmp;
        }
        
        //loop over the columns in the XML
        for(Iterator <?> iter = rulesInfo.getChildren("element").iterator(); iter.hasNext();)
        {
            Element e = (Element)iter.next();
            //loop over targets for each column in the XML
            for(Iterator <?> iter2 = e.getChildren("target").iterator(); rc && iter2.hasNext();)
            {
                Element target = (Element)iter2.next();
                boolean isFullName = false;

                // the use-full-name attribute is honoured only if the configuration does not ignore it
                if (!config.isIgnoreUseFullNamesInResourceLogic()) {
                	// Boolean.valueOf gives true only for "true" in any case; a missing attribute
                	// or any other text gives false.
                	String isFullNameStr = target.getAttributeValue (ResourcesTags.FULL_NAME_INDICATION);
                	isFullName = Boolean.valueOf(isFullNameStr).booleanValue();
                }

                //add to map. e.g. logicalName=Host Name, query=DisplayHostName
                addRuleToLogic(e.getAttributeValue("key"), // Host Name
                		target.getAttributeValue(ResourcesTags.QUERY), // DisplayHostName
                		target.getAttributeValue(ResourcesTags.SOURCE),// e.g. hostname
                		target.getAttributeValue(ResourcesTags.CLAUSE), // e.g. where
                		target.getAttributeValue(ResourcesTags.JOIN_LEFT_SOURCE), // e.g. INSTANCE_NAME for join clause
                		target.getAttributeValue(ResourcesTags.JOIN_RIGHT_SOURCE),// e.g. SITEID for join clause
                		isFullName);
            }

        }
    }

    /**
     * add colName and according sub-query and details on where to put the value 
     * @param colName - the name of the column
     * @param subQuery - the name of the sub query - if prepared query has many - e.g. select, where, group by, having...
     * @param source - source column from DB
     * @param clause - where to put the value
     * @param joinLeftSource is for join clause.  this is the name of the column in the parent (left) table
     * on which the join is done
     * @param joinRightSource is for join clause.  this is the name of the column in the child (right) table
     * which is used for the join
     * @param fullName is true if the source refers to the full product formal name.
     */
    private void addRuleToLogic(String colName, String subQuery, String source, String clause, 
    		String joinLeftSource, String joinRightSource, boolean fullName)
    {
        ResourceLogicItem item = new ResourceLogicItem();
        // setClause calls equalsIgnoreCase on the clause, so a target without a clause attribute
        // throws a NullPointerException here.
        item.setClause(clause, joinLeftSource, joinRightSource);
        item.setSource(source);
        item.setUseFullName(fullName);

        // Rules stack up: parsing the same element and sub-query twice appends to the list rather
        // than replacing it.
        HashMap <String, List <ResourceLogicItem>> innerHash = m_rules.get(colName);

        if(innerHash == null)
        {
            // no HashMap has been created for this column - create one.  the key is the sub query
            innerHash = new HashMap <String, List <ResourceLogicItem>> (4);
            List <ResourceLogicItem> listItems = new ArrayList<ResourceLogicItem> ();
            listItems.add(item);;
            innerHash.put(subQuery, listItems);
            //put in main HashMap
            m_rules.put(colName, innerHash);
        }
        else
        {
            List <ResourceLogicItem> listItem = innerHash.get(subQuery);
            if(listItem == null)
            {
            	listItem = new ArrayList<ResourceLogicItem> ();
            }
            listItem.add(item);;
            innerHash.put(subQuery, listItem);
        }
    }

    /**
     * return a list of the resource logic for a column in a query. used to build templates into SQL
     * @param subQuery is the name of the sub query.
     * @param query is the query being modified
     * @param colName is the name of the column for which the resource logic is checked
     * @return list of ResourceLogicItem
     */
    public List<?> getResourceLogicForCol(QueryInfo query, String colName,String subQuery)
    {
        // Lookup order is column name, then the entity value the query maps the column to, then
        // the "default" key.
        Object innerHash = m_rules.get(colName);

        if(innerHash == null) //no logic for the specific column
        {
        	String entityColValue = query.getEntityValue(colName);
        	if(entityColValue != null)
        		innerHash = m_rules.get(entityColValue);

        	if(innerHash ==null)
        	{
        		//no logic for the default key either
        		if("default".equals(colName))
        			return null;
        		//check default key in map
        		return getResourceLogicForCol(query, "default", subQuery);
        	}
        }
        // A column with rules but none for this sub-query returns null; it does not fall back to
        // "default".
        return (List<?> ) ((HashMap<?,?> ) innerHash).get(subQuery);
    }
    
    /**
     * return a list of the resource logic for a column in a query. used to build templates into SQL
     * @param subQuery is the name of the sub query.
     * @param query is the query being modified
     * @param complexCond for which the rules are checked 
     * @return list of ResourceLogicItem
     */
    public List<?> getResourceLogicForComplexCond(QueryInfo query, ConditionGroupInfo complexCond,String subQuery)
    {
        Object innerHash = null;

        //loop over conditions in complex
        for(Iterator <?> iter = complexCond.getConditionsIterator(true);innerHash == null &&
            iter.hasNext();)
        {
            ConditionInfo currentCond = (ConditionInfo)iter.next();
            String colName =  currentCond.getLeftOperand().getLogName();
        	innerHash = m_rules.get(colName);

            if(innerHash == null) //no logic for the specific column
            {
                String entityColValue = query.getEntityValue(colName);
                if(entityColValue != null)
                	innerHash = m_rules.get(entityColValue);
                //move to next cond if no rules
            }
        }
        
        // Falls back to "default" only when no condition matched at all.
        if(innerHash ==null)
        	//check default key in map
        	return getResourceLogicForCol(query, "default", subQuery);
            
        return (List<?> ) ((HashMap<?,?> ) innerHash).get(subQuery);
    }
    
    /**
     * @return the key for from date in resource logic definition 
     */
    public String getFromDateLogicalName() {
		return m_fromDateLogicalName;
	}

    /**
     * @return the key for to date in resource logic definition 
     */
	public String getToDateLogicalName() {
		return m_toDateLogicalName;
	}

	public String dump(int indent)
    {
        // Dumping gives no output for this class.
        return "";
    }

}
