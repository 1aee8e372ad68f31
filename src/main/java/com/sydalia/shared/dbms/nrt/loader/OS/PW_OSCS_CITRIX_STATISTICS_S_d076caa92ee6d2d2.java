package com.sydalia.shared.dbms.nrt.loader.OS;

import com.sydalia.shared.dbms.normalize.NormalizedCache;
import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * This class is a complete substitution for the template for PW of the table PW_OSCS_CITRIX_STATISTICS_S<br>.<br>
 * All normalized cache variables are private with prefix m_normalizedCache<br>.<br>
 */
public class PW_OSCS_CITRIX_STATISTICS_S_d076caa92ee6d2d2 implements LoadClassInterface {

	/** Description: The normalized cash used for the columns: OSCS_APP_USER */
	private final NormalizedCache m_normalizedCacheOSSN;
	/** Description: The normalized cash used for the columns: OSCS_CONSUMER_IP */
	private final NormalizedCache m_normalizedCacheOSIN;
	/** Description: The normalized cash used for the columns: OSCS_PUB_APP */
	private final NormalizedCache m_normalizedCacheOSAN;
	/** Description: The normalized cash used for the columns: OSCS_CONSUMER */
	private final NormalizedCache m_normalizedCacheOSCN;

	/**
	 * Constructor for the class used also for initialize the cache managers.
	 * 
	 * @throws PssInternalException
	 * @throws SQLException 
	 */
	public PW_OSCS_CITRIX_STATISTICS_S_d076caa92ee6d2d2() throws PssInternalException, SQLException {
		// The four caches are fetched once here, so a failure to obtain any of them makes
		// construction throw and no loader instance exists.
		m_normalizedCacheOSSN = NormalizedCache.getCache("PW_OSSN_APP_USER_N");
		// Consumer IP values are mapped through this cache to integer sequences before they reach
		// parameter 3.
		m_normalizedCacheOSIN = NormalizedCache.getCache("PW_OSIN_CLIENT_IP_N");
		m_normalizedCacheOSAN = NormalizedCache.getCache("PW_OSAN_PUB_APP_N");
		m_normalizedCacheOSCN = NormalizedCache.getCache("PW_OSCN_CLIENT_N");
	}

	/** Holds the snapshot source and destination table names */
	private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
		// The anonymous subclass declares its own serialVersionUID because it is a distinct
		// serializable class; the map is never filled here, so getSnapshotTables returns it empty.
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Oracle gets a plain table name, while every other database type gets the '#' prefix used for
	 * session temporary tables.
	 */
	private static String getTempTableName () {
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"TMP_OSCS_CITRIX_STATISTICS_S":"#TMP_OSCS_CITRIX_STATISTICS_S";
	}
	
	private static String getOptionFunction () {
		// The KEEPFIXED PLAN hint is added for every database type except oracle and postgres.
		return (!StsLoaderPW.getPwDbmsType().equals("oracle") && !StsLoaderPW.getPwDbmsType().equals("postgres"))?" OPTION (KEEPFIXED PLAN) ":"";
	}

	private static String getNoLogging () {
		// NOLOGGING is emitted only for oracle; the trailing space keeps it apart from the column
		// list that follows.
		return StsLoaderPW.getPwDbmsType().equals("oracle")?"NOLOGGING ":"";
	}

	// Holds The insert statement text body without option and trailing.
	private static final String m_SqlInsertTextBody = " (OSCS_RECIEVED_TIMESTAMP, OSCS_PWHG_ID, OSCS_CONSUMER_IP, OSCS_CONSUMER_IP_GID, OSCS_TIMESTAMP, OSCS_CONSUMER, OSCS_APP_USER, OSCS_PUB_APP, OSCS_WORK_TYPE, OSCS_PWII_INSTANCE_ID, OSCS_CLIENT_LAT_SUM, OSCS_SESSIONS_SUM, OSCS_MINUTES_COUNT_SUM ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/** Holds the additional DML statement texts. */
	private static final String[] m_AdditionalTexts = {};

	/** Insert statement text */
	private static final String m_SqlInsertText = "INSERT INTO PW_OSCS_CITRIX_STATISTICS_S "+getNoLogging()+m_SqlInsertTextBody;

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
		// Returned for every row in this table, so no time-based selection happens here.
		return "STATISTICS";
	}

	/**
	 * Returns The create temporary table statement text
	 * @return              - null, no temporary table is used
	 */
	@Override
	public String getCreateTemporaryTableText() {
		// Null tells the caller that no temporary table is created for this table.
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables() {
		// The same mutable map instance is handed out on every call, so a caller that changes it
		// changes it for all later calls.
		return m_snapshotMap;
	}

	@Override
	public boolean hasSummary () { return true; }
	
	/**
	 * Set statement's parameters gives string array of the source string to parse. By order index the parameters are set for the statement
	 * @param statement the statement to set parameters on
	 * @param aSnData - The string array of the data being inserted to the STS table
	 * */

	@Override
	public void setParameters(PreparedStatement statement, String[] aSnData) throws Exception {
		// OSCS_RECIEVED_TIMESTAMP (index 1) and OSCS_PWHG_ID (index 2) are not set here

		// OSCS_CONSUMER_IP Param index: 3
        statement.setInt(3, m_normalizedCacheOSIN.getSequance(aSnData[0]).intValue());

		// OSCS_CONSUMER_IP_GID Param index: 4
			if (aSnData[1] != null) statement.setInt(4, Integer.parseInt(aSnData[1]));
        else statement.setNull(4, Types.NUMERIC);

		// OSCS_TIMESTAMP Param index: 5
        statement.setTimestamp(5, PsDateFormat.parse(aSnData[2]));

		// OSCS_CONSUMER Param index: 6
        statement.setInt(6, m_normalizedCacheOSCN.getSequance(aSnData[3]).intValue());

		// OSCS_APP_USER Param index: 7
        statement.setInt(7, m_normalizedCacheOSSN.getSequance(aSnData[4]).intValue());

		// OSCS_PUB_APP Param index: 8
        statement.setInt(8, m_normalizedCacheOSAN.getSequance(aSnData[5]).intValue());

		// OSCS_WORK_TYPE Param index: 9
        statement.setInt(9, Integer.parseInt(aSnData[6]));

		// OSCS_PWII_INSTANCE_ID Param index: 10
        statement.setInt(10, Integer.parseInt(aSnData[7]));

		// OSCS_CLIENT_LAT_SUM Param index: 11
        statement.setDouble(11, Double.parseDouble(aSnData[8]));

		// OSCS_SESSIONS_SUM Param index: 12
        statement.setDouble(12, Double.parseDouble(aSnData[9]));

		// OSCS_MINUTES_COUNT_SUM Param index: 13
        statement.setDouble(13, Double.parseDouble(aSnData[10]));

	}
}
