package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * The DecimalColumn class represents a column that holds decimal values with a
 * given precision and scale. The DecimalColumn is a subclass of the Column class
 * 
 */
public class DecimalColumn extends Column
{

	/**
	 * creates a DecimalColumn object
	 * 
	 * @param inputColumn
	 *            the column definition XML object
	 * @param inputMotherTable
	 *            the table that contains the column
	 */
	public DecimalColumn(Element inputColumn, Table inputMotherTable)
	{
		super(inputColumn, inputMotherTable);
	}

	/**
	 * creates an empty DecimalColumn object
	 * 
	 */
	public DecimalColumn()
	{
		super();
	}

	/**
	 * Sets the data type and length for the column.
	 * 
	 * @param inputDataType
	 *            the data type as stated in the xml file
	 * @param inputDataLength
	 *            specifies the total number of digits
	 * @param inputDataScale
	 *            specifies the number of digits after the decimal point
	 */
	@Override
	protected void setDataTypeAndLength(String inputDataType, String inputDataLength,
			String inputDataScale)
	{
		// Sanity checks
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}

		// This guards against the factory passing another type to this class. The check ignores
		// case, so "decimal" is stored as given.
		if (!inputDataType.equalsIgnoreCase("DECIMAL"))
		{
			DdmlLogger.println("Internal Error: Wrong data type " + '"' + inputDataType + '"'
					+ " received in Column derived class: " + '"' + this.getClass().getName() + '"'
					+ ".");
			valid = false;
			return;
		}

		dataType = inputDataType;

		// check that the data-length is an integer
		try
		{
			// A missing data-length reaches parseInt as null and is reported as non-numeric,
			// because parseInt(null) throws NumberFormatException.
			dataLength = Integer.parseInt(inputDataLength);

		} catch (NumberFormatException e1)
		{
			DdmlLogger.println("Error: Encountered non numeric or non integer data-length value: "
					+inputDataLength  + " for " + name  + ".");
			valid = false;
			return;
		}

		// Scale is required for DECIMAL, unlike FLOAT, which rejects it.
		if (inputDataScale == null)
		{
			DdmlLogger.println("Error: Data type " + dataType + " should have the "
					+ "data-scale" + " attribute.");
			valid = false;
			return;
		}

		// check that the data-scale is an integer
		try
		{
			dataScale = Integer.parseInt(inputDataScale);
		} catch (NumberFormatException e2)
		{
			DdmlLogger.println("Error: Encountered non numeric or non integer data-scale value:"
					+inputDataScale + ".");
			valid = false;
			return;
		}

		// check that data_scale is not negative
		if (dataScale < 0)
		{
			DdmlLogger.println("Error: Encountered negative data-scale value:"
					+inputDataScale + ".");
			valid = false;
			return;
		}

		// check that data_scale does not exceed data_length
		if (dataScale > dataLength)
		{
			DdmlLogger.println("Error: data-scale attribute value: " + inputDataScale
					+ " should not exceed " + "data-length" + " attribute value: "
					+ inputDataLength + ".");
			valid = false;
			return;
		}
	}

	/**
	 * sets the default value of the column
	 * 
	 * @param inputDefault
	 *            the default string
	 */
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

			// A default of "NULL" in any case is stored as upper-case NULL, and only on a nullable
			// column.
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
			// Only a numeric check is made, through Double. The text is kept unchanged and is not
			// checked against the precision or scale, so "1e3" or "NaN" is accepted.
			Double.valueOf(inputDefault);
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
	 * a method of the base class Column
	 * 
	 * @return the type of the column
	 */
	@Override
	public String getDataType()
	{
		return "DECIMAL";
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
		// Oracle has no DECIMAL keyword in this mapping, so it is emitted as NUMBER.
		if (dbms.equalsIgnoreCase("oracle"))
			return "NUMBER";
		
		return "DECIMAL";
	}
	
	@Override
	public String getDBMSSpecificDataType(String dbms, String version)
	{
		// Length and scale are always appended. For example, 10 and 2 give "DECIMAL(10,2)", or
		// "NUMBER(10,2)" on Oracle.
		return getDBMSSpecificOnlyDataType(dbms, version) + "(" +
			getDataLength() + "," + getDataScale() + ")"; 
	}
	
}
