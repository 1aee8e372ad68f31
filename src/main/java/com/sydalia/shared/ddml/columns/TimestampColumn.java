/*
 * Validates a TIMESTAMP column's type attributes and default value, then renders its SQL type and
 * DEFAULT clause for oracle, udb and mssql. setDataTypeAndLength accepts only the TIMESTAMP type,
 * with no length or scale. setDefault accepts null, NULL on a nullable column, the
 * current-timestamp keyword, or a literal that passes an optional regular expression and
 * Timestamp.valueOf. getDBMSSpecificDefault parses a stored literal again and reassembles its
 * parts in each database's literal format. Each rejected input logs an error and clears the
 * inherited valid flag.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.tables.Table;

import java.sql.Timestamp;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

public class TimestampColumn extends Column {
	public TimestampColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
	}

	public TimestampColumn() {
		super();
	}

	/**
	 * The type is matched case-insensitively. The first failing check logs its error and returns,
	 * so at most one error is reported per call.
	 */
	protected void setDataTypeAndLength(String inputDataType,
			String inputDataLength, String inputDataScale) {
		if (inputDataType == null) {
			// There must be a datatype attribute
			// <column-definition> tag.
			DdmlLogger
					.println("Error: Missing data-type attribute in <column-definition> tag.");
			valid = false;
			return;
		} else if (!inputDataType.equalsIgnoreCase("TIMESTAMP")) {
			DdmlLogger.println("Internal Error: Wrong data type \""
					+ inputDataType
					+ "\" received in Column derived class: \""
					+ getClass().getName() + "\".");
			valid = false;
			return;
		} else
			this.dataType = inputDataType;
		if (inputDataLength != null) {
			// There is no need for a data length
			DdmlLogger.println("Error: Data type " + this.dataType
					+ " should not have the " + "data-length" + " attribute.");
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

	/**
	 * Checks run in order: no default, the NULL keyword, the current-timestamp keyword, then a
	 * literal. A NULL default reads m_nullable, so it is accepted only if nullability was already
	 * set to true.
	 */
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
		} else if (inputDefault.equalsIgnoreCase(currentTimestampS)) {
				this.defaultValue = inputDefault;
				return;
		} else {
			// The format check by regular expression is optional
			boolean sameFormat = false;
			RE timestampRegExp = null;
			// The regular expression is compiled only when the parameters enable it. A
			// RESyntaxException only prints its stack trace and falls through to the
			// Timestamp.valueOf check, so the literal is still validated.
			if (ParametersLoader.getInstance().shouldUseRE()) {
			try {
				timestampRegExp = new RE(timestampRegExpS);
				sameFormat = timestampRegExp.match(inputDefault);
				if (!sameFormat) {
					DdmlLogger.println("Error: default attribute value: \""
							+ inputDefault + "\""
							+ " of the data type " + "TIMESTAMP"
							+ " conflicts with the format:"
							+ "\"yyyy-mm-dd hh:mm:ss.fffffffff\".");
					valid = false;
					timestampRegExp = null;
					return;
				}
			}
			catch (RESyntaxException e ) {
				e.printStackTrace();
			}
			}
			try {
				// Timestamp.valueOf accepts yyyy-[m]m-[d]d hh:mm:ss with optional fractional
				// digits and throws IllegalArgumentException otherwise. For example, "2004-01-05
				// 10:20:30" passes, while "2004-01-05" is rejected.
				Timestamp.valueOf(inputDefault);
			}
			catch (IllegalArgumentException e) {
				DdmlLogger.println("Error: default attribute value: \""
						+ inputDefault + "\""
						+ " of the data type " + "TIMESTAMP"
						+ " is not a valid.");
				valid = false;
				timestampRegExp = null;
				return;
			}
			timestampRegExp = null;
			this.defaultValue = inputDefault;
		}
	}

	public String getDataType() {
		return "TIMESTAMP";
	}

	public boolean requiresDataLength() {
		return false;
	}

	/**
	 * Returns "" when there is no default and " DEFAULT NULL" for the NULL keyword. The
	 * current-timestamp keyword becomes SYSDATE, CURRENT TIMESTAMP or GETDATE() depending on the
	 * database, and any other value is treated as a literal. An unrecognized dbms falls through to
	 * return null.
	 */
	public String getDBMSSpecificDefault(String dbms, String version) {
		if (getDefault() == null) {
			return "";
		} else if (getDefault().equalsIgnoreCase("NULL")) {
			return " DEFAULT " + getDefault();
		} else if (defaultValue.equalsIgnoreCase(currentTimestampS)) {
			if (dbms.equalsIgnoreCase("oracle")) {
				return " DEFAULT " + "SYSDATE";
			} else if (dbms.equalsIgnoreCase("udb")) {
				return " DEFAULT "
						+ currentTimestampS;
			} else if (dbms.equalsIgnoreCase("mssql")) {
				return " DEFAULT " + "GETDATE()";
			}
		} else {
			Timestamp t = null;
			boolean validTimestamp=true;
			try {
				t = Timestamp.valueOf(defaultValue);
			}
			catch(IllegalArgumentException e)
			{
				validTimestamp=false;
			}
			String tS="";
			if (t!=null)
				tS = t.toString();
			// Splitting on '-', ' ', ':' and '.' gives seven tokens: year, month, day, hour,
			// minute, second and fraction.
			StringTokenizer st = new StringTokenizer(tS,"- :.");
			String year=null;
			String month=null;
			String day=null;
			String hour=null;
			String minute=null;
			String second=null;
			String nano=null;
			if (st.hasMoreTokens())
				year=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				month=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				day=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				hour=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				minute=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				second=st.nextToken();
			else
				validTimestamp=false;
			if (st.hasMoreTokens())
				nano=(st.nextToken() + "000000000").substring(0,9);
			else
				validTimestamp=false;
			// setDefault stores only literals that parse, so a failure here logs an internal
			// error, marks the column invalid and returns null instead of a clause.
			if (!validTimestamp)
			{
				DdmlLogger.println("Internal Error: setDefault did not recognize an invalid timestamp.");
				valid=false;
				return null;
			}
			if (nano==null)
				nano = "000000";

			// Oracle DATE drops the fraction. For example, 2004-01-05 10:20:30.5 becomes
			// TO_DATE('2004-01-05 10:20:30','yyyy-mm-dd hh24:mi:ss').
			if (dbms.equalsIgnoreCase("oracle")) {
				return " DEFAULT " + "TO_DATE('" + year + "-" + month + "-" + day + " "
						+ hour + ":" + minute + ":" + second +
						"','yyyy-mm-dd hh24:mi:ss')";
			} else if (dbms.equalsIgnoreCase("udb")) {
				// The udb format uses dashes and dots with microseconds. For example, the same
				// value becomes '2004-01-05-10.20.30.500000'.
				return " DEFAULT "
						+ "'" + year + "-" + month + "-" + day + "-" + hour +
						"." + minute + "." + second + "." +
						nano.substring(0,6) + "'";
			} else if (dbms.equalsIgnoreCase("mssql")) {
				// The mssql format keeps milliseconds. For example, the same value becomes
				// '2004-01-05 10:20:30.500'.
				return " DEFAULT "
				+ "'" + year + "-" + month + "-" + day + " " + hour +
				":" + minute + ":" + second + "." +
				nano.substring(0,3) + "'";
			}
		}
		// Reached when a keyword or literal default meets a dbms other than the three handled.
		return null;
	}

	/**
	 * Timestamps map to DATE, TIMESTAMP or DATETIME, and any other dbms gets null. No length
	 * suffix is added, so the full type equals this result.
	 */
	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle")) {
			return "DATE";
		} else if (dbms.equalsIgnoreCase("udb")) {
			return "TIMESTAMP";
		} else if (dbms.equalsIgnoreCase("mssql")) {
			return "DATETIME";
		} else
			return null;
	}

	public String getDBMSSpecificDataType(String dbms, String version) {
		return getDBMSSpecificOnlyDataType(dbms, version);
	}
	
	/**
	 * Compared case-insensitively against defaults, and emitted unchanged as the udb DEFAULT
	 * clause.
	 */
	public static final String currentTimestampS = "CURRENT TIMESTAMP";

	/**
	 * Groups capture a four-digit year and one- or two-digit month, day, hour, minute and second,
	 * followed by one to nine fractional digits.
	 */
	protected static final String timestampRegExpS = "^([0-9]{4})-([0-1]{0,1}[0-9])-([0-3]{0,1}[0-9]) ([0-2]{0,1}[0-9]):([0-6]{0,1}[0-9]):([0-6]{0,1}[0-9]).([0-9]{1,9})$";

}
