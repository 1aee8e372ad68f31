/*
 * Wraps a JDBC Statement and answers isClosed from its own flag, which is set by close.
 */
package com.sydalia.shared.connectionpool.trace;

import com.sydalia.shared.connectionpool.StatementDefaultImplementation;

import java.sql.SQLException;
import java.sql.Statement;

public class StatementTrace  extends StatementDefaultImplementation
{

	private boolean m_isClosed = false;

	public StatementTrace(Statement stmt)
	{
		super(stmt);
	}


	public void close() throws SQLException
	{
		super.close();
		// The flag is set only after super.close returns, so if that call throws, isClosed keeps
		// reporting false.
		setIsClosed(true);
	}


	private void setIsClosed(boolean isClosed)
	{
		m_isClosed = isClosed;
	}

	public boolean isClosed()
	{
		return m_isClosed;
	}
}
