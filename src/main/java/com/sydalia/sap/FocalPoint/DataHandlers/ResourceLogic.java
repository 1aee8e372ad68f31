package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

////////////////////////////////////////////////////////
/// Holds the logic required for a specific resource name.
/// The logic is looked up by column name, then by query name:
/// column1: {query1 -> item, query2 -> item}
/// column2: { ... }
/// default: {...}
///		
///	The logic of the resource name is kept here.
///	if a column name is not in the hash, the default entry is used.
///	(the column name is "aliased", it holds the name it interacts as with the central component)
/////////////////////////////////////////////////////////
public class ResourceLogic implements Dumpable, InfoObject
{
	// the innermost hash is a key-value pair of the name and the resource.
	private HashMap m_Rules; // keys are the logical names of columns, the values are HashMaps of queries hash by the query names
	/**
	 * Both names default to the same configured time frame field, and the XML may override each
	 * one separately.
	 */
	private String m_FromDateLogicalName;
	private String m_ToDateLogicalName;
	/////////////////////////////////////////////////////////////////////////
	public ResourceLogic()
	{
		m_Rules = new HashMap();
		m_FromDateLogicalName = FocalPointConfig.getConfig().getTimeframeField();
		m_ToDateLogicalName = FocalPointConfig.getConfig().getTimeframeField();
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// Returns the object itself; no actual copy is made.
	/////////////////////////////////////////////////////////////////////////
	public InfoObject createCopy()
	{
		// Instances are shared, so changes to one "copy" change all of them.
		return this;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// Insert from XML with the following structure:
	/// <element key='col name' > // column logical name
	/// 	<target query='qName' source='src' clause='where|having'></target>
	/// 	<target query='qName' source='src' clause='where|having'></target>
	/// </element>
	/////////////////////////////////////////////////////////////////////////
	public void parseFromXML(org.jdom.Element ResourceRulesXML)
	{
		boolean isValid = true;
		// built the from and two date field names from the resource rule
		Element currElement = ResourceRulesXML.getChild("time_frame_info");
		if(currElement != null)
		{
			String valStr = currElement.getChildText("from_name");
			if(valStr != null && valStr.length() > 0)
				m_FromDateLogicalName = new String(valStr);
			
			valStr = currElement.getChildText("to_name");
			if(valStr != null && valStr.length() > 0)
				m_ToDateLogicalName = new String(valStr);
		}

		// built the resource hash
		Iterator ElementsItr = ResourceRulesXML.getChildren("element").iterator();
		while(ElementsItr.hasNext())
		{
			currElement = (Element)ElementsItr.next();
			Iterator TargetsItr = currElement.getChildren("target").iterator();
			// Read all column and update m_Rules.
			// Note that names taken from the XML are actually the Column alias! (It is the query specific name for a column).
			while(isValid && TargetsItr.hasNext())
			{
				// These values are unused; isValid is never cleared, so every target is read.
				StringBuffer currKey = new StringBuffer();
				Element currTarget = (Element)TargetsItr.next();
				// A repeated column and query pair overwrites the earlier rule, so the last one
				// wins.
				addRuleToLogic(currElement.getAttributeValue("key"), currTarget.getAttributeValue("query"),
								currTarget.getAttributeValue("source"), currTarget.getAttributeValue("clause"));
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////
	/// adds a rule to the rule hashmap.
	/////////////////////////////////////////////////////////////////////////
	private void addRuleToLogic(String col, String query, String source, String clause)
	{
		ResourceLogicItem item = new ResourceLogicItem();
		item.setClause(clause);
		item.setSource(source);
		
		HashMap innerHash = (HashMap)m_Rules.get(col);
		if(innerHash == null)
		{
			innerHash = new HashMap(4);
			innerHash.put(query,item);
			m_Rules.put(col,innerHash); // the col entry dont exists, create it and add the rule for the query
		}
		else // the col entry already exists. add only the new value.
		{
			innerHash.put(query,item);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// This function searches the resource logic info and gets the logic for the given column.
	/// First it searches by the logical name and if it does not find it it search by the entity column.
	/// If the entity column is not found, it get the default for the column name provided as a function parameter.
	/////////////////////////////////////////////////////////////////////////
	public ResourceLogicItem getResourceLogicForCol(QueryInfo query,String ColumnName, String QueryName)
	{
		// check in the col hash
		HashMap innerHash = (HashMap)m_Rules.get(ColumnName);
		// The order is exact column name, then entity mapping, then the "default" entry.
		if(innerHash == null)
		{
			// Check if the column is an entity column name, 
			// If it is, check the hash of the entity name
			String entityColumnValue = query.getEntityValue(ColumnName);
			if(entityColumnValue != null)
			{
				innerHash = (HashMap)m_Rules.get(entityColumnValue);
			}
			
			// If everything failed. Get the defauls
			if(innerHash == null)
			{
				// there is no default entry either
				if("default".equals(ColumnName))
					return null;
				return getResourceLogicForCol(query,"default",QueryName);
			}
			else
				return (ResourceLogicItem)innerHash.get(QueryName);
		}
		else
		{
			return (ResourceLogicItem)innerHash.get(QueryName);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	/// a complex condition - gets the logic for a specific query target for the query name.
	/// must look if one of the leafes is in the logic. If not, return the default.
	/////////////////////////////////////////////////////////////////////////
	public ResourceLogicItem getResourceLogicForComplexCond(QueryInfo query,ConditionGroupInfo condGroup, String QueryName)
	{
		HashMap innerHash = null;
		Iterator iter = condGroup.getConditionsIterator(true);
		// The first leaf with a column or entity entry decides the rule for the whole group, even
		// if that entry has no rule for this query.
		while((innerHash == null) && (iter.hasNext())) // collapse only if we have no entry. use only one entry to call the resource.
		{
			ConditionInfo cond = (ConditionInfo)iter.next();
			String columnName = cond.getLeftOperand().getLogName(); 
			innerHash = (HashMap)m_Rules.get(columnName);
			if(innerHash == null)
			{
				// Check if the column is an entity column name, 
				// If it is, check the hash of the entity name
				String entityColumnValue = query.getEntityValue(columnName);
				if(entityColumnValue != null)
				{
					innerHash = (HashMap)m_Rules.get(entityColumnValue);
				}
			}
		}		

		if(innerHash != null)
			return (ResourceLogicItem)innerHash.get(QueryName);
		else // the col hash with the spesific cul name is not present. Go to default.
			return getResourceLogicForCol(query,"default",QueryName);
	}

	/////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	public String getFromDateLogicalName() { return m_FromDateLogicalName; }
	public String getToDateLogicalName() { return m_ToDateLogicalName; }
	
	/////////////////////////////////////////////////////////////////////////
	/// This method "dumps" the current info to a string (currently empty).
	/////////////////////////////////////////////////////////////////////////
	public String dump(int Indent)
	{
		String IndentStr = Dump.getIndentStr(Indent);
		StringBuffer out = new StringBuffer();
		
		// Always returns the empty string.
		return out.toString();
	}
}
