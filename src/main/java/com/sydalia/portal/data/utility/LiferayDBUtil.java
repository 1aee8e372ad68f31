/*
 * Wraps one JDBC connection, taken from the container's LiferayPool data source when the object is
 * built, with auto-commit turned off. execute and executeQuery each open a new statement, keep it
 * in m_statement, run the SQL and commit at once. closeConnection closes the latest statement,
 * commits and closes the connection, and ignores SQL errors.
 */
package com.sydalia.portal.data.utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class LiferayDBUtil {

	private static final Logger m_logger = Logger.getLogger(LiferayDBUtil.class.getName());

	private Connection m_connection = null;
	private Statement m_statement = null;

	public LiferayDBUtil() throws SQLException, NamingException {
		m_connection = createConnection();
	}

	public  ResultSet executeQuery(String sql) throws SQLException {
		ResultSet result = null;
		try {
			m_statement = m_connection.createStatement();
			result = m_statement.executeQuery(sql);
			// The commit runs before the caller reads the returned ResultSet; its statement stays
			// open until closeConnection closes it, and a later call only replaces the reference
			// in m_statement.
			m_connection.commit();

			return result;
		}
		catch (SQLException e) {
			throw e;
		}
	}


	public void closeConnection() {
		try {
			if (m_statement != null) {
				m_statement.close();
			}
			if (m_connection != null) {
				m_connection.commit();
				m_connection.close();
			}
		}
		catch (SQLException e) {}
	}

	public void execute(String sql) throws Exception {

		try {

			m_statement = m_connection.createStatement();
			m_statement.execute(sql);
			m_connection.commit();
		}
		catch (SQLException e) {
			throw e;
		}
	}

	public Connection getConnection(){
		return m_connection;

	}

	private Connection createConnection() throws SQLException, NamingException {

		try {

			/*
			 * obtain the environment naming context
			 */
			Context context = new InitialContext();
			DataSource ds = (DataSource) context.lookup("java:comp/env/jdbc/LiferayPool");		
			Connection connection = ds.getConnection();
			// With auto-commit off, changes take effect only through the explicit commits in
			// execute, executeQuery and closeConnection.
			connection.setAutoCommit(false);

			return connection;
		} catch (SQLException e) {
			m_logger.error("Failed to connect to DB.",e);
			throw e;
		} catch (NamingException e) {
			m_logger.error("Failed to connect to DB.",e);
			throw e;
		}


	}
}
