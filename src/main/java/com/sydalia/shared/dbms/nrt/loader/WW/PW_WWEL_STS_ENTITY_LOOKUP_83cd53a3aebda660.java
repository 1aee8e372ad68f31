/*
 * Supplies the insert SQL and parameter binding for rows holding a received timestamp, hash, name
 * and title. The SQL dialect follows StsLoaderPW's DBMS type, and setParameters reads that same
 * type to decide whether to bind the extra fifth parameter.
 */
package com.sydalia.shared.dbms.nrt.loader.WW;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

public class PW_WWEL_STS_ENTITY_LOOKUP_83cd53a3aebda660 implements LoadClassInterface{

	/**
	 * With no GROUP BY, HAVING COUNT(*) = 0 yields one row only when no row has this hash, so a
	 * duplicate hash inserts nothing.
	 */
	private static final String m_OracleInsertText = 
			"INSERT INTO PW_WWEL_STS_ENTITY_LOOKUP " +
			"(WWEL_RECIEVED_TIMESTAMP, WWEL_HASH, WWEL_NAME, WWEL_TITLE) " +
			"SELECT  ?, ?, ?, ? " + 
			"FROM PW_WWEL_STS_ENTITY_LOOKUP " +
			"WHERE WWEL_HASH = ? " +
			"HAVING COUNT(*) = 0 ";

	/**
	 * Plain insert with no duplicate-hash check.
	 */
	private static final String m_MssqlInsertText = 
	    "INSERT INTO PW_WWEL_STS_ENTITY_LOOKUP " +
	    "(WWEL_RECIEVED_TIMESTAMP, WWEL_HASH, WWEL_NAME, WWEL_TITLE) " +
	    "VALUES (?, ?, ?, ?)";

	public String[] getAdditionalDMLsTexts(long startTimestamp) {
		return null;
	}
	
	public String getSqlInsertStatementText(long startTimestamp) {
		// The match is case-sensitive, and any other value selects the plain insert.
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
			return m_OracleInsertText;
		}
		else {
       return m_MssqlInsertText;
		}
	}

	public HashMap<String,String> getSnapshotTables() {
		return new HashMap<String,String>();
	}

	public String getTableType() {
		return "DIMENSION";
	}
	
	public boolean hasSummary() {
		return false;
	}
	
	public String getCreateTemporaryTableText() {
		return null;
	}

	/**
	 * A non-numeric hash in dataFields[0] makes parseLong throw, and that exception propagates out
	 * of this method.
	 */
	public void setParameters(PreparedStatement ps, String[] dataFields) throws Exception {
		
		ps.setLong(2, Long.parseLong(dataFields[0]));
	    
	    ps.setString(3, dataFields[1]);
	    
	    // A null title is stored as a VARCHAR null.
	    if (dataFields[2] != null)
	    {
	      ps.setString(4, dataFields[2]);
	    }
	    else
	    {
	      ps.setNull(4, Types.VARCHAR);
	    }
	    // Oracle's conditional insert repeats the hash in its WHERE clause
	    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
	      ps.setLong(5, Long.parseLong(dataFields[0]));
	    }
	  }

}
