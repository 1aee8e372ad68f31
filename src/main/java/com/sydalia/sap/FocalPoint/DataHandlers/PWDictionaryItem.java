/*
 * Holds one dictionary entry: the physical name and type of a logical column, plus optional
 * dimension-table join details and two switches, one for filtering and one for parameter
 * replacement.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import java.util.HashMap;

public class PWDictionaryItem
{
	private String m_physicalName;
	private boolean m_dimNeeded;
	private String m_dimTable;
	private String m_dimJoinLeft;
	private String m_dimJoinRight;
	/**
	 * The first character of the entry's type text; PWTranslationUtils quotes constants when it is
	 * 'S' and treats them as dates when it is 'D'.
	 */
	private char m_type;
	/**
	 * Both switches start false and can only be turned on, through the enable methods.
	 */
	private boolean m_executeFilter = false;
	private boolean m_replaceParams = false;

	public PWDictionaryItem()
	{
		m_physicalName = new String();
		m_dimTable = new String();
		m_dimJoinLeft = new String();
		m_dimJoinRight = new String();
	}

	public void setPhysicalName(String physicalName)
	{
		m_physicalName = physicalName;
	}

	public void setDimNeeded(boolean dimNeeded)
	{
		m_dimNeeded = dimNeeded;
	}

	public void setDimTable(String dimTable)
	{
		m_dimTable = dimTable;
	}

	public void setDimJoinLeft(String dimJoin)
	{
		m_dimJoinLeft = dimJoin;
	}

	public void setDimJoinRight(String dimJoin)
	{
		m_dimJoinRight = dimJoin;
	}

	public void setType(char type)
	{
		m_type = type;
	}

	public void enableExecuteFilter()
	{
		m_executeFilter = true;
	}

	public void enableReplaceParams()
	{
		m_replaceParams = true;
	}

	/**
	 * With parameter replacement on, the stored name is passed to Utils.translateLogicalNames with
	 * the given params; otherwise the stored name is returned as is and params is ignored.
	 */
	public String getPhysicalName(HashMap params)
	{
		String val;
		if (m_replaceParams)
		{
			val = Utils.translateLogicalNames(m_physicalName, params);
		}
		else
			val = m_physicalName;
		return val;
	}

	public boolean getDimNeeded()
	{
		return m_dimNeeded;
	}

	public String getDimTable()
	{
		return m_dimTable;
	}

	public String getDimJoinLeft()
	{
		return m_dimJoinLeft;
	}

	public String getDimJoinRight()
	{
		return m_dimJoinRight;
	}

	public char getType()
	{
		return m_type;
	}

	public boolean getExecuteFilter()
	{
		return m_executeFilter;
	}

	public boolean getreplaceParams()
	{
		return m_replaceParams;
	}
}
