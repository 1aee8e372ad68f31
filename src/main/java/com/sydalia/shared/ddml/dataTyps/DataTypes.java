/*
 * Builds the product's data types, keyed by resource number, from a data-types-definition element,
 * or one default General type with resource 0 when the element is null. loadData checks each
 * child's attributes, and most problems only clear m_valid, so callers should check isValid.
 * Dependencies are checked after every definition is loaded, so a type may depend on one defined
 * later.
 */
package com.sydalia.shared.ddml.dataTyps;

import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class DataTypes
{
	public static final String DATA_TYPES = "data-types-definition";
	public static final String DATA_TYPE = "data-type-definition";
	public static final String DATA_TYPE_ATTR = "table-data-type";
	public static final String DELIMITER = ";";

	public static final String RESOURCE = "resource";
	public static final String KEY = "key";
	public static final String DEPENDS_ON = "depends-on";
	public static final String SAVE_PRIORITY = "save-priority";
	public static final String DEFAULT_STR = "default";
	public static final int DEFAULT_RESOURCE = 0;
	public static final int DEFAULT_SAVE_PRIORITY = 3;
	public static final int DEFAULT_HIGH_PRIORITY = 5;
	public static final String DEFAULT_KEY = "General";
	/**
	 * A later definition with the same resource replaces the earlier one in this map.
	 */
	protected HashMap<Integer, DataType> m_dataTypes;
	/**
	 * Stays 0 when several definitions are given and none is marked default.
	 */
	protected int m_defualtDataType;
	protected boolean m_valid = true;
	protected String m_product = null;
	protected Set<String> m_techArray = null;
	
	public DataTypes(Element root, String product)
	{
		m_product = product;
		m_techArray = new HashSet<String>();
		m_dataTypes = new HashMap<Integer, DataType>();
		
		if (root == null) // No data types definition: a single default data type
		{
			m_dataTypes.put(new Integer(DEFAULT_RESOURCE), new DataType(DEFAULT_RESOURCE, DEFAULT_KEY, null, DEFAULT_SAVE_PRIORITY, true));
			m_defualtDataType = 0;
		}
		else
		{
			loadData(root);
		}
	}
	
	protected void loadData(Element root)
	{
		DataType curDataType = null;
		boolean hasDefault = false;
		
		List<Element> dataTypesList = XmlUtility.getChildren(root);
		int listSize = dataTypesList.size();
		for(Object elm:dataTypesList)
		{
			if (!((Element)elm).getName().equals(DATA_TYPE))
			{
				m_valid = false;
				continue;
			}
			
			// Resource
			int resource = Integer.parseInt(getElmAttributeValue((Element)elm, RESOURCE, true));
			// A missing or non-numeric resource makes Integer.parseInt throw NumberFormatException
			// before this check; values below 1 are flagged but still stored.
			if (resource < 1)
			{
				m_valid = false;
			}

			// Key
			String key = getElmAttributeValue((Element)elm, KEY, false);
			
			// Dependencies
			Set<Integer> dependencies = getElmAttributeArrayValue((Element)elm, DEPENDS_ON, false);
			if (listSize == 1 && dependencies != null) // a single data type definition can't have dependencies
			{
				m_valid = false;
			}
			
			// Priority
			int priority;
			String priorityStr = getElmAttributeValue((Element)elm, SAVE_PRIORITY, false);
			if (priorityStr == null)
			{
				priority = DEFAULT_SAVE_PRIORITY;
			}
			else
			{
				priority = Integer.parseInt(priorityStr);
				// An explicit priority must be in 1..5; for example 7 clears m_valid but is still
				// stored, while an absent priority becomes DEFAULT_SAVE_PRIORITY, 3.
				if (priority < 1 || priority > 5)
				{
					m_valid = false;
				}
			}
			
			// Default
			boolean curDefault = getElmAttributeBooleanValue((Element)elm, DEFAULT_STR, false);
			// A second definition marked default clears m_valid, yet the later one still becomes
			// m_defualtDataType.
			if (curDefault && hasDefault)
			{
				m_valid = false;
			}
			
			// Same as curDefault || listSize == 1: a lone child becomes the default even without
			// the attribute, e.g. one child with resource 2 gives m_defualtDataType 2; listSize
			// also counts wrongly named children.
			if (curDefault || (!curDefault && listSize == 1))
			{
				hasDefault = true;
				m_defualtDataType = resource;
				curDefault = true;
			}
			
			curDataType = new DataType(resource, key, dependencies, priority, curDefault);
			m_dataTypes.put(new Integer(resource), curDataType);
		}	
		
		// validate that depends-on is valid for all data types.
		if (!isDependensListValid())
		{
			m_valid = false;
		}
	}
	
	/**
	 * Returns the raw attribute, or null when absent; absence clears m_valid only when the
	 * attribute is required.
	 */
	protected String getElmAttributeValue(Element elm, String attrName, boolean required)
	{
		String attValue = elm.getAttributeValue(attrName);
		
		if (attValue == null && required)
		{
			m_valid = false;
		}
		
		return attValue;
	}
	
	/**
	 * Missing means false; only true or false, in any letter case, is accepted, and anything else
	 * clears m_valid and returns false.
	 */
	protected boolean getElmAttributeBooleanValue(Element elm, String attrName, boolean required)
	{
		String attValue = elm.getAttributeValue(attrName);
		
		if (attValue == null)
		{
			return false;
		}
		
		if (attValue.equalsIgnoreCase("true"))
		{
			return true;
		}
		else if(attValue.equalsIgnoreCase("false"))
		{
			return false;
		}
		else
		{
			m_valid = false;
			return false;
		}
	}
	
	/**
	 * Splits on semicolons into a set, e.g. "2;3;2" gives {2, 3}; returns null rather than an
	 * empty set when the attribute is absent, and a non-integer piece throws
	 * NumberFormatException.
	 */
	protected Set<Integer> getElmAttributeArrayValue(Element elm, String attrName, boolean required)
	{
		Set<Integer> depList = new HashSet<Integer>();
		
		String attValue = getElmAttributeValue(elm, attrName, required);
		
		if (attValue == null)
		{
			return null;
		}
		
		String[] result = attValue.split(DELIMITER);
	    for (int i = 0; i < result.length; i++)
	    {
	    	Integer dep = new Integer(result[i]);
	    	depList.add(dep);
	    }
	    
		return depList;
	}
	
	public int getDefualtDataType()
	{
		return m_defualtDataType;
	}
	
	public boolean isValidDataType(int resource)
	{
		return (m_dataTypes.containsKey(new Integer(resource)));
	}
	
	/**
	 * Returns false as soon as any dependency names a resource not in the map, e.g. depends-on "4"
	 * with no resource 4 defined.
	 */
	public boolean isDependensListValid()
	{
		Set<Integer> curDep;
		
		for(Map.Entry<Integer, DataType> curDataType : m_dataTypes.entrySet())
		{
			curDep = curDataType.getValue().getDependencies();
			if(curDep != null)
			{
				for(Integer dep : curDep)
				{
					if (!isValidDataType(dep))
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}

	public boolean isValid()
	{
		return m_valid;
	}
	
	public HashMap<Integer, DataType> getDataTypes()
	{
		return m_dataTypes;
	}
	
	/**
	 * A resource not in the map is ignored without notice.
	 */
	public void addTable(Table table, int resource)
	{
		if(m_dataTypes.containsKey(resource))
		{
			m_dataTypes.get(resource).addTable(table);
		}
	}
	
	/**
	 * Needs a resource present in the map, since the lookup result is dereferenced directly.
	 */
	public Set<Table> getTables(int resource)
	{
		if (!m_dataTypes.containsKey(resource))
		{
		}
		
		return m_dataTypes.get(resource).getTables();
	}
	
	public void addTechnology(String tech)
	{
		m_techArray.add(tech);
	}
}
