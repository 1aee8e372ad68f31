/*
 * Maps column names to zero-based indexes so a Record can find a column by name, keeping insertion
 * order through a LinkedHashMap. setColumnNames replaces the whole mapping from an array.
 * addColumn appends one name. removeColumn deletes one name and renumbers the rest so the indexes
 * stay dense.
 */
package com.sydalia.oracle.shared.tuner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 
 * RecordMetaData maps the column names of a {@link RecordSet} to their indexes.
 */
public class RecordMetaData implements Serializable
{

	static final long serialVersionUID = 7578995L;
	LinkedHashMap columnsMap = new LinkedHashMap();

	public RecordMetaData(String[] columnsNames)
	{
		setColumnNames(columnsNames);
	}

	public ArrayList getColumnNames()
	{
		return new ArrayList(columnsMap.keySet());
	}

	public void setColumnNames(String[] columnsNames)
	{
		columnsMap.clear();
		for (int colIdx = 0; colIdx < columnsNames.length; colIdx++)
		{
			columnsMap.put(columnsNames[colIdx], new Integer(colIdx));
		}
	}

	public int getColumnIndex(String colName)
	{
		// An unknown name throws a RuntimeException rather than returning a sentinel index.
		Integer idx = (Integer)columnsMap.get(colName);
		if (idx == null)
			throw new RuntimeException("Column '" + colName + "' does not exists");

		return idx.intValue();
	}

	public void addColumn(String colName)
	{
		if (!columnsMap.containsKey(colName))
		{
			// The new column takes the current count as its index; with a and b present, c gets 2.
			columnsMap.put(colName, new Integer(columnsMap.size()));
		}
	}

	public void removeColumn(String colName)
	{
		// Renumbering happens only when a name was actually removed, so unknown names change
		// nothing.
		if (columnsMap.remove(colName) != null)
			reHashColumns();
	}

	private void reHashColumns()
	{
		// Key order survives removal, so removing b from a,b,c moves c from index 2 to 1.
		ArrayList list = getColumnNames();
		columnsMap.clear();
		for (int colIdx = 0; colIdx < list.size(); colIdx++)
		{
			columnsMap.put(list.get(colIdx), new Integer(colIdx));
		}
	}
}
