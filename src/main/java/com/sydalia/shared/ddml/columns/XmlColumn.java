package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Column definition for XML: no length, no scale and no default clause.
 */
public class XmlColumn extends Column 
{
	public XmlColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	public XmlColumn()
	{
	}

	// Setting table dataType, dataSize and dataScale variables
	//---------------------------------------------------------
	@Override
	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale)
	{
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}

		// Only "XML" in any case is accepted; any other type means the wrong Column subclass was
		// chosen.
		if (! inputDataType.equalsIgnoreCase("XML"))
		{
			DdmlLogger.println("Internal Error: Wrong data type \"" +
							   inputDataType + "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}

		this.dataType = inputDataType;

		// Receiving data-length attribute for Xml - invalid
		//------------------------------------------------
		if (inputDataLength != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " +
								"data-length" + " attribute.");
			valid = false;
			return;
		}

		// Receiving data-scale attribute for Xml - invalid
		//------------------------------------------------
		if (inputDataScale != null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " +
															   "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	// No setDefault() override for XML columns.

	// Get Data Type Name
	//-------------------
	@Override
	public String getDataType()
	{
		return "XML";
	}

	//get the DBMS SQL specific name of the data type (XML for every DBMS)
	@Override
	public String getDBMSSpecificOnlyDataType(String dbms, String version)
	{
		// The type name is the same for every dbms and version.
		return "XML";
	}

	//get the DBMS SQL specific data type, without length definition (XML for every DBMS)
	@Override
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		// No "(n)" suffix is added, since XML has no length.
		return "XML";
	}

	// XML columns have no default clause.
	@Override
	public String getDBMSSpecificDefault(String dbms,  String version)
	{
		// Always empty, so a default set through the base class never reaches the SQL.
		return "";
	}

	// Returns whether this column type requires a data length attribute to be included for its definition.
	//-----------------------------------------------------------------------------------------------------
	@Override
	public boolean requiresDataLength()
	{
		return false;
	}
}
