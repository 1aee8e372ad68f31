/*
 * Validates a LONG VARCHAR column, which takes no length, and renders it per DBMS. Only the type
 * name is checked; any data-length is ignored, and any default text is accepted except NULL on a
 * non-nullable column. Defaults are rendered as quoted literals, except NULL.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class LongVarcharColumn extends Column {

	public LongVarcharColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public LongVarcharColumn() {
	}

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale) {
		if(inputDataType == null) {
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if(!inputDataType.equalsIgnoreCase("LONG VARCHAR")) {
			DdmlLogger.println("Internal Error: Wrong data type \"" + inputDataType
								+ "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}
		dataType = inputDataType;
		// ignore any value in inputDataLength
	}




	public void setDefault(String inputDefault){
		if(inputDefault == null) {
			defaultValue = null;
			return;
		}
		// NULL is matched in any case but stored as uppercase "NULL", which the case-sensitive
		// equals in getDBMSSpecificDefault relies on to leave it unquoted.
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
		// Any other text is kept as a literal, e.g. abc is later rendered as " DEFAULT 'abc'".
		defaultValue = inputDefault;
	}

	public String getDataType(){
		return "LONG VARCHAR";
	}

	public boolean requiresDataLength(){
		return false;
	}


	public String getDBMSSpecificDefault(String dbms, String version){
		if (defaultValue == null)
			return "";
		if (defaultValue.equals("NULL"))
			return " DEFAULT " + getDefault();
		return " DEFAULT " + '\'' + getDefault() + '\'';
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle"))
			return "LONG";
		if (dbms.equalsIgnoreCase("udb"))
			return "LONG VARCHAR";
		if (dbms.equalsIgnoreCase("mssql"))
			return "TEXT";
		// Any DBMS other than these three yields the text NOT SUPPORTED rather than an exception;
		// getDBMSSpecificDataType returns the same result because this type takes no length.
		return "NOT SUPPORTED";
	}

	public String getDBMSSpecificDataType(String dbms, String version) {
		return getDBMSSpecificOnlyDataType(dbms, version);
	}
}
