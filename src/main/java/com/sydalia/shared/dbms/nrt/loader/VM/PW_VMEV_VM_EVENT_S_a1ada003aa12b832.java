package com.sydalia.shared.dbms.nrt.loader.VM;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is a complete substitution for the template for PW of the table PW_VMEV_VM_EVENT_S<br>.<br>
 * All normalized cache variables are private with prefix m_normalizedCache<br>.<br>
 */
public class PW_VMEV_VM_EVENT_S_a1ada003aa12b832 implements LoadClassInterface {

	/** Holds the snapshot source and destination table names */
	private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
		// No entries are ever added, so the snapshot map stays empty.
		private static final long serialVersionUID = 1L;
	};

	private static String getTempTableName () {
		// Oracle uses the plain name, and any other type gets the '#' prefix.
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"TMP_VMEV_VM_EVENT_S":"#TMP_VMEV_VM_EVENT_S";
	}
	
	private static String getOptionFunction () {
		// For example, "sqlserver" gets the OPTION clause, while "oracle" and "postgres" get an
		// empty string.
		return (!StsLoaderPW.getPwDbmsType().equals("oracle") && !StsLoaderPW.getPwDbmsType().equals("postgres"))?" OPTION (KEEPFIXED PLAN) ":"";
	}

	private static String getNoLogging () {
		// The insert text is fixed in a static final field when the class loads, so a later change
		// of database type does not alter it.
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"NOLOGGING ":"";
	}

	// Holds The insert statement text body without option and trailing.
	private static final String m_SqlInsertTextBody = " (VMEV_RECIEVED_TIMESTAMP, VMEV_PWHG_ID, VMEV_TIMESTAMP, VMEV_MINUTES_COUNT_SUM, VMEV_PWII_INSTANCE_ID, VMEV_VM_INSTANCE_ID, VMEV_NEW_PARENT_INSTANCE_ID, VMEV_EVENT_ID, VMEV_EVENT_DATA, VMEV_EVENT_TIMESTAMP, VMEV_EVENT_COUNT_SUM ) VALUES(?,?,?,?,?,?,?,?,?,?,?)";

	/** Holds the additional DML statement texts. */
	private static final String[] m_AdditionalTexts = {};

	/** Insert statement text */
	private static final String m_SqlInsertText = "INSERT INTO PW_VMEV_VM_EVENT_S "+getNoLogging()+m_SqlInsertTextBody;

	/**
	 * Returns the additional DML statement texts
	 * 
	 * @return              - The additional DML statement texts
	 */
	@Override
	public String[] getAdditionalDMLsTexts (long stime) { return m_AdditionalTexts; } 

	/**
	 * Returns The template created insert statement text
	 * @return              - The template created insert statement text
	 */
	@Override
	public String getSqlInsertStatementText (long stime){ return m_SqlInsertText; } 
	
	@Override
	public String getTableType() { 
		// This is an event table, yet it still reports the statistics table type.
		return "STATISTICS";
	}

	/**
	 * Returns The create temporary table statement text
	 * @return              - null, no temporary table is used
	 */
	@Override
	public String getCreateTemporaryTableText() {
		// Null signals that no temporary table is involved.
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables() {
		// The caller receives the shared, empty map instance.
		return m_snapshotMap;
	}

	/**
	 * Always true for this table.
	 */
	@Override
	public boolean hasSummary () { return true; }
	
	/**
	 * Set statement's parameters gives string array of the source string to parse. By order index the parameters are set for the statement
	 * @param statement the statement to set parameters on
	 * @param aSnData - The string array of the data being inserted to the STS table
	 * */

	@Override
	public void setParameters(PreparedStatement statement, String[] aSnData) throws Exception {
		// VMEV_RECIEVED_TIMESTAMP (index 1) and VMEV_PWHG_ID (index 2) are not set here

		// VMEV_TIMESTAMP Param index: 3
        statement.setTimestamp(3, PsDateFormat.parse(aSnData[0]));

		// VMEV_MINUTES_COUNT_SUM Param index: 4
        statement.setDouble(4, Double.parseDouble(aSnData[1]));

		// VMEV_PWII_INSTANCE_ID Param index: 5
        statement.setInt(5, Integer.parseInt(aSnData[2]));

		// VMEV_VM_INSTANCE_ID Param index: 6
        statement.setInt(6, Integer.parseInt(aSnData[3]));

		// VMEV_NEW_PARENT_INSTANCE_ID Param index: 7
			if (aSnData[4] != null) statement.setInt(7, Integer.parseInt(aSnData[4]));
        else statement.setNull(7, Types.NUMERIC);

		// VMEV_EVENT_ID Param index: 8
        statement.setString(8, aSnData[5]);

		// VMEV_EVENT_DATA Param index: 9
        statement.setString(9, aSnData[6]);

		// VMEV_EVENT_TIMESTAMP Param index: 10
        statement.setTimestamp(10, PsDateFormat.parse(aSnData[7]));

		// VMEV_EVENT_COUNT_SUM Param index: 11
        statement.setDouble(11, Double.parseDouble(aSnData[8]));

	}
}
