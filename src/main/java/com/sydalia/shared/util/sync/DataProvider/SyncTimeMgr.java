/*
 * Keeps one row per source handler, destination handler, source table and destination table in
 * PS_INSY_SYNC_MANAGER, holding a time in epoch milliseconds, and reads or writes it on a pooled
 * JDBC connection. Callers call openTransaction first, which checks out the connection and turns
 * off auto-commit. getLastUpdateTime reads the stored time, setLastUpdateTime only records a
 * pending value, and storeLastUpdateTime or updateLastUpdateTime write it. commitTransaction
 * stores the pending value, commits and returns the connection, while cancelTransaction rolls back
 * and returns it.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/* *****************************************************************
 * Reads and stores the last update "time" of a source/destination
 * handler and table pair in PS_INSY_SYNC_MANAGER.
 *
 ******************************************************************* */

public class SyncTimeMgr extends JDBCDbAccess
{

	// members
	private String m_connectionPool;
	/**
	 * Pending time to write, null until setLastUpdateTime is called. It stays set after a commit,
	 * so a second commit finds the stored value equal and writes nothing.
	 */
	private Timestamp lastUpdateTime;
	boolean conReadOnly = false;
	boolean conAutoCommit = true;
	/**
	 * Set only by openTransaction and cleared by cleanup, so every query method needs an open
	 * transaction.
	 */
	Connection con;

	public SyncTimeMgr(TableConfig _tc) throws com.sydalia.shared.util.exception.PssInternalException
	{
		// call parent ctor
		super(_tc);

		// The pool name is read once and used both to check out the connection and to return it.
		m_connectionPool = I3DbQuery.getPoolName();
	}

	/**
	 * Selects the maximum INSY_UPDATE_TIME for this handler and table pair. Each key column is
	 * matched with = 'name', or with is null when the name is null, since = null matches nothing
	 * in SQL. JDBC's getLong returns 0 for the NULL that max gives over no rows, so a pair with no
	 * row yields new Timestamp(0), which storeLastUpdateTime reads as the signal to insert.
	 */
	public synchronized Timestamp getLastUpdateTime() throws com.sydalia.shared.util.exception.PssInternalException
	{
		Timestamp ret = null;

		// create the sql command
		StringBuilder sSql = new StringBuilder();
		sSql.append("select max(INSY_UPDATE_TIME)  as maxTime from PS_INSY_SYNC_MANAGER ");
		// add the handlers
		sSql.append("where INSY_SRC_HANDLER ");
		if (tc.getSrcNode().getHandlerName() != null)
		{
			sSql.append(" = '");
			sSql.append(tc.getSrcNode().getHandlerName());
			sSql.append("'");
		}
		else
		{
			sSql.append(" is null ");
		}
		sSql.append(" and INSY_DST_HANDLER");
		if (tc.getDstNode().getHandlerName() != null)
		{
			sSql.append(" = '");
			sSql.append(tc.getDstNode().getHandlerName());
			sSql.append("'");
		}
		else
		{
			sSql.append(" is null ");
		}
		// add the table names
		sSql.append(" and INSY_SRC_TABLE ");
		if (getSqlSafeTable(tc.getSrcNode().getTableName()) != null)
		{
			sSql.append(" = '");
			sSql.append(getSqlSafeTable(tc.getSrcNode().getTableName()));
			sSql.append("'");
		}
		else
		{
			sSql.append(" is null ");
		}
		sSql.append(" and INSY_DST_TABLE ");
		if (tc.getDstNode().getTableName() != null)
		{
			sSql.append(" = '");
			sSql.append(tc.getDstNode().getTableName());
			sSql.append("'");
		}
		else
		{
			sSql.append(" is null ");
		}

		SyncLogger.getLogger().fine("check destination update time\n" + sSql.toString());
		// run the command
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.createStatement();
			String sql = sSql.toString();
			// On the main thread the PS_IN prefix becomes MN_IN, so the statement addresses
			// MN_INSY_SYNC_MANAGER; every statement in this class gets the same swap.
			if(MainThread.isMainThread())
			{
				sql = new EnhancedString(sql).replaceAll("PS_IN", "MN_IN");
			}
			rs = stmt.executeQuery(sql);
			if (rs.next())
			{
				Long updateTime = rs.getLong(1);
				ret = new Timestamp(updateTime.longValue());
			}

			if (ret == null)
			{
				ret = new Timestamp(0);
			}
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "sync error");
		}
		finally
		{
			closeRs(rs);
			closeStmt(stmt);
		}
		SyncLogger.getLogger().fine("check destination update time result GMT" + PsDateFormat.formatGMT(ret));
		return ret;
	}

	/**
	 * Only records the value in memory; nothing reaches the table until storeLastUpdateTime,
	 * updateLastUpdateTime or commitTransaction runs. Always returns 1.
	 */
	public synchronized int setLastUpdateTime(Timestamp _lastUpdateTime)
	{
		lastUpdateTime = _lastUpdateTime;
		return 1;
	}

	/**
	 * Writes the pending time only when it moves the stored one forward, returning the affected
	 * row count, or 1 when nothing is written. Example: with 5000 stored and 3000 pending, nothing
	 * runs; with 0 stored and 3000 pending, a row is inserted; with 2000 stored and 3000 pending,
	 * the row is updated to 3000.
	 */
	public synchronized int storeLastUpdateTime() throws com.sydalia.shared.util.exception.PssInternalException
	{
		PreparedStatement stmt = null;
		StringBuilder sql = new StringBuilder();
		String sqlText = null;
		try
		{
			if (lastUpdateTime == null)
			{
				return 1;
			}

			// check if this is an update or insert
			Timestamp ts = getLastUpdateTime();
			// Never moves the time backwards and skips equal values, which also makes repeated
			// commits harmless.
			if (ts.getTime() >= lastUpdateTime.getTime())
			{
				return 1;
			}
			else if (ts.equals(new Timestamp(0)))
			{
				// this is an insert
				sql = new StringBuilder();
				// A stored value of exactly 0 is read as a missing row, so the pair gets a new
				// row. Null names go in as SQL NULL, so the row matches the is null conditions
				// later.
				sql.append("insert into PS_INSY_SYNC_MANAGER (INSY_SRC_HANDLER , INSY_DST_HANDLER , ");
				sql.append("INSY_SRC_TABLE , INSY_DST_TABLE , INSY_UPDATE_TIME) ");
				sql.append("values ( ");
				// add the handler names
				if (tc.getSrcNode().getHandlerName() != null)
				{
					sql.append("'");
					sql.append(tc.getSrcNode().getHandlerName());
					sql.append("' ,");
				}
				else
				{
					// Concatenating null with a string yields the text null, which SQL reads as a
					// NULL value.
					sql.append(null + " ,");
				}
				if (tc.getDstNode().getHandlerName() != null)
				{
					sql.append("'");
					sql.append(tc.getDstNode().getHandlerName());
					sql.append("' ,");
				}
				else
				{
					sql.append(null + " ,");
				}
				// add they table names
				if (getSqlSafeTable(tc.getSrcNode().getTableName()) != null)
				{
					sql.append("'");
					sql.append(getSqlSafeTable(tc.getSrcNode().getTableName()));
					sql.append("' ,");
				}
				else
				{
					sql.append(null + " ,");
				}
				if (tc.getDstNode().getTableName() != null)
				{
					sql.append("'");
					sql.append(tc.getDstNode().getTableName());
					sql.append("' ,");
				}
				else
				{
					sql.append(null + " ,");
				}
				sql.append(" ? ) ");
			}
			else
			{
				// this is an update
				sql = new StringBuilder();
				sql.append("update PS_INSY_SYNC_MANAGER ");
				sql.append(" set INSY_UPDATE_TIME =?");
				// add the handlers
				sql.append(" where INSY_SRC_HANDLER ");
				if (tc.getSrcNode().getHandlerName() != null)
				{
					sql.append(" = '");
					sql.append(tc.getSrcNode().getHandlerName());
					sql.append("'");
				}
				else
				{
					sql.append(" is null ");
				}
				sql.append(" and INSY_DST_HANDLER ");
				if (tc.getDstNode().getHandlerName() != null)
				{
					sql.append(" = '");
					sql.append(tc.getDstNode().getHandlerName());
					sql.append("'");
				}
				else
				{
					sql.append(" is null ");
				}
				sql.append(" and INSY_SRC_TABLE ");
				if (getSqlSafeTable(tc.getSrcNode().getTableName()) != null)
				{
					sql.append(" = '");
					sql.append(getSqlSafeTable(tc.getSrcNode().getTableName()));
					sql.append("'");
				}
				else
				{
					sql.append(" is null ");
				}
				sql.append(" and INSY_DST_TABLE ");
				if (tc.getDstNode().getTableName() != null)
				{
					sql.append(" = '");
					sql.append(tc.getDstNode().getTableName());
					sql.append("'");
				}
				else
				{
					sql.append(" is null ");
				}
			}

			// cmd is the same for insert and update .... so from here its the same:
			sqlText = sql.toString();
			if(MainThread.isMainThread())
			{
				sqlText = new EnhancedString(sqlText).replaceAll("PS_IN", "MN_IN");
			}
			stmt = con.prepareStatement(sqlText);
			stmt.setLong(1, lastUpdateTime.getTime());
			int effected = stmt.executeUpdate();
			stmt.close();
			return effected;
		}
		catch (SQLException e)
		{
			closeStmt(stmt);
			throw new InfraException(e, "sync error, sql is " + sqlText);
		}
	}
	
	/**
	 * Unlike storeLastUpdateTime, this writes the pending time unconditionally, even backwards,
	 * and never inserts, so a pair without a row gets 0 affected rows. A null pending time is
	 * first set to 0, which resets the stored value to the epoch.
	 */
	public synchronized int updateLastUpdateTime() throws com.sydalia.shared.util.exception.PssInternalException
	{
		PreparedStatement stmt = null;
		StringBuilder sSql = new StringBuilder();
		try
		{
			if (lastUpdateTime == null)
			{
				lastUpdateTime = new Timestamp(0);
			}
			sSql = new StringBuilder();
			sSql.append("update PS_INSY_SYNC_MANAGER ");
			sSql.append(" set INSY_UPDATE_TIME =?");
			// add the handlers
			sSql.append(" where INSY_SRC_HANDLER ");
			if (tc.getSrcNode().getHandlerName() != null)
			{
				sSql.append(" = '");
				sSql.append(tc.getSrcNode().getHandlerName());
				sSql.append("'");
			}
			else
			{
				sSql.append(" is null ");
			}
			sSql.append(" and INSY_DST_HANDLER ");
			if (tc.getDstNode().getHandlerName() != null)
			{
				sSql.append(" = '");
				sSql.append(tc.getDstNode().getHandlerName());
				sSql.append("'");
			}
			else
			{
				sSql.append(" is null ");
			}
			sSql.append(" and INSY_SRC_TABLE ");
			if (getSqlSafeTable(tc.getSrcNode().getTableName()) != null)
			{
				sSql.append(" = '");
				sSql.append(getSqlSafeTable(tc.getSrcNode().getTableName()));
				sSql.append("'");
			}
			else
			{
				sSql.append(" is null ");
			}
			sSql.append(" and INSY_DST_TABLE ");
			if (tc.getDstNode().getTableName() != null)
			{
				sSql.append(" = '");
				sSql.append(tc.getDstNode().getTableName());
				sSql.append("'");
			}
			else
			{
				sSql.append(" is null ");
			}
			
			String sql = sSql.toString();
			
			if(MainThread.isMainThread())
			{
				sql = new EnhancedString(sql).replaceAll("PS_IN", "MN_IN");
			}
			
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, lastUpdateTime.getTime());
			int effected = stmt.executeUpdate();
			stmt.close();
			return effected;
		}
		catch (SQLException ex)
		{
			closeStmt(stmt);
			throw new InfraException(ex, "sync error");
		}
	}

	/**
	 * Replaces each single quote in the name with a double quote, so the name cannot close the
	 * surrounding SQL literal.
	 */
	private String getSqlSafeTable(String tableName)
	{
		return new EnhancedString(tableName).replaceAll("'", "\"");
	}

	/**
	 * Restores the saved auto-commit flag, hands the connection back to the pool and clears it.
	 * Does nothing when no connection is open, so calling it twice is harmless.
	 */
	@Override
	public void cleanup() throws com.sydalia.shared.util.exception.PssInternalException
	{
		try
		{
			if (cm != null && con != null)
			{
				con.setAutoCommit(conAutoCommit);
				cm.freeConnection(m_connectionPool, con);
				con = null;
			}
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "sync error");
		}
	}

	/**
	 * Checks out a connection, remembers its read-only and auto-commit flags, then turns
	 * auto-commit off so the reads and writes that follow form one transaction until commit or
	 * rollback.
	 */
	@Override
	public void openTransaction() throws com.sydalia.shared.util.exception.PssInternalException
	{
		try
		{
			con = cm.getConnection(m_connectionPool);

			conReadOnly = con.isReadOnly();
			conAutoCommit = con.getAutoCommit();

			con.setAutoCommit(false);
		}
		catch (PssInternalException e)
		{
			throw new InfraException(e, "sync error");
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "sync error");
		}
	}

	/**
	 * Order matters: the pending time is written before commit so that it is committed with the
	 * transaction. cleanup comes last because it releases the connection that commit still needs.
	 */
	@Override
	public void commitTransaction() throws com.sydalia.shared.util.exception.PssInternalException
	{
		try
		{
			// update the "time" column
			storeLastUpdateTime();

			// commit the changes
			con.commit();

			// close connection
			cleanup();
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "sync error");
		}
	}

	/**
	 * Rolls back everything written since openTransaction, including a stored time, then releases
	 * the connection. With no open connection it does nothing.
	 */
	@Override
	public void cancelTransaction() throws com.sydalia.shared.util.exception.PssInternalException
	{
		try
		{
			if (con != null)
			{
				con.rollback();
				cleanup();
			}
		}
		catch (SQLException e)
		{
			throw new InfraException(e, "sync error");
		}
	}
	
	@Override
	protected String getConnectionPoolName() 
	{
		return m_connectionPool;
	}				
}
