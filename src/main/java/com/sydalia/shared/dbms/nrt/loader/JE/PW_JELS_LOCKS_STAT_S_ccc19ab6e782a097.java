/*
 * Binds one row of string field values to a nine-column INSERT into PW_JELS_LOCKS_STAT_S. The
 * statement text is built once at class initialization and includes NOLOGGING on oracle.
 * setParameters fills placeholders 3 to 9 from colsVals[0] to colsVals[6], so each value goes to
 * the placeholder three above its index, and it leaves placeholders 1 and 2 to be bound before
 * execution. The other methods report a STATISTICS table with a summary, no temporary table, no
 * extra statements and a shared empty snapshot map.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JELS_LOCKS_STAT_S_ccc19ab6e782a097 implements LoadClassInterface {
    private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5){private static final long serialVersionUID = 1L;};	
    private static final String m_SqlInsertTextBody = " (JELS_RECIEVED_TIMESTAMP, JELS_PWHG_ID, JELS_PWII_INSTANCE_ID, JELS_TIMESTAMP, JELS_MINUTES_COUNT_SUM, JELS_HASH_CODE, JELS_CALLER_CONTEXT, JELS_LOCK_TIME_SUM, JELS_LOCK_ACQUISITIONS_SUM) VALUES(?,?,?,?,?,?,?,?,?)";
    private static final String[] m_AdditionalTexts = new String[]{ };
    private static final String m_SqlInsertText = "INSERT INTO PW_JELS_LOCKS_STAT_S " + getNoLogging() + m_SqlInsertTextBody ;  
	
	private static String getTempTableName() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			return "TMP_JELS_LOCKS_STAT_S";
		}else{
			return "#TMP_JELS_LOCKS_STAT_S";
		}
	}

	private static String getOptionFunction() {
		if (!StsLoaderPW.getPwDbmsType().equals("oracle") && !StsLoaderPW.getPwDbmsType().equals("postgres")){
			return " OPTION (KEEPFIXED PLAN) ";
		}else{
			return "";
		}
	}
	
	private static String getNoLogging() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			return "NOLOGGING ";
		}else{
			return "";
		}
	}
	
	@Override
	public String[] getAdditionalDMLsTexts(long sliceStartTime)	{
		return m_AdditionalTexts;
	}
	
	@Override
	public String getSqlInsertStatementText(long sliceStartTime) {
		return m_SqlInsertText;
	}

	@Override
	public String getTableType() {
		return "STATISTICS";
	}

	@Override
	public String getCreateTemporaryTableText() {
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables() {
		return m_snapshotMap;
	}

	@Override
	public boolean hasSummary() {
		return true;
	}
	
	@Override
	public void setParameters(PreparedStatement preparedStatement, String[] colsVals) throws Exception { 
		preparedStatement.setInt(3, Integer.parseInt(colsVals[0]));
		preparedStatement.setTimestamp(4, PsDateFormat.parse(colsVals[1]));
		preparedStatement.setDouble(5, Double.parseDouble(colsVals[2]));
		
		// Hash code, caller context and the acquisition count at placeholder 9 are parsed as
		// longs, while the lock time at 8 is a double. No field here has a null branch, so a null,
		// or a decimal text such as "7.5" in a long position, throws NumberFormatException.
		preparedStatement.setLong(6, Long.parseLong(colsVals[3]));
		preparedStatement.setLong(7, Long.parseLong(colsVals[4]));
		preparedStatement.setDouble(8, Double.parseDouble(colsVals[5]));
		preparedStatement.setLong(9, Long.parseLong(colsVals[6]));
	}

}
