/*
 * Builds a parameterized SQL INSERT for one table from a list of column descriptors and binds each
 * column's value into a prepared statement. Names and placeholders are written in list order.
 */
package com.sydalia.portal.upgrade.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class InsertStatementBuilder {

	private String m_tableName;
	private List<InsertStatementColumn> m_columns;

	public InsertStatementBuilder(String tableName, List<InsertStatementColumn> m_columns) {
		this.m_tableName = tableName;
		this.m_columns = m_columns;
	}

	/**
	 * For table T with columns a and b the text is "INSERT INTO T ( a  , b  ) VALUES ( ?  , ?  )
	 * "; the extra spaces do not matter to SQL. An empty list yields "INSERT INTO T (  ) VALUES (
	 * ) ".
	 */
	public String getInsertStatement() {
		StringBuilder statement = new StringBuilder();
		statement.append("INSERT INTO ");
		statement.append(m_tableName + " ");
		statement.append("( ");
		boolean first = true;
		for (InsertStatementColumn column : m_columns) {
			if (first) {
				first = false;
				statement.append(column.getName() + " ");
			} else {
				statement.append(" , " + column.getName() + " ");
			}
		}
		statement.append(" ) VALUES ( ");
		first = true;
		for (InsertStatementColumn column : m_columns) {
			if (first) {
				first = false;
				statement.append("? ");
			} else {
				statement.append(" , ? ");
			}
		}
		statement.append(" ) ");
		return statement.toString();
	}
	
	public PreparedStatement getPreparedStatement(Connection connection) throws SQLException{
		PreparedStatement ps =  connection.prepareStatement(getInsertStatement());
		//need to set the parameters!
		for (InsertStatementColumn column : m_columns) {
			// Binds by each column's own getIndex plus one, because JDBC parameters start at 1,
			// not by list position; indexes must run 0 to n-1 in list order to match the
			// placeholders. The caller owns and closes the returned statement.
			ps.setObject(column.getIndex()+1, column.getValue(), column.getType());
		}
		return ps;
	}
}
