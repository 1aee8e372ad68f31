/*
 * Loads statistics rows on mssql through standard JDBC batching. Each row is added to the batch,
 * the batch is sent whenever the row count reaches a multiple of the batch size, and
 * dbmsExecuteUpdate sends whatever remains. When duplicates are ignored, a batch failing with a
 * unique index error is swallowed. Table columns missing from the input are added with their
 * defaults.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.SQLException;

class SAXMssqlStatsBatchLoader extends SAXStatisticsBatchLoaderHandler {
	
	protected static final String RECIEVED = "_RECIEVED_TIMESTAMP";
	/**
	 * Initialized after the superclass constructor has run, so tableShortCut is already set.
	 */
	protected final String recievedColumnName = tableShortCut + RECIEVED;
	
	private ErrorCodesHolder ech;
	
	public SAXMssqlStatsBatchLoader(Connection conn,
			int commitInterval,
			int batchSize,
			Table table,
			boolean ignoreDups,
			boolean ignoreForeignKey,
			JobHistory jh,
			String poolName) throws PssInternalException {
		
		// Passes false for ignoreDups to the superclass and sets m_ignoreDups afterwards, so
		// superclass construction sees false while the batch error handling here uses the caller's
		// value.
		super(conn, commitInterval, batchSize, table, false, ignoreForeignKey, jh, poolName);
		
		m_ignoreDups = ignoreDups;
		m_poolName = poolName;
		
		try {
			ech = ErrorCodesHolder.getInstance();
		}
		catch (ConnectionPoolException cpe) {
			throw new InfraException (cpe, log.getMSGTranslation("2050069", null, null));
		}	
	}
	
	@Override
	protected void setDriverBatchParameters() throws SQLException {}
	
	@Override
	protected void dbmsExecuteUpdate() throws SQLException
	{
		try {
		int[] res = pstmt.executeBatch();
		if(log.isLoggerLevelEnabled(Level.FINER)) {
			String s = "batch result - length: " + res.length + " ";
			for (int i=0; i<res.length; i++) {
				s += i + ":" + res[i] + ",";
			}
			log.finer(s);
		}
		pstmt.clearBatch();
		}
		catch(SQLException e)
		{
			// The error is rethrown unless duplicates are ignored and its code is a unique index
			// violation for this DBMS and pool.
			if(!m_ignoreDups)
				throw e;

			if(!ech.isUniqueIndexSqlCode(dbmsType, m_poolName, e.getErrorCode()))
				throw e;
		}
	}
	
	@Override
	protected void addDbmsAdditionalColumnsNames() throws SQLException, PssInternalException
	{
		Column cl = null;
		for(int colInd = 0; colInd < m_table.getColumnsNumber(); colInd++) {
			cl = m_table.getColumn(colInd);
			if (-1 == columnsList.indexOf(cl.getName())) {
				columnsList.add(cl.getName());
				String colType = EnhancedString.upper(cl.getDataType());
				//widen integer types according to the declared length
				if(colType.equals("INTEGER"))
				{
					if(cl.getDataLength().intValue() > 19)//Long.MAX_VALUE = 9,223,372,036,854,775,807 (19 digits.)
						colType = "BIGDECIMAL";

					else if(cl.getDataLength().intValue() > 9)//Integer.MAX_VALUE = 2,147,483,647 (10 digits.)
						colType = "LONG";
				}
				typesList.add(colType);
				valuesList.add(cl.getDefault());
				cacheList.add(null);
			}
		}
	}

	@Override
	protected void dbmsBatchUpdate() throws SQLException, PssInternalException
	{
		pstmt.addBatch();
		try {
			// With a batch size of 100, the batch is sent at rows 100, 200 and so on.
			if (rowsCounter % m_batchSize == 0) {
				int[] res = pstmt.executeBatch();
				
				if(log.isLoggerLevelEnabled(Level.FINER))
				{
					String s = "batch result - length: " + res.length + " ";
					
					for (int i=0; i<res.length; i++) {
						if (res[i] != 1) {
						}
						s += i + ":" + res[i] + ",";
					}
					log.finer(s);
				}
				pstmt.clearBatch();
			}
		}
		catch(SQLException e)
		{
			if(!m_ignoreDups)
				throw e;

			if(!ech.isUniqueIndexSqlCode(dbmsType, m_poolName, e.getErrorCode()))
				throw e;
		}
	}
}
