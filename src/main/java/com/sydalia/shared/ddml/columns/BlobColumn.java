/*
 * Describes a BLOB column. It reuses the CLOB handling of ClobColumn, including not-logged,
 * data-length-units and defaults, and overrides only the type check and the DBMS type name.
 * Because ClobColumn.getDBMSSpecificDataType calls getDBMSSpecificOnlyDataType, the inherited full
 * type also comes out in its BLOB form.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class BlobColumn extends ClobColumn
{

	// ---------------------------------------------------------------------

	public BlobColumn()
	{
	}

	// ---------------------------------------------------------------------

	public BlobColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	// ---------------------------------------------------------------------

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		// Checks stop at the first failure, so one bad column reports one error; each failure logs
		// it and sets valid to false.
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if (!inputDataType.equalsIgnoreCase("BLOB"))
		{
			DdmlLogger
				.println("Internal Error: Wrong data type \"" + inputDataType + "\" received in Column derived class: \""
						+ this.getClass().getName() + "\".");
			valid = false;
			return;
		}

		// Set the valid input to the data type field.
		dataType = inputDataType;

		// data-length is mandatory.
		if (inputDataLength == null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should include the " + "data-length" + " attribute.");
			valid = false;
			return;
		}
		// Knowing that data-length exists, we need to parse it here:
		try
		{
			// A value such as 10 is accepted, while 10.5 or 1K fails to parse.
			dataLength = Integer.parseInt(inputDataLength);
		}
		catch (NumberFormatException e)
		{
			DdmlLogger.println("Error: Encountered non numeric or non integer data-length value: " + inputDataLength
					+ " for " + name + ".");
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

	public String getDataType()
	{
		return "BLOB";
	}

	// ---------------------------------------------------------------------

	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		// For udb the length and units are joined without a space, so data-length 2 with units M
		// gives BLOB(2M); an unrecognised DBMS gets an empty string.
		if (dbms.equalsIgnoreCase("oracle"))
		{
			return "BLOB";
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			return "BLOB(" + getDataLength() + getDataLengthUnits() + ")";
		}
		else if (dbms.equalsIgnoreCase("mssql"))
		{
			return "IMAGE";
		}
		return "";
	}

	// ---------------------------------------------------------------------
}
