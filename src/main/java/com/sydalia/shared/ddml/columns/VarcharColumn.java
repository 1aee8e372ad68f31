package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Column definition for VARCHAR; the length is required and a default must fit within it.
 */
public class VarcharColumn extends Column 
{
	public VarcharColumn(Element inputColumn, Table inputMotherTable) 
	{
		super(inputColumn, inputMotherTable);
	}

	public VarcharColumn() 
	{		
	}

	// Setting table dataType, dataSize and dataScale variables
	//---------------------------------------------------------
	@Override
	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		// A missing data-type marks the column invalid and leaves dataType, dataLength and default
		// unset.
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}

		// This class only accepts VARCHAR in any letter case; any other type here means the wrong
		// Column subclass was chosen.
		if (! inputDataType.equalsIgnoreCase("VARCHAR"))
		{
			DdmlLogger.println("Internal Error: Wrong data type \"" +
								inputDataType + "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}

		this.dataType = inputDataType;

		// Checking Data-Length
		//----------------------
		// Verifying the data-length is an integer.
		// This can be "max", in which case the length is set to 4000.
		try
		{
			// "MAX" in any case maps to a length of 4000. A null length throws
			// NullPointerException here, which this catch does not handle.
			if (inputDataLength.equalsIgnoreCase("MAX"))
					this.dataLength = 4000;
			else
					this.dataLength = Integer.parseInt(inputDataLength);
		}
		catch (NumberFormatException numberEx)
		{
			// Values such as "12.5" or "abc" land here, and the scale check below is skipped.
			DdmlLogger.println("Error: Encountered non numeric or non integer data-length value: " +
								inputDataLength + " for " + name + ".");
			valid = false;
			return;
		}

		// Receiving data-scale attribute for VARCHAR - invalid
		//------------------------------------------------------
		if (inputDataScale != null)
		{
			// This check runs only after the length parsed; any scale, even an empty string,
			// invalidates a VARCHAR.
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " +
								"data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	// Setting Default Value
	//-----------------------------------------------------------------
	@Override
	public void setDefault(String inputDefault)
	{
		// No Default
		//-----------
		if (inputDefault == null)
		{
			this.defaultValue = null;
			return;
		}

		// NULL default
		//-------------
		if (inputDefault.equalsIgnoreCase("NULL"))
		{
			// A NULL default is kept as the literal "NULL" only when the column is nullable.
			if (this.m_nullable)
			{
				this.defaultValue = "NULL";
				return;
			}
			else
			{
				DdmlLogger.println("Error: Column " + this.name + " is not nullable while default is \"" +
										inputDefault + "\".");
				valid = false;
				return;
			}
		}

		// Entered Default value
		//----------------------
		//Verifying Default value fits within "data-length"
		if (inputDefault.length() > this.dataLength.intValue())
		{
			DdmlLogger.println("Error: default attribute value: " + "\"" + inputDefault +
										"\"" + " is longer than specified " + "data-length" +
										" attribute value: " + this.dataLength + ".");
			valid = false;
			return;
		}

		this.defaultValue = inputDefault;
	}

	// Get Data Type Name
	//-------------------
	@Override
	public String getDataType()
	{
		return "VARCHAR";
	}

	// Returns whether this column type requires a data length attribute to be included for its definition.
	//-----------------------------------------------------------------------------------------------------
	@Override
	public boolean requiresDataLength()
	{
		return true;
	}

	/* This method is resopnsable to get the right default value for the valide 
	dbms type. */ 
	@Override
	public String  getDBMSSpecificDefault(String dbms,  String version)
	{
		if (getDefault() == null)
		{
			return "";
		}

		// A stored "NULL" is emitted bare so it stays the SQL null keyword, not the string 'NULL'.
		if (getDefault().equalsIgnoreCase("NULL"))
		{
			return " DEFAULT " + getDefault();
		}
		else
		{
			// The value is wrapped in single quotes as stored; quotes inside it are not escaped.
			return " DEFAULT " + "'" +  getDefault() + "'";
		}
	}
	
	//	get the DBMS SQL specific namee of the data type (VARCHAR2 in ORACLE and VARCHAR otherwise) 
	@Override
	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		// Every dbms name other than "oracle" in any case gets plain VARCHAR.
		if (dbms.equalsIgnoreCase("oracle"))
			return "VARCHAR2";
		else
			return "VARCHAR";
	}
	
	/**
	 * @return a string with the dbms- specific SQL name of the data type,
	 * with its length definition
	 */
	@Override
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		// For example, length 50 on oracle gives "VARCHAR2(50)".
		return getDBMSSpecificOnlyDataType(dbms, version) + "(" + getDataLength()+ ")";
	}
}
