/*
 * A dictionary lookup key that orders by table name first and then by logical name, so that it can
 * serve as the key of PWDictionary's TreeMap.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

public class PWDictionaryKey implements Comparable
{
	private String m_logicalName;
	private String m_tableName;

	public PWDictionaryKey()
	{
		m_logicalName = new String();
		m_tableName = new String();
	}

	public void setLogicalName(String logicalName)
	{
		m_logicalName = logicalName;
	}

	public void setTableName(String tableName)
	{
		m_tableName = tableName;
	}

	public String getLogicalName()
	{
		return m_logicalName;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	/**
	 * The argument is cast without a type check, so comparing with a different type throws
	 * ClassCastException.
	 */
	public boolean equals(Object comparisonObject)
	{
		PWDictionaryKey comparisonIdentifierKey = (PWDictionaryKey) comparisonObject;

		boolean rc = m_tableName.equals(comparisonIdentifierKey.m_tableName)
				&& m_logicalName.equals(comparisonIdentifierKey.m_logicalName);

		return rc;
	}

	/**
	 * Example: ("B","T1") sorts before ("A","T2") because the table names differ; for equal tables
	 * the logical names decide. Both fields must be non-null.
	 */
	public int compareTo(Object comparisonObject)
	{
		PWDictionaryKey comparisonIdentifierKey = (PWDictionaryKey) comparisonObject;

		int rc = m_tableName.compareTo(comparisonIdentifierKey.m_tableName);
		if (rc == 0)
		{
			rc = m_logicalName.compareTo(comparisonIdentifierKey.m_logicalName);
		}

		return rc;
	}
}
