/*
 * Reads one pulled stream of units from a server and sends each unit either straight through its
 * own loader or to a worker pool. load checks the UNITSNEW and DELAY header fields, clears the
 * DeleteManager's units and then loops: produce a unit, load its rows, and queue a worker when
 * needed, until the stream ends. At the end it sends end-of-stream reports and logs timing.
 * m_entitiesRefresh is static, so every instance shares one record of entities that already
 * triggered a cache refresh.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.i3fp.DeleteManager;
import com.sydalia.infra.sts.core.i3fp.ServersPullTask;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderSmartlink;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderTypeMemory;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderTypeNoMemory;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.time.I3Time;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class StsUnits
{
	public final static String UNITS_NEW = "UNITSNEW";
	public final static String DELAY = "DELAY";

	private static volatile List<Integer> m_entitiesRefresh = Collections.synchronizedList(new LinkedList<Integer>());

	private String m_serverName;
	private ServersPullTask m_serversPullTask;

	public StsUnits(String serverName, ServersPullTask serversPullTask)
	{
		m_serverName = serverName;
		m_serversPullTask = serversPullTask;
	}

	public Long load(InputStream in, DeleteManager manager, HashSet<Integer> instances) throws PssInternalException
	{
		SeperatedFieldsInputStream fields = new SeperatedFieldsInputStream(in);

		Long lastDelay = null;

		// Both header fields must appear in this order before the delay value. The true argument
		// is passed to each field check.
		fields.getNextFieldAndCheckValue(UNITS_NEW, true);

		fields.getNextFieldAndCheckValue(DELAY, true);
		lastDelay = fields.getNextFieldAsLong(true);

		// Units are cleared before any new unit is received from this stream.
		manager.deleteAllUnits();

		try
		{
			loadWorker(fields, manager, instances);
		}
		finally
		{
			// Closed even if loading throws, while the delay is returned only on success.
			fields.close();
		}

		return lastDelay;
	}

	private void loadWorker(SeperatedFieldsInputStream fields, DeleteManager manager, HashSet<Integer> instances) throws PssInternalException
	{
		long timesliceCurrent = StsUnit.getCurrentTimeSlice();
		// Tracks the oldest unit timeslice for the log. Example: current 1000, units at 995 and
		// 990 give min 990 and a logged gap of 10.
		long timesliceMin = timesliceCurrent;

		long start = System.currentTimeMillis();

		boolean unitsExist = false;

		StsLoaderInternal stsLoaderInternal = null;
		StsUnit lastUnit = null;

		while (true)
		{
			StsUnit unit = StsUnit.produce(fields);
			if (unit == null)
			{
				// Only the last unit's loader reports end of stream, and only if that unit has a
				// loader.
				if (lastUnit != null)
				{
					stsLoaderInternal = lastUnit.getLoader();
					if (stsLoaderInternal != null)
					{
						StsLogger.getLoader().fine("reporting end of stream with data");

						stsLoaderInternal.reportEndOfStream(m_serverName);
					}
				}

				// smartlink gets an end of stream report even when no units arrived
				if (!unitsExist && m_serversPullTask.getQueueType().equals(StsQueueType.SMARTLINK))
				{
					StsLogger.getLoader().fine("reporting end of stream without data");
					StsLoaderSmartlink.getLoader(null).reportEndOfStream(m_serverName);
				}

				long end = System.currentTimeMillis();
				long elapsedTime = end - start;

				if (elapsedTime > 0 && StsLogger.getLoader().isLoggerLevelEnabled(Level.FINE))
				{
					StsLogger.getLoader().fine("Loading unit (ALL_UNITS) data for table (ALL_TABLES) timeslice (" + timesliceMin + ") current timeslice (" + timesliceCurrent + " [" + (timesliceCurrent - timesliceMin) + "]) time in slice ("
							+ (I3Time.getTime() - timesliceCurrent) + ") entity (ALL) finished, elapsed time - " + elapsedTime + " millis");
				}

				return;
			}

			// if there is at least one unit, we have valid data
			unitsExist = true;

			unit.setServerName(m_serverName);

			long unitTimeslice = unit.getTimeslice();
			if (unitTimeslice < timesliceMin)
			{
				timesliceMin = unitTimeslice;
			}

			// Rows are read before the unit is queued, so the worker gets a unit whose rows are
			// already read.
			loadUnit(fields, manager, instances, unit);

			lastUnit = unit;

			// add a task to the pool
			addUnitToPool(manager, unit);
		}
	}

	private void addUnitToPool(DeleteManager manager, StsUnit unit) throws PssInternalException
	{
		// Units that carry their own loader are not given a worker.
		if (unit.getLoader() != null)
		{
			return;
		}

		TaskPoolInterface pool = m_serversPullTask.getPoolUnits();
		// Holds back the reader while the pool has more unfinished threads than the maximum queue
		// size, checking again at least once a second.
		while (pool.getNumberunFinishedThreads() > m_serversPullTask.getMaxQueueSize())
		{
			synchronized (pool)
			{
				try
				{
					pool.wait(1000);
				}
				catch (InterruptedException e)
				{
					// we do not need the exception, if it happens - it happens
				}
			}
		}

		pool.addTask(new StsUnitWorker(unit, manager, m_serversPullTask.getQueueType()));
	}

	private void loadUnit(SeperatedFieldsInputStream fields, DeleteManager manager, HashSet<Integer> instances, StsUnit unit) throws PssInternalException
	{
		boolean dbLoadOk = false;

		// An INSTANCE unit whose entity is not among the known instances is dropped instead of
		// loaded.
		if (unit.isType(StsEntryPropertiesType.INSTANCE) && !instances.contains(unit.getEntityId()))
		{
			// The cache refresh runs once per entity id across all StsUnits objects, because the
			// list is static.
			if (!m_entitiesRefresh.contains(unit.getEntityId()))
			{
				new CacheUpdate().updateStandard();
				m_entitiesRefresh.add(unit.getEntityId());
			}

			StsDeletedInstances.getInstance().report("STS:" + unit.getEntityId());

			StsLogger.getLoader().log(Level.WARNING, "1001314", "dropping non existing instance", new Object[] { unit.getEntityId() });

			// The rows are still read, so the stream moves past them before the next unit is
			// produced.
			unit.loadRows(fields, new StsLoaderTypeMemory()); // drop rows

			// The dropped unit is still reported to the manager as received.
			dbLoadOk = true;
		}
		else
		{
			dbLoadOk = unit.loadRows(fields, new StsLoaderTypeNoMemory());
		}

		if (dbLoadOk)
		{
			manager.receiveUnit(unit.getUniqueId());
		}
	}
}
