/*
 * Executes a SQL statement on a connection, with optional statement properties and bind values,
 * and copies every returned row into a RecordSet bounded by the fetch size. Each record is keyed
 * by the given primary-key column names.
 */
package com.sydalia.oracle.shared.tuner;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;

import java.util.Properties;

public class DBQueryDAL extends DatabaseDAL implements QueryDALIfc {
	private String[] primaryKeyColumns;

	private int maxFetchSize;

	/**
	 * Null when the four-argument constructor is used; passed unchanged to the statement's
	 * execute.
	 */
	Properties stmtProp;
	
	Object[] bindVars;
	
	public DBQueryDAL(DBConnection conn, SQLStatement stmt, 
			String[] primaryKeyColumns, int maxFetchSize) {
		super(conn, stmt);
		this.primaryKeyColumns = primaryKeyColumns;
		this.maxFetchSize = maxFetchSize;
	}

	public DBQueryDAL(DBConnection conn, SQLStatement stmt, 
			String[] primaryKeyColumns, int maxFetchSize, 
			Properties props, Object[] bindVars) {
		super(conn, stmt);
		this.primaryKeyColumns = primaryKeyColumns;
		this.maxFetchSize = maxFetchSize;
		this.stmtProp = props;
		this.bindVars = bindVars;
	}


	@Override
	public RecordSet execute() throws Exception {
		RowSet rs = stmt.execute(conn, this.stmtProp, bindVars, false);
		RecordSet retRs = new RecordSet(this.maxFetchSize);
		// Column names are set on the result before any record is added.
		retRs.setColumnNames(rs.getColumns());

		//Parse result and create record set
		while (rs.next()) {
			retRs.newRecord(rs.getRow(),primaryKeyColumns);
		}
		
		//Close RowSet
		rs.close();
		
		return retRs;
	}
}
