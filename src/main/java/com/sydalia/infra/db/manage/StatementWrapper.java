/*
 * Runs one SQL string on a given connection, either as a plain statement or as a prepared
 * statement with bind values, and wraps any failure in an InfraException that carries the SQL. The
 * statement it creates is kept so that close can release it and getStatement can return it. A
 * returned ResultSet belongs to that statement, so it must be read before close. On oracle pools,
 * Timestamp values are bound as Oracle DATE values.
 */
package com.sydalia.infra.db.manage;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.DATE;

public class StatementWrapper
{
	/**
	 * Used together with m_poolName only to look up the pool type when values are bound.
	 */
	private ConnectionManager m_manager;
	private Connection m_connection;
	private String m_poolName;
	private String m_sql;
	private Statement m_statement;
	private PreparedStatement m_statementPrepared;

	public StatementWrapper(ConnectionManager manager, Connection connection, String poolName, String sql)
	{
		m_sql = sql;
		m_connection = connection;
		m_manager = manager;
		m_poolName = poolName;
	}

	public ResultSet query() throws PssInternalException
	{
		try
		{
			m_statement = m_connection.createStatement();
			ResultSet result = m_statement.executeQuery(m_sql);

			return result;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "query failed: " + m_sql);
		}
	}

	public ResultSet query(Collection<?> bindValues) throws PssInternalException
	{
		try
		{
			m_statementPrepared = m_connection.prepareStatement(m_sql);
			this.bindVariables(bindValues);

			ResultSet result = m_statementPrepared.executeQuery();

			return result;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "query failed: " + m_sql);
		}
	}

	/**
	 * Null values are skipped and use up no placeholder, so [a, null, b] binds a at 1 and b at 2;
	 * the SQL must have one placeholder for each non-null value.
	 */
	private void bindVariables(Collection<?> bindValues) throws SQLException
	{
		int bindIndex = 1;

		for (Object value : bindValues)
		{
			if (value == null)
			{
				continue;
			}

			this.mySetObject(value, bindIndex);
			bindIndex++;
		}
	}

	/**
	 * If this fails, the message also lists the bind values, through getFields.
	 */
	public int update(Collection<?> bindValues) throws PssInternalException
	{
		try
		{
			m_statementPrepared = m_connection.prepareStatement(m_sql);
			this.bindVariables(bindValues);

			int affected = m_statementPrepared.executeUpdate();

			return affected;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "query failed: " + m_sql + "\n" + this.getFields(bindValues));
		}
	}

	/**
	 * Gives a comma-joined list with null shown as "null", so [1, null, x] becomes "1,null,x"; a
	 * null collection gives an empty string.
	 */
	private String getFields(Collection<?> fields)
	{
		if (fields == null)
		{
			return "";
		}

		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Object field : fields)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				result.append(",");
			}

			if (field == null || field.toString() == null)
			{
				result.append("null");
			}
			else
			{
				result.append(field.toString());
			}
		}

		return result.toString();
	}

	public int update() throws PssInternalException
	{
		try
		{
			m_statement = m_connection.createStatement();

			int affected = m_statement.executeUpdate(m_sql);

			return affected;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "query failed: " + m_sql);
		}
	}

	/*
	 * Oracle pools bind timestamps as oracle DATE values.
	 */
	private void mySetObject(Object value, int bindIndex) throws SQLException
	{
		// The pool type is looked up again for each bound value. An oracle pool with a Timestamp
		// uses setDATE; every other case uses setObject.
		boolean isOracle = false;

		if (m_manager.getPoolType(m_poolName).equals("oracle"))
		{
			isOracle = true;
		}

		if (isOracle && value instanceof Timestamp)
		{
			Timestamp timestamp = (Timestamp) value;

			((OraclePreparedStatement) m_statementPrepared).setDATE(bindIndex, new DATE(timestamp));
		}
		else
		{
			m_statementPrepared.setObject(bindIndex, value);
		}
	}

	/**
	 * If closing the plain statement throws, the exception propagates before the prepared
	 * statement's close is attempted.
	 */
	public void close() throws PssInternalException
	{
		if (m_statement != null)
		{
			try
			{
				m_statement.close();
			}
			catch (Exception e)
			{
				throw new InfraException(e, "closing statement failed: " + m_sql);
			}
		}

		if (m_statementPrepared != null)
		{
			try
			{
				m_statementPrepared.close();
			}
			catch (Exception e)
			{
				throw new InfraException(e, "closing statement failed: " + m_sql);
			}
		}
	}

	/**
	 * When both statements have been created, the prepared one is returned.
	 */
	public Statement getStatement()
	{
		if (m_statementPrepared != null)
		{
			return m_statementPrepared;
		}
		return m_statement;
	}
}
