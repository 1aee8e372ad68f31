/*
 * Starts the consumer side when the local server is marked as a consumer, creating one shared
 * TaskPool of workers and one daemon thread per target server. Each thread loops forever: it waits
 * while the pool holds too many unfinished tasks, asks its server for data with a 10 second
 * timeout, and hands any package to the pool as a ThinConsumerWorker. The consumer flag and the
 * target server ids are stored in ListenerCache, so startup can fall back on them when the local
 * server cannot be read.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.infra.ba.ListenerCache;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.InterfaceThinServerData;
import com.sydalia.infra.thin.core.server.ThinRegistrySettings;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.LinkedList;

public class ThinConsumerThread implements Runnable
	{
	/**
	 * Shared by all consumer threads; it is set in startIfRequired before any thread starts, and
	 * consume and checkIfCanConsume rely on that order.
	 */
	private static TaskPool	m_workers;
	private DbServer				m_server;

	public ThinConsumerThread(DbServer server)
		{
		m_server = server;
		}

	public static void startIfRequired() throws PssInternalException
		{
		DbServer localServer = null;
		boolean isConsumer;
		String cacheName = "is-consumer";
		try
			{
			localServer = new SiteConfigParms().getLocalDbServer();
			isConsumer = localServer.getConsumer();
			ListenerCache.getInstance().setParameter(cacheName, isConsumer);
			}
		catch (Exception e)
			{
			// When reading the local server fails, localServer stays null, which makes
			// startConsumersThreads take the server ids from the cache instead.
			isConsumer = ListenerCache.getInstance().getParameterAsBoolean(cacheName, e);
			}

		if (!isConsumer)
			{
			return;
			}

		ThinServerLogger.getLogger().info("1000036", "workers starting", null, (Throwable) null);

		int threads = ThinRegistrySettings.getInstance().getSettingInt("consumer-threads");
		// The core and maximum thread counts both come from the consumer-threads setting.
		m_workers = new TaskPool(new TaskPoolSettings("consume", threads, threads, 0));
		m_workers.start();

		startConsumersThreads(localServer);
		}

	private static void startConsumersThreads(DbServer localServer) throws PssInternalException
		{
		if (localServer == null)
			{
			startConsumenrThreadsFromCache();
			return;
			}

		startConsumerThreadsFromDb(localServer);
		}

	private static void startConsumenrThreadsFromCache() throws PssInternalException
		{
		DbServer server;
		for (String sslServerId : ListenerCache.getInstance().getSslServers())
			{
			server = new DbServer(Integer.parseInt(sslServerId), false);
			startConsumerThread(server);
			}
		}

	private static void startConsumerThreadsFromDb(DbServer localServer) throws PssInternalException
		{
		DbServer server;
		LinkedList<Integer> sslTargetServers = new LinkedList<Integer>();
		// Without a consume target, every SSL server under the same proxy gets a thread; with a
		// target, only the server of that name does. In both cases the chosen ids are cached for
		// the fallback path.
		if (localServer.getConsumeTarget() == null)
			{
			DbServers sslServers = DbServers.loadByProxy(localServer.getProxy(), true, false).filterBySsl(true);
			for (DbServer dbServer : sslServers)
				{
				sslTargetServers.add(dbServer.getId());
				startConsumerThread(dbServer);
				}
			}
		else
			{
			server = DbServer.loadByProxyAndName(localServer.getProxy(), localServer.getConsumeTarget(), false, true);
			sslTargetServers.add(server.getId());
			startConsumerThread(server);
			}
		ListenerCache.getInstance().setSslServers(sslTargetServers);
		}

	private static void startConsumerThread(DbServer server)
		{
		Thread thread = new Thread(new ThinConsumerThread(server));
		// Daemon threads do not keep the JVM alive, which matters because their loop never ends.
		thread.setDaemon(true);
		thread.start();
		}

	public void run()
		{
		consumeLoop();
		}

	private void consumeLoop()
		{
		for (;;)
			{
			try
				{
				consume();
				}
			catch (Throwable e)
				{
				ThinServerLogger.getLogger().warning("1000034", "consume failed", null, e);
				}
			}
		}

	private void consume() throws PssInternalException
		{
		checkIfCanConsume();

		ThinConsumer consumer = new ThinConsumer();

		InterfaceThinServerData data = consumer.sendRequestForData(10000, m_server);

		// Null means the server answered with the no-data code, and the loop simply asks again.
		if (data == null)
			{
			return;
			}

		m_workers.addTask(new ThinConsumerWorker(data));
		}

	/**
	 * limits the number of queued and executing threads to the "max-consume-queue-elements" setting
	 * 
	 * @throws PssInternalException
	 */
	private void checkIfCanConsume() throws PssInternalException
		{
		int maxConsumers = ThinRegistrySettings.getInstance().getSettingInt("max-consume-queue-elements");

		int currentNumberOfConsumers = m_workers.getNumberunFinishedThreads();
		if (currentNumberOfConsumers < maxConsumers)
			{
			return;
			}

		ThinServerLogger.getLogger().warning("1000038", "waiting before consuming",
						new Object[] { Integer.valueOf(currentNumberOfConsumers), Integer.valueOf(maxConsumers) });
		// The count is rechecked at least once a second because the wait is bounded to 1000 ms; an
		// interrupt is ignored and the loop goes on.
		while (m_workers.getNumberunFinishedThreads() >= maxConsumers)
			{
			try
				{
				synchronized (m_workers)
					{
					m_workers.wait(1000);
					}
				}
			catch (InterruptedException e)
				{
				}
			}
		}
	}
