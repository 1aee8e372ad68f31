/*
 * Describes a fixed-length CHAR column. setDataTypeAndLength stores the parsed data-length, and
 * setDefault then checks the default against it. The DBMS methods emit CHAR(n) and a quoted
 * DEFAULT clause the same way for every DBMS.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class CharColumn extends Column
{

	// ---------------------------------------------------------------------

	public CharColumn()
	{
	}

	// ---------------------------------------------------------------------

	public CharColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		// Checks stop at the first failure, each logging an error and setting valid to false.
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if (!inputDataType.equalsIgnoreCase("CHAR"))
		{
			DdmlLogger
					.println("Internal Error: Wrong data type \"" + inputDataType
							+ "\" received in Column derived class: \"" + this.getClass().getName()
							+ "\".");
			valid = false;
			return;
		}

		// Set the valid input to the data type field.
		dataType = inputDataType;

		// A missing data-length fails here as a non numeric value.
		try
		{
			dataLength = Integer.parseInt(inputDataLength);
		}
		catch (NumberFormatException e)
		{
			DdmlLogger.println(
					"Error: Encountered non numeric or non integer data-length value: "
							+ inputDataLength + " for: " + name + ".");
			valid = false;
			return;
		}

		// data-scale is NOT allowed for this data type.
		if (inputDataScale != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the "
					+ "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	// ---------------------------------------------------------------------

	public void setDefault(String inputDefault)
	{
		// Reads m_nullable and dataLength, so it must run after setDataTypeAndLength and after
		// nullability is set; with data-length 3, ABC is accepted and ABCD is rejected.
		if (inputDefault == null)
		{
			defaultValue = null;
			return;
		}

		// "NULL" is allowed only if the column is nullable.
		if (inputDefault.equalsIgnoreCase("NULL"))
		{
			if (m_nullable)
			{
				defaultValue = "NULL";
				return;
			}
			else
			{
				DdmlLogger.println("Error: Column " + name
								+ " is not nullable while default is \""
								+ inputDefault + "\".");
				valid = false;
				return;
			}
		}

		// The default value must not exceed the data length.
		if (inputDefault.length() > dataLength)
		{

			DdmlLogger.println("Error: default attribute value: \"" + inputDefault + "\""
					+ " is longer than specified " + "data-length" + " attribute value: "
					+ dataLength + ".");
			valid = false;
			return;
		}
		// The text is kept as given; quotes are added only when the DEFAULT clause is built.
		defaultValue = inputDefault;
	}

	// ---------------------------------------------------------------------

	public String getDataType()
	{
		return "CHAR";
	}

	// ---------------------------------------------------------------------

	public boolean requiresDataLength()
	{
		// Matches setDataTypeAndLength, which rejects a missing length.
		return true;
	}

	/**
	 * Returns an empty string when there is no default, DEFAULT NULL for NULL, and otherwise the
	 * value in single quotes, such as DEFAULT 'ABC'.
	 */
	public String getDBMSSpecificDefault(String dbms, String version)
	{
		if (getDefault() == null)
			return "";
		else if (getDefault().equalsIgnoreCase("NULL"))
		{
			return " DEFAULT " + getDefault();
		}
		else
			return " DEFAULT " + "'" + getDefault() + "'";
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		return "CHAR";
	}

	/**
	 * With data-length 10 this gives CHAR(10).
	 */
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		return getDBMSSpecificOnlyDataType(dbms, version) + "(" + getDataLength() + ")";
	}

	// ---------------------------------------------------------------------
}
