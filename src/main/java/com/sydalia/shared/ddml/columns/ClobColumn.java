/*
 * Describes a CLOB column and is the base of BlobColumn. It adds not-logged and data-length-units
 * to the accepted attributes, requires an integer data-length and maps the type to each supported
 * DBMS. setNotLogged and setDataLengthUnits fill the fields that getDBMSSpecificNotLoggedAttr and
 * the udb type name read. Unlike CHAR, a default is not checked against the length.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import java.util.List;

import org.jdom.Element;

public class ClobColumn extends Column
{

	// ---------------------------------------------------------------------

	public ClobColumn()
	{
	}

	// ---------------------------------------------------------------------

	public ClobColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	protected List<String> getValidAttributesNames()
	{
		// The list from the superclass is extended in place with the two CLOB-only attribute
		// names.
		List<String> validAttributeName = super.getValidAttributesNames();
		validAttributeName.add("not-logged");
		validAttributeName.add("data-length-units");
		return validAttributeName;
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
		if (!inputDataType.equalsIgnoreCase("CLOB"))
		{
			DdmlLogger
					.println("Internal Error: Wrong data type \"" + inputDataType
							+ "\" received in Column derived class: \""
							+ this.getClass().getName() + "\".");
			valid = false;
			return;
		}

		// Set the valid input to the data type field.
		dataType = inputDataType;

		// data-length is mandatory.
		if (inputDataLength == null)
		{
			DdmlLogger.println("Error: Data type " + dataType
					+ " should include the " + "data-length" + " attribute.");
			valid = false;
			return;
		}
		// Knowing that data-length exists, we need to parse it here:
		try
		{
			dataLength = Integer.parseInt(inputDataLength);
		}
		catch (NumberFormatException e)
		{
			DdmlLogger
					.println("Error: Encountered non numeric or non integer data-length value: "
							+ inputDataLength + " for " + name + ".");
			valid = false;
			return;
		}

		// data-scale is NOT allowed for this data type.
		if (inputDataScale != null)
		{
			DdmlLogger.println("Error: Data type " + dataType
					+ " should not have the " + "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	// ---------------------------------------------------------------------

	public void setDefault(String inputDefault)
	{
		// NULL needs a nullable column; any other text is stored as given, with no length check.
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
				DdmlLogger.println("Error: Column " + name + " is not nullable while default is \""
						+ inputDefault + "\".");
				valid = false;
				return;
			}
		}

		defaultValue = inputDefault;
	}

	// ---------------------------------------------------------------------

	public String getDataType()
	{
		return "CLOB";
	}

	// ---------------------------------------------------------------------

	public boolean requiresDataLength()
	{
		return true;
	}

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

	/**
	 * Returns CLOB for oracle, and for udb CLOB with length and units, such as CLOB(5M) for
	 * data-length 5 and units M. mssql gets TEXT, and any other DBMS gets an empty string.
	 */
	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			return "CLOB";
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			return "CLOB(" + getDataLength() + getDataLengthUnits() + ")";
		}
		else if (dbms.equalsIgnoreCase("mssql"))
		{
			return "TEXT";
		}
		return "";
	}

	/**
	 * Each supported DBMS gets the same text as getDBMSSpecificOnlyDataType, which subclasses may
	 * override; any other DBMS gets null here rather than an empty string.
	 */
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			return getDBMSSpecificOnlyDataType(dbms, version);
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			return getDBMSSpecificOnlyDataType(dbms, version);
		}
		else if (dbms.equalsIgnoreCase("mssql"))
		{
			return getDBMSSpecificOnlyDataType(dbms, version);
		}
		return null;
	}

	// ---------------------------------------------------------------------

	protected void setNotLogged(String inputNotLogged)
	{
		// A missing attribute leaves m_notLogged as it was; a value that cannot be converted is
		// logged, marks the column invalid and also leaves it unchanged.
		if (inputNotLogged != null)
		{
			try
			{
				m_notLogged = BooleanUtil.convertBooleanStringToBoolean(inputNotLogged);
			}
			catch (IllegalArgumentException e)
			{
				DdmlLogger.println("Error: Encounter invalid not-logged value: " + inputNotLogged
						+ ". Expected: TRUE or FALSE.");
				valid = false;
			}
		}
	}

	/**
	 * Sets the flag directly, skipping the parsing and validation done by the String form.
	 */
	protected void setNotLogged(boolean notLogged)
	{
		m_notLogged = notLogged;
	}

	protected void setDataLengthUnits(String inputDataLengthUnits)
	{
		// A null argument keeps the earlier units.
		if (inputDataLengthUnits != null)
			m_dataLengthUnits = inputDataLengthUnits;
	}

	protected String getDBMSSpecificNotLoggedAttr(String dbms, String version)
	{
		// Only udb gets a NOT LOGGED clause, and only when m_notLogged is true.
		if (m_notLogged && dbms.equalsIgnoreCase("udb"))
		{
			return " NOT LOGGED";
		}
		return "";
	}

	protected String getDataLengthUnits()
	{
		return m_dataLengthUnits;
	}

	// ---------------------------------------------------------------------
}
