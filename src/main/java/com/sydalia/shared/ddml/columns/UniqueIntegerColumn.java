/*
 * Defines an auto-numbered integer column that cannot be null. On oracle, the constructor
 * registers a sequence and a BEFORE INSERT trigger on the owning table, and getDropDDL drops that
 * sequence. udb gets GENERATED ALWAYS AS IDENTITY and mssql an IDENTITY type sized from the
 * length. Defaults and nullable=true are rejected, and a length of 99 is the marker for no
 * explicit precision.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class UniqueIntegerColumn extends Column {

	/**
	 * Set only by the full constructor, and read later by getDropDDL to name the sequence to drop.
	 */
	private String sequenceName; //oracle only

	public UniqueIntegerColumn(Element inputColumn, Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
		
		// Hashes table name plus column name and flips the sign of negative results, so the same
		// table and column always give the same digits.
		int hash = (motherTable.getName() + getName()).hashCode();
		if (hash < 0)
			hash *= -1;
		
		// Builds the table shortcut, the hash digits and "_SEQ", cut to 30 characters. For
		// example, shortcut "AB" and hash 123456 give "AB123456_SEQ".
		sequenceName = motherTable.getShortcut()
			+ new Integer(hash).toString().trim()
			+ "_SEQ";
		if (sequenceName.length() > 30)
			sequenceName = sequenceName.substring(0, 30);
		
		// Uses the same hash as the sequence with a "_TRG" suffix, so both objects share their
		// digits.
		String triggerName = motherTable.getShortcut() 
			+ new Integer(hash).toString().trim()
			+ "_TRG";
		if (triggerName.length() > 30)
			triggerName = triggerName.substring(0, 30);
		
		// Registered only for oracle; the other databases generate values through their identity
		// types instead.
		motherTable.addDBMSStatement
		("CREATE SEQUENCE " + sequenceName + DatabaseEntity.getEndOfStatementIndicator("oracle"),
				"oracle",
				null, null, null);
		
		motherTable.addDBMSStatement
		("CREATE OR REPLACE TRIGGER " + triggerName + " BEFORE INSERT " +
				"ON " + motherTable.getName() + " " +
				"FOR EACH ROW " +
				"WHEN (NEW." + getName() + " IS NULL) " +
				"BEGIN " +
				"SELECT " + sequenceName + ".NEXTVAL " +
				"INTO :NEW." + getName() + " " +
				"FROM DUAL; " +
				"END;" +
				DatabaseEntity.getEndOfStatementIndicator("oracle"),
				"oracle",
				null, null, null);
		
	}

	public UniqueIntegerColumn() {
		super();
	}
	
	/**
	 * A length is optional and may be any integer, with no range check. An absent length stores
	 * 99, so an explicit 99 is treated the same as no length.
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
		} else if (!inputDataType.equalsIgnoreCase("UNIQUE INTEGER")) {
			DdmlLogger.println("Internal Error: Wrong data type \""
					+ inputDataType
					+ "\" received in Column derived class: \""
					+ getClass().getName() + "\".");
			valid = false;
			return;
		} else
			dataType = inputDataType;
		
		if (inputDataLength != null) {
			try {
				dataLength = new Integer(Integer.parseInt(inputDataLength));
			} catch (NumberFormatException e) {
				DdmlLogger
						.println("Error: Encountered non numeric or non integer data-length value: "
								+ inputDataLength + " for " + name + ".");
				valid = false;
				return;
			}
		} //end if has length attribute
		else {
			dataLength = new Integer(99);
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
	 * Any non-null default is rejected, so defaultValue stays null for a valid column.
	 */
	public void setDefault(String inputDefault) {
		if (inputDefault == null) {
			this.defaultValue = null;
			return;
		} else {
			DdmlLogger.println("Error: Data type " + dataType
					+ " should not have a default value.");
			valid = false;
			return;
		}
	}

	public String getDataType() {
		return "UNIQUE INTEGER";
	}

	/**
	 * Returns false because a missing length falls back to 99.
	 */
	public boolean requiresDataLength() {
		return false;
	}

	/**
	 * Since setDefault accepts only null, this returns "" for any valid column.
	 */
	public String getDBMSSpecificDefault(String dbms, String version) {
		if (defaultValue == null) {
			return "";
		} else {
			return " DEFAULT " + getDefault();
		} 
	}

	/**
	 * With the 99 marker, the plain types are used. Otherwise oracle gets NUMBER(n), udb
	 * DECIMAL(n,0), and mssql picks by length: up to 2 TINYINT, up to 4 SMALLINT, up to 9 INTEGER,
	 * otherwise BIGINT, each with IDENTITY. For example, length 7 on mssql gives "INTEGER
	 * IDENTITY".
	 */
	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		if (dataLength.intValue() == 99) {
			if (dbms.equalsIgnoreCase("oracle")) {
				return "NUMBER";
			} else if (dbms.equalsIgnoreCase("udb")) {
				return "INTEGER";
			} else if (dbms.equalsIgnoreCase("mssql")) {
				return "BIGINT" + " IDENTITY";
			}
		} else { // specific precision
			if (dbms.equalsIgnoreCase("oracle")) {
				return "NUMBER("+getDataLength()+")";
			} else if (dbms.equalsIgnoreCase("udb")) {
				return "DECIMAL("+getDataLength()+",0)";
			} else if (dbms.equalsIgnoreCase("mssql")) {
				if (getDataLength().intValue()<=2)
					return "TINYINT" + " IDENTITY";
				else if (getDataLength().intValue()<=4)
					return "SMALLINT" + " IDENTITY";
				else if (getDataLength().intValue()<=9)
					return "INTEGER" + " IDENTITY";
				else 
					return "BIGINT" + " IDENTITY";
			}
		}
		return "NOT SUPPORTED";
	}

	public String getDBMSSpecificDataType(String dbms, String version) {
		if (dbms.equalsIgnoreCase("oracle")) {
			// The plain oracle NUMBER type gets "(20,0)" appended; a specific precision is kept
			// as getDBMSSpecificOnlyDataType returned it.
			if (dataLength.intValue() == 99)
				return getDBMSSpecificOnlyDataType(dbms,version)+"(20,0)";
			return getDBMSSpecificOnlyDataType(dbms,version);
		} else if (dbms.equalsIgnoreCase("udb")) {
			// For example, length 12 gives "DECIMAL(12,0) GENERATED ALWAYS AS IDENTITY", and no
			// length gives "INTEGER GENERATED ALWAYS AS IDENTITY".
			return getDBMSSpecificOnlyDataType(dbms,version)+" GENERATED ALWAYS AS IDENTITY";
		} else if (dbms.equalsIgnoreCase("mssql")) {
			return getDBMSSpecificOnlyDataType(dbms,version);
		}
		return "NOT SUPPORTED";
	}
	
	/**
	 * Non-oracle databases get "". On oracle it emits one DROP SEQUENCE statement for the name
	 * built in the constructor, ended by addStatementEnd according to inScript and the delimiter.
	 */
	public String getDropDDL(String dbms, String version, 
			String delimiter, 
			String indentation,
			boolean inScript,
			String installationType) {
		if (!dbms.equalsIgnoreCase("oracle"))
			return "";
			
		StringBuilder sqlText = new StringBuilder();

		sqlText.append("DROP SEQUENCE " + sequenceName);
		DatabaseEntity.addStatementEnd
			(sqlText, dbms, inScript, delimiter);

		return sqlText.toString();
	}
	
	/**
	 * The null attribute is mandatory and must convert to false. A value of true still sets
	 * m_nullable but marks the column invalid, and an unconvertible string is reported as
	 * expecting TRUE or FALSE.
	 */
	protected void setNullable(String inputNullable) {
		if (inputNullable == null) {
			// There must be a null attribute in <column-definition> tag.
			DdmlLogger
					.println("Error: Missing null attribute in <column-definition> tag.");
			valid = false;
		} else {
			try {
				m_nullable = BooleanUtil.convertBooleanStringToBoolean(inputNullable);
				if (m_nullable) {
					DdmlLogger
					.println("Error: Encounter invalid null value. unique integer column "
							+ getName() + " can not be null.");
			        valid = false;
				}
			} catch (IllegalArgumentException e) {
				DdmlLogger
						.println("Error: Encounter invalid null value: "
								+ inputNullable
								+ ". Expected: TRUE or FALSE.");
				valid = false;
			}
		} // Nullability validated.
		
		
	}// end setNullable
	
	
	
}
