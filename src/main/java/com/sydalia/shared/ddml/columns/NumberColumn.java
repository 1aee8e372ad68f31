/*
 * Validates a NUMBER column definition and renders its type and default per DBMS. The data-length
 * is optional but must be at least 1 when given, and a data-scale is rejected. A default must be
 * NULL on a nullable column or an int literal, and no IDENTITY form is accepted. Errors are logged
 * and clear the valid flag. On oracle the type keeps its precision; on other systems the length
 * selects the smallest fitting integer type.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class NumberColumn extends Column {
	public NumberColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public NumberColumn() {
	}

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale) {
		if(inputDataType == null) {
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if(!inputDataType.equalsIgnoreCase("NUMBER")) {
			DdmlLogger.println("Internal Error: Wrong data type \"" + inputDataType
								+ "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}
		dataType = inputDataType;

		try {
			// The length is optional; "0" or "-3" is rejected, and "abc" or "2.5" falls into the
			// NumberFormatException handler.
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
		try {
			// The default must fit the int range: "3000000000" fails here, although IntegerColumn
			// would accept it, and "1.5" fails because parseInt takes no decimals.
			Integer.parseInt(inputDefault);
			defaultValue = inputDefault;

		} catch (NumberFormatException e) {
			DdmlLogger.println("Error: default attribute value: " + '\"' + inputDefault + '\"' + " conflicts with " + "data-type" +
							   " attribute value: " + '\"' + dataType + '\"' + '.');
			valid = false;
		}
	}

	public String getDBMSSpecificDataType(String dbms, String version){

		// non-oracle systems get the smallest integer type that fits the data length
		if (dbms.equalsIgnoreCase("oracle")) {
			// With no length oracle gets a bare NUMBER; a length of 10 gives NUMBER(10).
			if (getDataLength() == null)
				return "NUMBER";
			return "NUMBER(" +
					   getDataLength() + ')';
		}

		if (getDataLength() == null)
			return "INTEGER";

		// Worked lengths: 2 gives TINYINT on mssql and SMALLINT elsewhere, 9 gives INTEGER, 19
		// gives BIGINT and 20 gives NUMERIC(20).
		if (dbms.equalsIgnoreCase("mssql") && getDataLength().intValue() <= 2)
			return "TINYINT";

		if (getDataLength().intValue() <= 4)
			return "SMALLINT";
		if (getDataLength().intValue() <= 9)
			return "INTEGER";
		if (getDataLength().intValue() <= 19)
			return "BIGINT";

		return "NUMERIC(" +
				   getDataLength() + ')';
	}


	public String getDBMSSpecificDefault(String dbms, String version){
		// The default is emitted unquoted, e.g. " DEFAULT 42" or " DEFAULT NULL".
		if(defaultValue == null)
			return "";
		else
			return " DEFAULT " + getDefault();
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		// Unlike getDBMSSpecificDataType, the length is ignored here, so every non-oracle DBMS
		// gets INTEGER.
		if (dbms.equalsIgnoreCase("oracle"))
			return "NUMBER";
		return "INTEGER";
	}

	public String getDataType(){
		return "NUMBER";
	}

	public boolean requiresDataLength(){
		return false;
	}
}
