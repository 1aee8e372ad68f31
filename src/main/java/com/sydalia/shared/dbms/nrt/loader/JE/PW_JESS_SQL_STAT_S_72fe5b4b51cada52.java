/*
 * Binds one row of string field values to a fourteen-column INSERT into PW_JESS_SQL_STAT_S. The
 * statement text is built once at class initialization and includes NOLOGGING on oracle.
 * setParameters fills placeholders 3 to 14 from colsVals[0] to colsVals[11], so each value goes to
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

public class PW_JESS_SQL_STAT_S_72fe5b4b51cada52 implements LoadClassInterface {
    private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5){private static final long serialVersionUID = 1L;};	
    private static final String m_SqlInsertTextBody = " (JESS_RECIEVED_TIMESTAMP, JESS_PWHG_ID, JESS_PWII_INSTANCE_ID, JESS_TIMESTAMP, JESS_MINUTES_COUNT_SUM, JESS_CONTEXT, JESS_SQL_HASH, JESS_DB_TYPE, JESS_SERVER_NAME, JESS_DB_NAME, JESS_SERVICE_TIME_SUM, JESS_SERVICE_TIME_MAX, JESS_INVOCATIONS_COUNT_SUM, JESS_DEPTH_MAX) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String[] m_AdditionalTexts = new String[]{ };
    private static final String m_SqlInsertText = "INSERT INTO PW_JESS_SQL_STAT_S " + getNoLogging() + m_SqlInsertTextBody ;  
	
	private static String getTempTableName() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			return "TMP_JESS_SQL_STAT_S";
		}else{
			return "#TMP_JESS_SQL_STAT_S";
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
		
		// Context and SQL hash go in as longs, so each must be an integer text within long range
		// or parsing throws.
		preparedStatement.setLong(6, Long.parseLong(colsVals[3]));
		preparedStatement.setLong(7, Long.parseLong(colsVals[4]));
		
		// The DB type is passed through as text with no null branch, unlike the server and
		// database names after it.
		preparedStatement.setString(8, colsVals[5]);
		
		// Server name and database name are optional: a null entry binds SQL NULL of type VARCHAR
		// to placeholder 9 or 10.
		if (colsVals[6] != null ){
			preparedStatement.setString(9, colsVals[6]);	
		}else{
			preparedStatement.setNull(9, java.sql.Types.VARCHAR);
		}
		
		if (colsVals[7] != null ){
			preparedStatement.setString(10, colsVals[7]);	
		}else{
			preparedStatement.setNull(10, java.sql.Types.VARCHAR);
		}
		
		preparedStatement.setDouble(11, Double.parseDouble(colsVals[8]));
		preparedStatement.setDouble(12, Double.parseDouble(colsVals[9]));
		preparedStatement.setDouble(13, Double.parseDouble(colsVals[10]));
		
		// The depth maximum is parsed as an int, so a value above 2147483647 or a decimal text
		// throws NumberFormatException.
		preparedStatement.setInt(14, Integer.parseInt(colsVals[11]));
	}

}
