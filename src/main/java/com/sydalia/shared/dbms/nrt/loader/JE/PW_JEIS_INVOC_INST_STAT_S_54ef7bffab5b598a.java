/*
 * Binds one row of string field values to an INSERT of 51 statistics columns into
 * PW_JEIS_INVOC_INST_STAT_S. The statement text is built once, when the class is initialized, and
 * is the same for every slice time. setParameters fills placeholders 3 to 51 from colsVals[0] to
 * colsVals[48], so each value goes to the placeholder three above its index. The class reports a
 * STATISTICS table with a summary, no temporary table, no extra statements and one shared empty
 * snapshot map.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JEIS_INVOC_INST_STAT_S_54ef7bffab5b598a implements LoadClassInterface {
    /**
     * Empty anonymous HashMap subclass with initial capacity 5; getSnapshotTables returns this
     * same instance every time, so an entry a caller adds stays visible to later callers of this
     * object.
     */
    private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5){private static final long serialVersionUID = 1L;};	
    private static final String m_SqlInsertTextBody = " (JEIS_RECIEVED_TIMESTAMP, JEIS_PWHG_ID, JEIS_PWII_INSTANCE_ID, JEIS_TIMESTAMP, JEIS_MINUTES_COUNT_SUM, JEIS_INVOCATIONS_COUNT_SUM, JEIS_SERVICE_TIME_SUM, JEIS_SERVICE_TIME_MAX, JEIS_SERVICE_TIME_MIN, JEIS_WORK_TIME_SUM, JEIS_HTTP_TIME_SUM, JEIS_STRUTS_TIME_SUM, JEIS_SPRING_TIME_SUM, JEIS_EJB_TIME_SUM, JEIS_LOCK_TIME_SUM, JEIS_HIBERNATE_JPA_TIME_SUM, JEIS_JDBC_TIME_SUM, JEIS_WS_TIME_SUM, JEIS_RMI_TIME_SUM, JEIS_SAP_RFC_TIME_SUM, JEIS_TUXEDO_TIME_SUM, JEIS_HTTP_CLIENT_TIME_SUM, JEIS_TYPE_1_TIME_SUM, JEIS_TYPE_2_TIME_SUM, JEIS_TYPE_3_TIME_SUM, JEIS_TYPE_4_TIME_SUM, JEIS_TYPE_5_TIME_SUM, JEIS_TYPE_6_TIME_SUM, JEIS_TYPE_7_TIME_SUM, JEIS_TYPE_8_TIME_SUM, JEIS_TYPE_9_TIME_SUM, JEIS_TYPE_10_TIME_SUM, JEIS_CUSTOM_SUM, JEIS_CPU_TIME_SUM, JEIS_CPU_TIME_MAX, JEIS_GREEN_SUM, JEIS_YELLOW_SUM, JEIS_RED_SUM, JEIS_MEM_USED_HEAP_AVG, JEIS_MEM_FREE_HEAP_AVG, JEIS_MEM_HEAP_SIZE_MAX, JEIS_MEM_HEAP_USED_MAX, JEIS_MEM_HEAP_USED_MIN, JEIS_CPU_USAGE_AVG, JEIS_CPU_USAGE_MAX, JEIS_GC_MAJOR_TIME_SUM, JEIS_GC_EXECUTE_TIME_SUM, JEIS_GC_MAJOR_COUNT_SUM, JEIS_GC_BYTE_COUNT_SUM, JEIS_AVAILABILITY_SUM, JEIS_EXCEPTIONS_COUNT_SUM) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * An empty array rather than null, returned for every slice time, so there are no extra
     * statements for this table.
     */
    private static final String[] m_AdditionalTexts = new String[]{ };
    /**
     * Evaluated once at class initialization, so the DBMS type must already be set and non-null
     * when the class first loads; on oracle this gives INSERT INTO PW_JEIS_INVOC_INST_STAT_S
     * NOLOGGING (...), and a later change of DBMS type does not alter it.
     */
    private static final String m_SqlInsertText = "INSERT INTO PW_JEIS_INVOC_INST_STAT_S " + getNoLogging() + m_SqlInsertTextBody ;  
	
	/**
	 * Any DBMS type other than oracle gets the name with a # prefix.
	 */
	private static String getTempTableName() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			return "TMP_JEIS_INVOC_INST_STAT_S";
		}else{
			return "#TMP_JEIS_INVOC_INST_STAT_S";
		}
	}

	/**
	 * Returns the hint OPTION (KEEPFIXED PLAN) for every DBMS type except oracle and postgres,
	 * which get an empty string.
	 */
	private static String getOptionFunction() {
		if (!StsLoaderPW.getPwDbmsType().equals("oracle") && !StsLoaderPW.getPwDbmsType().equals("postgres")){
			return " OPTION (KEEPFIXED PLAN) ";
		}else{
			return "";
		}
	}
	
	/**
	 * The trailing space lets the result sit directly between the table name and the column list.
	 */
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
		// Placeholders 1 and 2, the received timestamp and PWHG id, are not bound here, so they
		// must be set before execution. A null or non-numeric field in a non-nullable position
		// throws from its parse call. An array shorter than 49 entries throws an index exception.
		preparedStatement.setInt(3, Integer.parseInt(colsVals[0]));
		preparedStatement.setTimestamp(4, PsDateFormat.parse(colsVals[1]));
		preparedStatement.setDouble(5, Double.parseDouble(colsVals[2]));
		
		preparedStatement.setDouble(6, Double.parseDouble(colsVals[3]));
		preparedStatement.setDouble(7, Double.parseDouble(colsVals[4]));
		preparedStatement.setDouble(8, Double.parseDouble(colsVals[5]));
		preparedStatement.setDouble(9, Double.parseDouble(colsVals[6]));
		// The work time sum at placeholder 10 is optional: a null entry becomes SQL NULL of type
		// DOUBLE instead of reaching Double.parseDouble, which would throw a NullPointerException.
		if (colsVals[7] != null ){
			preparedStatement.setDouble(10, Double.parseDouble(colsVals[7]));	
		}else{
			preparedStatement.setNull(10, java.sql.Types.DOUBLE);
		}
		preparedStatement.setDouble(11, Double.parseDouble(colsVals[8]));
		preparedStatement.setDouble(12, Double.parseDouble(colsVals[9]));
		preparedStatement.setDouble(13, Double.parseDouble(colsVals[10]));
		preparedStatement.setDouble(14, Double.parseDouble(colsVals[11]));
		preparedStatement.setDouble(15, Double.parseDouble(colsVals[12]));
		preparedStatement.setDouble(16, Double.parseDouble(colsVals[13]));
		preparedStatement.setDouble(17, Double.parseDouble(colsVals[14]));
		preparedStatement.setDouble(18, Double.parseDouble(colsVals[15]));
		preparedStatement.setDouble(19, Double.parseDouble(colsVals[16]));
		preparedStatement.setDouble(20, Double.parseDouble(colsVals[17]));
		preparedStatement.setDouble(21, Double.parseDouble(colsVals[18]));
		preparedStatement.setDouble(22, Double.parseDouble(colsVals[19]));
		preparedStatement.setDouble(23, Double.parseDouble(colsVals[20]));
		preparedStatement.setDouble(24, Double.parseDouble(colsVals[21]));
		preparedStatement.setDouble(25, Double.parseDouble(colsVals[22]));
		preparedStatement.setDouble(26, Double.parseDouble(colsVals[23]));
		preparedStatement.setDouble(27, Double.parseDouble(colsVals[24]));
		preparedStatement.setDouble(28, Double.parseDouble(colsVals[25]));
		preparedStatement.setDouble(29, Double.parseDouble(colsVals[26]));
		preparedStatement.setDouble(30, Double.parseDouble(colsVals[27]));
		preparedStatement.setDouble(31, Double.parseDouble(colsVals[28]));
		preparedStatement.setDouble(32, Double.parseDouble(colsVals[29]));
		preparedStatement.setDouble(33, Double.parseDouble(colsVals[30]));
		preparedStatement.setDouble(34, Double.parseDouble(colsVals[31]));
		preparedStatement.setDouble(35, Double.parseDouble(colsVals[32]));
		preparedStatement.setDouble(36, Double.parseDouble(colsVals[33]));
		preparedStatement.setDouble(37, Double.parseDouble(colsVals[34]));
		preparedStatement.setDouble(38, Double.parseDouble(colsVals[35]));
		preparedStatement.setDouble(39, Double.parseDouble(colsVals[36]));
		preparedStatement.setDouble(40, Double.parseDouble(colsVals[37]));
		
		// colsVals[38] and colsVals[39] feed the nullable heap size max at 41 and heap used max at
		// 42; for example "512.0" binds 512.0 to placeholder 41, while null binds SQL NULL.
		if (colsVals[38] != null ){
			preparedStatement.setDouble(41, Double.parseDouble(colsVals[38]));	
		}else{
			preparedStatement.setNull(41, java.sql.Types.DOUBLE);
		}
		
		if (colsVals[39] != null ){
			preparedStatement.setDouble(42, Double.parseDouble(colsVals[39]));	
		}else{
			preparedStatement.setNull(42, java.sql.Types.DOUBLE);
		}
		
		// The heap used min at placeholder 43 has no null branch, so a null here throws.
		preparedStatement.setDouble(43, Double.parseDouble(colsVals[40]));
		
		// CPU usage average and maximum at placeholders 44 and 45 take SQL NULL when their field
		// is null.
		if (colsVals[41] != null ){
			preparedStatement.setDouble(44, Double.parseDouble(colsVals[41]));	
		}else{
			preparedStatement.setNull(44, java.sql.Types.DOUBLE);
		}
		if (colsVals[42] != null ){
			preparedStatement.setDouble(45, Double.parseDouble(colsVals[42]));	
		}else{
			preparedStatement.setNull(45, java.sql.Types.DOUBLE);
		}

		preparedStatement.setDouble(46, Double.parseDouble(colsVals[43]));
		preparedStatement.setDouble(47, Double.parseDouble(colsVals[44]));
		preparedStatement.setDouble(48, Double.parseDouble(colsVals[45]));
		preparedStatement.setDouble(49, Double.parseDouble(colsVals[46]));
		preparedStatement.setDouble(50, Double.parseDouble(colsVals[47]));
		// The exceptions count sum is parsed as a long, so a decimal text such as "3.0" throws
		// NumberFormatException, unlike the double columns.
		preparedStatement.setLong(51, Long.parseLong(colsVals[48]));
	}

}
