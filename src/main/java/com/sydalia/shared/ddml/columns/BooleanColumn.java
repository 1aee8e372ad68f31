/*
 * Describes a BOOLEAN column, which every DBMS receives as CHAR(1) holding T or F.
 * setDataTypeAndLength rejects any length or scale. setDefault accepts NULL for nullable columns
 * or any text BooleanUtil can convert. getDBMSSpecificDefault turns the stored default into a
 * DEFAULT clause.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class BooleanColumn extends Column
{

	// ---------------------------------------------------------------------

	// Boolean literals used in the definitions
	public static final String TRUE = "TRUE";
	public static final String FALSE = "FALSE";

	//Replacement char for true and false in data-base
	public static final String DBTRUE = "T";
	public static final String DBFALSE = "F";

	// ---------------------------------------------------------------------

	public BooleanColumn()
	{
	}

	// ---------------------------------------------------------------------

	public BooleanColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		// Checks stop at the first failure; each failure logs an error and sets valid to false.
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if (!inputDataType.equalsIgnoreCase("BOOLEAN"))
		{
			DdmlLogger
				.println("Internal Error: Wrong data type \"" + inputDataType + "\" received in Column derived class: \""
						+ this.getClass().getName() + "\".");
			valid = false;
			return;
		}

		// Set the valid input to the data type field.
		dataType = inputDataType;

		// data-length is NOT allowed for this data type.
		if (inputDataLength != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " + "data-length" + " attribute.");
			valid = false;
			return;
		}

		// data-scale is NOT allowed for this data type.
		if (inputDataScale != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " + "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	// ---------------------------------------------------------------------

	public void setDefault(String inputDefault)
	{
		if (inputDefault == null)
		{
			defaultValue = null;
			return;
		}

		// "NULL" is allowed only if the column is nullable.
		if (inputDefault.equalsIgnoreCase("NULL"))
		{
			// This reads m_nullable, so nullability must already be set when setDefault runs.
			if (m_nullable)
			{
				defaultValue = "NULL";
				return;
			}
			else
			{
				DdmlLogger.println("Error: Column " + name + " is not nullable while default is \"" + inputDefault + "\".");
				valid = false;
				return;
			}
		}

		// Data type, dependent parameters and relations validation
		//-----------------------------------------------------
		try
		{
			// The conversion only checks the text; the stored default keeps its original spelling,
			// such as true or TRUE.
			BooleanUtil.convertBooleanStringToBoolean(inputDefault);
			defaultValue = inputDefault;
		}
		catch (IllegalArgumentException e)
		{
			DdmlLogger.println("Error: default attribute value: \"" + inputDefault + "\"" + " conflicts with "
					+ "data-type" + " attribute value: \"" + dataType + "\".");
			valid = false;
			return;
		}
	}

	// ---------------------------------------------------------------------

	public String getDataType()
	{
		return "BOOLEAN";
	}

	// ---------------------------------------------------------------------

	public boolean requiresDataLength()
	{
		// No data-length is allowed, matching the check in setDataTypeAndLength.
		return false;
	}

	/**
	 * Returns an empty string when there is no default and DEFAULT NULL for NULL. A default equal
	 * to TRUE, ignoring case, gives DEFAULT 'T', and every other default gives DEFAULT 'F'. The
	 * DBMS arguments are not used.
	 */
	public String getDBMSSpecificDefault(String dbms, String version)
	{
		if (getDefault() == null)
			return "";
		else if (getDefault().equalsIgnoreCase("NULL"))
		{
			return " DEFAULT " + getDefault();
		}
		else if (defaultValue.equalsIgnoreCase(BooleanColumn.TRUE))
		{
			return " DEFAULT " + "'" + DBTRUE + "'";
		}
		else
		{
			return " DEFAULT " + "'" + DBFALSE + "'";
		}
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		return "CHAR";
	}

	/**
	 * The length is fixed at 1, enough for a single T or F.
	 */
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		return getDBMSSpecificOnlyDataType(dbms, version) + "(1)";
	}

	// ---------------------------------------------------------------------
}
