package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class contains all the information related to a basic query, without
 * relating to unions or sub request. That is, information on such query is the
 * query information without the unions and sub request data.
 * 
 * 
 */
public class SingleQueryInfo implements Dumpable, InfoObject
{
	private String m_type;
	/**
	 * Keyed by logical name for non-constant columns and by alias for constants, so a column can
	 * be found by the name a condition or order-by refers to.
	 */
	private HashMap<String, ColumnInfo> m_selectItemsHash;
	/**
	 * Keeps the select columns in insertion order; the hash above loses order and drops a column
	 * whose key repeats, so this list is the only complete record.
	 */
	private List<ColumnInfo> m_selectItemsList;
	private HashMap<String, FromInfo> m_fromItems;
	private List<InfoObject> m_onClauseItems;
	private List<InfoObject> m_whereItems;
	/**
	 * Keyed by logical name, so two grouping columns with the same logical name keep only the
	 * later one.
	 */
	private HashMap<String, ColumnInfo> m_groupByItems;
	private List<InfoObject> m_havingItems;
	private List<OrderByColumnInfo> m_orderByItems;
	private String m_queryName;
	private boolean m_datestampAdded = false;
	
	private List<BindVariable> m_bindVariablesList; // holds all the bind variables used in the final sql statement.
	/**
	 * A null value doubles as the "not built" flag read by isBuilt, so setting an empty string
	 * still counts as built.
	 */
	private String m_finalSql; // this is the final sql; null until it has been built.
	
	public SingleQueryInfo()
	{
		m_selectItemsHash = new HashMap<String, ColumnInfo>();
		m_selectItemsList = new ArrayList<ColumnInfo>();
		m_fromItems = new HashMap<String, FromInfo>();
		m_whereItems = new ArrayList<InfoObject>();
		m_onClauseItems = new ArrayList<InfoObject>(5);
		m_groupByItems = new HashMap<String, ColumnInfo>();
		m_havingItems = new ArrayList<InfoObject>();
		m_orderByItems = new ArrayList<OrderByColumnInfo>();
		m_type = "";
		
		m_bindVariablesList  = new ArrayList<BindVariable>();
		m_finalSql = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.api.retriever.query.InfoObject#createCopy()
	 */
	@Override
	public InfoObject createCopy()
	{
		// The select hash is not copied directly; it is rebuilt from the copied select list
		// further down so that its entries point at the new column objects.
		SingleQueryInfo cloned = new SingleQueryInfo();
		cloned.m_type = m_type;
		cloned.m_finalSql = m_finalSql;
		
		Utils.createCopyArrayList(m_selectItemsList, cloned.m_selectItemsList);
		Utils.createCopyArrayList(m_whereItems, cloned.m_whereItems);
		Utils.createCopyArrayList(m_onClauseItems, cloned.m_onClauseItems);
		Utils.createCopyArrayList(m_havingItems, cloned.m_havingItems);
		Utils.createCopyArrayList(m_orderByItems, cloned.m_orderByItems);
		
		cloned.m_queryName = m_queryName;

		FromInfo fromInfo;
		for (Iterator<FromInfo> ite = m_fromItems.values().iterator(); ite.hasNext();)
		{
			fromInfo = ite.next();
			cloned.addItemToFrom((FromInfo) fromInfo.createCopy());
		}

		ColumnInfo columnInfo;
		for (Iterator<ColumnInfo> ite = m_groupByItems.values().iterator(); ite.hasNext();)
		{
			columnInfo = ite.next();
			ColumnInfo col = (ColumnInfo) columnInfo.createCopy();
			// The copy is keyed by its own logical name rather than the original key, which
			// matters after replaceLogicalName has renamed the column.
			cloned.m_groupByItems.put(col.getLogName(), col);
		}

		// This loop must run after the select list copy above, because it reads the cloned list
		// rather than this object's list.
		for (Iterator<ColumnInfo> ite = cloned.m_selectItemsList.iterator(); ite.hasNext();)
		{
			columnInfo = ite.next();
			cloned.addColToSelectHash(columnInfo);
		}
		
		Utils.createCopyArrayList(m_bindVariablesList, cloned.m_bindVariablesList);
		return cloned;
	}

	/**
	 * This method returns the type of Query.
	 * 
	 * @return Query type.
	 */
	public String getType()
	{
		return m_type;
	}

	/**
	 * This method is an factory to create an iterator over the query sets. Those
	 * sets include from, where etc.
	 * 
	 * @param iteratorType
	 *          The type of the iterator needed
	 * @return the wanted iterator
	 */
	public Iterator<?> singleQueryIteratorFactory(String iteratorType)
	{
		// Matching is case-insensitive but not trimmed: the clause keywords must be passed with
		// these exact surrounding spaces, and "SELECT " has no leading space. Any other string
		// yields null, not an empty iterator.
		if (iteratorType.equalsIgnoreCase(" FROM "))
			return getFromItemsIterator();
		else if (iteratorType.equalsIgnoreCase(" WHERE "))
			return getWhereItemsIterator();
		else if (iteratorType.equalsIgnoreCase("SELECT "))
			return getSelectedItemsIterator();
		else if (iteratorType.equalsIgnoreCase(" HAVING "))
			return getHavingItemsIterator();
		else if (iteratorType.equalsIgnoreCase(" GROUP BY "))
			return getGroupByItemsIterator();
		else if (iteratorType.equalsIgnoreCase(" ORDER BY "))
			return getOrderByItemsIterator();
		else
		{
			return null;
		}
	}

	/**
	 * This method returns an iterator to iterate on the select list.
	 * 
	 * @return Iterator on the select list.
	 */
	private Iterator<?> getSelectedItemsIterator()
	{
		return m_selectItemsList.iterator();
	}

	/**
	 * This method returns an iterator to iterate on the from list.
	 * 
	 * @return Iterator on the from list.
	 */
	private Iterator<?> getFromItemsIterator()
	{
		return m_fromItems.values().iterator();
	}

	/**
	 * This method returns an iterator to iterate on the where list.
	 * 
	 * @return Iterator on the where list.
	 */
	private Iterator<?> getWhereItemsIterator()
	{
		return m_whereItems.iterator();
	}

	/**
	 * This method returns an iterator to iterate on the group-by list.
	 * 
	 * @return Iterator on the group-by list.
	 */
	private Iterator<?> getGroupByItemsIterator()
	{
		return m_groupByItems.values().iterator();
	}

	/**
	 * This method returns an iterator to iterate on the having list.
	 * 
	 * @return Iterator on the having list.
	 */
	private Iterator<?> getHavingItemsIterator()
	{
		return m_havingItems.iterator();
	}

	/**
	 * This method returns an iterator to iterate on the order-by list.
	 * 
	 * @return Iterator on the order-by list.
	 */
	private Iterator<?> getOrderByItemsIterator()
	{
		return m_orderByItems.iterator();
	}

	/**
	 * This method mark the parameter with the given name as a part of the query.
	 * 
	 * @param LogicalName
	 *          The logical name of the parameter to mark in the query.
	 * @throws FocalPointException 
	 */
	public void markColForSelection(String LogicalName) throws FocalPointException
	{
		// A name can appear in both the select hash and the group-by map, so both lookups run and
		// each match is marked independently.
		ColumnInfo col = getSelectColumnByName(LogicalName);
		if (col != null)
			col.setIsUsed(true);

		col = m_groupByItems.get(LogicalName);
		if (col != null)
			col.setIsUsed(true);
	}

	/**
	 * This method changes the name of the col with the given old name to have the
	 * given new name.
	 * 
	 * @param logicalName
	 *          Old name
	 * @param newLogicalName
	 *          New name
	 */
	public void replaceLogicalName(String logicalName, String newLogicalName)
	{
		// Removes the old key and puts the new one; renaming to a name already in the map replaces
		// that entry. Constant columns keep their logical name and only take the new alias,
		// because constants are keyed by alias.
		ColumnInfo col = m_selectItemsHash.remove(logicalName);
		if (col != null)
		{
			col.setAlias(newLogicalName);
			if (!col.isConstant())
				col.setLogName(newLogicalName);
			m_selectItemsHash.put(newLogicalName, col);
		}
		col = m_groupByItems.remove(logicalName);
		if (col != null)
		{
			col.setLogName(newLogicalName);
			col.setAlias(newLogicalName);
			m_groupByItems.put(newLogicalName, col);
		}
		
		OrderByColumnInfo orderCol;
		Iterator<OrderByColumnInfo> orderByIterator = m_orderByItems.iterator();
		while (orderByIterator.hasNext())
		{
			orderCol = orderByIterator.next();
			// Order-by and condition names are compared ignoring case, while the map lookups above
			// are exact, so "Col" renames a where condition on "col" but not its select entry.
			if (orderCol.getLogName().equalsIgnoreCase(logicalName))
			{
				orderCol.setLogName(newLogicalName);
				orderCol.setAlias(newLogicalName);
			}
		}

		replaceConditionsLogicalName(m_whereItems, logicalName, newLogicalName);
		replaceConditionsLogicalName(m_havingItems, logicalName, newLogicalName);
	}

	/**
	 * This method replace the name of the cols in the conditions in the given
	 * list of conditions.
	 * 
	 * @param condList
	 *          This is the list of Conditions, it may contain ConditionInfo and
	 *          ConditionGroupInfo objects.
	 * @param LogicalName
	 *          The name of the col to be replaced
	 * @param newLogicalName
	 *          The new name of the col to be replaced.
	 */
	public void replaceConditionsLogicalName(List<?> condList, String LogicalName, String newLogicalName)
	{
		Iterator<?> currItr = condList.iterator();
		Object condObj;
		while (currItr.hasNext())
		{
			condObj = currItr.next();
			if (condObj instanceof ConditionInfo)
			{
				ConditionInfo condInfo = (ConditionInfo) condObj;
				replaceConditionLogicalName(condInfo, LogicalName, newLogicalName);
			} else
			{
				// Anything that is not a ConditionInfo is assumed to be a ConditionGroupInfo; any
				// other InfoObject in the list throws ClassCastException.
				ConditionGroupInfo condGroup = (ConditionGroupInfo) condObj;
				Iterator<?> condIter = condGroup.getConditionsIterator(true);
				while (condIter.hasNext())
				{
					replaceConditionLogicalName((ConditionInfo) condIter.next(), LogicalName, newLogicalName);
				}
			}
		}
	}

	/**
	 * Renames operands of one condition in place. The right operand is only checked when the left
	 * is simple, so a condition with a non-simple left operand is left unchanged.
	 */
	public void replaceConditionLogicalName(ConditionInfo condInfo, String LogicalName, String newLogicalName)
	{
		/*
		 * We are on a simple operation. if the left operand should be replaced,
		 * then replace it, if the right operand should be replaced, and it is
		 * simple, then replace it. If it is expression, don't replace.
		 */
		if (condInfo.getLeftOperand().isSimple())
		{
			if (condInfo.getLeftOperand().getLogName().equalsIgnoreCase(LogicalName))
			{
				condInfo.getLeftOperand().setLogName(newLogicalName);
				condInfo.getLeftOperand().setAlias(newLogicalName);
			}
			if (condInfo.getRightOperand().isSimple())
			{
				if (condInfo.getRightOperand().getLogName().equalsIgnoreCase(LogicalName))
				{
					condInfo.getRightOperand().setLogName(newLogicalName);
					condInfo.getRightOperand().setAlias(newLogicalName);
				}
			}
		}
	}

	/**
	 * This method returns the name of the Single Query
	 * 
	 * @return The query name.
	 */
	public String getName()
	{
		return m_queryName;
	}

	/**
	 * This method adds a condition to the where list
	 * 
	 * @param condition
	 *          the new condition to be added
	 */
	public void addCondToWhere(ConditionInfo condition)
	{
		// A copy is stored, so later changes to the caller's condition do not reach this query.
		m_whereItems.add(condition.createCopy());
	}

	/**
	 * This method adds a condition to the onClause list
	 * 
	 * @param condition
	 *          the new condition to be added
	 */
	public void addCondToOnClause(ConditionInfo condition)
	{
		m_onClauseItems.add(condition.createCopy());
	}

	/**
	 * This method adds a condition group to the where list
	 * 
	 * @param conditionGroup
	 *          the new condition group to be added
	 */
	public void addCondToWhere(ConditionGroupInfo conditionGroup)
	{
		m_whereItems.add(conditionGroup.createCopy());
	}

	/**
	 * This method adds a condition to the having list
	 * 
	 * @param conditionInfo
	 *          the new condition to be added
	 */
	public void addCondToHaving(ConditionInfo conditionInfo)
	{
		m_havingItems.add(conditionInfo.createCopy());
	}

	/**
	 * This method adds a condition group to the having list
	 * 
	 * @param conditionGroup
	 *          the new condition group to be added
	 */
	public void addCondToHaving(ConditionGroupInfo conditionGroup)
	{
		m_havingItems.add(conditionGroup.createCopy());
	}

	/**
	 * This method adds a from to the from list
	 * 
	 * @param from
	 *          The object containing the from information
	 */
	public void addItemToFrom(FromInfo from)
	{
		// Keyed by the source's query name; adding a second source with the same name replaces the
		// first.
		m_fromItems.put(from.getQueryName(), from);
	}

	/**
	 * This method adds a object for order by.
	 * 
	 * @param col
	 *          the new ordering information.
	 */
	public void addColToOrderBy(OrderByColumnInfo col)
	{
		// Unlike the condition adders, the caller's object is stored itself, not a copy.
		m_orderByItems.add(col);
	}

	/**
	 * This method gets the column in the select list with the given name.
	 * 
	 * @param name
	 *          The column name.
	 * @return The column, or null if not found.
	 */
	public ColumnInfo getSelectColumnByName(String name)
	{
		return m_selectItemsHash.get(name);
	}

	/**
	 * This method adds the col object to the select item list and hash.
	 * 
	 * @param col
	 *          the col object to be added
	 */
	public void addColToSelect(ColumnInfo col)
	{
		m_selectItemsList.add(col);
		addColToSelectHash(col);
	}

	/**
	 * This method adds the col to the map on the select list. If the column is a
	 * constant, it will be added by the used alias. Otherwise, it will be added
	 * using the used logical name
	 * 
	 * @param col
	 *          The col to be added.
	 */
	public void addColToSelectHash(ColumnInfo col)
	{
		// Constants are keyed by alias, so a constant with a null alias goes in under a null key,
		// and two constants sharing an alias keep only the later one.
		if (!col.isConstant())
			m_selectItemsHash.put(col.getLogName(), col);
		else
			m_selectItemsHash.put(col.getAlias(), col);
	}

	/**
	 * This method takes an XML element, parse it and insert all the needed
	 * information in the XML element to the query info object.
	 * 
	 * @param queryXML
	 *          The XML to parse the information from
	 * @throws FocalPointException 
	 */
	public void parseFromXML(Element queryXML) throws FocalPointException
	{
		// The "key" attribute names the query; if it is missing, parsing stops before any clause
		// is read.
		m_queryName = queryXML.getAttributeValue("key");
		if (m_queryName == null)
		{
			String errorCode = "9020019";
			Logger.severe(errorCode);
			throw new FocalPointException(9020019, Logger.getLogMSG(errorCode, null));
		}

		// Both "select" and "source" are required and each has its own error code. Select columns
		// are added to the list before the source check runs, so a failed parse leaves partial
		// state in this object.
		Element currElement = queryXML.getChild("select");
		if (currElement != null)
		{
			String str = currElement.getAttributeValue("type");
			if (str != null && str.length() > 0)
				m_type = str;

			/*
			 * Get all the selected items.
			 */
			Iterator<?> currIterator = currElement.getChildren().iterator();
			while (currIterator.hasNext())
			{
				ColumnInfo col = new ColumnInfo();
				col.parseFromXML((Element) currIterator.next());
				addColToSelect(col);
			}

			// Get the from elements
			currElement = queryXML.getChild("source");
			if (currElement != null)
			{
				Iterator<?> currIterator1 = currElement.getChildren().iterator();
				while (currIterator1.hasNext())
				{
					FromInfo from = new FromInfo();
					Element currentElement = (Element) currIterator1.next();
					from.parseFromXML(currentElement);
					addItemToFrom(from);

				}

				/*
				 * Get the where elements. The joins (FilterOperations should be
				 * parsed into the where list. 1. Joins
				 * 2. Filter
				 * 3. Where
				 */
				parseConditionFromXML(queryXML.getChild("joins"), m_whereItems);
				parseConditionFromXML(queryXML.getChild("filter"), m_whereItems);

				/*
				 * Add the group-by items.
				 */
				currElement = queryXML.getChild("grouping");
				if (currElement != null)
				{
					Iterator<?> currIterator2 = currElement.getChildren().iterator();
					while (currIterator2.hasNext())
					{
						ColumnInfo col = new ColumnInfo();
						col.parseFromXML((Element) currIterator2.next());
						// Grouping columns are stored as parsed, not copied, and keyed by logical
						// name.
						m_groupByItems.put(col.getLogName(), col);
					}
				}

				/*
				 * Get the where elements
				 */
				parseConditionFromXML(queryXML.getChild("where"), m_whereItems);

				/*
				 * Get the having element
				 */
				parseConditionFromXML(queryXML.getChild("having"), m_havingItems);

				/*
				 * Get the Order By elements
				 */
				currElement = queryXML.getChild("ordering");
				if (currElement != null)
				{
					List<?> currChildren = currElement.getChildren();
					Iterator<?> currIterator2 = currChildren.iterator();
					while (currIterator2.hasNext())
					{
						OrderByColumnInfo ordercol = new OrderByColumnInfo();
						ordercol.parseFromXML((Element) currIterator2.next());
						addColToOrderBy(ordercol);
					}
				}
			} else
			{
				String errorCode = "9020018";
				Logger.severe(errorCode);
				throw new FocalPointException(9020018, Logger.getLogMSG(errorCode, null));
			}
		} else
		{
			String errorCode = "9020017";
			Logger.severe(errorCode);
			throw new FocalPointException(9020017, Logger.getLogMSG(errorCode, null));
		}
	}

	/**
	 * This method extracts the conditions in the element currElement. 1. If the
	 * sub child of the element are condition, then they are parsed and added to
	 * the coditionsList. 2. If the sub child of the element are condition groups,
	 * then they are parsed and added to the conditionsList.
	 * 
	 * @param currElement
	 * @param conditionsList
	 * @throws FocalPointException 
	 */
	public void parseConditionFromXML(Element currElement, List<InfoObject> conditionsList) throws FocalPointException
	{
		// A missing element adds nothing. All "predicate" children are added before any
		// "predicates" groups, whatever order they have in the XML.
		if (currElement != null)
		{
			Iterator<?> currItr;
			Element currentElement;

			currItr = currElement.getChildren("predicate").iterator();
			while (currItr.hasNext())
			{
				ConditionInfo cond = new ConditionInfo();
				currentElement = (Element) currItr.next();
				cond.parseFromXML(currentElement);
				conditionsList.add(cond);
			}

			currItr = currElement.getChildren("predicates").iterator();
			while (currItr.hasNext())
			{
				ConditionGroupInfo cond = new ConditionGroupInfo();
				currentElement = (Element) currItr.next();
				// Groups are parsed with false and 0; their meaning is defined in
				// ConditionGroupInfo.
				cond.parseFromXML(currentElement, false, 0);
				conditionsList.add(cond);
			}
		}
	}

	/**
	 * This method returns Hash of all the selected items
	 * 
	 * @return Hash containing all the selected items
	 */
	public HashMap<String, ?> getSelectedItems()
	{
		// The select hash is returned without copying, so changes made by callers change this
		// query.
		return m_selectItemsHash;
	}

	/**
	 * This method returns a list of all the selected items.
	 * 
	 * @return a list of all the selected items.
	 */
	public List<?> getSelectedItemsArray()
	{
		return m_selectItemsList;
	}

	/**
	 * This method returns a list with the conditions for the OrderBy clause.
	 * 
	 * @return a list with the conditions for the OrderBy clause.
	 */
	public List<?> getOrderByItems()
	{
		return m_orderByItems;
	}

	/**
	 * This method returns a list with the conditions for the where clause.
	 * 
	 * @return a list with the conditions for the where clause.
	 */
	public List<?> getWhereItems()
	{
		return m_whereItems;
	}

	/**
	 * This method returns a list with the conditions for the onClause clause - should be the join conditions.
	 * 
	 * @return a list with the conditions for the onClause clause.
	 */
	public List<InfoObject> getOnClauseItems()
	{
		return m_onClauseItems;
	}

	/**
	 * This method returns a map with the list of all the FromInfo.
	 * 
	 * @return a map with the list of all the FromInfo
	 */
	public Map<String, ?> getFromItems()
	{
		return m_fromItems;
	}

	/**
	 * This method returns the FromInfo associated with the given key.
	 * 
	 * @param key The id for the searched FromInfo.
	 * @return The FromInfo or null if not found.
	 */
	public FromInfo getFromItem(String key)
	{
		return m_fromItems.get(key);
	}

	public void setDatestampAdded()
	{
		m_datestampAdded = true;
	}

	public boolean getDatestampAdded()
	{
		return m_datestampAdded;
	}

	/**
	 * This method returns a string containing the dump of the single query object
	 * 
	 * @param indent
	 *          the required indentaion level
	 * @return the dumped string
	 * @see com.sydalia.api.retriever.FocalPoint.Dumpable#dump(int)
	 */
	@Override
	public String dump(int indent)
	{
		String tmp = Dump.getIndentStr(indent);
		StringBuffer outSbf = new StringBuffer();

		outSbf.append(tmp).append("Single Query Data: (name)=").append(Dump.str(m_queryName));
		outSbf.append(" (type)= ").append(Dump.str(m_type)).append("\n");

		// print select items
		outSbf.append(tmp).append("   Select Items:\n");
		// Select items are printed from the hash, so their order is not the select order and
		// columns sharing a key print once.
		if (m_selectItemsHash != null && m_selectItemsHash.size() > 0)
		{
			// iterate over the hash map.
			Iterator<?> Iter = m_selectItemsHash.values().iterator();
			ColumnInfo Col;
			while (Iter.hasNext())
			{
				Col = (ColumnInfo) Iter.next();
				outSbf.append(Col.dump(indent + 6)).append("\n");
			}
		}

		// print from items
		outSbf.append(tmp).append("   From Items:\n");
		if (m_fromItems != null && m_fromItems.size() > 0)
		{
			// iterate over the hash map.
			Iterator<?> iter = singleQueryIteratorFactory(" FROM ");
			FromInfo currFrom;
			while (iter.hasNext())
			{
				currFrom = (FromInfo) iter.next();
				outSbf.append(currFrom.dump(indent + 6)).append("\n");
			}
		}

		// print where items
		outSbf.append(tmp).append("   Where Items:\n");
		if (m_whereItems != null && m_whereItems.size() > 0)
		{
			Object cond;
			for (int i = 0; i < m_whereItems.size(); i++)
			{
				cond = m_whereItems.get(i);
				if (cond instanceof ConditionInfo)
					outSbf.append(((ConditionInfo) cond).dump(indent + 6)).append("\n");
				else
					outSbf.append(((ConditionGroupInfo) cond).dump(indent + 6)).append("\n");
			}
		}

		// print group by items
		outSbf.append(tmp).append("   Group By Items:\n");
		if (m_groupByItems != null && m_groupByItems.size() > 0)
		{
			// iterate over the hash map.
			Iterator<?> Iter = m_groupByItems.values().iterator();
			ColumnInfo Col;
			while (Iter.hasNext())
			{
				Col = (ColumnInfo) Iter.next();
				outSbf.append(Col.dump(indent + 6)).append("\n");

			}
		}

		// print having items
		outSbf.append(tmp).append("   Having Items:\n");
		if (m_havingItems != null && m_havingItems.size() > 0)
		{
			Object cond;
			for (int i = 0; i < m_havingItems.size(); i++)
			{
				cond = m_havingItems.get(i);
				if (cond instanceof ConditionInfo)
					outSbf.append(((ConditionInfo) cond).dump(indent + 6)).append("\n");
				else
					outSbf.append(((ConditionGroupInfo) cond).dump(indent + 6)).append("\n");
			}
		}

		// print order by items
		outSbf.append(tmp).append("   Order By Items:\n");
		if (m_orderByItems != null && m_orderByItems.size() > 0)
		{
			for (int i = 0; i < m_orderByItems.size(); i++)
			{
				outSbf.append(m_orderByItems.get(i).dump(indent + 6)).append("\n");
			}
		}

		return outSbf.toString();
	}
	
	/**
   * 
   * @return The list of bind variables of this single query.
   */
  public List<BindVariable> getBindVariablesList()
  {
    return m_bindVariablesList ;
  }
  
  /**
   * 
   * @param bindVariablesList The list of bind variables to add to the bind variables.
   */
  public void addBindVariables(List<BindVariable> bindVariablesList)
  {
    // Appends rather than replaces; the caller's list is read once and not kept.
    m_bindVariablesList.addAll(bindVariablesList);
  }
  
  /**
   * Adds a bind variable to the bind variables list
   * 
   * @param bindVariable
   */
  public void addBindVariable(BindVariable bindVariable)
  {
    m_bindVariablesList.add(bindVariable);
  }
  
  /**
   * 
   * @return The number of bind variables encountered so far in this single query.
   */
  public int getBindVarablesNumber()
  {
    return m_bindVariablesList.size();
  }
  
	/**
	 * @return the true if finalSql was built for the query 
	 */
	public boolean isBuilt()
	{
		return m_finalSql != null;
	}
	
	/**
	 * @return the finalSql
	 */
	public String getFinalSql()
	{
		return m_finalSql;
	}
	
	/**
	 * @param finalSql the finalSql to set
	 */
	public void setFinalSql(String finalSql)
	{
		this.m_finalSql = finalSql;
	}

	/**
	 * 
	 * @return Copy of the bind variables list
	 */
	public List<BindVariable> copyBindVariablesList()
	{
		List<BindVariable> bindVariablesListCopy = new ArrayList<BindVariable>();
		
		// A shallow copy: the list is new, but it holds the same BindVariable objects.
		bindVariablesListCopy.addAll (m_bindVariablesList);
		
		return bindVariablesListCopy;
	}
}
