/*
 * Reads a JDBC ResultSet row by row into maps keyed by column label. The constructor records the
 * column labels in order, once. Each getNext call advances the cursor, pairs each label with
 * getString at the same position, turns SQL NULL into an empty string, and returns null after the
 * last row.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.shared.retriever.RetrieverException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;

public class EnhancedResultSet
{
	private ResultSet m_resultSet;
	private LinkedList<String> m_columnsNames;
	
	public EnhancedResultSet(ResultSet i_resultSet) throws RetrieverException
	{
		m_resultSet = i_resultSet;	
		// With a null result set no column list is built, so getNext cannot be used on that
		// instance.
		if (m_resultSet == null)
		{
			return;
		}
		
		try
		{
			int columnsAmount = m_resultSet.getMetaData().getColumnCount();
			m_columnsNames = new LinkedList<String>();
			for (int i = 1; i <= columnsAmount; i++)
			{
				String columnName = m_resultSet.getMetaData().getColumnLabel(i);
				m_columnsNames.addLast(columnName);
			}
		}
		catch(Exception exception)
		{
			throw new RetrieverException("error enumarating fields", exception);
		}
	}

	public HashMap<String,String> getNext() throws RetrieverException
	{
		try
		{
			if (m_resultSet.next() == false)
			{
				return null;
			}
			
			HashMap<String,String> values = new HashMap<String,String>();
			
			int i = 1;
			String value;
			for(String name : m_columnsNames)
			{
				value = m_resultSet.getString(i);
				if (value == null)
				{
					value = "";
				}
				
				// If two columns share a label, the later column's value replaces the earlier one
				// in the map.
				values.put(name,value);
				i++;
			}
			
			return values;
		}
		catch(SQLException e)
		{
			throw new RetrieverException("failed to check if next row exists in result set", e);
		}
	}
}
