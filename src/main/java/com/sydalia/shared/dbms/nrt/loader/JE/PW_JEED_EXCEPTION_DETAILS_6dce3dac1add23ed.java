/*
 * Supplies the SQL and parameter binding for loading exception detail rows into
 * PW_JEED_EXCEPTION_DETAILS, with one statement shape per database type reported by StsLoaderPW.
 * On Oracle the insert is a SELECT guarded by HAVING COUNT(*) = 0, so a row is added only when no
 * row with the same hash exists. Other databases get a plain VALUES insert. setParameters must
 * match the statement from getSqlInsertStatementText, because the Oracle form has a thirteenth
 * placeholder.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JEED_EXCEPTION_DETAILS_6dce3dac1add23ed implements LoadClassInterface {

	/**
	 * Selecting from the target table filtered by hash with HAVING COUNT(*) = 0 yields one row of
	 * bound values when the hash is absent and no row when it is present, so a duplicate hash
	 * inserts nothing.
	 */
	private static final String m_OracleInsertText = "INSERT INTO PW_JEED_EXCEPTION_DETAILS "
		+ "(JEED_RECIEVED_TIMESTAMP, JEED_HASH, JEED_THROWN_CLASS, JEED_THROWN_CLASS_SHORT_NAME, JEED_LOCATION, JEED_LOCATION_SHORT_NAME, "
		+ "JEED_CALLER_HASH_CODE, JEED_CALLER_CONTEXT, JEED_CAUSE, JEED_CAUSE_SHORT_NAME, JEED_MESSAGE, JEED_STACK_TRACE) SELECT  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
		+ "FROM PW_JEED_EXCEPTION_DETAILS WHERE JEED_HASH = ? HAVING COUNT(*) = 0 ";
	
	private static final String m_MssqlInsertText = "INSERT INTO PW_JEED_EXCEPTION_DETAILS "
		+ "(JEED_RECIEVED_TIMESTAMP, JEED_HASH, JEED_THROWN_CLASS, JEED_THROWN_CLASS_SHORT_NAME, JEED_LOCATION, JEED_LOCATION_SHORT_NAME, "
		+ "JEED_CALLER_HASH_CODE, JEED_CALLER_CONTEXT, JEED_CAUSE, JEED_CAUSE_SHORT_NAME, JEED_MESSAGE, JEED_STACK_TRACE) "
		+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	public String[] getAdditionalDMLsTexts(long sliceStartTime) {
		return null;
	}

	/**
	 * The database type is read on every call, so this text and the final branch of setParameters
	 * agree only while the type stays the same between the two calls.
	 */
	public String getSqlInsertStatementText(long sliceStartTime) {
	    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
		return m_OracleInsertText;
	    }else{
		return m_MssqlInsertText;
	    }
	}

	public String getTableType() {
		return "DIMENSION";
	}

	public String getCreateTemporaryTableText() {
		// table is not needed
        	return null;
	}

	public HashMap<String,String> getSnapshotTables() {
		return new HashMap<String,String>();
	}

	public boolean hasSummary() {
		return false;
	}
	
	/**
	 * Binds values[i] to position i + 2, and position 1 is not bound here. values[5] and values[6]
	 * become SQL NULL when null. values[7] to values[9] are cut to 1000 characters, so a
	 * 1500-character value keeps characters 0 to 999.
	 */
	public void setParameters(PreparedStatement ps, String[] values) throws Exception {
        	ps.setLong(2, Long.parseLong(values[0]));
        	ps.setString(3, values[1]);

        	ps.setString(4, values[2]);
        	ps.setString(5, values[3]);
        	ps.setString(6, values[4]);
        	
        	if (values[5]!=null) {
			ps.setLong(7, Long.parseLong(values[5]));
        	} else {
        		ps.setNull(7, java.sql.Types.NUMERIC);
        	}

        	if (values[6]!=null) {
        		ps.setLong(8, Long.parseLong(values[6]));
        	} else {
        		ps.setNull(8, java.sql.Types.NUMERIC);
        	}

        	if (values[7]!=null) {
			int length_7 = values[7].length();
        		ps.setString(9, (length_7>1000) ? values[7].substring(0, 1000) : values[7]);
        	} else {
        		ps.setNull(9, java.sql.Types.VARCHAR);
        	}

        	if (values[8]!=null) {
			int length_8 = values[8].length();
        		ps.setString(10, (length_8>1000) ? values[8].substring(0, 1000) : values[8]);
        	} else {
        		ps.setNull(10, java.sql.Types.VARCHAR);
        	}

        	if (values[9]!=null) {
			int length_9 = values[9].length();
        		ps.setString(11, (length_9>1000) ? values[9].substring(0, 1000) : values[9]);
        	} else {
        		ps.setNull(11, java.sql.Types.VARCHAR);
        	}
        	// The stack trace is bound at full length, unlike the three fields above.
        	ps.setString(12, values[10]);

		// the Oracle statement binds the hash again for its WHERE clause
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
        		ps.setLong(13, Long.parseLong(values[0]));
		}
	}
	
}
