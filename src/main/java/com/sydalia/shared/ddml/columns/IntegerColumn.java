/*
 * Validates an INTEGER column definition read from XML and renders its type and default for a
 * given DBMS. setDataTypeAndLength accepts an optional positive data-length and rejects any
 * data-scale. setDefault accepts null, NULL on a nullable column, text starting with IDENTITY, or
 * a long literal. Failures are logged through DdmlLogger and clear the inherited valid flag rather
 * than throwing. The getDBMSSpecific methods read the stored dataLength and defaultValue, so they
 * rely on these setters having run first.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class IntegerColumn extends Column {
	public IntegerColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public IntegerColumn() {
	}

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale) {
		if(inputDataType == null) {
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		// The check ignores case, so "integer" passes and is stored in dataType as written, while
		// getDataType always answers INTEGER.
		if(!inputDataType.equalsIgnoreCase("INTEGER")) {
			DdmlLogger.println("Internal Error: Wrong data type \"" + inputDataType
								+ "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}
		dataType = inputDataType;

		try {
			// A missing data-length is allowed: dataLength is then not assigned here, and
			// getDBMSSpecificDataType renders it as plain INTEGER.
			if (inputDataLength != null) {
				dataLength = Integer.parseInt(inputDataLength);
				if (dataLength.intValue() < 1) {
					DdmlLogger.println("Error: Data type " + dataType + " should have " + "data-length" +
									" greater than 0.");
					valid = false;
					return;
				}
			}
		}
		catch (NumberFormatException e) {
			DdmlLogger.println("Error: Encountered non numeric or non integer data-length value: " + inputDataLength
								+ " for " + name + ".");
			valid = false;
			return;
		}
		if(inputDataScale != null) {
			DdmlLogger.println("Error: Data type " + dataType + " should not have the " + "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}




	public void setDefault(String inputDefault){
		if(inputDefault == null) {
			defaultValue = null;
			return;
		}
		if(inputDefault.equalsIgnoreCase("NULL")){
			if(m_nullable){
				defaultValue = "NULL";
				return;
			}
			else{
				DdmlLogger.println("Error: Column " + name + " is not nullable while default is \"" + inputDefault + "\".");
				valid = false;
				return;
			}
		}
		else if(inputDefault.startsWith("IDENTITY")){
			defaultValue = inputDefault;
			return;
		}
		try {
			// Parsing as a long accepts values beyond int range, such as 3000000000; the parsed
			// number is discarded and only the text is kept.
			Long.parseLong(inputDefault);
			defaultValue = inputDefault;

		} catch (NumberFormatException e) {
			DdmlLogger.println("Error: default attribute value: \"" + inputDefault + "\"" + " conflicts with " + "data-type" +
							   " attribute value: \"" + dataType + "\".");
			valid = false;
		}
	}

	public String getDataType(){
		return "INTEGER";
	}

	public boolean requiresDataLength(){
		return true;
	}

	public String getDBMSSpecificDefault(String dbms, String version){
		// IDENTITY text is emitted after one space with no DEFAULT keyword, e.g. " IDENTITY(1,1)";
		// any other default becomes " DEFAULT 5".
		if(defaultValue == null)
			return "";
		else if(defaultValue.startsWith("IDENTITY"))
			return ' '+defaultValue;
		else
			return " DEFAULT " + defaultValue;
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle"))
			return "NUMBER";
		return "INTEGER";
	}

	public String getDBMSSpecificDataType(String dbms, String version) {
		// non-oracle systems get the smallest integer type that fits the data length
		if (dbms.equalsIgnoreCase("oracle")) {

			if (getDataLength() == null)
				return "INTEGER";
			return "NUMBER(" + getDataLength() + ")";
		}

		if (getDataLength() == null)
			return "INTEGER";

		// Worked lengths on non-oracle systems: 2 gives TINYINT on mssql but SMALLINT elsewhere, 7
		// gives INTEGER, 12 gives BIGINT and 25 gives NUMERIC(25).
		if (dbms.equalsIgnoreCase("mssql") && getDataLength().intValue() <= 2)
			return "TINYINT";

		if (getDataLength().intValue() <= 4)
			return "SMALLINT";
		if (getDataLength().intValue() <= 9)
			return "INTEGER";
		if (getDataLength().intValue() <= 19)
			return "BIGINT";


		return "NUMERIC(" + getDataLength() + ")";
	}
}
