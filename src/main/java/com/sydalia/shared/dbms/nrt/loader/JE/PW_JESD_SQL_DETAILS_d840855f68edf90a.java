/*
 * Inserts SQL text rows keyed by a hash into the PW_JESD_SQL_DETAILS dimension table, choosing the
 * insert text by DBMS type on each call. setParameters must see the same DBMS type as
 * getSqlInsertStatementText, because only the oracle text has a fourth placeholder.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_JESD_SQL_DETAILS_d840855f68edf90a implements LoadClassInterface {
	
	/**
	 * An aggregate without GROUP BY always yields one row, and HAVING COUNT(*) = 0 keeps that row
	 * only when the hash is absent, so a repeated hash inserts nothing.
	 */
	private final static String m_OracleInsertText = "INSERT INTO PW_JESD_SQL_DETAILS (JESD_RECIEVED_TIMESTAMP, JESD_HASH, JESD_CON_STRING) SELECT  ?, ?, ? FROM PW_JESD_SQL_DETAILS WHERE JESD_HASH = ? HAVING COUNT(*) = 0 ";
	private final static String m_MssqlInsertText = "INSERT INTO PW_JESD_SQL_DETAILS (JESD_RECIEVED_TIMESTAMP, JESD_HASH, JESD_CON_STRING) VALUES (?, ?, ?)";
		
	@Override
	public String[] getAdditionalDMLsTexts(long sliceStartTime)	{
		return null;
	}
	
	@Override
	public String getSqlInsertStatementText(long sliceStartTime) {
		// Different syntax for ORACLE and MSSQL
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			return m_OracleInsertText;
		}else{
			return m_MssqlInsertText;
		}
	}

	@Override
	public String getTableType() {
		return "DIMENSION";
	}

	@Override
	public String getCreateTemporaryTableText() {
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables() {
		return new HashMap<String, String>();
	}

	@Override
	public boolean hasSummary() {
		return false;
	}
	
	@Override
	public void setParameters(PreparedStatement preparedStatement, String[] colsVals) throws Exception { 
		preparedStatement.setLong(2, Long.parseLong(colsVals[0]));
		// Placeholder 1 is not bound here. A 2000-character text is cut to its first 1333
		// characters, and shorter text passes unchanged.
		preparedStatement.setString(3, (colsVals[1].length() > 1333) ?  colsVals[1].substring(0, 1333) : colsVals[1]); //TODO disconnect constant
		if (StsLoaderPW.getPwDbmsType().equals("oracle")){
			preparedStatement.setLong(4, Long.parseLong(colsVals[0]));	
		}
	}
}
