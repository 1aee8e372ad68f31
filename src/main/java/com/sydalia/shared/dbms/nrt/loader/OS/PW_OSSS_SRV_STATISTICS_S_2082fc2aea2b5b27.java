package com.sydalia.shared.dbms.nrt.loader.OS;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is a complete substitution for the template for PW of the table PW_OSSS_SRV_STATISTICS_S<br>.<br>
 * All normalized cache variables are private with prefix m_normalizedCache<br>.<br>
 */
public class PW_OSSS_SRV_STATISTICS_S_2082fc2aea2b5b27 implements LoadClassInterface {

	/** Holds the snapshot source and destination table names */
	private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
		// No entries are ever put in this map, so getSnapshotTables always returns an empty map.
		private static final long serialVersionUID = 1L;
	};

	private static String getTempTableName () {
		// Oracle gets a plain name, while other database types get the '#' temporary-table prefix.
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"TMP_OSSS_SRV_STATISTICS_S":"#TMP_OSSS_SRV_STATISTICS_S";
	}
	
	private static String getOptionFunction () {
		// The hint is added only when the database type is neither oracle nor postgres.
		return (!StsLoaderPW.getPwDbmsType().equals("oracle") && !StsLoaderPW.getPwDbmsType().equals("postgres"))?" OPTION (KEEPFIXED PLAN) ":"";
	}

	private static String getNoLogging () {
		// Only oracle gets NOLOGGING; the SQL text is built once when the class loads, using the
		// type known at that time.
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"NOLOGGING ":"";
	}

	// Holds The insert statement text body without option and trailing.
	private static final String m_SqlInsertTextBody = " (OSSS_RECIEVED_TIMESTAMP, OSSS_PWHG_ID, OSSS_TIMESTAMP, OSSS_PWII_INSTANCE_ID, OSSS_NUM_CPUS, OSSS_TOT_PHY_MEM, OSSS_TOT_VIR_MEM, OSSS_USER_CPU_SUM, OSSS_SYS_CPU_SUM, OSSS_WAIT_CPU_SUM, OSSS_OTHER_CPU_SUM, OSSS_IO_SUM, OSSS_PHY_MEM_SUM, OSSS_VIR_MEM_SUM, OSSS_PAGING_SUM, OSSS_LOAD_SUM, OSSS_PROC_SUM, OSSS_PROC_START_SUM, OSSS_SWITCH_SUM, OSSS_MINUTES_COUNT_SUM ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/** Holds the additional DML statement texts. */
	private static final String[] m_AdditionalTexts = {};

	/** Insert statement text */
	private static final String m_SqlInsertText = "INSERT INTO PW_OSSS_SRV_STATISTICS_S "+getNoLogging()+m_SqlInsertTextBody;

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
		// This loader always reports the statistics table type.
		return "STATISTICS";
	}

	/**
	 * Returns The create temporary table statement text
	 * @return              - null, no temporary table is used
	 */
	@Override
	public String getCreateTemporaryTableText() {
		// Null means no temporary table is used for this table.
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables() {
		// The caller shares this instance, and it is always empty.
		return m_snapshotMap;
	}

	/**
	 * Always true, so every load through this class is treated as having a summary.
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
		// OSSS_RECIEVED_TIMESTAMP (index 1) and OSSS_PWHG_ID (index 2) are not set here

		// OSSS_TIMESTAMP Param index: 3
        statement.setTimestamp(3, PsDateFormat.parse(aSnData[0]));

		// OSSS_PWII_INSTANCE_ID Param index: 4
        statement.setInt(4, Integer.parseInt(aSnData[1]));

		// OSSS_NUM_CPUS Param index: 5
        statement.setDouble(5, Double.parseDouble(aSnData[2]));

		// OSSS_TOT_PHY_MEM Param index: 6
        statement.setDouble(6, Double.parseDouble(aSnData[3]));

		// OSSS_TOT_VIR_MEM Param index: 7
        statement.setDouble(7, Double.parseDouble(aSnData[4]));

		// OSSS_USER_CPU_SUM Param index: 8
        statement.setDouble(8, Double.parseDouble(aSnData[5]));

		// OSSS_SYS_CPU_SUM Param index: 9
        statement.setDouble(9, Double.parseDouble(aSnData[6]));

		// OSSS_WAIT_CPU_SUM Param index: 10
        statement.setDouble(10, Double.parseDouble(aSnData[7]));

		// OSSS_OTHER_CPU_SUM Param index: 11
        statement.setDouble(11, Double.parseDouble(aSnData[8]));

		// OSSS_IO_SUM Param index: 12
			if (aSnData[9] != null) statement.setDouble(12, Double.parseDouble(aSnData[9]));
        else statement.setNull(12, Types.DOUBLE);

		// OSSS_PHY_MEM_SUM Param index: 13
        statement.setDouble(13, Double.parseDouble(aSnData[10]));

		// OSSS_VIR_MEM_SUM Param index: 14
        statement.setDouble(14, Double.parseDouble(aSnData[11]));

		// OSSS_PAGING_SUM Param index: 15
        statement.setLong(15, Long.parseLong(aSnData[12]));

		// OSSS_LOAD_SUM Param index: 16
        statement.setDouble(16, Double.parseDouble(aSnData[13]));

		// OSSS_PROC_SUM Param index: 17
        statement.setDouble(17, Double.parseDouble(aSnData[14]));

		// OSSS_PROC_START_SUM Param index: 18
        statement.setDouble(18, Double.parseDouble(aSnData[15]));

		// OSSS_SWITCH_SUM Param index: 19
        statement.setDouble(19, Double.parseDouble(aSnData[16]));

		// OSSS_MINUTES_COUNT_SUM Param index: 20
        statement.setDouble(20, Double.parseDouble(aSnData[17]));

	}
}
