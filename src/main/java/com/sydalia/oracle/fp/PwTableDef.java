package com.sydalia.oracle.fp;

import java.util.ArrayList;

/**
 * Definition of one PW table loaded from prepare files: the columns whose values the focal point
 * generates (each with the tag of its value, e.g. "instance-id" or "timestamp"), the columns with
 * a fixed value, and whether the instance's old rows are deleted before a load. The generated
 * column names and tags are parallel lists: index i of one names the same column as index i of
 * the other.
 */
final class PwTableDef
{
	private final String tableName;
	private final boolean deleteInstance;
	private final ArrayList generatedColumnsList = new ArrayList();
	private final ArrayList generatedColumnsTags = new ArrayList();
	private final ArrayList constantColumnsList = new ArrayList();
	private final ArrayList constantColumnsValues = new ArrayList();

	PwTableDef(String tableName, boolean deleteInstance)
	{
		this.tableName = tableName;
		this.deleteInstance = deleteInstance;
	}

	void addGeneratedColumn(String columnName, String tag)
	{
		generatedColumnsList.add(columnName);
		generatedColumnsTags.add(tag);
	}

	void addConstantColumn(String columnName, String value)
	{
		constantColumnsList.add(columnName);
		constantColumnsValues.add(value);
	}

	public String getTableName()
	{
		return tableName;
	}

	public boolean getDeleteInstance()
	{
		return deleteInstance;
	}

	public ArrayList getGeneratedColumnsList()
	{
		return generatedColumnsList;
	}

	public ArrayList getGeneratedColumnsTags()
	{
		return generatedColumnsTags;
	}

	public ArrayList getConstantColumnsList()
	{
		return constantColumnsList;
	}

	public ArrayList getConstantColumnsValues()
	{
		return constantColumnsValues;
	}

	@Override
	public String toString()
	{
		return "{ tableName=" + tableName + ", deleteInstance=" + deleteInstance +
			", generatedColumns=" + generatedColumnsList + ", generatedColumnsTags=" + generatedColumnsTags +
			", constantColumns=" + constantColumnsList + ", constantColumnsValues=" + constantColumnsValues + " }";
	}
}
