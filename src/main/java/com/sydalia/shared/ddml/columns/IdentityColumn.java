package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * IdentityColumn class for Identity data type columns
 * 
 */
public class IdentityColumn extends Column
{

	/**
	 * creates an IdentityColumn object
	 * 
	 * @param inputColumn
	 *            the column definition XML object
	 * @param inputMotherTable
	 *            the table that contains the column
	 */
	public IdentityColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	/**
	 * creates an empty IdentityColumn object
	 * 
	 */
	public IdentityColumn()
	{
		super();
	}

	/**
	 * gets the SQL attributes of the column
	 * 
	 * @param dbms Data Base Management System
	 * @param version Data Base Management System version
	 * 
	 * @return the SQL attributes of the column
	 */
	@Override
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		return getDBMSSpecificOnlyDataType(dbms, version);
	}

	/**
	 * A simple method of the base class Column
	 * @return the type of the column
	 */
	@Override
	public String getDataType()
	{
		return "IDENTITY";
	}

	/**
	 * Gets the SQL attributes of the column
	 * 
	 * @param dbms Data Base Management System
	 * @param version Data Base Management System version
	 * 
	 * @return the SQL attributes of the column
	 */
	@Override
	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		// Oracle gets an empty type name; every other DBMS gets a BIGINT identity column.
		if (dbms.equalsIgnoreCase("oracle"))
			return "";
		
		return "BIGINT IDENTITY";
	}
	
	@Override
	public String getDBMSSpecificDefault(String dbms, String version)
	{
		// An identity column never emits a DEFAULT clause, whatever default was parsed.
		return "";
	}

	/**
	 * a subClass Column method
	 * @return if requires Data Length attribute
	 */
	@Override
	public boolean requiresDataLength()
	{
		// An identity column has no length attribute, and none is appended to its type.
		return false;
	}
	
	

}
