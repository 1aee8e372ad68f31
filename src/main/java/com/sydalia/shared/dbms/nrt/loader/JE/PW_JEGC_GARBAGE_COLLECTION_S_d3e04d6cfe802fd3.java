/*
 * Supplies the insert text and parameter binding for loading garbage collection statistics rows
 * into PW_JEGC_GARBAGE_COLLECTION_S. The insert text is built once at class initialisation and
 * gets NOLOGGING only when StsLoaderPW reports an Oracle database, so the database type must be
 * known before the class loads. The class reports a STATISTICS table with a summary, no extra
 * statements and no temporary table.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JEGC_GARBAGE_COLLECTION_S_d3e04d6cfe802fd3 implements LoadClassInterface{
    private static final String m_SqlInsertTextBody = " (JEGC_RECIEVED_TIMESTAMP, JEGC_PWHG_ID, JEGC_PWII_INSTANCE_ID, " +
            "JEGC_TIMESTAMP, JEGC_MINUTES_COUNT_SUM, JEGC_JVM_NAME, JEGC_MEMORY_POOL_NAME, " +
            "JEGC_MEMORY_POOL_INIT_MIN, JEGC_MEMORY_POOL_USED_AVG, JEGC_MEMORY_POOL_COMMITTED_AVG, " +
            "JEGC_MEMORY_POOL_MAX) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Empty map with initial capacity 5; the same instance is returned by every getSnapshotTables
     * call on this object.
     */
    private final HashMap<String,String> m_snapshotMap = new HashMap<String, String>(5){
        private static final long serialVersionUID = 1L;
    };
    private static final String m_AdditionalTexts[] = 
	new String[]{};
    
    /**
     * Static fields initialise in declaration order, so m_SqlInsertTextBody is already set when
     * this concatenation runs, and later changes to the database type do not alter the text.
     */
    private static final String m_SqlInsertText = "INSERT INTO PW_JEGC_GARBAGE_COLLECTION_S "+getNoLogging()+m_SqlInsertTextBody;

	private static String getTempTableName(){
	    if(StsLoaderPW.getPwDbmsType().equals("oracle")) {
		return "TMP_JEGC_GARBAGE_COLLECTIONS";
	    } 
	    return "#TMP_JEGC_GARBAGE_COLLECTIONS";
	}
	
	private static String getOptionFunction(){
	    if(StsLoaderPW.getPwDbmsType().equals("oracle") || StsLoaderPW.getPwDbmsType().equals("postgres")) {
		return "";
	    }
	    return " OPTION (KEEPFIXED PLAN) ";
	}
    
	private static String getNoLogging() {
	    if(StsLoaderPW.getPwDbmsType().equals("oracle")) {
		return "NOLOGGING ";
	    } 
	    return "";
	}
	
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
     * Binds values[i] to position i + 3, and positions 1 and 2 are not bound here. No value is
     * null-checked, so a null numeric field makes Double.parseDouble throw NullPointerException.
     */
    @Override
    public void setParameters(PreparedStatement ps, String[] values) throws Exception {
		ps.setInt(3, Integer.parseInt(values[0])); // JEGC_PWII_INSTANCE_ID 
		ps.setTimestamp(4, PsDateFormat.parse(values[1])); // JEGC_TIMESTAMP
		ps.setDouble(5, Double.parseDouble(values[2])); // JEGC_MINUTES_COUNT_SUM
		ps.setString(6, values[3]); // JEGC_JVM_NAME
		ps.setString(7, values[4]); // JEGC_MEMORY_POOL_NAME
		ps.setDouble(8, Double.parseDouble(values[5])); // JEGC_MEMORY_POOL_INIT_MIN
		ps.setDouble(9, Double.parseDouble(values[6])); // JEGC_MEMORY_POOL_USED_AVG
		ps.setDouble(10, Double.parseDouble(values[7])); // JEGC_MEMORY_POOL_COMMITTED_AVG
		ps.setDouble(11, Double.parseDouble(values[8])); // JEGC_MEMORY_POOL_MAX
    }
}
