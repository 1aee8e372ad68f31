package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * The FloatColumn class represents a column that holds float values. The
 * FloatColumn is a subclass of the Column class
 * 
 */
public class FloatColumn extends Column
{

	/**
	 * creates a FloatColumn object
	 * 
	 * @param inputColumn
	 *            the column definition XML object
	 * @param inputMotherTable
	 *            the table that contains the column
	 */
	public FloatColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	/**
	 * creates an empty FloatColumn object
	 * 
	 */
	public FloatColumn()
	{
		super();
	}

	/**
	 * Sets the data type and length for the column.
	 * 
	 * @param inputDataType
	 *            the data type as stated in the xml file
	 * @param inputDataLength
	 *            specifies the precision of the float data type
	 * @param inputDataScale
	 *            must not be given for the float data type
	 */
	@Override
	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		// Sanity checks
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}

		if (!inputDataType.equalsIgnoreCase("FLOAT"))
		{
			DdmlLogger.println("Internal Error: Wrong data type " + '"' + inputDataType + '"'
					+ " received in Column derived class: " + '"' + this.getClass().getName() + '"'
					+ ".");
			valid = false;
			return;
		}

		dataType = inputDataType;

		// FLOAT, unlike DECIMAL, reports a missing length with its own message.
		if (inputDataLength == null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should include the "
					+ "data-length" + " attribute.");
				valid = false;
			return;
		}

		try
		{
			dataLength = Integer.parseInt(inputDataLength);
		} catch (NumberFormatException e)
		{
			DdmlLogger.println("Error: Encountered non numeric or non integer data-length value: "
					+inputDataLength + " for " + name + ".");
			valid = false;
			return;
		}

		// Check that no "data-scale" attribute is given.
		if (inputDataScale != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the "
					+ "data-scale" + " attribute.");
			valid = false;

		}
	}

	@Override
	public void setDefault(String inputDefault)
	{
		if (inputDefault == null)
		{
			defaultValue = null;
			return;
		}

		// If the default value is "null"
		if (inputDefault.equalsIgnoreCase("NULL"))
		{

			if (m_nullable)
			{
				defaultValue = "NULL";
			} else
			{
				DdmlLogger.println("Error: Column " + name + " is not nullable while default is " + '"' + inputDefault + '"' +
						".");
				valid = false;
			}
			return;
		}

		// If the default value is a numeric string
		try
		{
			// This is parsed as Float only for validation. A value beyond float range parses to
			// Infinity and is still accepted.
			Float.valueOf(inputDefault);
			defaultValue = inputDefault;
		} catch (NumberFormatException e)
		{
			// If the default value is not a numeric string because it does not
			// suit the defined type
			DdmlLogger.println("Error: default attribute value: " + '\"' + inputDefault + '\"' +
					" conflicts with " + "data-type" + " attribute value: " + '\"' + dataType +
					'\"' + ".");
			valid = false;

		}
	}


	/**
	 * Gets the data type as String
	 * 
	 * @return the type of the column
	 */
	@Override
	public String getDataType()
	{
		return "FLOAT";
	}
	
	/**
	 * a subClass Column method
	 * @return if requires Data Length attribute
	 */
	@Override
	public boolean requiresDataLength()
	{
		return true;
	}
	
	@Override
	public String getDBMSSpecificDefault(String dbms, String version)
	{
		if (defaultValue == null)
			return "";
		return " DEFAULT " + getDefault();
	}
	
	@Override
	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		if (dbms.equalsIgnoreCase("oracle"))
			return "NUMBER";
		else if (dbms.equalsIgnoreCase("udb"))
			return "DOUBLE";
		else if (dbms.equalsIgnoreCase("mssql"))
			return "FLOAT";
		
		// An unknown DBMS gives an empty type name here, while getDBMSSpecificDataType returns
		// null for it.
		return "";
	}
	
	@Override
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		if (dbms.equalsIgnoreCase("oracle"))
			return getDBMSSpecificOnlyDataType(dbms, version);
		else if (dbms.equalsIgnoreCase("udb"))
		{
			// On UDB the precision picks the type: 24 or less gives REAL, and a larger value, such
			// as 53, gives DOUBLE. No length suffix is emitted.
			if (getDataLength() <= 24)
				return "REAL";
			else
				return "DOUBLE";
		}
		else if (dbms.equalsIgnoreCase("mssql"))
		{
			// MSSQL keeps the precision. For example, 53 gives "FLOAT(53)".
			return getDBMSSpecificOnlyDataType(dbms, version) +
					"(" + this.getDataLength() + ")";
		}
		return null;
	}
}
