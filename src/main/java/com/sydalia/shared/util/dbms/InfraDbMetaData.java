package com.sydalia.shared.util.dbms;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

/**
 * Wraps a pooled connection's DatabaseMetaData. With autoFree set, the connection is closed after
 * the first check, so only one call per instance works.
 */
public class InfraDbMetaData {
	
	/** The m_connection. */
	private Connection m_connection;
	
	/** The m_data. */
	private DatabaseMetaData m_data;
	
	/** The m_auto free. */
	private boolean m_autoFree;

	/**
	 * Instantiates a new infra db meta data.
	 * 
	 * @param autoFreeAfterUse
	 *            the auto free after use
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public InfraDbMetaData(boolean autoFreeAfterUse) throws PssInternalException {
		this(autoFreeAfterUse, I3DbQuery.getPoolName());
	}

	/**
	 * Instantiates a new infra db meta data.
	 * 
	 * @param autoFreeAfterUse
	 *            the auto free after use
	 * @param poolName
	 *            the pool name
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public InfraDbMetaData(boolean autoFreeAfterUse, String poolName) throws PssInternalException {
		m_autoFree = autoFreeAfterUse;

		try {
			// The connection is owned by this object and is released only through free().
			m_connection = ConnectionManager.getInstance().getConnection(poolName);
			m_data = m_connection.getMetaData();
		}
		catch(Exception e) {
			throw new RetrieverException("failed getting meta data", e);
		}
	}

	/**
	 * Checks if is table exists.
	 * 
	 * @param tableName
	 *            the table name
	 * @return true, if is table exists
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public boolean isTableExists(String tableName) throws PssInternalException {
		try {
			ResultSet rs = null;
			try {
				// The table name is a pattern for getTables, so "_" and "%" in it match other
				// names. Catalog, schema and types are not restricted.
				rs =  m_data.getTables(null, null, tableName, null);
				// Any matching row counts as existing, and the ResultSet itself is never closed
				// here.
				if (rs.next())
					return true;
				return false;
			}
			catch(Exception e) {
				throw new RetrieverException("failed checking table "+tableName, e);
			}
		}
		finally {
			// In the finally block, free() runs after both a return and a throw. A close failure
			// from free() replaces the earlier outcome.
			if(m_autoFree)
				free();
		}
	}
	
	/**
	 * Checks if is column exists.
	 * 
	 * @param tableName
	 *            the table name
	 * @param columnName
	 *            the column name
	 * @return true, if is column exists
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public boolean isColumnExists(String tableName, String columnName) throws PssInternalException {
		try {
			ResultSet rs = null;
			try {
				// Both arguments are patterns in getColumns, and a null columnName matches every
				// column.
				rs =  m_data.getColumns(null, null, tableName,columnName );
				if (rs.next())
					return true;
				return false;
			}
			catch(Exception e) {
				throw new RetrieverException("failed checking table "+tableName, e);
			}
		}
		finally {
			if(m_autoFree)
				free();
		}
	}

	/**
	 * Free.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public void free() throws PssInternalException {
		try {
			m_connection.close();
		}
		catch(Exception e) {
			throw new RetrieverException("failed closing connction", e);
		}
	}

}
