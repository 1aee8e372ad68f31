/*
 * Runs as a pool task that writes one unit's rows to the database. It borrows a connection from
 * the pool kept for the worker's queue type, adds every row of the unit to a loader bound to that
 * connection, and commits. The DeleteManager is told the unit was received only after the commit,
 * and the connection goes back to the pool whatever the outcome.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.i3fp.DeleteManager;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsLogger;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedList;

public class StsUnitWorker implements Runnable
{
	private StsUnit m_unit;
	private DeleteManager m_manager;
	private StsQueueType m_queueType;

	public StsUnitWorker(StsUnit unit, DeleteManager manager, StsQueueType queueType)
	{
		m_unit = unit;
		m_manager = manager;
		m_queueType = queueType;
	}

	@Override
	public void run()
	{
		try
		{
			// Any Throwable is logged with the unit and swallowed, so the pool thread keeps
			// running.
			doWork();
		}
		catch (Throwable e)
		{
			// if this happens, we MUST keep on running
			StsLogger.getLoader().log(Level.WARNING, "1001352", "error in adding unit rows", new Object[] { m_unit.toString() }, e);
		}
	}

	private void doWork() throws PssInternalException
	{
		StsUnitsConnections connections = StsUnitsConnections.getInstance(m_queueType);
		Connection connection = connections.getConnection();

		try
		{
			doWork(connection);
		}
		finally
		{
			// Returned even on failure, so the connection can be reused by later workers of the
			// same queue type.
			connections.returnConnection(connection);
		}
	}

	private void doWork(Connection connection) throws PssInternalException
	{
		boolean log = StsLogger.getLoader().isLoggerLevelEnabled(Level.FINER);

		// The loader takes the unit's entry properties and columns, so each row's data must match
		// those columns.
		StsLoaderInternal loader = StsLoaderPW.getLoader(connection, m_unit.getEntryProperties(), m_unit.getColumns());

		LinkedList<StsRow> rows = m_unit.getRows();
		for (StsRow row : rows)
		{
			if (log)
			{
				StsLogger.getLoader().finer("Worker loading unit data for table (" + m_unit.getEntryProperties().getTableName() + ") : (" + Arrays.toString(row.getData()) + ")");
			}
			loader.addRow(row.getData());
		}

		// Rows are committed in one batch. If adding or committing fails, receiveUnit below is
		// skipped.
		loader.commitRows();

		m_manager.receiveUnit(m_unit.getUniqueId());
	}
}
