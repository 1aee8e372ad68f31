/*
 * Hands accepted SSL sockets to a thread pool. The listener calls addClient, which queues the
 * socket and signals a daemon thread started by start. That thread moves every queued socket into
 * the pool as a ThinServerWorker task. The pool size comes from registry settings, and the pool
 * object also serves as the monitor the listener waits on when too many sockets are in work.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.LinkedList;

import javax.net.ssl.SSLSocket;

public class ThinServerDispatch implements Runnable
{
	private static volatile ThinServerDispatch m_instance;
	private LinkedList<SSLSocket> m_clients;
	private Object m_notifier;
	/**
	 * Set under m_notifier whenever a client is queued, so a signal sent while the dispatcher is
	 * not waiting is not lost.
	 */
	private boolean m_pending;
	private TaskPoolInterface m_pool;
	
	public static synchronized ThinServerDispatch getInstance() throws PssInternalException
	{
		if(m_instance == null)
			m_instance = new ThinServerDispatch();
		return m_instance;
	}

	private ThinServerDispatch() throws PssInternalException
	{
		m_clients = new LinkedList<SSLSocket>();
		m_notifier = new Object();
		ThinRegistrySettings registry = ThinRegistrySettings.getInstance();
		int min = registry.getSettingInt("pool-threads-min");
		int max = registry.getSettingInt("pool-threads-max");
		TaskPoolSettings settings = new	TaskPoolSettings("ssl", min, max, 0);
		m_pool = new TaskPool(settings);
		m_pool.start();
	}
	
	public static ThinServerDispatch start() throws PssInternalException
	{
		// getInstance builds the pool on first use; each call to start launches one more
		// dispatcher thread on the same instance.
		m_instance = getInstance();
		Thread t = new Thread(m_instance);
		t.setDaemon(true);
		t.start(); 
		return m_instance;
	}
	
	public synchronized void addClient(SSLSocket client)
	{
		m_clients.addLast(client);
		synchronized (m_notifier)
		{
			m_pending = true;
			m_notifier.notifyAll();
		}
	}
	
	public int getNumberOfWaitingSockets()
	{
		// Counts pool tasks not yet finished; ThinServerListener compares this with
		// max-accepted-sockets.
		return ((TaskPool)m_pool).getNumberunFinishedThreads();
	}
	
	public Object getTaskPoolMonitor()
	{
		return m_pool;
	}
	
	public void run()
	{
		try
		{
			while(true)
			{
				// Clients are drained before waiting. A client added between draining and wait()
				// leaves the pending flag set, so the loop drains again without waiting.
				handleClients();
				try
				{
					synchronized (m_notifier)
					{
						if(!m_pending)
							m_notifier.wait();
						m_pending = false;
					}
				} catch (InterruptedException e)
				{}
			}
		} catch (Throwable e)
		{
			// Any failure ends the dispatch loop after it is logged.
			ThinServerLogger.getLogger().warning("1000031", "handle queue failed", null, e);
		}
	}
	
	/**
	 * Synchronized on this, like addClient, so sockets reach the pool in the order they were
	 * added.
	 */
	private synchronized void handleClients() throws PssInternalException
	{
		while(m_clients.isEmpty() == false)
		{
			SSLSocket client = m_clients.removeFirst();
			m_pool.addTask(new ThinServerWorker(client));
		}
	}

	public synchronized int getQueueSize()
	{
		return m_clients.size();
	}
}
