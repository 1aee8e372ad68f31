/*
 * Defines a variable-length binary column whose length must be between 1 and 2000. Its default is
 * null, NULL on a nullable column, or a hex string whose byte count fits the length. It renders as
 * RAW on oracle, VARCHAR FOR BIT DATA on udb and VARBINARY on mssql, with each database's own hex
 * literal syntax.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class VarbinaryColumn extends Column {

	/**
	 * Inclusive lower bound checked in setDataTypeAndLength.
	 */
	public static final int MIN_LENGTH = 1;

	/**
	 * Inclusive upper bound checked in setDataTypeAndLength.
	 */
	public static final int MAX_LENGTH = 2000;

	public VarbinaryColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public VarbinaryColumn() {
		super();
	}

	protected void setDataTypeAndLength(String inputDataType,
			String inputDataLength, String inputDataScale) {
		if (inputDataType == null) {
			// There must be a datatype attribute
			// <column-definition> tag.
			DdmlLogger
					.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		} else if (!inputDataType.equalsIgnoreCase("VARBINARY")) {
			DdmlLogger.println("Internal Error: Wrong data type \""
					+ inputDataType
					+ "\" received in Column derived class: \""
					+ getClass().getName() + "\".");
			valid = false;
			return;
		} else
			dataType = inputDataType;
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing length is reported
			// as a non-numeric value.
			dataLength = new Integer(Integer.parseInt(inputDataLength));
		} catch (NumberFormatException e) {
			DdmlLogger
					.println("Error: Encountered non numeric or non integer data-length value: "
							+ inputDataLength + " for " + name + ".");
			valid = false;
			return;
		}
		if (dataLength.intValue() < MIN_LENGTH
				|| dataLength.intValue() > MAX_LENGTH) {
			DdmlLogger.println("Error: Length of data type " + dataType
					+ " must be between " + MIN_LENGTH + " and " + MAX_LENGTH
					+ ".");
			valid = false;
			return;
		}
		if (inputDataScale != null) {
			// There is no need for a data scale
			DdmlLogger.println("Error: Data type " + this.dataType
					+ " should not have the " + "data-scale" + " attribute.");
			valid = false;
			return;
		}
	}

	public void setDefault(String inputDefault) {
		if (inputDefault == null) {
			this.defaultValue = null;
			return;
		} else if (inputDefault.equalsIgnoreCase("NULL")) {
			if (this.m_nullable) {
				this.defaultValue = "NULL";
				return;
			} else {
				DdmlLogger.println("Error: Column " + this.name
						+ " is not nullable while default is \"" + inputDefault
						+ "\".");
				valid = false;
				return;
			}
		} else if (inputDefault.length() / 2 > dataLength.intValue()) {
			// Each byte takes two hex digits
			DdmlLogger.println("Error: default attribute value: \""
					+ inputDefault + "\""
					+ " is longer than specified " + "data-length"
					+ " attribute value: " + dataLength.intValue() + ".");
			valid = false;
			return;
		} else {
			defaultValue = inputDefault;
		}
	}

	public String getDataType() {
		return "VARBINARY";
	}

	public boolean requiresDataLength() {
		return true;
	}

	/**
	 * For example, default 0AFF renders as HEXTORAW('0AFF') on oracle, x'0AFF' on udb and 0x0AFF
	 * on mssql. The case-sensitive "NULL" test works because setDefault stores that exact
	 * spelling.
	 */
	public String getDBMSSpecificDefault(String dbms, String version) {
		if (defaultValue == null) {
			return "";
		} else if (defaultValue.equals("NULL")) {
			return " DEFAULT " + getDefault();
		} else if (dbms.equalsIgnoreCase("oracle")) {
			return " DEFAULT " + "HEXTORAW('" + getDefault() + "')";
		} else if (dbms.equalsIgnoreCase("udb")) {
			return " DEFAULT " + "x'" + getDefault() + "'";
		} else if (dbms.equalsIgnoreCase("mssql")) {
			return " DEFAULT " + "0x" + getDefault() + "";
		}
		return "NOT SUPPORTED";
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle")) {
			return "RAW";
		} else if (dbms.equalsIgnoreCase("udb")) {
			return "VARCHAR";
		} else if (dbms.equalsIgnoreCase("mssql")) {
			return "VARBINARY";
		}
		return "NOT SUPPORTED";
	}

	/**
	 * For example, length 16 gives RAW(16), VARCHAR(16) FOR BIT DATA or VARBINARY(16), and any
	 * other dbms gets "NOT SUPPORTED".
	 */
	public String getDBMSSpecificDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle")) {
			return getDBMSSpecificOnlyDataType(dbms,version)+"(" + getDataLength() + ")";
		} else if (dbms.equalsIgnoreCase("udb")) {
			return getDBMSSpecificOnlyDataType(dbms,version)+"(" + getDataLength() + ") FOR BIT DATA";
		} else if (dbms.equalsIgnoreCase("mssql")) {
			return getDBMSSpecificOnlyDataType(dbms,version)+"(" + getDataLength() + ")";
		}
		return "NOT SUPPORTED";

	}

}
