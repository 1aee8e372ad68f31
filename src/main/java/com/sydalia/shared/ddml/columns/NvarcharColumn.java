/*
 * Validates an NVARCHAR column and renders it per DBMS as NVARCHAR, or VARCHAR2 on oracle, with a
 * length. The data-length is either an integer or MAX in any case, and a data-scale is rejected.
 * String defaults are quoted when rendered; NULL is accepted only for a nullable column and stays
 * unquoted.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class NvarcharColumn extends Column {
	public NvarcharColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public NvarcharColumn() {
	}

	protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale) {
		if(inputDataType == null) {
			DdmlLogger.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		}
		if(!inputDataType.equalsIgnoreCase("NVARCHAR")) {
			DdmlLogger.println("Internal Error: Wrong data type \"" + inputDataType
								+ "\" received in Column derived class: \"" + getClass().getName() + "\".");
			valid = false;
			return;
		}
		dataType = inputDataType;

		try {
			// MAX in any case leaves dataLength unassigned, which getDBMSSpecificDataType turns
			// into "(MAX)". Any parsed integer is stored as given, with no lower bound checked
			// here.
			if (!inputDataLength.equalsIgnoreCase("MAX"))
				dataLength = Integer.parseInt(inputDataLength);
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
		defaultValue = inputDefault;
	}

	public String getDataType(){
		return "NVARCHAR";
	}

	public boolean requiresDataLength(){
		return true;
	}

	public String getDBMSSpecificDefault(String dbms, String version){
		if(getDefault() == null)
			return "";
		// NULL in any case stays unquoted; other text is quoted, e.g. abc gives " DEFAULT 'abc'".
		if(getDefault().equalsIgnoreCase("NULL"))
			return " DEFAULT " + getDefault();
		else
			return " DEFAULT " + '\'' + getDefault() + '\'';
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		// The oracle mapping also feeds the length rendering, so a length of 50 gives VARCHAR2(50)
		// and MAX gives VARCHAR2(MAX).
		if (dbms.equalsIgnoreCase("oracle"))
			return "VARCHAR2";
		return "NVARCHAR";
	}

	public String getDBMSSpecificDataType(String dbms, String version) {
		// a missing data length means the length was given as MAX
		if (dataLength == null)
			return getDBMSSpecificOnlyDataType(dbms, version) + "(MAX)";
		return getDBMSSpecificOnlyDataType(dbms, version) + '(' + dataLength + ')';
	}
}
