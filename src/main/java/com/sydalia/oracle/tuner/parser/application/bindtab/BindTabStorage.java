/*
 * Writes bind lines to the database through two statements prepared by name: one deletes the
 * statement id's old rows, one inserts a row per line. initilize must run first, because it
 * fetches both statements. Each statement is closed by name once its step ends.
 */
package com.sydalia.oracle.tuner.parser.application.bindtab;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.parser.application.ApplicationStorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

public class BindTabStorage implements ApplicationStorage {

	private HashMap m_properties;

	private static final String INSERT_BINDTAB_LINE_STATEMENT = "insert-bindtab-line";

	private PreparedStatement m_bindtabStatement;

	private static final String CLEAN_BINDTAB_STATEMENT = "clean-bindtab-statement";

	private PreparedStatement m_bindtabCleanStatement;

	private ExplainConnectionManager m_connectionManager;

	/**
	 * Must be called before the other methods; both statements are looked up by name on the
	 * connection manager.
	 */
	public void initilize(ExplainConnectionManager connectionManagr) throws ExplainException {
		m_connectionManager = connectionManagr;

		m_bindtabCleanStatement = m_connectionManager.getPwPreparedStatement(CLEAN_BINDTAB_STATEMENT);
		m_bindtabStatement = m_connectionManager.getPwPreparedStatement(INSERT_BINDTAB_LINE_STATEMENT);
	}

	/**
	 * Each element must be a BindTabLine, or the cast throws. Ten parameters are bound per line,
	 * in the statement's order, starting with the statement id from the properties.
	 */
	public void addLinesToBatch(Collection bindtabLines) throws ExplainException {
		try {
			Iterator lines = bindtabLines.iterator();
			while (lines.hasNext()) {

				BindTabLine line = (BindTabLine) lines.next();
				m_bindtabStatement.setLong(1, getStatementId());
				m_bindtabStatement.setString(2, line.getBindName());
				m_bindtabStatement.setInt(3, line.getBindLength());
				m_bindtabStatement.setInt(4, line.getBindPosition());
				m_bindtabStatement.setInt(5, line.getBindSequence());
				m_bindtabStatement.setInt(6, line.getOtherType());
				m_bindtabStatement.setString(7, line.getOtherName());
				m_bindtabStatement.setString(8, line.getOtherTableName());
				m_bindtabStatement.setString(9, line.getOtherSchemaName());
				m_bindtabStatement.setInt(10, line.getOtherColumnInstance());					

				m_bindtabStatement.addBatch();
			}
		} catch (SQLException sqle) {
			// Wraps the SQL error as an ExplainException with the Oracle error code and keeps the
			// original as its cause.
			throw new ExplainException("unable to add bindtab line to batch\n" + sqle.getStackTrace().toString(),
					TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
		}
	}

	/**
	 * The insert statement is closed whether or not the batch succeeds.
	 */
	public void executeBatch() throws ExplainException {
		try {
			try {
				m_bindtabStatement.executeBatch();
			} catch (SQLException sqle) {
				throw new ExplainException("unable to execute bindtab batch!!!\n" + sqle.getStackTrace().toString(),
						TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
			}

		} finally {
			m_connectionManager.closeStatement(INSERT_BINDTAB_LINE_STATEMENT);
		}
	}

	public void cleanOldInformation() throws ExplainException {
		try {
			try {
				// executeUpdate returns the number of rows deleted, so zero rows (no old data) is
				// accepted; only a negative count is treated as a failure.
				m_bindtabCleanStatement.setLong(1, getStatementId());

				// in case of failure on delete
				if (m_bindtabCleanStatement.executeUpdate() < 0)
					throw new ExplainException("unable to clean bindtab information!!!");

			} catch (SQLException sqle) {
				throw new ExplainException("unable to clean bindtab information!!!\n"
						+ sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR, sqle,
						0);
			}

		} finally {
			// Closed even when the delete fails, before any insert is added.
			m_connectionManager.closeStatement(CLEAN_BINDTAB_STATEMENT);
		}
	}

	public HashMap getProperties() {
		return m_properties;
	}

	public void setProperties(HashMap properties) {
		m_properties = properties;
	}

	/**
	 * Unboxes the statement-id entry; a missing key throws NullPointerException and a value that
	 * is not a Long throws ClassCastException.
	 */
	public long getStatementId() {
		return ((Long) m_properties.get(PROPERTY_STATEMENT_ID)).longValue();

	}

}
