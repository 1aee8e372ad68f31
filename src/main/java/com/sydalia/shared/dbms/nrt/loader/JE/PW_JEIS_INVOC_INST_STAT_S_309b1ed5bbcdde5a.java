/*
 * Supplies the insert text and parameter binding for loading per-instance invocation statistics
 * rows into PW_JEIS_INVOC_INST_STAT_S, a fifty-column insert. The insert text is fixed at class
 * initialisation, and NOLOGGING is added only for Oracle. The table is reported as STATISTICS with
 * a summary, no extra statements, no temporary table and an empty snapshot map. setParameters
 * fills positions 3 to 50 from a 48-entry value array, and five of those fields may be null and
 * are then written as SQL NULL.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JEIS_INVOC_INST_STAT_S_309b1ed5bbcdde5a implements LoadClassInterface{
    /**
     * The fifty columns are listed in the order setParameters binds them. Adding or moving a
     * column means changing the placeholder list and every later parameter position together.
     */
    private static final String m_SqlInsertTextBody = " (JEIS_RECIEVED_TIMESTAMP, JEIS_PWHG_ID, JEIS_PWII_INSTANCE_ID, " +
            "JEIS_TIMESTAMP, JEIS_MINUTES_COUNT_SUM, JEIS_INVOCATIONS_COUNT_SUM, " +
            "JEIS_SERVICE_TIME_SUM, JEIS_SERVICE_TIME_MAX, JEIS_SERVICE_TIME_MIN, " +
            "JEIS_WORK_TIME_SUM, JEIS_HTTP_TIME_SUM, JEIS_STRUTS_TIME_SUM, JEIS_SPRING_TIME_SUM, " +
            "JEIS_EJB_TIME_SUM, JEIS_LOCK_TIME_SUM, JEIS_HIBERNATE_JPA_TIME_SUM, " +
            "JEIS_JDBC_TIME_SUM, JEIS_WS_TIME_SUM, JEIS_RMI_TIME_SUM, JEIS_SAP_RFC_TIME_SUM, " +
            "JEIS_TUXEDO_TIME_SUM, JEIS_TYPE_1_TIME_SUM, JEIS_TYPE_2_TIME_SUM, JEIS_TYPE_3_TIME_SUM, " +
            "JEIS_TYPE_4_TIME_SUM, JEIS_TYPE_5_TIME_SUM, JEIS_TYPE_6_TIME_SUM, JEIS_TYPE_7_TIME_SUM, " +
            "JEIS_TYPE_8_TIME_SUM, JEIS_TYPE_9_TIME_SUM, JEIS_TYPE_10_TIME_SUM, JEIS_CUSTOM_SUM, "+
            "JEIS_CPU_TIME_SUM, JEIS_CPU_TIME_MAX, JEIS_GREEN_SUM, JEIS_YELLOW_SUM, JEIS_RED_SUM, " +
            "JEIS_MEM_USED_HEAP_AVG, JEIS_MEM_FREE_HEAP_AVG, JEIS_MEM_HEAP_SIZE_MAX, " +
            "JEIS_MEM_HEAP_USED_MAX, JEIS_MEM_HEAP_USED_MIN, JEIS_CPU_USAGE_AVG, JEIS_CPU_USAGE_MAX, " +
            "JEIS_GC_MAJOR_TIME_SUM, JEIS_GC_EXECUTE_TIME_SUM, JEIS_GC_MAJOR_COUNT_SUM, " +
            "JEIS_GC_BYTE_COUNT_SUM, JEIS_AVAILABILITY_SUM, JEIS_EXCEPTIONS_COUNT_SUM) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Created empty with capacity 5 and handed out as the same instance on each getSnapshotTables
     * call.
     */
    private final HashMap<String,String> m_snapshotMap = new HashMap<String, String>(5){
        private static final long serialVersionUID = 1L;
    };
    private static final String m_AdditionalTexts[] = 
	new String[]{};
    
    /**
     * Evaluated once at class initialisation, after m_SqlInsertTextBody because static fields
     * initialise in declaration order, so later changes to the database type do not alter this
     * text.
     */
    private static final String m_SqlInsertText = "INSERT INTO PW_JEIS_INVOC_INST_STAT_S "+getNoLogging()+m_SqlInsertTextBody;

	private static String getTempTableName(){
	    if(StsLoaderPW.getPwDbmsType().equals("oracle")) {
		return "TMP_JEIS_INVOC_INST_STAT_S";
	    } 
	    return "#TMP_JEIS_INVOC_INST_STAT_S";
	}
	
	private static String getOptionFunction(){
	    if(StsLoaderPW.getPwDbmsType().equals("oracle") || StsLoaderPW.getPwDbmsType().equals("postgres")) {
		return "";
	    }
	    return " OPTION (KEEPFIXED PLAN) ";
	}
    
	/**
	 * Returns the NOLOGGING keyword with a trailing space so it sits between the table name and
	 * the column list; non-Oracle databases get an empty string.
	 */
	private static String getNoLogging() {
	    if(StsLoaderPW.getPwDbmsType().equals("oracle")) {
		return "NOLOGGING ";
	    } 
	    return "";
	}
	
    /**
     * Returns a shared empty array rather than null.
     */
    @Override
    public String[] getAdditionalDMLsTexts(long sliceStartTime) {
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
    public HashMap<String,String> getSnapshotTables() {
	return m_snapshotMap;
    }

    @Override
    public boolean hasSummary() {
	return true;
    }
    
    /**
     * Binds values[i] to position i + 3, so values[0] lands on position 3 and values[47] on
     * position 50, while positions 1 and 2 are not bound here. Only values 7, 37, 38, 40 and 41
     * may be null, and a null in any other numeric field makes parsing throw.
     */
    @Override
    public void setParameters(PreparedStatement ps, String[] values) throws Exception {
		// Integer.parseInt throws NumberFormatException for decimal strings and for values beyond
		// the int range.
		ps.setInt(3, Integer.parseInt(values[0])); // JEIS_PWII_INSTANCE_ID
		ps.setTimestamp(4, PsDateFormat.parse(values[1])); // JEIS_TIMESTAMP
		ps.setDouble(5, Double.parseDouble(values[2])); // JEIS_MINUTES_COUNT_SUM
		ps.setDouble(6, Double.parseDouble(values[3])); // JEIS_INVOCATIONS_COUNT_SUM
		ps.setDouble(7, Double.parseDouble(values[4])); // JEIS_SERVICE_TIME_SUM
		ps.setDouble(8, Double.parseDouble(values[5])); // JEIS_SERVICE_TIME_MAX
		ps.setDouble(9, Double.parseDouble(values[6])); // JEIS_SERVICE_TIME_MIN
		
		// A null work time is stored as SQL NULL of type DOUBLE, and a value such as "12.5" is
		// bound as 12.5.
		if (values[7] !=null)
			ps.setDouble(10, Double.parseDouble(values[7])); // JEIS_WORK_TIME_SUM
		else
			ps.setNull(10, java.sql.Types.DOUBLE);
			
		// From here through values[36], each field is required and parsed as a double.
		ps.setDouble(11, Double.parseDouble(values[8])); // JEIS_HTTP_TIME_SUM
		ps.setDouble(12, Double.parseDouble(values[9])); // JEIS_STRUTS_TIME_SUM
		ps.setDouble(13, Double.parseDouble(values[10])); // JEIS_SPRING_TIME_SUM
		ps.setDouble(14, Double.parseDouble(values[11])); // JEIS_EJB_TIME_SUM
		ps.setDouble(15, Double.parseDouble(values[12])); // JEIS_LOCK_TIME_SUM
		ps.setDouble(16, Double.parseDouble(values[13])); // JEIS_HIBERNATE_JPA_TIME_SUM
		ps.setDouble(17, Double.parseDouble(values[14])); // JEIS_JDBC_TIME_SUM
		ps.setDouble(18, Double.parseDouble(values[15])); // JEIS_WS_TIME_SUM
		ps.setDouble(19, Double.parseDouble(values[16])); // JEIS_RMI_TIME_SUM
		ps.setDouble(20, Double.parseDouble(values[17])); // JEIS_SAP_RFC_TIME_SUM
		ps.setDouble(21, Double.parseDouble(values[18])); // JEIS_TUXEDO_TIME_SUM
		ps.setDouble(22, Double.parseDouble(values[19])); // JEIS_TYPE_1_TIME_SUM
		ps.setDouble(23, Double.parseDouble(values[20])); // JEIS_TYPE_2_TIME_SUM
		ps.setDouble(24, Double.parseDouble(values[21])); // JEIS_TYPE_3_TIME_SUM
		ps.setDouble(25, Double.parseDouble(values[22])); // JEIS_TYPE_4_TIME_SUM
		ps.setDouble(26, Double.parseDouble(values[23])); // JEIS_TYPE_5_TIME_SUM
		ps.setDouble(27, Double.parseDouble(values[24])); // JEIS_TYPE_6_TIME_SUM
		ps.setDouble(28, Double.parseDouble(values[25])); // JEIS_TYPE_7_TIME_SUM
		ps.setDouble(29, Double.parseDouble(values[26])); // JEIS_TYPE_8_TIME_SUM
		ps.setDouble(30, Double.parseDouble(values[27])); // JEIS_TYPE_9_TIME_SUM
		ps.setDouble(31, Double.parseDouble(values[28])); // JEIS_TYPE_10_TIME_SUM
		ps.setDouble(32, Double.parseDouble(values[29])); // JEIS_CUSTOM_SUM
		ps.setDouble(33, Double.parseDouble(values[30])); // JEIS_CPU_TIME_SUM
		ps.setDouble(34, Double.parseDouble(values[31])); // JEIS_CPU_TIME_MAX
		ps.setDouble(35, Double.parseDouble(values[32])); // JEIS_GREEN_SUM
		ps.setDouble(36, Double.parseDouble(values[33])); // JEIS_YELLOW_SUM
		ps.setDouble(37, Double.parseDouble(values[34])); // JEIS_RED_SUM
		ps.setDouble(38, Double.parseDouble(values[35])); // JEIS_MEM_USED_HEAP_AVG
		ps.setDouble(39, Double.parseDouble(values[36])); // JEIS_MEM_FREE_HEAP_AVG
		
		// Heap size max and heap used max are optional, while heap used min below is parsed
		// without a null check.
		if (values[37]!=null) {
			ps.setDouble(40, Double.parseDouble(values[37])); // JEIS_MEM_HEAP_SIZE_MAX
		} else {
			ps.setNull(40, java.sql.Types.DOUBLE);
		}
		
		if (values[38]!=null) {
			ps.setDouble(41, Double.parseDouble(values[38])); // JEIS_MEM_HEAP_USED_MAX
		} else {
			ps.setNull(41, java.sql.Types.DOUBLE);
		}
		
		ps.setDouble(42, Double.parseDouble(values[39])); // JEIS_MEM_HEAP_USED_MIN
		
		// Both CPU usage fields are optional and become SQL NULL of type DOUBLE when missing.
		if (values[40]!=null) {
			ps.setDouble(43, Double.parseDouble(values[40])); // JEIS_CPU_USAGE_AVG
		} else {
			ps.setNull(43, java.sql.Types.DOUBLE);
		}
		
		if (values[41]!=null) {
			ps.setDouble(44, Double.parseDouble(values[41])); // JEIS_CPU_USAGE_MAX
		} else {
			ps.setNull(44, java.sql.Types.DOUBLE);
		}
		
		ps.setDouble(45, Double.parseDouble(values[42])); // JEIS_GC_MAJOR_TIME_SUM
		ps.setDouble(46, Double.parseDouble(values[43])); // JEIS_GC_EXECUTE_TIME_SUM
		ps.setDouble(47, Double.parseDouble(values[44])); // JEIS_GC_MAJOR_COUNT_SUM
		ps.setDouble(48, Double.parseDouble(values[45])); // JEIS_GC_BYTE_COUNT_SUM
		ps.setDouble(49, Double.parseDouble(values[46])); // JEIS_AVAILABILITY_SUM
		// The only long binding: "3" binds as 3, but a decimal string such as "3.0" makes
		// Long.parseLong throw NumberFormatException.
		ps.setLong(50, Long.parseLong(values[47])); // JEIS_EXCEPTIONS_COUNT_SUM
    }
}
